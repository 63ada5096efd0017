/*
 * Provides the data-access layer for Eleveur entities, built on LieuDAOImpl. An Eleveur is
 * identified by the pair societe and code: findByNaturalId, existByNaturalId and the three create
 * variants all pass that same pair to the generic helpers. delete sets to null the eleveur
 * reference held by InfoAccess, Etape, Note and ActionSecurite rows, and only then deletes through
 * the superclass. findUsages answers, for one of those four types, which rows point at a given
 * Eleveur. findAllUsages gathers the non-empty answers into a map keyed by type.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * An abstract DAO to use to implement the entity {@link Eleveur}.
 *
 */
public abstract class EleveurDAOAbstract<E extends Eleveur> extends LieuDAOImpl<E> {
    
    @Override
    public Class<E> getEntityClass() {
        // The unchecked cast returns Eleveur.class itself, so a DAO typed on a subclass still
        // reports Eleveur as its entity class.
        return (Class<E>)Eleveur.class;
    }
    
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Eleveur;
    }
    
    /**
     * Before LieuDAOImpl's delete removes the Eleveur, each InfoAccess, Etape, Note and
     * ActionSecurite whose eleveur property points to it has that property set to null. The equals
     * test skips any result whose field no longer holds this entity.
     */
    @Override
    public void delete(E entity) throws TopiaException {
        
        List<InfoAccess> infoAccesses = getContext().getDAO(InfoAccess.class).findAllByProperties("eleveur", entity);
        for (InfoAccess item : infoAccesses) {
            if (entity.equals(item.getEleveur())) {
                item.setEleveur(null);
            }
        }
        List<InfoAccess> infoAccessesBis = getContext().getDAO(InfoAccess.class).findAllByProperties("eleveur", entity);
        for (InfoAccess item : infoAccessesBis) {
            if (entity.equals(item.getEleveur())) {
                item.setEleveur(null);
            }
        }
        // In EtapeDAOAbstract, Etape's natural id is the triple ordre, tour and eleveur. A
        // detached Etape keeps only ordre and tour of it, so findByNaturalId with this Eleveur no
        // longer finds it.
        List<Etape> etapes = getContext().getDAO(Etape.class).findAllByProperties("eleveur", entity);
        for (Etape item : etapes) {
            if (entity.equals(item.getEleveur())) {
                item.setEleveur(null);
            }
        }
        List<Note> notes = getContext().getDAO(Note.class).findAllByProperties("eleveur", entity);
        for (Note item : notes) {
            if (entity.equals(item.getEleveur())) {
                item.setEleveur(null);
            }
        }
        List<ActionSecurite> actionsSecurite = getContext().getDAO(ActionSecurite.class).findAllByProperties("eleveur", entity);
        for (ActionSecurite item : actionsSecurite) {
            if (entity.equals(item.getEleveur())) {
                item.setEleveur(null);
            }
        }

        // Runs last, only after all referencing entities have been detached.
        super.delete(entity);
    }
    
    /**
     *
     * @param societe
     * @param code
     * @return the found entity
     * @throws TopiaException if any.
     * @see Eleveur#getSociete()
     * @see Eleveur#getCode()
     */
    public E findByNaturalId(Societe societe, String code) throws TopiaException {
        // Both properties must match. Example: findByNaturalId(s, "E01") finds the Eleveur whose
        // societe is s and whose code is "E01"; an Eleveur with code "E01" under another Societe
        // does not match.
        return findByProperties("societe", societe, "code", code);
    }
    
    /**
     *
     * @param societe
     * @param code
     * @return true if such an entity exists
     * @throws TopiaException if any.
     * @see Eleveur#getSociete()
     * @see Eleveur#getCode()
     */
    public boolean existByNaturalId(Societe societe, String code) throws TopiaException {
        // Same two-property match as findByNaturalId, reduced to whether any such Eleveur exists.
        return existByProperties("societe", societe, "code", code);
    }
    
    /**
     *
     * @param societe
     * @param code
     * @return the created entity
     * @throws TopiaException if any.
     * @see Eleveur#getSociete()
     * @see Eleveur#getCode()
     * @deprecated Use with caution, better to use {@link #createByNaturalId(Societe, String)}() instead
     */
    @Deprecated
    public E create(Societe societe, String code) throws TopiaException {
        // This deprecated create, createByNaturalId and createByNotNull all pass create exactly
        // the pair societe and code, so these methods set only those two properties from their
        // arguments.
        return create("societe", societe, "code", code);
    }

    /**
     *
     * @param societe
     * @param code
     * @return the created entity
     * @throws TopiaException if any.
     * @see Eleveur#getSociete()
     * @see Eleveur#getCode()
     */
    public E createByNaturalId(Societe societe, String code) throws TopiaException {
        return create("societe", societe, "code", code);
    }
    
    /**
     *
     * @param societe
     * @param code
     * @return the created entity
     * @throws TopiaException if any.
     * @see Eleveur#getSociete()
     * @see Eleveur#getCode()
     */
    public E createByNotNull(Societe societe, String code) throws TopiaException {
        return create("societe", societe, "code", code);
    }

    /**
     * Each findByX and findAllByX pair hands one property name and value to the generic helpers:
     * the first form yields a single matching Eleveur, the second all matching ones.
     */
    public E findByRaisonSociale(final String v) throws TopiaException {
        return findByProperty("raisonSociale", v);
    }

    public List<E> findAllByRaisonSociale(final String v) throws TopiaException {
        return findAllByProperty("raisonSociale", v);
    }

    public E findByTelephone(final String v) throws TopiaException {
        return findByProperty("telephone", v);
    }

    public List<E> findAllByTelephone(final String v) throws TopiaException {
        return findAllByProperty("telephone", v);
    }

    public E findByMobile(final String v) throws TopiaException {
        return findByProperty("mobile", v);
    }

    public List<E> findAllByMobile(final String v) throws TopiaException {
        return findAllByProperty("mobile", v);
    }

    public E findByAdresse(final String v) throws TopiaException {
        return findByProperty("adresse", v);
    }

    public List<E> findAllByAdresse(final String v) throws TopiaException {
        return findAllByProperty("adresse", v);
    }

    public E findByVille(final String v) throws TopiaException {
        return findByProperty("ville", v);
    }

    public List<E> findAllByVille(final String v) throws TopiaException {
        return findAllByProperty("ville", v);
    }

    public E findByCodePostal(final String v) throws TopiaException {
        return findByProperty("codePostal", v);
    }

    public List<E> findAllByCodePostal(final String v) throws TopiaException {
        return findAllByProperty("codePostal", v);
    }

    public E findByNiveauSecurite(final int v) throws TopiaException {
        return findByProperty("niveauSecurite", v);
    }

    public List<E> findAllByNiveauSecurite(final int v) throws TopiaException {
        return findAllByProperty("niveauSecurite", v);
    }

    public E findByEmail(final String v) throws TopiaException {
        return findByProperty("email", v);
    }

    public List<E> findAllByEmail(final String v) throws TopiaException {
        return findAllByProperty("email", v);
    }

    public E findByCodeINSEE(final String v) throws TopiaException {
        return findByProperty("codeINSEE", v);
    }

    public List<E> findAllByCodeINSEE(final String v) throws TopiaException {
        return findAllByProperty("codeINSEE", v);
    }

    public E findByCommentaire(final String v) throws TopiaException {
        return findByProperty("commentaire", v);
    }

    public List<E> findAllByCommentaire(final String v) throws TopiaException {
        return findAllByProperty("commentaire", v);
    }

    public E findByContrainteHoraire(final String v) throws TopiaException {
        return findByProperty("contrainteHoraire", v);
    }

    public List<E> findAllByContrainteHoraire(final String v) throws TopiaException {
        return findAllByProperty("contrainteHoraire", v);
    }

    public E findByNbTomTomGPSModif(final int v) throws TopiaException {
        return findByProperty("nbTomTomGPSModif", v);
    }

    public List<E> findAllByNbTomTomGPSModif(final int v) throws TopiaException {
        return findAllByProperty("nbTomTomGPSModif", v);
    }

    /**
     * accesEleveur is a single InfoAccess matched by equality, while accesSilos below is a
     * collection matched by containment. InfoAccessDAOAbstract.findUsages calls
     * findAllByAccesEleveur and findAllContainsAccesSilos to find the Eleveur rows that use an
     * InfoAccess.
     */
    public E findByAccesEleveur(final InfoAccess v) throws TopiaException {
        return findByProperty("accesEleveur", v);
    }

    public List<E> findAllByAccesEleveur(final InfoAccess v) throws TopiaException {
        return findAllByProperty("accesEleveur", v);
    }

    public E findContainsAccesSilos(InfoAccess v) throws TopiaException {
        return findContains("accesSilos", v);
    }

    public List<E> findAllContainsAccesSilos(InfoAccess v) throws TopiaException {
        return findAllContains("accesSilos", v);
    }

    public E findBySociete(final Societe v) throws TopiaException {
        return findByProperty("societe", v);
    }

    public List<E> findAllBySociete(final Societe v) throws TopiaException {
        return findAllByProperty("societe", v);
    }

    /**
     * The notes and actionSecurite finders match an Eleveur whose collection holds the given Note
     * or ActionSecurite, not one whose property equals it.
     */
    public E findContainsNotes(Note v) throws TopiaException {
        return findContains("notes", v);
    }

    public List<E> findAllContainsNotes(Note v) throws TopiaException {
        return findAllContains("notes", v);
    }

    public E findContainsActionSecurite(ActionSecurite v) throws TopiaException {
        return findContains("actionSecurite", v);
    }

    public List<E> findAllContainsActionSecurite(ActionSecurite v) throws TopiaException {
        return findAllContains("actionSecurite", v);
    }

    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        // Each branch asks the related DAO for the rows whose eleveur property equals this entity;
        // these are the same four types that delete detaches. A type not named here gives an empty
        // list, and the raw lists are cast unchecked to List<U> on return.
        List<?> result = new ArrayList<U>();
        if (type == ActionSecurite.class) {
            ActionSecuriteDAO dao = (ActionSecuriteDAO) getContext().getDAO(ActionSecurite.class);
            List tmp = dao.findAllByEleveur(entity);
            result.addAll(tmp);
        }
        if (type == InfoAccess.class) {
            InfoAccessDAO dao = (InfoAccessDAO) getContext().getDAO(InfoAccess.class);
            List tmp = dao.findAllByEleveur(entity);
            result.addAll(tmp);
        }
        if (type == Note.class) {
            NoteDAO dao = (NoteDAO) getContext().getDAO(Note.class);
            List tmp = dao.findAllByEleveur(entity);
            result.addAll(tmp);
        }
        if (type == Etape.class) {
            EtapeDAO dao = (EtapeDAO) getContext().getDAO(Etape.class);
            List tmp = dao.findAllByEleveur(entity);
            result.addAll(tmp);
        }

        return (List<U>)result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 4 matches the four types probed, and a type is keyed only when its list is
        // non-empty. Example: three Notes and one Etape referencing the Eleveur give a two-entry
        // map, Note -> three rows and Etape -> one row; an unreferenced Eleveur gives an empty
        // map.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(4);
        List<? extends TopiaEntity> list;
        list = findUsages(ActionSecurite.class, entity);
        if (!list.isEmpty()) {
            result.put(ActionSecurite.class, list);
        }
        list = findUsages(InfoAccess.class, entity);
        if (!list.isEmpty()) {
            result.put(InfoAccess.class, list);
        }
        list = findUsages(Note.class, entity);
        if (!list.isEmpty()) {
            result.put(Note.class, list);
        }
        list = findUsages(Etape.class, entity);
        if (!list.isEmpty()) {
            result.put(Etape.class, list);
        }

        return result;
    }
}
