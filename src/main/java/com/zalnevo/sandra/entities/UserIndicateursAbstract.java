/*
 * Stores per-user indicators as a persistent entity: twelve int counters, two dates and the
 * TaasUser they belong to. Each setter keeps the field's old value, fires a pre-write event,
 * assigns the field, then fires a post-write event with the same old and new values. Each getter
 * reads the field between a pre-read and a post-read event. accept hands every property to a
 * visitor in a fixed order, and toString reads the fields directly, so neither of them fires read
 * events. getAggregate and getComposite walk a list that is created empty, so both return empty
 * lists.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.taas.entities.TaasUser;

public abstract class UserIndicateursAbstract extends TopiaEntityAbstract implements UserIndicateurs {

    /**
     * Counters start at 0, and the dates and the user start at null, until a setter runs. The
     * setters do no range checks, so a negative count is stored as given.
     */
    protected int nbGpsMaj;
    protected int nbSecuMaj;
    protected int nbMaj;
    protected int nbSynchWifi;
    protected int nbSynchAuto;
    protected int nbSynchGPRS;
    protected int nbSynchKo;
    protected int nbOctetsReceivedGPRS;
    protected int nbOctetsSendGPRS;
    protected int nbOctetsReceivedWifi;
    protected int nbOctetsSendWifi;
    protected int nbNotifs;
    protected Date lastSynch;
    protected Date lastModif;
    /**
     * Owner of these indicators, and the natural id that the DAO uses in findByNaturalId and
     * createByNaturalId.
     */
    protected TaasUser taasUser;
    /**
     * Fixed serialization id: changing it makes instances serialized before the change unreadable
     * by this class.
     */
    private static final long serialVersionUID = 3690812286998688308L;

    /**
     * Calls start, then visit once for each of the fifteen properties in declaration order with
     * name, declared type and current value, then end. It reads fields directly, so visiting fires
     * no read events.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, "nbGpsMaj", int.class, nbGpsMaj);
        visitor.visit(this, "nbSecuMaj", int.class, nbSecuMaj);
        visitor.visit(this, "nbMaj", int.class, nbMaj);
        visitor.visit(this, "nbSynchWifi", int.class, nbSynchWifi);
        visitor.visit(this, "nbSynchAuto", int.class, nbSynchAuto);
        visitor.visit(this, "nbSynchGPRS", int.class, nbSynchGPRS);
        visitor.visit(this, "nbSynchKo", int.class, nbSynchKo);
        visitor.visit(this, "nbOctetsReceivedGPRS", int.class, nbOctetsReceivedGPRS);
        visitor.visit(this, "nbOctetsSendGPRS", int.class, nbOctetsSendGPRS);
        visitor.visit(this, "nbOctetsReceivedWifi", int.class, nbOctetsReceivedWifi);
        visitor.visit(this, "nbOctetsSendWifi", int.class, nbOctetsSendWifi);
        visitor.visit(this, "nbNotifs", int.class, nbNotifs);
        visitor.visit(this, "lastSynch", Date.class, lastSynch);
        visitor.visit(this, "lastModif", Date.class, lastModif);
        visitor.visit(this, "taasUser", TaasUser.class, taasUser);
        visitor.end(this);
    }

    /**
     * Captures the old value before assigning so both events see it. Example: with the field at 3,
     * setNbGpsMaj(5) fires pre-write("nbGpsMaj", 3, 5), stores 5, then fires
     * post-write("nbGpsMaj", 3, 5). There is no equality check, so setting 3 over 3 still fires
     * both events.
     */
    @Override
    public void setNbGpsMaj(int nbGpsMaj) {
        int oldValue = this.nbGpsMaj;
        fireOnPreWrite("nbGpsMaj", oldValue, nbGpsMaj);
        this.nbGpsMaj = nbGpsMaj;
        fireOnPostWrite("nbGpsMaj", oldValue, nbGpsMaj);
    }

    /**
     * The returned value is read after the pre-read event, so it is whatever the field holds once
     * pre-read handling has run.
     */
    @Override
    public int getNbGpsMaj() {
        fireOnPreRead("nbGpsMaj", nbGpsMaj);
        int result = this.nbGpsMaj;
        fireOnPostRead("nbGpsMaj", nbGpsMaj);
        return result;
    }

    /**
     * Same write sequence as setNbGpsMaj: old value, pre-write, assign, post-write.
     */
    @Override
    public void setNbSecuMaj(int nbSecuMaj) {
        int oldValue = this.nbSecuMaj;
        fireOnPreWrite("nbSecuMaj", oldValue, nbSecuMaj);
        this.nbSecuMaj = nbSecuMaj;
        fireOnPostWrite("nbSecuMaj", oldValue, nbSecuMaj);
    }

    @Override
    public int getNbSecuMaj() {
        fireOnPreRead("nbSecuMaj", nbSecuMaj);
        int result = this.nbSecuMaj;
        fireOnPostRead("nbSecuMaj", nbSecuMaj);
        return result;
    }

    @Override
    public void setNbMaj(int nbMaj) {
        int oldValue = this.nbMaj;
        fireOnPreWrite("nbMaj", oldValue, nbMaj);
        this.nbMaj = nbMaj;
        fireOnPostWrite("nbMaj", oldValue, nbMaj);
    }

    @Override
    public int getNbMaj() {
        fireOnPreRead("nbMaj", nbMaj);
        int result = this.nbMaj;
        fireOnPostRead("nbMaj", nbMaj);
        return result;
    }

    /**
     * Same write sequence as the other int setters; the events carry the property name as a
     * literal string, which must match the name used by the visitor and the DAO queries.
     */
    @Override
    public void setNbSynchWifi(int nbSynchWifi) {
        int oldValue = this.nbSynchWifi;
        fireOnPreWrite("nbSynchWifi", oldValue, nbSynchWifi);
        this.nbSynchWifi = nbSynchWifi;
        fireOnPostWrite("nbSynchWifi", oldValue, nbSynchWifi);
    }

    @Override
    public int getNbSynchWifi() {
        fireOnPreRead("nbSynchWifi", nbSynchWifi);
        int result = this.nbSynchWifi;
        fireOnPostRead("nbSynchWifi", nbSynchWifi);
        return result;
    }

    @Override
    public void setNbSynchAuto(int nbSynchAuto) {
        int oldValue = this.nbSynchAuto;
        fireOnPreWrite("nbSynchAuto", oldValue, nbSynchAuto);
        this.nbSynchAuto = nbSynchAuto;
        fireOnPostWrite("nbSynchAuto", oldValue, nbSynchAuto);
    }

    @Override
    public int getNbSynchAuto() {
        fireOnPreRead("nbSynchAuto", nbSynchAuto);
        int result = this.nbSynchAuto;
        fireOnPostRead("nbSynchAuto", nbSynchAuto);
        return result;
    }

    @Override
    public void setNbSynchGPRS(int nbSynchGPRS) {
        int oldValue = this.nbSynchGPRS;
        fireOnPreWrite("nbSynchGPRS", oldValue, nbSynchGPRS);
        this.nbSynchGPRS = nbSynchGPRS;
        fireOnPostWrite("nbSynchGPRS", oldValue, nbSynchGPRS);
    }

    @Override
    public int getNbSynchGPRS() {
        fireOnPreRead("nbSynchGPRS", nbSynchGPRS);
        int result = this.nbSynchGPRS;
        fireOnPostRead("nbSynchGPRS", nbSynchGPRS);
        return result;
    }

    @Override
    public void setNbSynchKo(int nbSynchKo) {
        int oldValue = this.nbSynchKo;
        fireOnPreWrite("nbSynchKo", oldValue, nbSynchKo);
        this.nbSynchKo = nbSynchKo;
        fireOnPostWrite("nbSynchKo", oldValue, nbSynchKo);
    }

    @Override
    public int getNbSynchKo() {
        fireOnPreRead("nbSynchKo", nbSynchKo);
        int result = this.nbSynchKo;
        fireOnPostRead("nbSynchKo", nbSynchKo);
        return result;
    }

    /**
     * Byte counts are held in an int, so values above Integer.MAX_VALUE cannot be represented
     * here.
     */
    @Override
    public void setNbOctetsReceivedGPRS(int nbOctetsReceivedGPRS) {
        int oldValue = this.nbOctetsReceivedGPRS;
        fireOnPreWrite("nbOctetsReceivedGPRS", oldValue, nbOctetsReceivedGPRS);
        this.nbOctetsReceivedGPRS = nbOctetsReceivedGPRS;
        fireOnPostWrite("nbOctetsReceivedGPRS", oldValue, nbOctetsReceivedGPRS);
    }

    @Override
    public int getNbOctetsReceivedGPRS() {
        fireOnPreRead("nbOctetsReceivedGPRS", nbOctetsReceivedGPRS);
        int result = this.nbOctetsReceivedGPRS;
        fireOnPostRead("nbOctetsReceivedGPRS", nbOctetsReceivedGPRS);
        return result;
    }

    @Override
    public void setNbOctetsSendGPRS(int nbOctetsSendGPRS) {
        int oldValue = this.nbOctetsSendGPRS;
        fireOnPreWrite("nbOctetsSendGPRS", oldValue, nbOctetsSendGPRS);
        this.nbOctetsSendGPRS = nbOctetsSendGPRS;
        fireOnPostWrite("nbOctetsSendGPRS", oldValue, nbOctetsSendGPRS);
    }

    @Override
    public int getNbOctetsSendGPRS() {
        fireOnPreRead("nbOctetsSendGPRS", nbOctetsSendGPRS);
        int result = this.nbOctetsSendGPRS;
        fireOnPostRead("nbOctetsSendGPRS", nbOctetsSendGPRS);
        return result;
    }

    @Override
    public void setNbOctetsReceivedWifi(int nbOctetsReceivedWifi) {
        int oldValue = this.nbOctetsReceivedWifi;
        fireOnPreWrite("nbOctetsReceivedWifi", oldValue, nbOctetsReceivedWifi);
        this.nbOctetsReceivedWifi = nbOctetsReceivedWifi;
        fireOnPostWrite("nbOctetsReceivedWifi", oldValue, nbOctetsReceivedWifi);
    }

    @Override
    public int getNbOctetsReceivedWifi() {
        fireOnPreRead("nbOctetsReceivedWifi", nbOctetsReceivedWifi);
        int result = this.nbOctetsReceivedWifi;
        fireOnPostRead("nbOctetsReceivedWifi", nbOctetsReceivedWifi);
        return result;
    }

    @Override
    public void setNbOctetsSendWifi(int nbOctetsSendWifi) {
        int oldValue = this.nbOctetsSendWifi;
        fireOnPreWrite("nbOctetsSendWifi", oldValue, nbOctetsSendWifi);
        this.nbOctetsSendWifi = nbOctetsSendWifi;
        fireOnPostWrite("nbOctetsSendWifi", oldValue, nbOctetsSendWifi);
    }

    @Override
    public int getNbOctetsSendWifi() {
        fireOnPreRead("nbOctetsSendWifi", nbOctetsSendWifi);
        int result = this.nbOctetsSendWifi;
        fireOnPostRead("nbOctetsSendWifi", nbOctetsSendWifi);
        return result;
    }

    @Override
    public void setNbNotifs(int nbNotifs) {
        int oldValue = this.nbNotifs;
        fireOnPreWrite("nbNotifs", oldValue, nbNotifs);
        this.nbNotifs = nbNotifs;
        fireOnPostWrite("nbNotifs", oldValue, nbNotifs);
    }

    @Override
    public int getNbNotifs() {
        fireOnPreRead("nbNotifs", nbNotifs);
        int result = this.nbNotifs;
        fireOnPostRead("nbNotifs", nbNotifs);
        return result;
    }

    /**
     * Stores the caller's Date reference without copying it, so later mutation of that Date object
     * changes this entity's value. Null is accepted.
     */
    @Override
    public void setLastSynch(Date lastSynch) {
        Date oldValue = this.lastSynch;
        fireOnPreWrite("lastSynch", oldValue, lastSynch);
        this.lastSynch = lastSynch;
        fireOnPostWrite("lastSynch", oldValue, lastSynch);
    }

    /**
     * Returns the stored Date reference itself, not a copy.
     */
    @Override
    public Date getLastSynch() {
        fireOnPreRead("lastSynch", lastSynch);
        Date result = this.lastSynch;
        fireOnPostRead("lastSynch", lastSynch);
        return result;
    }

    @Override
    public void setLastModif(Date lastModif) {
        Date oldValue = this.lastModif;
        fireOnPreWrite("lastModif", oldValue, lastModif);
        this.lastModif = lastModif;
        fireOnPostWrite("lastModif", oldValue, lastModif);
    }

    @Override
    public Date getLastModif() {
        fireOnPreRead("lastModif", lastModif);
        Date result = this.lastModif;
        fireOnPostRead("lastModif", lastModif);
        return result;
    }

    /**
     * Changing the user changes which TaasUser the DAO's natural-id lookups match this entity
     * with. Null is accepted here, and the events fire as for the other setters.
     */
    @Override
    public void setTaasUser(TaasUser taasUser) {
        TaasUser oldValue = this.taasUser;
        fireOnPreWrite("taasUser", oldValue, taasUser);
        this.taasUser = taasUser;
        fireOnPostWrite("taasUser", oldValue, taasUser);
    }

    @Override
    public TaasUser getTaasUser() {
        fireOnPreRead("taasUser", taasUser);
        TaasUser result = this.taasUser;
        fireOnPostRead("taasUser", taasUser);
        return result;
    }

    /**
     * tmp is a new empty list, so the loop body never runs and a new empty list is returned. Each
     * call builds a fresh result list.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<? extends TopiaEntity> tmp  = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>() ;
        for (TopiaEntity entity: tmp){
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * Unlike getAggregate, this loop skips null entries. tmp is created empty, so the result is
     * always a new empty list.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<? extends TopiaEntity> tmp  = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>() ;
        for (TopiaEntity entity: tmp){
            if(entity!=null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    /**
     * Values are appended in declaration order from the fields directly, without read events.
     * Dates and the user are rendered through their own toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("nbGpsMaj", nbGpsMaj)
            .append("nbSecuMaj", nbSecuMaj)
            .append("nbMaj", nbMaj)
            .append("nbSynchWifi", nbSynchWifi)
            .append("nbSynchAuto", nbSynchAuto)
            .append("nbSynchGPRS", nbSynchGPRS)
            .append("nbSynchKo", nbSynchKo)
            .append("nbOctetsReceivedGPRS", nbOctetsReceivedGPRS)
            .append("nbOctetsSendGPRS", nbOctetsSendGPRS)
            .append("nbOctetsReceivedWifi", nbOctetsReceivedWifi)
            .append("nbOctetsSendWifi", nbOctetsSendWifi)
            .append("nbNotifs", nbNotifs)
            .append("lastSynch", lastSynch)
            .append("lastModif", lastModif)
            .append("taasUser", taasUser)
            .toString();
    }

}
