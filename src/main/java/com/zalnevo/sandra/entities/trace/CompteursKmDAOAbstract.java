/*
 * Binds the generic TopiaDAOImpl to the mileage reading entity and adds two queries: an existence
 * test on the natural id (exit date, truck, factory) and a listing of all readings for one truck.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Usine;

import java.util.Date;
import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for CompteursKm.
 */
public abstract class CompteursKmDAOAbstract<E extends CompteursKm> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) CompteursKm.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.CompteursKm;
    }

    /**
     * @return true if a reading exists for this exit date, truck and factory
     */
    public boolean existByNaturalId(Date dateSortie, Camion camion, Usine usine) throws TopiaException {
        // The three property/value pairs are passed together, so a reading matches only when its
        // exit date, truck and factory all equal the arguments.
        return existByProperties(CompteursKm.PROPERTY_DATE_SORTIE, dateSortie,
                CompteursKm.PROPERTY_CAMION, camion, CompteursKm.PROPERTY_USINE, usine);
    }

    public List<E> findAllByCamion(Camion v) throws TopiaException {
        // Returns every reading whose truck equals v.
        return findAllByProperty(CompteursKm.PROPERTY_CAMION, v);
    }

}
