package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurGPS;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.melravel.topia.TopiaException;

/**
 * Sets the GPS position (tomtomGPS) of an existing eleveur.
 */
public class InjectorEleveurGPS implements Injector {

    protected Eleveur eleveur;

    @Override
    public Eleveur getObject() {
        return eleveur;
    }

    @Override
    public void clear() {
        eleveur = null;
    }

    /**
     * This form does nothing. Positions come only from the IbuEleveurGPS overload.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        // No inject with this bean
    }

    /**
     * An unknown société or eleveur fails the record. As in the services, a zero coordinate means
     * no position, and an eleveur whose GPS has been modified more than 3 times (locked) keeps its
     * position. The old point is deleted before the new one is set.
     */
    public void inject(ManagerInjector manager, IbuEleveurGPS ibuEleveurGPS) throws TopiaException {
        // Reset first, so when the lookup fails getObject returns null rather than the eleveur of
        // the previous record.
        eleveur = null;
        Societe societe = SandraDAOHelper.getSocieteDAO(manager.getTransaction())
                .findByCode(ibuEleveurGPS.getSociete());
        // An unknown société skips the eleveur lookup and ends in the same not-found exception.
        if (societe != null) {
            eleveur = SandraDAOHelper.getEleveurDAO(manager.getTransaction())
                    .findByNaturalId(societe, ibuEleveurGPS.getCode());
        }
        if (eleveur == null) {
            throw new TopiaException("Eleveur " + ibuEleveurGPS.getSociete() + "-"
                    + ibuEleveurGPS.getCode() + " not found");
        }

        // A zero on either axis, e.g. (0, 45.2), leaves the stored point untouched. The
        // modification counter is only read here, not changed.
        if (ibuEleveurGPS.getX() != 0 && ibuEleveurGPS.getY() != 0
                && eleveur.getNbTomTomGPSModif() <= 3) {
            PointGPSDAO pointGPSDAO = SandraDAOHelper.getPointGPSDAO(manager.getTransaction());
            if (eleveur.getTomtomGPS() != null) {
                // The old point is deleted rather than moved, so every accepted position creates a
                // new PointGPS.
                pointGPSDAO.delete(eleveur.getTomtomGPS());
            }
            // JTS coordinates are (x, y), so the record's X is the first ordinate.
            PointGPS pointGPS = pointGPSDAO.create("point", new GeometryFactory().createPoint(
                    new Coordinate(ibuEleveurGPS.getX(), ibuEleveurGPS.getY())));
            eleveur.setTomtomGPS(pointGPS);
        }
    }
}
