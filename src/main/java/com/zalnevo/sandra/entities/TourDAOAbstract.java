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

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Tour;
    }

    public List<E> findAllByCamion(Camion v) throws TopiaException {
        List<E> result = findAllByProperty(Tour.PROPERTY_CAMION, v);
        return result;
    }

    public List<E> findAllByDefautChauffeur(Chauffeur v) throws TopiaException {
        List<E> result = findAllByProperty(Tour.PROPERTY_DEFAUT_CHAUFFEUR, v);
        return result;
    }

    /**
     * A suiviTour belongs to one tour, so this returns that tour or null.
     */
    public E findBySuiviTour(SuiviTour v) throws TopiaException {
        E result = findByProperty(Tour.PROPERTY_SUIVI_TOUR, v);
        return result;
    }

    public List<E> findAllBySuiviTour(SuiviTour v) throws TopiaException {
        List<E> result = findAllByProperty(Tour.PROPERTY_SUIVI_TOUR, v);
        return result;
    }

    /**
     * Finds the tours whose etapes list holds the given step.
     */
    public List<E> findAllContainsEtapes(Etape v) throws TopiaException {
        List<E> result = findAllContains(Tour.PROPERTY_ETAPES, v);
        return result;
    }

}
