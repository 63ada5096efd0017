/*
 * Provides persistence queries for SuiviTour entities on top of TopiaDAOImpl. There is one
 * single-result and one list finder per property, each passing the property name to the inherited
 * property or contains lookups. delete first unlinks every Tour that points at the entity.
 * findUsages and findAllUsages report Tour as the only type that references a SuiviTour. The Tour
 * DAO is fetched from the current context on each call.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

public abstract class SuiviTourDAOAbstract<E extends SuiviTour>
        extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        // Unchecked cast: SuiviTour.class is not a Class of the type parameter.
        return (Class<E>) SuiviTour.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.SuiviTour;
    }

    /**
     * Tours are found by their suiviTour property and each one's link is set to null before
     * super.delete runs. If the lookup throws, super.delete is never reached and nothing is
     * deleted.
     */
    @Override
    public void delete(E entity) throws TopiaException {
        // detach the tours that still reference this entity
        List<Tour> list = getContext().getDAO(Tour.class)
            .findAllByProperties("suiviTour", entity);
        for (Tour r : list) {
            // equals re-checks each result, so only tours whose current link is this entity are
            // cleared.
            if (entity.equals(r.getSuiviTour())) {
                r.setSuiviTour(null);
            }
        }
        super.delete(entity);
    }
    /**
     * Finder pairs delegate to the inherited findByProperty and findAllByProperty. The string
     * passed must match the entity's property name exactly.
     */
    public E findByStatus(int v) throws TopiaException {
        return findByProperty("status", v);
    }

    public List<E> findAllByStatus(int v) throws TopiaException {
        return findAllByProperty("status", v);
    }
    public E findByChauffeurNomPrenom(String v) throws TopiaException {
        return findByProperty("chauffeurNomPrenom", v);
    }

    public List<E> findAllByChauffeurNomPrenom(String v) throws TopiaException {
        return findAllByProperty("chauffeurNomPrenom", v);
    }
    public E findByDuree(Date v) throws TopiaException {
        return findByProperty("duree", v);
    }

    public List<E> findAllByDuree(Date v) throws TopiaException {
        return findAllByProperty("duree", v);
    }
    public E findByLitresGasoil(int v) throws TopiaException {
        return findByProperty("litresGasoil", v);
    }

    public List<E> findAllByLitresGasoil(int v) throws TopiaException {
        return findAllByProperty("litresGasoil", v);
    }
    public E findByKmDepart(int v) throws TopiaException {
        return findByProperty("kmDepart", v);
    }

    public List<E> findAllByKmDepart(int v) throws TopiaException {
        return findAllByProperty("kmDepart", v);
    }
    public E findByKmArrivee(int v) throws TopiaException {
        return findByProperty("kmArrivee", v);
    }

    public List<E> findAllByKmArrivee(int v) throws TopiaException {
        return findAllByProperty("kmArrivee", v);
    }
    public E findByActif(boolean v) throws TopiaException {
        return findByProperty("actif", v);
    }

    public List<E> findAllByActif(boolean v) throws TopiaException {
        return findAllByProperty("actif", v);
    }
    /**
     * Collection properties use findContains and findAllContains instead, matching on the given
     * element being in the list.
     */
    public E findContainsSuiviEtapes(SuiviEtape v) throws TopiaException {
        return findContains("suiviEtapes", v);
    }

    public List<E> findAllContainsSuiviEtapes(SuiviEtape v) throws TopiaException {
        return findAllContains("suiviEtapes", v);
    }
    public E findByReel(Chauffeur v) throws TopiaException {
        return findByProperty("reel", v);
    }

    public List<E> findAllByReel(Chauffeur v) throws TopiaException {
        return findAllByProperty("reel", v);
    }
    public E findContainsSuiviUsines(SuiviUsine v) throws TopiaException {
        return findContains("suiviUsines", v);
    }

    public List<E> findAllContainsSuiviUsines(SuiviUsine v) throws TopiaException {
        return findAllContains("suiviUsines", v);
    }
    public E findBycRTour(CRTour v) throws TopiaException {
        return findByProperty("cRTour", v);
    }

    public List<E> findAllBycRTour(CRTour v) throws TopiaException {
        return findAllByProperty("cRTour", v);
    }


    /**
     * Only Tour.class is answered, through TourDAO.findAllBySuiviTour; any other type yields an
     * empty list. The raw result is cast to List<U> unchecked, which matches the element type only
     * because the caller asked for Tour.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity)
            throws TopiaException {
        List<?> result = new ArrayList();
        if (type == Tour.class) {
            TourDAO dao = (TourDAO) getContext().getDAO(Tour.class);
            List tmp = dao.findAllBySuiviTour(entity);
            result.addAll(tmp);
        }
        return (List<U>) result;
    }

    /**
     * The map is sized for its single possible key. Tour is added only when it has usages, so an
     * unreferenced entity gives an empty map.
     */
    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity)
            throws TopiaException {
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(1);
        List<? extends TopiaEntity> list = findUsages(Tour.class, entity);
        if (!list.isEmpty()) {
            result.put(Tour.class, list);
        }
        return result;
    }

}
