/*
 * Holds a stop follow-up: the order index the driver actually used, the planned stop it belongs
 * to, and its delivery report. Each getter and setter wraps its field in pre and post read or
 * write events, while accept and toString read the fields directly. Unlike the other trace
 * entities here, getComposite is not empty. It returns the report plus the report's own composite,
 * which CREtapeAbstract makes empty, so the result has at most one element.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Etape;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a stop follow-up; accessors fire pre/post read or write events.
 */
public abstract class SuiviEtapeAbstract extends TopiaEntityAbstract implements SuiviEtape {

    /**
     * A primitive, so an unset order reads 0 and cannot be told apart from an explicit 0.
     */
    protected int nouvelleOrdre;

    protected Etape etape;

    /**
     * The owned report; CREtapeDAOAbstract.delete sets it to null when that report is deleted.
     */
    protected CREtape cREtape;

    private static final long serialVersionUID = 2390471508623187645L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_NOUVELLE_ORDRE, int.class, nouvelleOrdre);
        visitor.visit(this, PROPERTY_ETAPE, Etape.class, etape);
        visitor.visit(this, PROPERTY_C_RETAPE, CREtape.class, cREtape);
        visitor.end(this);
    }

    @Override
    public void setNouvelleOrdre(int nouvelleOrdre) {
        int oldValue = this.nouvelleOrdre;
        fireOnPreWrite(PROPERTY_NOUVELLE_ORDRE, oldValue, nouvelleOrdre);
        this.nouvelleOrdre = nouvelleOrdre;
        fireOnPostWrite(PROPERTY_NOUVELLE_ORDRE, oldValue, nouvelleOrdre);
    }

    @Override
    public int getNouvelleOrdre() {
        fireOnPreRead(PROPERTY_NOUVELLE_ORDRE, nouvelleOrdre);
        int result = nouvelleOrdre;
        fireOnPostRead(PROPERTY_NOUVELLE_ORDRE, nouvelleOrdre);
        return result;
    }

    @Override
    public void setEtape(Etape etape) {
        Etape oldValue = this.etape;
        // The pre-write event still sees the previous stop in the field; the post-write event runs
        // after the assignment.
        fireOnPreWrite(PROPERTY_ETAPE, oldValue, etape);
        this.etape = etape;
        fireOnPostWrite(PROPERTY_ETAPE, oldValue, etape);
    }

    @Override
    public Etape getEtape() {
        fireOnPreRead(PROPERTY_ETAPE, etape);
        Etape result = etape;
        fireOnPostRead(PROPERTY_ETAPE, etape);
        return result;
    }

    @Override
    public void setCREtape(CREtape cREtape) {
        CREtape oldValue = this.cREtape;
        fireOnPreWrite(PROPERTY_C_RETAPE, oldValue, cREtape);
        this.cREtape = cREtape;
        fireOnPostWrite(PROPERTY_C_RETAPE, oldValue, cREtape);
    }

    @Override
    public CREtape getCREtape() {
        fireOnPreRead(PROPERTY_C_RETAPE, cREtape);
        CREtape result = cREtape;
        fireOnPostRead(PROPERTY_C_RETAPE, cREtape);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // A fresh list is built on each call; the loop over the empty tmp never runs.
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // The report is owned; the stop is only referenced. A null report is skipped.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // This goes through getCREtape, so the composite walk raises read events for the report
        // field.
        tmp.add(getCREtape());
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // For example, with report r set, tmp is [r] and the result is [r] plus
            // r.getComposite(), which is empty for CREtapeAbstract, giving [r]. With no report,
            // tmp is [null] and the result stays empty.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The stop and the report are appended as objects, so their own toString output is nested
        // here.
        return new ToStringBuilder(this)
                .append(PROPERTY_NOUVELLE_ORDRE, nouvelleOrdre)
                .append(PROPERTY_ETAPE, etape)
                .append(PROPERTY_C_RETAPE, cREtape)
                .toString();
    }

}
