package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/** Table de concordance entre les ids  d'éleveurs originaux et les ids  d'éleveurs doublons  qui ont été dédoublonnés. */
public abstract class EleveursDoublonsAbstract extends TopiaEntityAbstract implements EleveursDoublons {

    /**
     *  codeSocieteOld
     * , type: String, navigable: true
     */
    protected String codeSocieteOld;


    /**
     *  codeEleveurOld
     * , type: String, navigable: true
     */
    protected String codeEleveurOld;


    /**
     *  codeSocieteNew
     * , type: String, navigable: true
     */
    protected String codeSocieteNew;


    /**
     *  codeEleveurNew
     * , type: String, navigable: true
     */
    protected String codeEleveurNew;

    /** 
     * Used for serialization.
     */
    private static final long serialVersionUID = 7149013816556336433L;

    /**
     * Visits the four codes in the order they are declared, between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, "codeSocieteOld", String.class, codeSocieteOld);
        visitor.visit(this, "codeEleveurOld", String.class, codeEleveurOld);
        visitor.visit(this, "codeSocieteNew", String.class, codeSocieteNew);
        visitor.visit(this, "codeEleveurNew", String.class, codeEleveurNew);
        visitor.end(this);
    }
    /**
     * Objet {@code codeSocieteOld}
     * @param codeSocieteOld le potentiel objet {@code codeSocieteOld}
     */
    @Override
    public void setCodeSocieteOld(String codeSocieteOld) {
        // The previous value is captured first so listeners get both old and new values.
        String oldValue=this.codeSocieteOld;
        // Pre-write fires before the field changes and post-write after, so listeners see the
        // state on each side.
        fireOnPreWrite(PROPERTY_CODE_SOCIETE_OLD,oldValue, codeSocieteOld);
        this.codeSocieteOld = codeSocieteOld;
        fireOnPostWrite(PROPERTY_CODE_SOCIETE_OLD,oldValue, codeSocieteOld);
    }
    /**
     * Obtenir l'objet {@code codeSocieteOld}.
     * @return l'objet {@code codeSocieteOld}
     */
    @Override
    public String getCodeSocieteOld() {
        // Read listeners fire around the read; the value returned is the one captured between
        // them.
        fireOnPreRead(PROPERTY_CODE_SOCIETE_OLD, codeSocieteOld);
        String result = codeSocieteOld;
        fireOnPostRead(PROPERTY_CODE_SOCIETE_OLD, codeSocieteOld);
        return result;
    }
    /**
     * Objet {@code codeEleveurOld}
     * @param codeEleveurOld le potentiel objet {@code codeEleveurOld}
     */
    @Override
    public void setCodeEleveurOld(String codeEleveurOld) {
        String oldValue=this.codeEleveurOld;
        fireOnPreWrite(PROPERTY_CODE_ELEVEUR_OLD,oldValue, codeEleveurOld);
        this.codeEleveurOld = codeEleveurOld;
        fireOnPostWrite(PROPERTY_CODE_ELEVEUR_OLD,oldValue, codeEleveurOld);
    }
    /**
     * Obtenir l'objet {@code codeEleveurOld}.
     * @return l'objet {@code codeEleveurOld}
     */
    @Override
    public String getCodeEleveurOld() {
        fireOnPreRead(PROPERTY_CODE_ELEVEUR_OLD, codeEleveurOld);
        String result = codeEleveurOld;
        fireOnPostRead(PROPERTY_CODE_ELEVEUR_OLD, codeEleveurOld);
        return result;
    }
    /**
     * Objet {@code codeSocieteNew}
     * @param codeSocieteNew le potentiel objet {@code codeSocieteNew}
     */
    @Override
    public void setCodeSocieteNew(String codeSocieteNew) {
        String oldValue=this.codeSocieteNew;
        fireOnPreWrite(PROPERTY_CODE_SOCIETE_NEW,oldValue, codeSocieteNew);
        this.codeSocieteNew = codeSocieteNew;
        fireOnPostWrite(PROPERTY_CODE_SOCIETE_NEW,oldValue, codeSocieteNew);
    }
    /**
     * Obtenir l'objet {@code codeSocieteNew}.
     * @return l'objet {@code codeSocieteNew}
     */
    @Override
    public String getCodeSocieteNew() {
        fireOnPreRead(PROPERTY_CODE_SOCIETE_NEW, codeSocieteNew);
        String result = codeSocieteNew;
        fireOnPostRead(PROPERTY_CODE_SOCIETE_NEW, codeSocieteNew);
        return result;
    }
    /**
     * Objet {@code codeEleveurNew}
     * @param codeEleveurNew le potentiel objet {@code codeEleveurNew}
     */
    @Override
    public void setCodeEleveurNew(String codeEleveurNew) {
        String oldValue=this.codeEleveurNew;
        fireOnPreWrite(PROPERTY_CODE_ELEVEUR_NEW,oldValue, codeEleveurNew);
        this.codeEleveurNew = codeEleveurNew;
        fireOnPostWrite(PROPERTY_CODE_ELEVEUR_NEW,oldValue, codeEleveurNew);
    }
    /**
     * Obtenir l'objet {@code codeEleveurNew}.
     * @return l'objet {@code codeEleveurNew}
     */
    @Override
    public String getCodeEleveurNew() {
        fireOnPreRead(PROPERTY_CODE_ELEVEUR_NEW, codeEleveurNew);
        String result = codeEleveurNew;
        fireOnPostRead(PROPERTY_CODE_ELEVEUR_NEW, codeEleveurNew);
        return result;
    }

    /**
     * This entity owns no linked entities, so tmp is always empty and so is the result.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();

        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

   @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();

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
        return new ToStringBuilder(this)
                .append(PROPERTY_CODE_SOCIETE_OLD,codeSocieteOld)
                .append(PROPERTY_CODE_ELEVEUR_OLD,codeEleveurOld)
                .append(PROPERTY_CODE_SOCIETE_NEW,codeSocieteNew)
                .append(PROPERTY_CODE_ELEVEUR_NEW,codeEleveurNew)
                .toString();
    }
} //EleveursDoublonsAbstract
