/*
 * Gives ActionSecurite its field storage and listener-aware accessors. Every setter and getter
 * wraps its field access in pre and post events inherited from TopiaEntityAbstract and passes the
 * property's name constant. accept walks the same eight properties for an EntityVisitor.
 * getAggregate and getComposite build the lists of related entities, and toString builds the text
 * form. Concrete entity classes extend this class and inherit all of it.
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

/**
 * ActionSecuriteAbstract
 */
public abstract class ActionSecuriteAbstract extends TopiaEntityAbstract implements ActionSecurite {

    /**
     * type
     */
    protected String type;

    /**
     * user creation
     */
    protected String userCreation;

    /**
     * dateCreation
     */
    protected Date dateCreation;

    /**
     * dateAction
     */
    protected Date dateAction;

    /**
     * commentaire
     */
    protected String commentaire;

    /**
     * niveauSecurite
     */
    protected int niveauSecurite;

    /**
     * eleveur
     */
    protected Eleveur eleveur;

    /**
     * infoAccess
     */
    protected InfoAccess infoAccess;

    /**
     * Fixed serialization id; serialized instances stay readable only while this value is kept
     * unchanged.
     */
    private static final long serialVersionUID = 3978984577277703477L;

    /**
     * Reports the state to the visitor as one start call, then one visit per property in
     * declaration order with its name, declared type and raw field value, then one end call.
     * Fields are read directly, so no read events fire during a visit. The int level is passed as
     * int.class with its boxed value.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, "type", String.class, type);
        visitor.visit(this, "userCreation", String.class, userCreation);
        visitor.visit(this, "dateCreation", Date.class, dateCreation);
        visitor.visit(this, "dateAction", Date.class, dateAction);
        visitor.visit(this, "commentaire", String.class, commentaire);
        visitor.visit(this, "niveauSecurite", int.class, niveauSecurite);
        visitor.visit(this, "eleveur", Eleveur.class, eleveur);
        visitor.visit(this, "infoAccess", InfoAccess.class, infoAccess);
        visitor.end(this);
    }

    @Override
    public void setType(String type) {
        // The old value is captured before the assignment so that both the pre-write and
        // post-write events receive the previous and the new value. The pre-write event fires
        // while the field still holds the old value. Every setter below follows this order.
        String oldValue = this.type;
        fireOnPreWrite(PROPERTY_TYPE, oldValue, type);
        this.type = type;
        fireOnPostWrite(PROPERTY_TYPE, oldValue, type);
    }

    @Override
    public String getType() {
        // Read events surround the field read: the value is copied into result between them, and
        // that copy is returned. Every getter below follows this pattern.
        fireOnPreRead(PROPERTY_TYPE, this.type);
        String result = this.type;
        fireOnPostRead(PROPERTY_TYPE, this.type);
        return result;
    }

    @Override
    public void setUserCreation(String userCreation) {
        String oldValue = this.userCreation;
        fireOnPreWrite(PROPERTY_USER_CREATION, oldValue, userCreation);
        this.userCreation = userCreation;
        fireOnPostWrite(PROPERTY_USER_CREATION, oldValue, userCreation);
    }

    @Override
    public String getUserCreation() {
        fireOnPreRead(PROPERTY_USER_CREATION, this.userCreation);
        String result = this.userCreation;
        fireOnPostRead(PROPERTY_USER_CREATION, this.userCreation);
        return result;
    }

    @Override
    public void setDateCreation(Date dateCreation) {
        Date oldValue = this.dateCreation;
        fireOnPreWrite(PROPERTY_DATE_CREATION, oldValue, dateCreation);
        this.dateCreation = dateCreation;
        fireOnPostWrite(PROPERTY_DATE_CREATION, oldValue, dateCreation);
    }

    @Override
    public Date getDateCreation() {
        fireOnPreRead(PROPERTY_DATE_CREATION, this.dateCreation);
        Date result = this.dateCreation;
        fireOnPostRead(PROPERTY_DATE_CREATION, this.dateCreation);
        return result;
    }

    @Override
    public void setDateAction(Date dateAction) {
        Date oldValue = this.dateAction;
        fireOnPreWrite(PROPERTY_DATE_ACTION, oldValue, dateAction);
        this.dateAction = dateAction;
        fireOnPostWrite(PROPERTY_DATE_ACTION, oldValue, dateAction);
    }

    @Override
    public Date getDateAction() {
        fireOnPreRead(PROPERTY_DATE_ACTION, this.dateAction);
        Date result = this.dateAction;
        fireOnPostRead(PROPERTY_DATE_ACTION, this.dateAction);
        return result;
    }

    @Override
    public void setCommentaire(String commentaire) {
        String oldValue = this.commentaire;
        fireOnPreWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
        this.commentaire = commentaire;
        fireOnPostWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
    }

    @Override
    public String getCommentaire() {
        fireOnPreRead(PROPERTY_COMMENTAIRE, this.commentaire);
        String result = this.commentaire;
        fireOnPostRead(PROPERTY_COMMENTAIRE, this.commentaire);
        return result;
    }

    @Override
    public void setNiveauSecurite(int niveauSecurite) {
        int oldValue = this.niveauSecurite;
        fireOnPreWrite(PROPERTY_NIVEAU_SECURITE, oldValue, niveauSecurite);
        this.niveauSecurite = niveauSecurite;
        // The post-write call boxes the old and new int with Integer.valueOf, so listeners receive
        // Integer objects there.
        fireOnPostWrite(PROPERTY_NIVEAU_SECURITE, Integer.valueOf(oldValue), Integer.valueOf(niveauSecurite));
    }

    @Override
    public int getNiveauSecurite() {
        fireOnPreRead(PROPERTY_NIVEAU_SECURITE, this.niveauSecurite);
        int result = this.niveauSecurite;
        fireOnPostRead(PROPERTY_NIVEAU_SECURITE, this.niveauSecurite);
        return result;
    }

    @Override
    public void setEleveur(Eleveur eleveur) {
        // Replacing eleveur only swaps the reference held by this entity; nothing in this setter
        // touches the Eleveur side of the link.
        Eleveur oldValue = this.eleveur;
        fireOnPreWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
        this.eleveur = eleveur;
        fireOnPostWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
    }

    @Override
    public Eleveur getEleveur() {
        fireOnPreRead(PROPERTY_ELEVEUR, this.eleveur);
        Eleveur result = this.eleveur;
        fireOnPostRead(PROPERTY_ELEVEUR, this.eleveur);
        return result;
    }

    @Override
    public void setInfoAccess(InfoAccess infoAccess) {
        InfoAccess oldValue = this.infoAccess;
        fireOnPreWrite(PROPERTY_INFO_ACCESS, oldValue, infoAccess);
        this.infoAccess = infoAccess;
        fireOnPostWrite(PROPERTY_INFO_ACCESS, oldValue, infoAccess);
    }

    @Override
    public InfoAccess getInfoAccess() {
        fireOnPreRead(PROPERTY_INFO_ACCESS, this.infoAccess);
        InfoAccess result = this.infoAccess;
        fireOnPostRead(PROPERTY_INFO_ACCESS, this.infoAccess);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // tmp is created empty and nothing is added to it, so the loop body never runs and an
        // empty list is returned. An entity placed in tmp would be added first, followed
        // depth-first by its own aggregate.
        List<TopiaEntity> tmp = new ArrayList<>();
        List<TopiaEntity> result = new ArrayList<>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // Same walk as getAggregate, except that null entries are skipped before recursing into
        // getComposite. With tmp empty, the result is likewise an empty list.
        List<TopiaEntity> tmp = new ArrayList<>();
        List<TopiaEntity> result = new ArrayList<>();
        for (TopiaEntity entity : tmp) {
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Builds the text form with commons-lang ToStringBuilder, using the property-name
        // constants as labels. eleveur is not appended, so it never appears in the output, while
        // infoAccess is appended through its own toString.
        return new ToStringBuilder(this)
                .append(PROPERTY_TYPE, type)
                .append(PROPERTY_USER_CREATION, userCreation)
                .append(PROPERTY_DATE_CREATION, dateCreation)
                .append(PROPERTY_DATE_ACTION, dateAction)
                .append(PROPERTY_COMMENTAIRE, commentaire)
                .append(PROPERTY_NIVEAU_SECURITE, niveauSecurite)
                .append(PROPERTY_INFO_ACCESS, infoAccess)
                .toString();
    }
} //ActionSecuriteAbstract
