package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.trace.CompteursKm;
import com.zalnevo.sandra.entities.trace.CompteursKmDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * Camions
 *
 */
public abstract class CamionDAOAbstract<E extends Camion> extends TopiaDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        return (Class<E>) Camion.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Camion;
    }

    /**
     * Before deleting, every entity that refers to this camion is detached so no dangling
     * reference stays behind.
     */
    @Override
    public void delete(E entity) throws TopiaException {

    	// CompteursKm and Tour keep their rows; only their camion reference is set to null.
    	List<CompteursKm> list = getContext().getDAO(CompteursKm.class).findAllByProperties("camion", entity);
    	for (CompteursKm item : list) {
    		// The equals check guards against a query result whose camion is no longer this
    		// entity.
    		if (entity.equals(item.getCamion())) {
    			item.setCamion(null);
    		}
    	}
    	List<Tour> list1 = getContext().getDAO(Tour.class).findAllByProperties("camion", entity);
    	for (Tour item : list1) {
    		if (entity.equals(item.getCamion())) {
    			item.setCamion(null);
    		}
    	}
         
    	// Native SQL over the join table finds every chauffeur that lists this camion among its
    	// default camions, matched by topiaId.
    	List<Chauffeur> list2 = getContext().getHibernate().createSQLQuery("SELECT {main.*} from chauffeur main, camions_defautchauffeurs secondary where main.topiaid=secondary.defautChauffeurs and secondary.camions=:camionId").addEntity("main", SandraDAOHelper.getImplementationClass(Chauffeur.class)).setParameter("camionId", entity.getTopiaId()).list();
    	// removeCamions is called on each chauffeur so the link is dropped from the chauffeur's
    	// side before the row goes.
    	for (Chauffeur item : list2) {
    		item.removeCamions(entity);
    	}
         
         // The row is deleted only after all references to it have been cleared.
         super.delete(entity);
    }

    
    
    /**
     * Trouve l'entité dans le contexte selon
     * les attributs naturels de {@link com.zalnevo.sandra.entities.Camion}
     *
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByNaturalId(String code, Societe societe) throws TopiaException {
        // The natural id is the pair code and societe; the same code may exist under another
        // societe.
        return findByProperties("code", code, "societe", societe);
    }

    /**
     * Vérifie l'existence d'une entité dans le contexte selon
     * les attributs naturels de {@link com.zalnevo.sandra.entities.Camion}
     *
     * @throws TopiaException pour toute erreurs d'actions
     */
    public boolean existByNaturalId(String code, Societe societe) throws TopiaException {
        return existByProperties("code", code, "societe", societe);
    }

    /**
     * Same as createByNaturalId; kept for callers of the older name.
     */
    @Deprecated
    public E create(String code, Societe societe) throws TopiaException {
        return create("code", code, "societe", societe);
    }

    /**
     * Creer puis persiste les entities avec les valeurs naturelles spécifiées.
     *
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E createByNaturalId(String code, Societe societe) throws TopiaException {
        return create("code", code, "societe", societe);
    }

    /**
     * Creer puis persiste les entities avec les valeurs non nulles spécifiées.
     *
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E createByNotNull(String code, Societe societe) throws TopiaException {
        // code and societe are the only non-null properties, so this matches createByNaturalId.
        return create("code", code, "societe", societe);
    }


    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByCode(String v) throws TopiaException {
        // Matches on code alone across all societes; when several match, only one is returned.
        return findByProperty("code", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByCode(String v) throws TopiaException {
        return findAllByProperty("code", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByNombreCompartiments(int v) throws TopiaException {
        return findByProperty("nombreCompartiments", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByNombreCompartiments(int v) throws TopiaException {
        return findAllByProperty("nombreCompartiments", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByActif(boolean v) throws TopiaException {
        return findByProperty("actif", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByActif(boolean v) throws TopiaException {
        return findAllByProperty("actif", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByParc(String v) throws TopiaException {
        return findByProperty("parc", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByParc(String v) throws TopiaException {
        return findAllByProperty("parc", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByConditionnement(String v) throws TopiaException {
        return findByProperty("conditionnement", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByConditionnement(String v) throws TopiaException {
        return findAllByProperty("conditionnement", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findContainsCamionsAssocies(Camion v) throws TopiaException {
        // Finds a camion whose camionsAssocies list holds v, meaning v is linked from that camion.
        return findContains("camionsAssocies", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllContainsCamionsAssocies(Camion v) throws TopiaException {
        return findAllContains("camionsAssocies", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findContainsDefautChauffeurs(Chauffeur v) throws TopiaException {
        return findContains("defautChauffeurs", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllContainsDefautChauffeurs(Chauffeur v) throws TopiaException {
        return findAllContains("defautChauffeurs", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByTransporteur(Transporteur v) throws TopiaException {
        return findByProperty("transporteur", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByTransporteur(Transporteur v) throws TopiaException {
        return findAllByProperty("transporteur", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findBySociete(Societe v) throws TopiaException {
        return findByProperty("societe", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllBySociete(Societe v) throws TopiaException {
        return findAllByProperty("societe", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return E data entité
     * @throws TopiaException pour toute erreurs d'actions
     */
    public E findByUserIndicateurs(UserIndicateurs v) throws TopiaException {
        return findByProperty("userIndicateurs", v);
    }

    /**
     * Récupére les données qui matchent la propriété spécifié.
     *
     * @param v valeur recherché
     * @return les entités trouvées
     * @throws TopiaException pour toute erreurs d'actions
     */
    public List<E> findAllByUserIndicateurs(UserIndicateurs v) throws TopiaException {
        return findAllByProperty("userIndicateurs", v);
    }

    /**
     * Each type is handled by its own relation: Chauffeur through camions, Tour and CompteursKm
     * through camion, Camion through camionsAssocies. Any other type yields an empty list.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<U> result = new ArrayList<U>();
        if (type == Chauffeur.class) {
            ChauffeurDAO dao = (ChauffeurDAO)getContext().getDAO(Chauffeur.class);
            List tmp = dao.findAllContainsCamions(entity);
            result.addAll(tmp);
        }
        if (type == Tour.class) {
            TourDAO dao = (TourDAO)getContext().getDAO(Tour.class);
            List tmp = dao.findAllByCamion(entity);
            result.addAll(tmp);
        }
        if (type == CompteursKm.class) {
            CompteursKmDAO dao = (CompteursKmDAO)getContext().getDAO(CompteursKm.class);
            List tmp = dao.findAllByCamion(entity);
            result.addAll(tmp);
        }
        if (type == Camion.class) {
            CamionDAO dao = (CamionDAO)getContext().getDAO(Camion.class);
            List tmp = dao.findAllContainsCamionsAssocies(entity);
            result.addAll(tmp);
        }
        return result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 4 matches the four referencing types checked below; types with no usage are
        // left out of the map.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(4);
        List<? extends TopiaEntity> list;
        list = findUsages(Chauffeur.class, entity);
        if (!list.isEmpty()) {
            result.put(Chauffeur.class, list);
        }
        list = findUsages(Tour.class, entity);
        if (!list.isEmpty()) {
            result.put(Tour.class, list);
        }
        list = findUsages(CompteursKm.class, entity);
        if (!list.isEmpty()) {
            result.put(CompteursKm.class, list);
        }
        list = findUsages(Camion.class, entity);
        if (!list.isEmpty()) {
            result.put(Camion.class, list);
        }
        return result;
    }
}
