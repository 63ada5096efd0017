/*
 * Adds a postal address, an INSEE code and a GPS-lock flag to a place. Each setter fires a
 * pre-write event, assigns, then fires a post-write event with the old and new values. Each getter
 * copies its field between a pre-read and a post-read event. The flag has two getters, and
 * getBlockGPSModif goes through isBlockGPSModif so both fire the same events. accept walks the
 * inherited properties and then its own, while getAggregate and getComposite report nothing.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.sig.PointGPS;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * Entity abstract implementation for Usine. code and tomtomGPS come from LieuImpl.
 */
public abstract class UsineAbstract extends LieuImpl implements Usine {

    /** Field for adresse property. */
    protected String adresse;

    /** Field for codePostal property. */
    protected String codePostal;

    /** Field for ville property. */
    protected String ville;

    /** Field for codeINSEE property. */
    protected String codeINSEE;

    /** Field for blockGPSModif property. */
    protected boolean blockGPSModif;

    private static final long serialVersionUID = 4121130487233761607L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The Lieu fields come first, then the Usine ones in declaration order.
        visitor.start(this);
        // code and tomtomGPS are read straight from the inherited fields, so they must stay
        // visible to this subclass, and visiting them fires no read events.
        visitor.visit(this, PROPERTY_CODE, String.class, code);
        visitor.visit(this, PROPERTY_TOMTOM_GPS, PointGPS.class, tomtomGPS);
        visitor.visit(this, PROPERTY_ADRESSE, String.class, adresse);
        visitor.visit(this, PROPERTY_CODE_POSTAL, String.class, codePostal);
        visitor.visit(this, PROPERTY_VILLE, String.class, ville);
        visitor.visit(this, PROPERTY_CODE_INSEE, String.class, codeINSEE);
        // The flag is declared to the visitor as boolean.class, the primitive type, not
        // Boolean.class.
        visitor.visit(this, PROPERTY_BLOCK_GPSMODIF, boolean.class, blockGPSModif);
        visitor.end(this);
    }

    @Override
    public void setAdresse(String adresse) {
        // The old value is taken before the write so both events carry it; a pre-write listener
        // that throws leaves adresse unchanged.
        String oldValue = this.adresse;
        fireOnPreWrite(PROPERTY_ADRESSE, oldValue, adresse);
        this.adresse = adresse;
        fireOnPostWrite(PROPERTY_ADRESSE, oldValue, adresse);
    }

    @Override
    public String getAdresse() {
        fireOnPreRead(PROPERTY_ADRESSE, this.adresse);
        // The value returned is the copy taken between the two read events.
        String result = this.adresse;
        fireOnPostRead(PROPERTY_ADRESSE, this.adresse);
        return result;
    }

    @Override
    public void setCodePostal(String codePostal) {
        String oldValue = this.codePostal;
        fireOnPreWrite(PROPERTY_CODE_POSTAL, oldValue, codePostal);
        // codePostal is a String, so a value such as 01000 keeps its leading zero.
        this.codePostal = codePostal;
        fireOnPostWrite(PROPERTY_CODE_POSTAL, oldValue, codePostal);
    }

    @Override
    public String getCodePostal() {
        fireOnPreRead(PROPERTY_CODE_POSTAL, this.codePostal);
        String result = this.codePostal;
        fireOnPostRead(PROPERTY_CODE_POSTAL, this.codePostal);
        return result;
    }

    @Override
    public void setVille(String ville) {
        String oldValue = this.ville;
        fireOnPreWrite(PROPERTY_VILLE, oldValue, ville);
        this.ville = ville;
        fireOnPostWrite(PROPERTY_VILLE, oldValue, ville);
    }

    @Override
    public String getVille() {
        fireOnPreRead(PROPERTY_VILLE, this.ville);
        String result = this.ville;
        fireOnPostRead(PROPERTY_VILLE, this.ville);
        return result;
    }

    @Override
    public void setCodeINSEE(String codeINSEE) {
        String oldValue = this.codeINSEE;
        fireOnPreWrite(PROPERTY_CODE_INSEE, oldValue, codeINSEE);
        this.codeINSEE = codeINSEE;
        fireOnPostWrite(PROPERTY_CODE_INSEE, oldValue, codeINSEE);
    }

    @Override
    public String getCodeINSEE() {
        fireOnPreRead(PROPERTY_CODE_INSEE, this.codeINSEE);
        String result = this.codeINSEE;
        fireOnPostRead(PROPERTY_CODE_INSEE, this.codeINSEE);
        return result;
    }

    @Override
    public void setBlockGPSModif(boolean blockGPSModif) {
        // Unlike the String fields, the old value here is never null, because the primitive flag
        // starts as false.
        boolean oldValue = this.blockGPSModif;
        fireOnPreWrite(PROPERTY_BLOCK_GPSMODIF, oldValue, blockGPSModif);
        this.blockGPSModif = blockGPSModif;
        fireOnPostWrite(PROPERTY_BLOCK_GPSMODIF, oldValue, blockGPSModif);
    }

    @Override
    public boolean isBlockGPSModif() {
        // Returns false on a new Usine until setBlockGPSModif(true) has been called.
        fireOnPreRead(PROPERTY_BLOCK_GPSMODIF, this.blockGPSModif);
        boolean result = this.blockGPSModif;
        fireOnPostRead(PROPERTY_BLOCK_GPSMODIF, this.blockGPSModif);
        return result;
    }

    /**
     * Same value as isBlockGPSModif.
     */
    @Override
    public boolean getBlockGPSModif() {
        // Delegating instead of reading the field keeps the read events firing on both getters.
        return isBlockGPSModif();
    }

    /**
     * An Usine aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // Each entity would be added before its own aggregate; tmp is empty, so nothing is
        // visited.
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * An Usine owns nothing: tomtomGPS is a plain reference, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null entries would be skipped; with tmp empty this check never runs.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    /**
     * The fields are read directly, so printing fires no read events, and blockGPSModif appears as
     * true or false.
     */
    @Override
    public String toString() {
        // tomtomGPS is left out, so toString does not walk into the point.
        return new ToStringBuilder(this)
                .append(PROPERTY_CODE, code)
                .append(PROPERTY_ADRESSE, adresse)
                .append(PROPERTY_CODE_POSTAL, codePostal)
                .append(PROPERTY_VILLE, ville)
                .append(PROPERTY_CODE_INSEE, codeINSEE)
                .append(PROPERTY_BLOCK_GPSMODIF, blockGPSModif)
                .toString();
    }

} //UsineAbstract
