/*
 * Provides data access for UserIndicateurs entities of type E. delete first clears the
 * userIndicateurs link of every Camion that points at the entity, then delegates to the base
 * delete. The TaasUser is the natural id: lookups, existence checks and creation use the
 * "taasUser" property. Each property has a single-result and an all-results finder, and findUsages
 * and findAllUsages report the Camion entities that reference a given entity.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

public abstract class UserIndicateursDAOAbstract<E extends UserIndicateurs> extends TopiaDAOImpl<E> {

    /**
     * Unchecked cast: the class returned is the UserIndicateurs interface, whatever E is.
     */
    public Class<E> getEntityClass() {
        return (Class<E>) UserIndicateurs.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.UserIndicateurs;
    }

    /**
     * Detaches referencing Camions before deletion, so no Camion found here still points to the
     * entity once it is removed.
     */
    @Override
    public void delete(E entity) throws TopiaException {
        // remove 1-nTarget link from Camions
        List<Camion> list = getContext().getDAO(Camion.class).findAllByProperties("userIndicateurs", entity);

        for (Camion item : list) {
            // Re-checks the Camion's current link with equals, so only Camions whose link is this
            // entity are set to null.
            if (entity.equals(item.getUserIndicateurs())) {
                item.setUserIndicateurs(null);
            }
        }

        // Runs last, after every matching Camion has been unlinked.
        super.delete(entity);
    }

    /**
     * Looks the entity up by its owner through the "taasUser" property.
     */
    public E findByNaturalId(TaasUser taasUser) throws TopiaException {
        return findByProperties("taasUser", taasUser);
    }

    public boolean existByNaturalId(TaasUser taasUser) throws TopiaException {
        return existByProperties("taasUser", taasUser);
    }

    /**
     * Same call as createByNaturalId; the new entity gets only its user, and every counter stays
     * at its default.
     */
    @Deprecated
    public E create(TaasUser taasUser) throws TopiaException {
        return create("taasUser", taasUser);
    }

    public E createByNaturalId(TaasUser taasUser) throws TopiaException {
        return create("taasUser", taasUser);
    }

    /**
     * Identical to createByNaturalId: taasUser is the only value set at creation.
     */
    public E createByNotNull(TaasUser taasUser) throws TopiaException {
        return create("taasUser", taasUser);
    }

    /**
     * Returns a single entity whose nbGpsMaj equals v; the findAllBy variant returns every match.
     */
    public E findByNbGpsMaj(int v) throws TopiaException {
        return findByProperty("nbGpsMaj", v);
    }

    public List<E> findAllByNbGpsMaj(int v) throws TopiaException {
        return findAllByProperty("nbGpsMaj", v);
    }

    public E findByNbSecuMaj(int v) throws TopiaException {
        return findByProperty("nbSecuMaj", v);
    }

    public List<E> findAllByNbSecuMaj(int v) throws TopiaException {
        return findAllByProperty("nbSecuMaj", v);
    }

    public E findByNbMaj(int v) throws TopiaException {
        return findByProperty("nbMaj", v);
    }

    public List<E> findAllByNbMaj(int v) throws TopiaException {
        return findAllByProperty("nbMaj", v);
    }

    public E findByNbSynchWifi(int v) throws TopiaException {
        return findByProperty("nbSynchWifi", v);
    }

    public List<E> findAllByNbSynchWifi(int v) throws TopiaException {
        return findAllByProperty("nbSynchWifi", v);
    }

    public E findByNbSynchAuto(int v) throws TopiaException {
        return findByProperty("nbSynchAuto", v);
    }

    public List<E> findAllByNbSynchAuto(int v) throws TopiaException {
        return findAllByProperty("nbSynchAuto", v);
    }

    public E findByNbSynchGPRS(int v) throws TopiaException {
        return findByProperty("nbSynchGPRS", v);
    }

    public List<E> findAllByNbSynchGPRS(int v) throws TopiaException {
        return findAllByProperty("nbSynchGPRS", v);
    }

    public E findByNbSynchKo(int v) throws TopiaException {
        return findByProperty("nbSynchKo", v);
    }

    public List<E> findAllByNbSynchKo(int v) throws TopiaException {
        return findAllByProperty("nbSynchKo", v);
    }

    public E findByNbOctetsReceivedGPRS(int v) throws TopiaException {
        return findByProperty("nbOctetsReceivedGPRS", v);
    }

    public List<E> findAllByNbOctetsReceivedGPRS(int v) throws TopiaException {
        return findAllByProperty("nbOctetsReceivedGPRS", v);
    }

    public E findByNbOctetsSendGPRS(int v) throws TopiaException {
        return findByProperty("nbOctetsSendGPRS", v);
    }

    public List<E> findAllByNbOctetsSendGPRS(int v) throws TopiaException {
        return findAllByProperty("nbOctetsSendGPRS", v);
    }

    public E findByNbOctetsReceivedWifi(int v) throws TopiaException {
        return findByProperty("nbOctetsReceivedWifi", v);
    }

    public List<E> findAllByNbOctetsReceivedWifi(int v) throws TopiaException {
        return findAllByProperty("nbOctetsReceivedWifi", v);
    }

    public E findByNbOctetsSendWifi(int v) throws TopiaException {
        return findByProperty("nbOctetsSendWifi", v);
    }

    public List<E> findAllByNbOctetsSendWifi(int v) throws TopiaException {
        return findAllByProperty("nbOctetsSendWifi", v);
    }

    public E findByNbNotifs(int v) throws TopiaException {
        return findByProperty("nbNotifs", v);
    }

    public List<E> findAllByNbNotifs(int v) throws TopiaException {
        return findAllByProperty("nbNotifs", v);
    }

    /**
     * Matches on the exact Date value passed in.
     */
    public E findByLastSynch(Date v) throws TopiaException {
        return findByProperty("lastSynch", v);
    }

    public List<E> findAllByLastSynch(Date v) throws TopiaException {
        return findAllByProperty("lastSynch", v);
    }

    public E findByLastModif(Date v) throws TopiaException {
        return findByProperty("lastModif", v);
    }

    public List<E> findAllByLastModif(Date v) throws TopiaException {
        return findAllByProperty("lastModif", v);
    }

    public E findByTaasUser(TaasUser v) throws TopiaException {
        return findByProperty("taasUser", v);
    }

    public List<E> findAllByTaasUser(TaasUser v) throws TopiaException {
        return findAllByProperty("taasUser", v);
    }

    /**
     * Only Camion is handled, and the comparison uses == on the class, so any other type,
     * subclasses included, yields an empty list.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<?> result = new ArrayList();

        if (type == Camion.class) {
            CamionDAO dao = (CamionDAO) getContext().getDAO(Camion.class);
            List tmp = dao.findAllByUserIndicateurs(entity);
            result.addAll(tmp);
        }

        // Unchecked cast of the untyped list to the caller's element type.
        return (List<U>) result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // The map has capacity 1 because Camion is its only possible key. Camion is added only
        // when it has usages, so an unreferenced entity gives an empty map.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(1);

        List<? extends TopiaEntity> list = findUsages(Camion.class, entity);
        if (!list.isEmpty()) {
            result.put(Camion.class, list);
        }

        return result;
    }

}
