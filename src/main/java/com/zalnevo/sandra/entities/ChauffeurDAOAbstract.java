/*
 * Data-access object for driver entities, using code as the natural id for lookup, existence
 * checks and creation. Deletion first detaches the driver from every entity that points to it: the
 * reel field of SuiviTour, the defautChauffeur field of Tour, and the defautChauffeurs link of
 * Camion. Only after that does it delegate to the inherited delete. findUsages and findAllUsages
 * report the referencing entities of those same three types, using the finder methods of their
 * DAOs.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

public abstract class ChauffeurDAOAbstract<E extends Chauffeur> extends TopiaDAOImpl<E> {

    public Class<E> getEntityClass() {
       return (Class<E>)Chauffeur.class;
    }

    /** {@inheritDoc} */
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
       return SandraEntityEnum.Chauffeur;
    }

    /** {@inheritDoc} */
    @Override
    public void delete(E entity) throws TopiaException {
        // The equals check keeps only items whose reel really is this driver before clearing the
        // field.
        List<SuiviTour> list = getContext().getDAO(SuiviTour.class).findAllByProperties("reel", entity);
        for (SuiviTour item : list){
            if (entity.equals(item.getReel())){
                item.setReel(null);
            }
        }
        List<Tour> list2 = getContext().getDAO(Tour.class).findAllByProperties("defautChauffeur", entity);
        for (Tour item : list2){
            if (entity.equals(item.getDefautChauffeur())){
                item.setDefautChauffeur(null);
            }
        }
        // Native SQL joins camion rows with the camions_defautchauffeurs join table on the
        // driver's topiaId, and the rows are mapped to the Camion implementation class that
        // SandraDAOHelper returns. Each truck then unlinks the driver through
        // removeDefautChauffeurs.
        List<Camion> list3 = getContext().getHibernate().createSQLQuery("SELECT {main.*} from camion main, camions_defautchauffeurs secondary where main.topiaid=secondary.camions and secondary.defautChauffeurs=:chauffeurId").addEntity("main", SandraDAOHelper.getImplementationClass(Camion.class)).setString("chauffeurId", entity.getTopiaId()).list();
        for (Camion item : list3){
            item.removeDefautChauffeurs(entity);
        }
        // Runs last, so no tour, tracking or truck reference still points to the driver when it is
        // removed.
        super.delete(entity);
    }

    public E findByNaturalId(String code) throws TopiaException {
        return findByProperties("code", code);
    }

    public boolean existByNaturalId(String code) throws TopiaException {
        return existByProperties("code", code);
    }

    @Deprecated
    public E create(String code) throws TopiaException {
        return create("code", code);
    }

    /**
     * Creates an entity with only code set; the deprecated create(String) and createByNotNull do
     * the same.
     */
    public E createByNaturalId(String code) throws TopiaException {
        return create("code", code);
    }

    public E createByNotNull(String code) throws TopiaException {
        return create("code", code);
    }

    /**
     * Returns a single match, while the findAllBy variants return every match.
     */
    public E findByCode(String v) throws TopiaException {
        return findByProperty("code", v);
    }

    public List<E> findAllByCode(String v) throws TopiaException {
        return findAllByProperty("code", v);
    }
    public E findByTrigramme(String v) throws TopiaException {
        return findByProperty("trigramme", v);
    }

    public List<E> findAllByTrigramme(String v) throws TopiaException {
        return findAllByProperty("trigramme", v);
    }
    public E findByNom(String v) throws TopiaException {
        return findByProperty("nom", v);
    }

    public List<E> findAllByNom(String v) throws TopiaException {
        return findAllByProperty("nom", v);
    }
    public E findByPrenom(String v) throws TopiaException {
        return findByProperty("prenom", v);
    }

    public List<E> findAllByPrenom(String v) throws TopiaException {
        return findAllByProperty("prenom", v);
    }
    /**
     * Matches drivers whose camions collection contains the given truck.
     */
    public E findContainsCamions(Camion v) throws TopiaException {
        return findContains("camions", v);
    }

    public List<E> findAllContainsCamions(Camion v) throws TopiaException {
        return findAllContains("camions", v);
    }

    /**
     * The type is compared by identity, so only Tour, SuiviTour and Camion produce results. Any
     * other class yields an empty list.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<?> result = new ArrayList<Object>();
        if (type == Tour.class) {
            TourDAO dao = (TourDAO) getContext().getDAO(Tour.class);
            List tmp = dao.findAllByDefautChauffeur(entity);
            result.addAll(tmp);
        }
        if (type == SuiviTour.class) {
            SuiviTourDAO dao = (SuiviTourDAO) getContext().getDAO(SuiviTour.class);
            List tmp = dao.findAllByReel(entity);
            result.addAll(tmp);
        }
        if (type == Camion.class) {
            CamionDAO dao = (CamionDAO) getContext().getDAO(Camion.class);
            List tmp = dao.findAllContainsDefautChauffeurs(entity);
            result.addAll(tmp);
        }
        return (List<U>)result;
    }

    /**
     * Holds only the types that have at least one usage, so a driver with no references gives an
     * empty map.
     */
    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(3);
        List<? extends TopiaEntity> list = findUsages(Tour.class, entity);
        if (!list.isEmpty()) {
            result.put(Tour.class, list);
        }
        list = findUsages(SuiviTour.class, entity);
        if (!list.isEmpty()) {
            result.put(SuiviTour.class, list);
        }
        list = findUsages(Camion.class, entity);
        if (!list.isEmpty()) {
            result.put(Camion.class, list);
        }
        return result;
    }

}
