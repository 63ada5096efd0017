/*
 * Declares the local EJB3 contract, bound in JNDI as ServiceCommonImpl/local, for helpers shared
 * across services: read and update permission checks keyed by an entity's simple class name, label
 * lookup, change notifications for breeders and access information, entity copying, and a family
 * of UserIndicateurs counters. Most methods take a TopiaContext supplied by the caller, so their
 * work runs within that caller's context. The counter methods come in overload sets that differ in
 * where the UserIndicateurs record comes from and whether a persist flag is passed. Every counter
 * returns a UserIndicateurs, so the result of one call can be handed to the record-taking overload
 * of another.
 */
package com.zalnevo.sandra.services.local;

import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.TypeConnectionEnum;
import com.zalnevo.sandra.entities.UserIndicateurs;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.LocalBinding;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * EJB3 local access to common services.
 *
 */
@Local
@LocalBinding(jndiBinding = "ServiceCommonImpl/local")
public interface ServiceCommonLocal {
    
    /**
     * Takes the entity's simple class name as a String, not a Class, and returns a plain boolean;
     * unlike most methods here it declares no checked exception.
     */
    boolean canReadEntity(TopiaContext transaction, String simpleNameEntity);
    
    /**
     * Shares canReadEntity's parameters and also declares no checked exception, so a permission
     * test needs no handling of TopiaException.
     */
    boolean canUpdateEntity(TopiaContext transaction, String simpleNameEntity);
    
    /**
     * Resolves a label from a property name and a key within the given context; the declared
     * TopiaException must be caught or declared by every caller.
     */
    String getLabel(TopiaContext ctxt, String nomProp, String key) throws TopiaException;
    
    /**
     * Notifier un changement pour un éleveur
     * 
     * @param username
     * @param oldBreeder
     * @param ctxt
     * @throws TopiaException
     */
    void notifyChangedBreeder(TopiaContext ctxt, String typeChange, String username, Eleveur oldBreeder, Eleveur newBreeder) throws TopiaException;
    
    /**
     * Notifier un changement infosAccess pour un éleveur
     * 
     * @param username
     * @param oldBreeder
     * @param newBreeder
     * @param ctxt
     * @throws TopiaException
     */
    void notifyChangedBreeder(TopiaContext ctxt, String typeChange, String username, Eleveur oldBreeder, Eleveur newBreeder, InfoAccess oldInfos, InfoAccess newInfos) throws TopiaException;
    
    /**
     * Notifier un changement infosAccess pour une entité
     * 
     * @param username
     * @param oldInfoAccess
     * @param newInfoAccess
     * @param ctxt
     * @throws TopiaException
     */
    void notifyChangedInfoAccess(TopiaContext ctxt, String typeChange, String username, String entityName, InfoAccess oldInfoAccess, InfoAccess newInfoAccess) throws TopiaException;
    
    /**
     * Notifier un changement infosAccess avec localisation.
     * 
     * @param ctxt
     * @param login
     * @param typeChange
     * @param entityName
     * @param oldInfoAccess
     * @param newInfoAccess
     * @param latitude
     * @param longitude
     * @throws TopiaException
     */
    void notifyChangedInfoAccess(TopiaContext ctxt, String typeChange, String login, String entityName, InfoAccess oldInfoAccess, InfoAccess newInfoAccess, Double latitude, Double longitude) throws TopiaException;
    
    <E extends TopiaEntity> E copyEntityIfNecessary(TopiaContext transaction, E entity, E entity2, String propertyName);
    
    /**
     * Incrémente le compteur de connexion du client {@code type} et le compteur des
     * synchronisation si {@code auto} et {@code success}
     * 
     * @param ctxt
     * @param type
     * @param success
     * @param auto
     */
    UserIndicateurs incSynch(TopiaContext ctxt, TypeConnectionEnum type, boolean success, boolean auto) throws TopiaException;
    
    /**
     * The received-GPRS counter has four overloads: no source, a caller's TopiaContext, a context
     * plus persist flag, or a UserIndicateurs already in hand; the amount is an int, so one call
     * adds at most Integer.MAX_VALUE octets.
     */
    UserIndicateurs incNbOctetsReceivedGPRS(int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsReceivedGPRS(TopiaContext ctxt, int nbOctets) throws TopiaException;
    
    /**
     * Differs from the two-argument form only by the persist flag, which the caller sets per call.
     */
    UserIndicateurs incNbOctetsReceivedGPRS(TopiaContext ctxt, int nbOctets, boolean persist) throws TopiaException;
    
    /**
     * Takes the record itself instead of a context, so a UserIndicateurs returned by another
     * counter call can be passed straight in.
     */
    UserIndicateurs incNbOctetsReceivedGPRS(UserIndicateurs indicateurs, int nbOctets) throws TopiaException;
    
    /**
     * Sent-side GPRS counter, with the same four overload shapes and int amount as the received
     * one.
     */
    UserIndicateurs incNbOctetsSendGPRS(int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendGPRS(TopiaContext ctxt, int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendGPRS(TopiaContext ctxt, int nbOctets, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendGPRS(UserIndicateurs indicateurs, int nbOctets) throws TopiaException;
    
    /**
     * The Wifi received counter repeats the GPRS overload pattern.
     */
    UserIndicateurs incNbOctetsReceivedWifi(int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsReceivedWifi(TopiaContext ctxt, int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsReceivedWifi(TopiaContext ctxt, int nbOctets, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbOctetsReceivedWifi(UserIndicateurs indicateurs, int nbOctets) throws TopiaException;
    
    /**
     * The Wifi sent counter repeats the same pattern.
     */
    UserIndicateurs incNbOctetsSendWifi(int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendWifi(TopiaContext ctxt, int nbOctets) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendWifi(TopiaContext ctxt, int nbOctets, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbOctetsSendWifi(UserIndicateurs indicateurs, int nbOctets) throws TopiaException;
    
    /**
     * The failed-synchronisation counter takes an int count in its context and record forms.
     */
    UserIndicateurs incNbSynchKo(TopiaContext ctxt, int nbSynch) throws TopiaException;
    
    UserIndicateurs incNbSynchKo(TopiaContext ctxt, int nbSynch, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbSynchKo(UserIndicateurs indicateurs, int nbSynch) throws TopiaException;
    
    /**
     * From here on, most counters take no amount, only the source of the record and, in one form,
     * the persist flag.
     */
    UserIndicateurs incNbNotifs() throws TopiaException;
    
    UserIndicateurs incNbNotifs(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbNotifs(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbNotifs(UserIndicateurs indicateurs) throws TopiaException;
    
    UserIndicateurs incNbSynchAuto() throws TopiaException;
    
    UserIndicateurs incNbSynchAuto(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbSynchAuto(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbSynchAuto(UserIndicateurs indicateurs) throws TopiaException;
    
    /**
     * This form of incNbSynchKo takes no count, unlike its int-taking overloads above.
     */
    UserIndicateurs incNbSynchKo() throws TopiaException;
    
    /**
     * The GPS update counter follows the four-overload pattern with no amount.
     */
    UserIndicateurs incNbGpsMaj() throws TopiaException;
    
    UserIndicateurs incNbGpsMaj(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbGpsMaj(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbGpsMaj(UserIndicateurs indicateurs) throws TopiaException;
    
    UserIndicateurs incNbSecuMaj() throws TopiaException;
    
    UserIndicateurs incNbSecuMaj(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbSecuMaj(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbSecuMaj(UserIndicateurs indicateurs) throws TopiaException;
    
    UserIndicateurs incNbMaj() throws TopiaException;
    
    UserIndicateurs incNbMaj(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbMaj(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbMaj(UserIndicateurs indicateurs) throws TopiaException;
    
    /**
     * The Wifi and GPRS synchronisation counters each come in the same four forms.
     */
    UserIndicateurs incNbSynchWifi() throws TopiaException;
    
    UserIndicateurs incNbSynchWifi(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbSynchWifi(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    UserIndicateurs incNbSynchWifi(UserIndicateurs indicateurs) throws TopiaException;
    
    UserIndicateurs incNbSynchGprs() throws TopiaException;
    
    UserIndicateurs incNbSynchGprs(TopiaContext ctxt) throws TopiaException;
    
    UserIndicateurs incNbSynchGprs(TopiaContext ctxt, boolean persist) throws TopiaException;
    
    /**
     * Like every other counter here, it returns a UserIndicateurs.
     */
    UserIndicateurs incNbSynchGprs(UserIndicateurs indicateurs) throws TopiaException;
}
