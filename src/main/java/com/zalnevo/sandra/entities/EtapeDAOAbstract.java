package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * An abstract DAO to use to implement the entity {@link Etape}.
 *
 */
public abstract class EtapeDAOAbstract<E extends Etape> extends TopiaDAOImpl<E> {
    
    public Class<E> getEntityClass() {
        // The raw Etape.class is cast to Class<E> for the generic DAO.
        return (Class<E>)Etape.class;
    }
    
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Etape;
    }
    
    @Override
    public void delete(E entity) throws TopiaException {
        
        // LigneProduit and SuiviEtape references to this Etape are cleared before removal. Tours
        // that list this Etape in their etapes collection are not touched here.
        List<LigneProduit> ligneProduits = getContext().getDAO(LigneProduit.class).findAllByProperties("etape", entity);
        for (LigneProduit item : ligneProduits) {
            if (entity.equals(item.getEtape())) {
                item.setEtape(null);
            }
        }
        List<SuiviEtape> suivis = getContext().getDAO(SuiviEtape.class).findAllByProperties("etape", entity);
        for (SuiviEtape item : suivis) {
            if (entity.equals(item.getEtape())) {
                item.setEtape(null);
            }
        }

        // The parent delete comes after the references are cleared so that no LigneProduit or
        // SuiviEtape is left pointing at a removed Etape.
        super.delete(entity);
    }
    
    /**
     *
     * @param ordre
     * @param tour
     * @param eleveur
     * @return the found entity
     * @throws TopiaException if any.
     * @see Etape#getOrdre()
     * @see Etape#getTour()
     * @see Etape#getEleveur()
     */
    public E findByNaturalId(int ordre, Tour tour, Eleveur eleveur) throws TopiaException {
        // The natural id is the triple (ordre, tour, eleveur); ordre is an int, so it is always
        // part of the match and can never be left unset.
        return findByProperties("ordre", ordre, "tour", tour, "eleveur", eleveur);
    }
    
    /**
     *
     * @param ordre
     * @param tour
     * @param eleveur
     * @return true if such an entity exists
     * @throws TopiaException if any.
     * @see Etape#getOrdre()
     * @see Etape#getTour()
     * @see Etape#getEleveur()
     */
    public boolean existByNaturalId(int ordre, Tour tour, Eleveur eleveur) throws TopiaException {
        return existByProperties("ordre", ordre, "tour", tour, "eleveur", eleveur);
    }
    
    /**
     *
     * @param ordre
     * @param tour
     * @param eleveur
     * @return the created entity
     * @throws TopiaException if any.
     * @see Etape#getOrdre()
     * @see Etape#getTour()
     * @see Etape#getEleveur()
     * @deprecated Use with caution, better to use {@link #createByNaturalId(int, Tour, Eleveur)}() instead
     */
    @Deprecated
    public E create(int ordre, Tour tour, Eleveur eleveur) throws TopiaException {
        return create("ordre", ordre, "tour", tour, "eleveur", eleveur);
    }

    /**
     *
     * @param ordre
     * @param tour
     * @param eleveur
     * @return the created entity
     * @throws TopiaException if any.
     * @see Etape#getOrdre()
     * @see Etape#getTour()
     * @see Etape#getEleveur()
     */
    public E createByNaturalId(int ordre, Tour tour, Eleveur eleveur) throws TopiaException {
        return create("ordre", ordre, "tour", tour, "eleveur", eleveur);
    }
    
    /**
     *
     * @param ordre
     * @param tour
     * @param eleveur
     * @return the created entity
     * @throws TopiaException if any.
     * @see Etape#getOrdre()
     * @see Etape#getTour()
     * @see Etape#getEleveur()
     */
    public E createByNotNull(int ordre, Tour tour, Eleveur eleveur) throws TopiaException {
        // Takes the same three values as createByNaturalId and passes them unchanged.
        return create("ordre", ordre, "tour", tour, "eleveur", eleveur);
    }

    public E findByOrdre(final int v) throws TopiaException {
        return findByProperty("ordre", v);
    }

    public List<E> findAllByOrdre(final int v) throws TopiaException {
        return findAllByProperty("ordre", v);
    }

    public E findByCommentaire(final String v) throws TopiaException {
        return findByProperty("commentaire", v);
    }

    public List<E> findAllByCommentaire(final String v) throws TopiaException {
        return findAllByProperty("commentaire", v);
    }

    public E findByEtat(final int v) throws TopiaException {
        return findByProperty("etat", v);
    }

    public List<E> findAllByEtat(final int v) throws TopiaException {
        return findAllByProperty("etat", v);
    }

    public E findByTour(final Tour v) throws TopiaException {
        return findByProperty("tour", v);
    }

    public List<E> findAllByTour(final Tour v) throws TopiaException {
        return findAllByProperty("tour", v);
    }

    public E findByEleveur(final Eleveur v) throws TopiaException {
        return findByProperty("eleveur", v);
    }

    public List<E> findAllByEleveur(final Eleveur v) throws TopiaException {
        return findAllByProperty("eleveur", v);
    }

    public E findContainsProduits(LigneProduit v) throws TopiaException {
        return findContains("produits", v);
    }

    public List<E> findAllContainsProduits(LigneProduit v) throws TopiaException {
        return findAllContains("produits", v);
    }

    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<?> result = new ArrayList<U>();
        // Tour holds Etapes in a collection, so usage is found by collection membership rather
        // than by a property equality test.
        if (type == Tour.class) {
            TourDAO dao = (TourDAO) getContext().getDAO(Tour.class);
            List tmp = dao.findAllContainsEtapes(entity);
            result.addAll(tmp);
        }
        if (type == LigneProduit.class) {
            LigneProduitDAO dao = (LigneProduitDAO) getContext().getDAO(LigneProduit.class);
            List tmp = dao.findAllByEtape(entity);
            result.addAll(tmp);
        }
        if (type == SuiviEtape.class) {
            SuiviEtapeDAO dao = (SuiviEtapeDAO) getContext().getDAO(SuiviEtape.class);
            List tmp = dao.findAllByEtape(entity);
            result.addAll(tmp);
        }

        // Requested types other than Tour, LigneProduit and SuiviEtape produce an empty list.
        return (List<U>)result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 3 matches the three referencing types probed below; only non-empty results are
        // stored.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(3);
        List<? extends TopiaEntity> list;
        list = findUsages(Tour.class, entity);
        if (!list.isEmpty()) {
            result.put(Tour.class, list);
        }
        list = findUsages(LigneProduit.class, entity);
        if (!list.isEmpty()) {
            result.put(LigneProduit.class, list);
        }
        list = findUsages(SuiviEtape.class, entity);
        if (!list.isEmpty()) {
            result.put(SuiviEtape.class, list);
        }

        return result;
    }
}
