package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * LigneProduitDAOAbstract<E extends {@link LigneProduit}> implementation for {@link LigneProduit} entity.
 */
public abstract class LigneProduitDAOAbstract<E extends LigneProduit> extends TopiaDAOImpl<E> {

    /**
     * {@inheritDoc}
     * @see org.melravel.topia.persistence.TopiaDAO#getEntityClass()
     */
    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        // The class literal is cast to Class<E>, so even a DAO for a subtype of LigneProduit
        // reports LigneProduit as its entity class.
        return (Class<E>)LigneProduit.class;
    }

    /** @see SandraEntityEnum */
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.LigneProduit;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // Every SuiviLigneProduit that still references this line is loaded before the delete, so
        // none is left pointing at a removed row.
        List<SuiviLigneProduit> list = getContext().getDAO(SuiviLigneProduit.class).findAllByProperties("ligneProduit", entity);
        
        for (SuiviLigneProduit item : list) {
            // The reference is re-checked on each loaded item, and only links still pointing at
            // this line are cleared.
            if (entity.equals(item.getLigneProduit())) {
                item.setLigneProduit(null);
            }
        }
        
        // The entity is deleted only after all references are cleared. Calling this before the
        // loop would delete while SuiviLigneProduit rows still reference the line.
        super.delete(entity);
    }


    // -- finders for natural id [ordre, commande] -- //
    /**
     * Find the unique instance for AutoImutable business key ([ordre, commande]).
     * @param ordre 
     * @param commande 
     * @return the unique entity for his Natural id (or null if none find).
     */
    public E findByNaturalId(int ordre, Commande commande) throws TopiaException {
        // Looks up by the business key pair (ordre, commande). Both values are matched together,
        // and null is returned when nothing matches.
        return findByProperties("ordre", ordre, "commande", commande);
    }

    /**
     *  Test if instance exists with AutoImutable business key ([ordre, commande]).
     *
     * @param ordre 
     * @param commande 
     * @return {@code true} if instance exists with the given business key.
     */
    public boolean existByNaturalId(int ordre, Commande commande) throws TopiaException {
        // Uses the same two-property match as findByNaturalId, without loading the entity.
        return existByProperties("ordre", ordre, "commande", commande);
    }

    @Deprecated
    public E create(int ordre, Commande commande) throws TopiaException {
        // Gives the same result as createByNaturalId. Only ordre and commande are set at creation.
        return create("ordre", ordre, "commande", commande);
    }

    /**
     * Create instance with AutoImutable business key ([ordre, commande]).
     *
     * @param ordre 
     * @param commande 
     * @return instance
     */
    public E createByNaturalId(int ordre, Commande commande) throws TopiaException {
        // Only the natural-key properties are filled in. Every other property keeps its default
        // until set.
        return create("ordre", ordre, "commande", commande);
    }

    /**
     * Create instance with AutoImutable business key ([ordre, commande]).
     *
     * @param ordre 
     * @param commande 
     * @return instance with value for not null properties from Natural Id.
     */
    public E createByNotNull(int ordre, Commande commande) throws TopiaException {
        // Sets the same two properties as createByNaturalId, because both of them make up the
        // non-null part of the key.
        return create("ordre", ordre, "commande", commande);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getCode()}.
     *
     * @see #findByCode(String)
     */
    public E findByCode(String code) throws TopiaException {
        // code is not unique, so this returns one of possibly several matches. Use findAllByCode
        // when every match matters.
        return findByProperty("code", code);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getCode()}.
     *
     * @param code 
     * @return all entities found.
     */
    public List<E> findAllByCode(String code) throws TopiaException {
        return findAllByProperty("code", code);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getLibelle()}.
     *
     * @see #findByLibelle(String)
     */
    public E findByLibelle(String libelle) throws TopiaException {
        return findByProperty("libelle", libelle);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getLibelle()}.
     *
     * @param libelle 
     * @return all entities found.
     */
    public List<E> findAllByLibelle(String libelle) throws TopiaException {
        return findAllByProperty("libelle", libelle);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getPresentation()}.
     *
     * @see #findByPresentation(String)
     */
    public E findByPresentation(String presentation) throws TopiaException {
        return findByProperty("presentation", presentation);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getPresentation()}.
     *
     * @param presentation 
     * @return all entities found.
     */
    public List<E> findAllByPresentation(String presentation) throws TopiaException {
        return findAllByProperty("presentation", presentation);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getConditionnement()}.
     *
     * @see #findByConditionnement(String)
     */
    public E findByConditionnement(String conditionnement) throws TopiaException {
        return findByProperty("conditionnement", conditionnement);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getConditionnement()}.
     *
     * @param conditionnement 
     * @return all entities found.
     */
    public List<E> findAllByConditionnement(String conditionnement) throws TopiaException {
        return findAllByProperty("conditionnement", conditionnement);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getCapaciteUnitaire()}.
     *
     * @see #findByCapaciteUnitaire(String)
     */
    public E findByCapaciteUnitaire(String capaciteUnitaire) throws TopiaException {
        return findByProperty("capaciteUnitaire", capaciteUnitaire);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getCapaciteUnitaire()}.
     *
     * @param capaciteUnitaire 
     * @return all entities found.
     */
    public List<E> findAllByCapaciteUnitaire(String capaciteUnitaire) throws TopiaException {
        return findAllByProperty("capaciteUnitaire", capaciteUnitaire);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getQuantiteCommandee()}.
     *
     * @see #findByQuantiteCommandee(int)
     */
    public E findByQuantiteCommandee(int quantiteCommandee) throws TopiaException {
        // The int is matched by value. A zero therefore matches lines whose ordered quantity is
        // zero, not lines where it is unset.
        return findByProperty("quantiteCommandee", quantiteCommandee);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getQuantiteCommandee()}.
     *
     * @param quantiteCommandee 
     * @return all entities found.
     */
    public List<E> findAllByQuantiteCommandee(int quantiteCommandee) throws TopiaException {
        return findAllByProperty("quantiteCommandee", quantiteCommandee);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getQuantiteACharger()}.
     *
     * @see #findByQuantiteACharger(int)
     */
    public E findByQuantiteACharger(int quantiteACharger) throws TopiaException {
        return findByProperty("quantiteACharger", quantiteACharger);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getQuantiteACharger()}.
     *
     * @param quantiteACharger 
     * @return all entities found.
     */
    public List<E> findAllByQuantiteACharger(int quantiteACharger) throws TopiaException {
        return findAllByProperty("quantiteACharger", quantiteACharger);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getMedicament()}.
     *
     * @see #findByMedicament(boolean)
     */
    public E findByMedicament(boolean medicament) throws TopiaException {
        // With a boolean key, this returns one arbitrary line among all those with the same flag.
        // findAllByMedicament is usually the one needed.
        return findByProperty("medicament", medicament);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getMedicament()}.
     *
     * @param medicament 
     * @return all entities found.
     */
    public List<E> findAllByMedicament(boolean medicament) throws TopiaException {
        return findAllByProperty("medicament", medicament);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getOrdre()}.
     *
     * @see #findByOrdre(int)
     */
    public E findByOrdre(int ordre) throws TopiaException {
        return findByProperty("ordre", ordre);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getOrdre()}.
     *
     * @param ordre 
     * @return all entities found.
     */
    public List<E> findAllByOrdre(int ordre) throws TopiaException {
        return findAllByProperty("ordre", ordre);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getCommentaire()}.
     *
     * @see #findByCommentaire(String)
     */
    public E findByCommentaire(String commentaire) throws TopiaException {
        return findByProperty("commentaire", commentaire);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getCommentaire()}.
     *
     * @param commentaire 
     * @return all entities found.
     */
    public List<E> findAllByCommentaire(String commentaire) throws TopiaException {
        return findAllByProperty("commentaire", commentaire);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getAcces()}.
     *
     * @see #findByAcces(String)
     */
    public E findByAcces(String acces) throws TopiaException {
        return findByProperty("acces", acces);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getAcces()}.
     *
     * @param acces 
     * @return all entities found.
     */
    public List<E> findAllByAcces(String acces) throws TopiaException {
        return findAllByProperty("acces", acces);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getEquipement()}.
     *
     * @see #findByEquipement(String)
     */
    public E findByEquipement(String equipement) throws TopiaException {
        return findByProperty("equipement", equipement);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getEquipement()}.
     *
     * @param equipement 
     * @return all entities found.
     */
    public List<E> findAllByEquipement(String equipement) throws TopiaException {
        return findAllByProperty("equipement", equipement);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getDisponible()}.
     *
     * @see #findByDisponible(boolean)
     */
    public E findByDisponible(boolean disponible) throws TopiaException {
        return findByProperty("disponible", disponible);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getDisponible()}.
     *
     * @param disponible 
     * @return all entities found.
     */
    public List<E> findAllByDisponible(boolean disponible) throws TopiaException {
        return findAllByProperty("disponible", disponible);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getEtape()}.
     *
     * @see #findByEtape(Etape)
     */
    public E findByEtape(Etape etape) throws TopiaException {
        return findByProperty("etape", etape);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getEtape()}.
     *
     * @param etape 
     * @return all entities found.
     */
    public List<E> findAllByEtape(Etape etape) throws TopiaException {
        return findAllByProperty("etape", etape);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getCommande()}.
     *
     * @see #findByCommande(Commande)
     */
    public E findByCommande(Commande commande) throws TopiaException {
        // Several lines can share a commande, so only one of them comes back here. The pair with
        // ordre identifies a line, see findByNaturalId.
        return findByProperty("commande", commande);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getCommande()}.
     *
     * @param commande 
     * @return all entities found.
     */
    public List<E> findAllByCommande(Commande commande) throws TopiaException {
        return findAllByProperty("commande", commande);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getUsine()}.
     *
     * @see #findByUsine(Usine)
     */
    public E findByUsine(Usine usine) throws TopiaException {
        return findByProperty("usine", usine);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getUsine()}.
     *
     * @param usine 
     * @return all entities found.
     */
    public List<E> findAllByUsine(Usine usine) throws TopiaException {
        return findAllByProperty("usine", usine);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getInfoChargement()}.
     *
     * @see #findByInfoChargement(InfoChargement)
     */
    public E findByInfoChargement(InfoChargement infoChargement) throws TopiaException {
        return findByProperty("infoChargement", infoChargement);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getInfoChargement()}.
     *
     * @param infoChargement 
     * @return all entities found.
     */
    public List<E> findAllByInfoChargement(InfoChargement infoChargement) throws TopiaException {
        return findAllByProperty("infoChargement", infoChargement);
    }


    /**
     * Ce finder <strong>n'est pas basé</strong> sur une propriété unique de l'entité :
     * {@link LigneProduit#getSilo()}.
     *
     * @see #findBySilo(InfoAccess)
     */
    public E findBySilo(InfoAccess silo) throws TopiaException {
        return findByProperty("silo", silo);
    }

    /**
     * Find all {@link LigneProduit} for property {@link LigneProduit#getSilo()}.
     *
     * @param silo 
     * @return all entities found.
     */
    public List<E> findAllBySilo(InfoAccess silo) throws TopiaException {
        return findAllByProperty("silo", silo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        // Only SuiviLigneProduit and Etape are handled. Any other type yields an empty list, never
        // null.
        List<U> result = new ArrayList<U>();
        if (SuiviLigneProduit.class == type) {
            SuiviLigneProduitDAO dao = (SuiviLigneProduitDAO) getContext().getDAO(SuiviLigneProduit.class);
            List<SuiviLigneProduit> tmp = dao.findAllByLigneProduit(entity);
            // This unchecked cast matches the element type, because type was just compared to
            // SuiviLigneProduit.class.
            result.addAll((List<U>)tmp);
        }
        if (Etape.class == type) {
            EtapeDAO dao = (EtapeDAO) getContext().getDAO(Etape.class);
            // Etape usage is found through containment: the steps whose product collection
            // includes this line.
            List<Etape> tmp = dao.findAllContainsProduits(entity);
            result.addAll((List<U>)tmp);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 2 matches the two usage types findUsages handles.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(2);
        List<? extends TopiaEntity> list;
        
        list = findUsages(SuiviLigneProduit.class, entity);
        // Empty lists are left out, so an empty map means nothing uses this line.
        if (!list.isEmpty()) {
            result.put(SuiviLigneProduit.class, list);
        }
        
        list = findUsages(Etape.class, entity);
        if (!list.isEmpty()) {
            result.put(Etape.class, list);
        }
        
        return result;
    }
}
