/*
 * Data access for SuiviUsine built on TopiaDAOImpl. Each property gets a pair of finders, one for
 * a single result and one for a list. They pass the property name as a string to the inherited
 * findByProperty, findAllByProperty, findContains or findAllContains. Usage lookup goes the other
 * way: findAllUsages asks findUsages for SuiviTour entities, and findUsages gets them from
 * SuiviTourDAO.findAllContainsSuiviUsines through the DAO the context provides.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.Usine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * @see com.zalnevo.sandra.entities.trace.SuiviUsine
 */
public abstract class SuiviUsineDAOAbstract<E extends SuiviUsine> extends TopiaDAOImpl<E> {

    public Class<E> getEntityClass() {
        // Unchecked cast: SuiviUsine.class is a Class of the interface, not of E.
        return (Class<E>) SuiviUsine.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.SuiviUsine;
    }

    /**
     * The property strings in these finders are the same names the entity uses in its events and
     * in accept, such as "creationOrdre"; renaming a property means changing the string here as
     * well.
     */
    public E findByCreationOrdre(int value) throws TopiaException {
        return findByProperty("creationOrdre", value);
    }

    public List<E> findAllByCreationOrdre(int value) throws TopiaException {
        return findAllByProperty("creationOrdre", value);
    }

    public E findByNouvelleOrdre(int value) throws TopiaException {
        return findByProperty("nouvelleOrdre", value);
    }

    public List<E> findAllByNouvelleOrdre(int value) throws TopiaException {
        return findAllByProperty("nouvelleOrdre", value);
    }

    public E findByDateEntree(Date value) throws TopiaException {
        return findByProperty("dateEntree", value);
    }

    public List<E> findAllByDateEntree(Date value) throws TopiaException {
        return findAllByProperty("dateEntree", value);
    }

    public E findByDateSortie(Date value) throws TopiaException {
        return findByProperty("dateSortie", value);
    }

    public List<E> findAllByDateSortie(Date value) throws TopiaException {
        return findAllByProperty("dateSortie", value);
    }

    public E findByTempsChargement(Date value) throws TopiaException {
        return findByProperty("tempsChargement", value);
    }

    public List<E> findAllByTempsChargement(Date value) throws TopiaException {
        return findAllByProperty("tempsChargement", value);
    }

    public E findByHeureChargement(Date value) throws TopiaException {
        return findByProperty("heureChargement", value);
    }

    public List<E> findAllByHeureChargement(Date value) throws TopiaException {
        return findAllByProperty("heureChargement", value);
    }

    public E findByChargePar(int value) throws TopiaException {
        return findByProperty("chargePar", value);
    }

    public List<E> findAllByChargePar(int value) throws TopiaException {
        return findAllByProperty("chargePar", value);
    }

    public E findByDateChargementPrevue(Date value) throws TopiaException {
        return findByProperty("dateChargementPrevue", value);
    }

    public List<E> findAllByDateChargementPrevue(Date value) throws TopiaException {
        return findAllByProperty("dateChargementPrevue", value);
    }

    /**
     * The collection property is matched with findContains and findAllContains rather than the
     * equality-based finders.
     */
    public E findContainsSuiviLigneProduit(SuiviLigneProduit value) throws TopiaException {
        return findContains("suiviLigneProduit", value);
    }

    public List<E> findAllContainsSuiviLigneProduit(SuiviLigneProduit value) throws TopiaException {
        return findAllContains("suiviLigneProduit", value);
    }

    public E findBycRUsine(CRUsine value) throws TopiaException {
        return findByProperty("cRUsine", value);
    }

    public List<E> findAllBycRUsine(CRUsine value) throws TopiaException {
        return findAllByProperty("cRUsine", value);
    }

    public E findByUsine(Usine value) throws TopiaException {
        return findByProperty("usine", value);
    }

    public List<E> findAllByUsine(Usine value) throws TopiaException {
        return findAllByProperty("usine", value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<?> result = new ArrayList();
        // Class objects are compared by identity; SuiviTour is the only type handled, so any other
        // type yields an empty list.
        if (type == SuiviTour.class) {
            // The context returns a DAO for the class, and the cast to SuiviTourDAO gives access
            // to findAllContainsSuiviUsines, whose raw result is copied into result.
            SuiviTourDAO dao = (SuiviTourDAO) getContext().getDAO(SuiviTour.class);
            List tmp = dao.findAllContainsSuiviUsines(entity);
            result.addAll(tmp);
        }
        // The cast is unchecked; for a SuiviTour request the elements come from SuiviTourDAO,
        // otherwise the list is empty.
        return (List<U>)result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 1 because SuiviTour is the only type looked up.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(1);
        List<? extends TopiaEntity> list = findUsages(SuiviTour.class, entity);
        // A type is added only when it has usages, so an entity referenced by no SuiviTour gives
        // an empty map rather than a key holding an empty list.
        if (!list.isEmpty()) {
            result.put(SuiviTour.class, list);
        }
        return result;
    }

}
