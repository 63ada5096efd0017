/*
 * Holds one truck mileage reading at a factory: entry and exit dates, the counter value, and
 * references to the truck and the factory. Each getter and setter wraps its field access in pre
 * and post read or write events from TopiaEntityAbstract, while accept and toString read the
 * fields directly. The truck and factory are plain references, so neither graph walk descends into
 * them. CompteursKmDAOAbstract queries the exit date, truck and factory together as the natural
 * id.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Usine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a mileage reading; accessors fire pre/post read or write events.
 */
public abstract class CompteursKmAbstract extends TopiaEntityAbstract implements CompteursKm {

    /**
     * Null until set; of the two dates, only dateSortie is part of the natural id.
     */
    protected Date dateEntree;

    protected Date dateSortie;

    /**
     * A primitive, so a fresh instance reads 0. The setter accepts any int value.
     */
    protected int compteur;

    /**
     * The referenced truck; together with dateSortie and usine it forms the natural id used by
     * existByNaturalId.
     */
    protected Camion camion;

    protected Usine usine;

    private static final long serialVersionUID = 3941107722816649520L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_DATE_ENTREE, Date.class, dateEntree);
        visitor.visit(this, PROPERTY_DATE_SORTIE, Date.class, dateSortie);
        visitor.visit(this, PROPERTY_COMPTEUR, int.class, compteur);
        // The truck and factory are handed to the visitor as property values; whether it follows
        // into them is up to the visitor.
        visitor.visit(this, PROPERTY_CAMION, Camion.class, camion);
        visitor.visit(this, PROPERTY_USINE, Usine.class, usine);
        visitor.end(this);
    }

    @Override
    public void setDateEntree(Date dateEntree) {
        Date oldValue = this.dateEntree;
        fireOnPreWrite(PROPERTY_DATE_ENTREE, oldValue, dateEntree);
        this.dateEntree = dateEntree;
        fireOnPostWrite(PROPERTY_DATE_ENTREE, oldValue, dateEntree);
    }

    @Override
    public Date getDateEntree() {
        fireOnPreRead(PROPERTY_DATE_ENTREE, dateEntree);
        Date result = dateEntree;
        fireOnPostRead(PROPERTY_DATE_ENTREE, dateEntree);
        return result;
    }

    @Override
    public void setDateSortie(Date dateSortie) {
        Date oldValue = this.dateSortie;
        fireOnPreWrite(PROPERTY_DATE_SORTIE, oldValue, dateSortie);
        this.dateSortie = dateSortie;
        fireOnPostWrite(PROPERTY_DATE_SORTIE, oldValue, dateSortie);
    }

    @Override
    public Date getDateSortie() {
        fireOnPreRead(PROPERTY_DATE_SORTIE, dateSortie);
        Date result = dateSortie;
        fireOnPostRead(PROPERTY_DATE_SORTIE, dateSortie);
        return result;
    }

    @Override
    public void setCompteur(int compteur) {
        int oldValue = this.compteur;
        // The pre-write event runs while the field still holds the old counter; for example,
        // changing 1200 to 1350 fires both events with (1200, 1350), the post event only after the
        // assignment.
        fireOnPreWrite(PROPERTY_COMPTEUR, oldValue, compteur);
        this.compteur = compteur;
        fireOnPostWrite(PROPERTY_COMPTEUR, oldValue, compteur);
    }

    @Override
    public int getCompteur() {
        fireOnPreRead(PROPERTY_COMPTEUR, compteur);
        int result = compteur;
        fireOnPostRead(PROPERTY_COMPTEUR, compteur);
        return result;
    }

    @Override
    public void setCamion(Camion camion) {
        Camion oldValue = this.camion;
        // When a truck is detached from this reading, this fires with the truck as oldValue and
        // null as the new value.
        fireOnPreWrite(PROPERTY_CAMION, oldValue, camion);
        this.camion = camion;
        fireOnPostWrite(PROPERTY_CAMION, oldValue, camion);
    }

    @Override
    public Camion getCamion() {
        // Both read events receive the current reference, which may be null once the truck has
        // been detached.
        fireOnPreRead(PROPERTY_CAMION, camion);
        Camion result = camion;
        fireOnPostRead(PROPERTY_CAMION, camion);
        return result;
    }

    @Override
    public void setUsine(Usine usine) {
        Usine oldValue = this.usine;
        fireOnPreWrite(PROPERTY_USINE, oldValue, usine);
        this.usine = usine;
        fireOnPostWrite(PROPERTY_USINE, oldValue, usine);
    }

    @Override
    public Usine getUsine() {
        fireOnPreRead(PROPERTY_USINE, usine);
        Usine result = usine;
        fireOnPostRead(PROPERTY_USINE, usine);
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
        // The truck and the factory are referenced, not owned: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // Same fresh-list pattern: tmp gets nothing added, so neither the truck nor the factory
        // appears in the result.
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
        // The truck and factory are appended as objects, so their own toString output is nested
        // inside this one.
        return new ToStringBuilder(this)
                .append(PROPERTY_DATE_ENTREE, dateEntree)
                .append(PROPERTY_DATE_SORTIE, dateSortie)
                .append(PROPERTY_COMPTEUR, compteur)
                .append(PROPERTY_CAMION, camion)
                .append(PROPERTY_USINE, usine)
                .toString();
    }

}
