/*
 * Provides data access for Eleveur entities on top of the inherited Lieu DAO. It offers lookups by
 * natural key (societe plus code) and by single properties, creation from the natural key, and
 * reverse lookups of the entities that point at a given Eleveur. delete clears the eleveur
 * reference on InfoAccess, Etape, Note and ActionSecurite entities before handing the entity to
 * the parent delete. findAllUsages builds on findUsages, which picks the DAO for the requested
 * class from the persistence context returned by getContext.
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
 * Generic in E so subclasses can narrow the entity type and still reuse every query here, which
 * all go through the inherited find, exist and create helpers.
 */
public abstract class EleveurDAOAbstract<E extends Eleveur> extends LieuDAOImpl<E>  {

    @Override
    public Class<E> getEntityClass() {
        // Unchecked cast: returns Eleveur.class whatever E is bound to.
        return (Class<E>)Eleveur.class;
    }
    
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Eleveur;
    }

    /**
     * Clears the back references held by related entities before removal; each loop checks equals
     * on the loaded entity, so only entities whose eleveur is this one are changed.
     */
    @Override
    public void delete(E eleveur) throws TopiaException {

        // InfoAccess, Note and ActionSecurite are matched through the literal property name
        // eleveur, while Etape uses its PROPERTY_ELEVEUR constant, which holds the same string.
        List<InfoAccess> listInfoAccess = getContext().getDAO(InfoAccess.class).findAllByProperties(
                "eleveur", eleveur);
        for(InfoAccess infoAccess : listInfoAccess){
                if (eleveur.equals(infoAccess.getEleveur())){
                    infoAccess.setEleveur(null);                    
                }
            }
     List<InfoAccess> listInfoAccessEleveur = getContext().getDAO(InfoAccess.class).findAllByProperties(
     "eleveur", eleveur);
     for(InfoAccess infoAccess : listInfoAccessEleveur){
         if (eleveur.equals(infoAccess.getEleveur())){
             infoAccess.setEleveur(null);
         }
     }
     List<Etape> listEtape = getContext().getDAO(Etape.class).findAllByProperties(
     Etape.PROPERTY_ELEVEUR, eleveur);
     for(Etape etape : listEtape){
     if (eleveur.equals(etape.getEleveur())){
         etape.setEleveur(null);
     }
     }
     List<Note> listNote = getContext().getDAO(Note.class).findAllByProperties(
     "eleveur", eleveur);
     for(Note note : listNote){
     if (eleveur.equals(note.getEleveur())){
         note.setEleveur(null);
     }
     }
     List<ActionSecurite> listActionSecurite = getContext().getDAO(ActionSecurite.class).findAllByProperties(
     "eleveur", eleveur);
     for(ActionSecurite actionSecurite : listActionSecurite){
     if (eleveur.equals(actionSecurite.getEleveur())){
         actionSecurite.setEleveur(null);
     }
     }
     // The parent delete runs last, after every InfoAccess, Etape, Note and ActionSecurite found
     // above has had its eleveur set to null.
     super.delete(eleveur); 
    }

    /**
     * The natural key is the pair societe and code, and both are matched together, so the same
     * code under another societe does not match.
     */
    public E findByNaturalId(Societe societe, String code) throws TopiaException {
        return findByProperties( "societe", societe,  "code", code);
    }
    
    public boolean existByNaturalId(Societe societe, String code) throws TopiaException {
        return existByProperties( "societe", societe,  "code", code);
    }

    /**
     * Deprecated alias: createByNaturalId and createByNotNull make the same create call with
     * societe and code, so callers can switch without any change in behaviour.
     */
    @Deprecated
    public E create(Societe societe, String code) throws TopiaException {
        return create("societe", societe,  "code", code);
    }
 
    public E createByNaturalId(Societe societe, String code) throws TopiaException {
        return create("societe", societe,  "code", code);
    }
 
    public E createByNotNull(Societe societe, String code) throws TopiaException {
        return create("societe", societe,  "code", code);
    }
 
    /**
     * Each single-property pair below follows one pattern: findBy returns one entity and findAllBy
     * returns a list, both matched on the named property through the inherited helpers.
     */
    public E findByRaisonSociale(String raisonSociale) throws TopiaException {
        return findByProperty("raisonSociale", raisonSociale);
    }

    public List<E> findAllByRaisonSociale(String raisonSociale) throws TopiaException {
        return findAllByProperty("raisonSociale", raisonSociale);
    }

    public E findByTelephone(String telephone) throws TopiaException {
        return findByProperty("telephone", telephone);
    }

    public List<E> findAllByTelephone(String telephone) throws TopiaException {
        return findAllByProperty("telephone", telephone);
    }

    public E findByMobile(String mobile) throws TopiaException {
        return findByProperty("mobile", mobile);
    }

    public List<E> findAllByMobile(String mobile) throws TopiaException {
        return findAllByProperty("mobile", mobile);
    }

    public E findByAdresse(String adresse) throws TopiaException {
        return findByProperty("adresse", adresse);
    }

    public List<E> findAllByAdresse(String adresse) throws TopiaException {
        return findAllByProperty("adresse", adresse);
    }

    public E findByVille(String ville) throws TopiaException {
        return findByProperty("ville", ville);
    }

    public List<E> findAllByVille(String ville) throws TopiaException {
        return findAllByProperty("ville", ville);
    }

    public E findByCodePostal(String codePostal) throws TopiaException {
        return findByProperty("codePostal", codePostal);
    }

    public List<E> findAllByCodePostal(String codePostal) throws TopiaException {
        return findAllByProperty("codePostal", codePostal);
    }

    public E findByNiveauSecurite(int niveauSecurite) throws TopiaException {
        return findByProperty("niveauSecurite", niveauSecurite);
    }

    public List<E> findAllByNiveauSecurite(int niveauSecurite) throws TopiaException {
        return findAllByProperty("niveauSecurite", niveauSecurite);
    }

    public E findByEmail(String email) throws TopiaException {
        return findByProperty("email", email);
    }

    public List<E> findAllByEmail(String email) throws TopiaException {
        return findAllByProperty("email", email);
    }

    public E findByCodeINSEE(String codeINSEE) throws TopiaException {
        return findByProperty("codeINSEE", codeINSEE);
    }

    public List<E> findAllByCodeINSEE(String codeINSEE) throws TopiaException {
        return findAllByProperty("codeINSEE", codeINSEE);
    }

    public E findByCommentaire(String commentaire) throws TopiaException {
        return findByProperty("commentaire", commentaire);
    }

    public List<E> findAllByCommentaire(String commentaire) throws TopiaException {
        return findAllByProperty("commentaire", commentaire);
    }

    public E findByContrainteHoraire(String contrainteHoraire) throws TopiaException {
        return findByProperty("contrainteHoraire", contrainteHoraire);
    }

    public List<E> findAllByContrainteHoraire(String contrainteHoraire) throws TopiaException {
        return findAllByProperty("contrainteHoraire", contrainteHoraire);
    }

    public E findByNbTomTomGPSModif(int nbTomTomGPSModif) throws TopiaException {
        return findByProperty("nbTomTomGPSModif", nbTomTomGPSModif);
    }

    public List<E> findAllByNbTomTomGPSModif(int nbTomTomGPSModif) throws TopiaException {
        return findAllByProperty("nbTomTomGPSModif", nbTomTomGPSModif);
    }

    public E findByAccesEleveur(InfoAccess accesEleveur) throws TopiaException {
        return findByProperty("accesEleveur", accesEleveur);
    }

    public List<E> findAllByAccesEleveur(InfoAccess accesEleveur) throws TopiaException {
        return findAllByProperty("accesEleveur", accesEleveur);
    }

    /**
     * accesSilos is queried with findContains rather than findByProperty, the same form used below
     * for notes and actionSecurite.
     */
    public E findContainsAccesSilos(InfoAccess accesSilos) throws TopiaException {
        return findContains("accesSilos", accesSilos);
    }

    public List<E> findAllContainsAccesSilos(InfoAccess accesSilos) throws TopiaException {
        return findAllContains("accesSilos", accesSilos);
    }

    public E findBySociete(Societe societe) throws TopiaException {
        return findByProperty("societe", societe);
    }

    public List<E> findAllBySociete(Societe societe) throws TopiaException {
        return findAllByProperty("societe", societe);
    }

    public E findContainsNotes(Note notes) throws TopiaException {
        return findContains("notes", notes);
    }

    public List<E> findAllContainsNotes(Note notes) throws TopiaException {
        return findAllContains("notes", notes);
    }

    public E findContainsActionSecurite(ActionSecurite actionSecurite) throws TopiaException {
        return findContains("actionSecurite", actionSecurite);
    }

    public List<E> findAllContainsActionSecurite(ActionSecurite actionSecurite) throws TopiaException {
        return findAllContains("actionSecurite", actionSecurite);
    }

    /**
     * Handles only Etape, Note, InfoAccess and ActionSecurite. Any other class, including a
     * subclass of one of them, fails every == test and yields an empty list. Each branch calls
     * that entity DAO's findAllByEleveur, and its raw List is added to the typed result without a
     * check.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> where,E e) throws TopiaException {
        List<U> result = new ArrayList<U>();
        if (where == Etape.class) {
            EtapeDAO dao = (EtapeDAO)getContext().getDAO(Etape.class);
            List tmp = dao.findAllByEleveur(e);
            result.addAll(tmp);
        }
        if (where == Note.class) {
            NoteDAO dao = (NoteDAO)getContext().getDAO(Note.class);
            List tmp = dao.findAllByEleveur(e);
            result.addAll(tmp);
        }
        if (where == InfoAccess.class) {
            InfoAccessDAO dao = (InfoAccessDAO)getContext().getDAO(InfoAccess.class);
            List tmp = dao.findAllByEleveur(e);
            result.addAll(tmp);
        }
        if (where == ActionSecurite.class) {
            ActionSecuriteDAO dao = (ActionSecuriteDAO)getContext().getDAO(ActionSecurite.class);
            List tmp = dao.findAllByEleveur(e);
            result.addAll(tmp);
        }
        return result;
    }

    /**
     * Calls findUsages once per referencing type and keeps only the non-empty lists. For example,
     * an eleveur with two Etape rows and no other references yields a map with the single key
     * Etape.class, mapped to those two rows. An eleveur that nothing references yields an empty
     * map.
     */
    @Override
    public Map<Class<? extends TopiaEntity >, List<? extends TopiaEntity >> findAllUsages(E e) throws TopiaException {
        // An initial capacity of 4 matches the four possible keys.
        Map<Class<? extends TopiaEntity >,  List<? extends TopiaEntity > > result = new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(4);
        
        List<? extends TopiaEntity> tmp = findUsages(Etape.class, e);
        if (!tmp.isEmpty()) {
            result.put(Etape.class, tmp);
        }
        
        tmp = findUsages(Note.class, e);
        if (!tmp.isEmpty()) {
            result.put(Note.class, tmp);
        }
        
        tmp = findUsages(InfoAccess.class, e);
        if (!tmp.isEmpty()) {
            result.put(InfoAccess.class, tmp);
        }
        
        tmp = findUsages(ActionSecurite.class, e);
        if (!tmp.isEmpty()) {
            result.put(ActionSecurite.class, tmp);
        }
        return result;
    }

    

}
