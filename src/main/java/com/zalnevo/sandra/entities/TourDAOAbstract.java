package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.trace.SuiviTour;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Tour}.
 */
public abstract class TourDAOAbstract<E extends Tour> extends TopiaDAOImpl<E> {

    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        // The raw Tour.class is cast to Class<E> for the generic DAO.
        return (Class<E>) Tour.class;
    }

    /**
     * Returns the Tour entry of SandraEntityEnum, which ties this DAO to that entity.
     */
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Tour;
    }

    /**
     * Each finder queries by a property name constant declared on Tour, not a literal, so the
     * names follow Tour's constants.
     */
    public List<E> findAllByCamion(Camion v) throws TopiaException {
        return findAllByProperty(Tour.PROPERTY_CAMION, v);
    }

    public List<E> findAllByDefautChauffeur(Chauffeur v) throws TopiaException {
        return findAllByProperty(Tour.PROPERTY_DEFAUT_CHAUFFEUR, v);
    }

    /**
     * A suiviTour belongs to one tour, so this returns that tour or null.
     */
    public E findBySuiviTour(SuiviTour v) throws TopiaException {
        return findByProperty(Tour.PROPERTY_SUIVI_TOUR, v);
    }

    /**
     * Unlike findBySuiviTour, this returns every tour linked to the given suiviTour, as a list.
     */
    public List<E> findAllBySuiviTour(SuiviTour v) throws TopiaException {
        return findAllByProperty(Tour.PROPERTY_SUIVI_TOUR, v);
    }

    /**
     * Finds the tours whose etapes list holds the given step.
     */
    public List<E> findAllContainsEtapes(Etape v) throws TopiaException {
        return findAllContains(Tour.PROPERTY_ETAPES, v);
    }

}
