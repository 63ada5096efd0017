/*
 * Provides the data-access layer for InfoAccess entities on top of TopiaDAOImpl. It reports the
 * entity class and its SandraEntityEnum constant, and offers one-property finders that pass a
 * property name and value to the generic findByProperty, findAllByProperty and findContains
 * helpers. delete first clears each Eleveur, ActionSecurite and LigneProduit field that points at
 * the entity, then lets the superclass remove it. findUsages collects, for the requested entity
 * type, the rows that reference the entity by asking that type's DAO. findAllUsages runs it for
 * three types and keeps only the non-empty results.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.TraceGPS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * An abstract DAO to use to implement the entity {@link InfoAccess}.
 *
 */
public abstract class InfoAccessDAOAbstract<E extends InfoAccess> extends TopiaDAOImpl<E> {
    
    /**
     * The unchecked cast returns InfoAccess.class itself, so a DAO typed on a subclass of
     * InfoAccess still reports InfoAccess as its entity class.
     */
    public Class<E> getEntityClass() {
        return (Class<E>)InfoAccess.class;
    }
    
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        // Pairs this DAO with the InfoAccess constant of SandraEntityEnum.
        return SandraEntityEnum.InfoAccess;
    }
    
    /**
     * Each referencing entity has its link to this InfoAccess set to null before the superclass
     * removes it, so no loaded Eleveur, ActionSecurite or LigneProduit is left pointing at the
     * deleted row.
     */
    @Override
    public void delete(E entity) throws TopiaException {
        
        List<Eleveur> eleveurs = getContext().getDAO(Eleveur.class).findAllByProperties("accesEleveur", entity);
        for (Eleveur item : eleveurs) {
            // The equals test rechecks each query result, so only items whose field still holds
            // this exact entity are changed.
            if (entity.equals(item.getAccesEleveur())) {
                item.setAccesEleveur(null);
            }
        }
        List<ActionSecurite> actionsSecurite = getContext().getDAO(ActionSecurite.class).findAllByProperties("infoAccess", entity);
        for (ActionSecurite item : actionsSecurite) {
            if (entity.equals(item.getInfoAccess())) {
                item.setInfoAccess(null);
            }
        }
        // LigneProduit refers to an InfoAccess through its silo property, so the query and the
        // getter and setter all use that name rather than one named after the entity.
        List<LigneProduit> ligneProduits = getContext().getDAO(LigneProduit.class).findAllByProperties("silo", entity);
        for (LigneProduit item : ligneProduits) {
            if (entity.equals(item.getSilo())) {
                item.setSilo(null);
            }
        }

        super.delete(entity);
    }

    /**
     * Each findByX and findAllByX pair passes one property name and value to the generic helpers:
     * the first form yields a single matching entity, the second all matching entities.
     */
    public E findByAccesSilo(final String v) throws TopiaException {
        return findByProperty("accesSilo", v);
    }

    public List<E> findAllByAccesSilo(final String v) throws TopiaException {
        return findAllByProperty("accesSilo", v);
    }

    public E findByModeChargement(final String v) throws TopiaException {
        return findByProperty("modeChargement", v);
    }

    public List<E> findAllByModeChargement(final String v) throws TopiaException {
        return findAllByProperty("modeChargement", v);
    }

    public E findByNomAcces(final String v) throws TopiaException {
        return findByProperty("nomAcces", v);
    }

    public List<E> findAllByNomAcces(final String v) throws TopiaException {
        return findAllByProperty("nomAcces", v);
    }

    public E findByType(final int v) throws TopiaException {
        return findByProperty("type", v);
    }

    public List<E> findAllByType(final int v) throws TopiaException {
        return findAllByProperty("type", v);
    }

    public E findByNiveauSecurite(final int v) throws TopiaException {
        return findByProperty("niveauSecurite", v);
    }

    public List<E> findAllByNiveauSecurite(final int v) throws TopiaException {
        return findAllByProperty("niveauSecurite", v);
    }

    public E findByCommentaireSecurite(final String v) throws TopiaException {
        return findByProperty("commentaireSecurite", v);
    }

    public List<E> findAllByCommentaireSecurite(final String v) throws TopiaException {
        return findAllByProperty("commentaireSecurite", v);
    }

    /**
     * findContains matches entities whose risques collection holds the given string, rather than a
     * property equal to it; the usersVerrouillage pair below works the same way with a TaasUser.
     */
    public E findContainsRisques(String v) throws TopiaException {
        return findContains("risques", v);
    }

    public List<E> findAllContainsRisques(String v) throws TopiaException {
        return findAllContains("risques", v);
    }

    public E findByEtat(final int v) throws TopiaException {
        return findByProperty("etat", v);
    }

    public List<E> findAllByEtat(final int v) throws TopiaException {
        return findAllByProperty("etat", v);
    }

    public E findByEleveur(final Eleveur v) throws TopiaException {
        return findByProperty("eleveur", v);
    }

    public List<E> findAllByEleveur(final Eleveur v) throws TopiaException {
        return findAllByProperty("eleveur", v);
    }

    public E findByGps(final PointGPS v) throws TopiaException {
        return findByProperty("gps", v);
    }

    public List<E> findAllByGps(final PointGPS v) throws TopiaException {
        return findAllByProperty("gps", v);
    }

    public E findByTrace(final TraceGPS v) throws TopiaException {
        return findByProperty("trace", v);
    }

    public List<E> findAllByTrace(final TraceGPS v) throws TopiaException {
        return findAllByProperty("trace", v);
    }

    public E findContainsUsersVerrouillage(TaasUser v) throws TopiaException {
        return findContains("usersVerrouillage", v);
    }

    public List<E> findAllContainsUsersVerrouillage(TaasUser v) throws TopiaException {
        return findAllContains("usersVerrouillage", v);
    }

    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        // The branches are independent tests on the requested class, and a type none of them
        // names, such as TaasUser, gives back an empty list. The raw lists from the other DAOs are
        // merged here and cast unchecked to List<U> on return.
        List<?> result = new ArrayList<U>();
        if (type == ActionSecurite.class) {
            ActionSecuriteDAO dao = (ActionSecuriteDAO) getContext().getDAO(ActionSecurite.class);
            List tmp = dao.findAllByInfoAccess(entity);
            result.addAll(tmp);
        }
        if (type == LigneProduit.class) {
            LigneProduitDAO dao = (LigneProduitDAO) getContext().getDAO(LigneProduit.class);
            List tmp = dao.findAllBySilo(entity);
            result.addAll(tmp);
        }
        // An Eleveur can reach an InfoAccess in two ways: through its single accesEleveur property
        // and through its accesSilos collection. Both query results are appended to the same list.
        if (type == Eleveur.class) {
            EleveurDAO dao = (EleveurDAO) getContext().getDAO(Eleveur.class);
            List tmp = dao.findAllByAccesEleveur(entity);
            result.addAll(tmp);
        }
        if (type == Eleveur.class) {
            EleveurDAO dao = (EleveurDAO) getContext().getDAO(Eleveur.class);
            List tmp = dao.findAllContainsAccesSilos(entity);
            result.addAll(tmp);
        }

        return (List<U>)result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 3 matches the three types probed, and a type is keyed only when its list is
        // non-empty. Example: two LigneProduit rows using this entity and nothing else give a map
        // with the single entry LigneProduit -> those two rows.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(3);
        List<? extends TopiaEntity> list;
        list = findUsages(ActionSecurite.class, entity);
        if (!list.isEmpty()) {
            result.put(ActionSecurite.class, list);
        }
        list = findUsages(LigneProduit.class, entity);
        if (!list.isEmpty()) {
            result.put(LigneProduit.class, list);
        }
        list = findUsages(Eleveur.class, entity);
        if (!list.isEmpty()) {
            result.put(Eleveur.class, list);
        }

        return result;
    }
}
