package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessImpl;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSImpl;

import java.util.Arrays;

import org.junit.Test;
import org.melravel.topia.TopiaException;

/**
 * S1: a truck sends a breeder's data, GPS position and access.
 */
public class SuiviBreederIT extends TruckTestSupport {

    /**
     * x is the first coordinate, read back with getX, and y the second.
     */
    protected PointGPS point(double x, double y) {
        PointGPS point = new PointGPSImpl();
        point.setPoint(new GeometryFactory().createPoint(new Coordinate(x, y)));
        return point;
    }

    /** A new position is stored and counted; a second new one replaces it. */
    @Test
    public void gpsChanged() throws Exception {
        String eleveurId = eleveur("E1").getTopiaId();

        serviceSuivi.updateGPS(eleveurId, point(-1.5, 48.1));
        // Each new position counts as one GPS update and one update, so two calls give 2 on both
        // counters.
        serviceSuivi.updateGPS(eleveurId, point(-1.6, 48.2));

        // Assertions follow reopen(), so they read what the calls stored rather than the objects
        // held here.
        reopen();
        assertEquals(-1.6, eleveur("E1").getTomtomGPS().getPoint().getX(), 0);
        assertEquals(48.2, eleveur("E1").getTomtomGPS().getPoint().getY(), 0);
        assertEquals(2, indicateurs().getNbGpsMaj());
        assertEquals(2, indicateurs().getNbMaj());
    }

    /** The same position, or a null one, changes nothing. */
    @Test
    public void gpsUnchanged() throws Exception {
        String eleveurId = eleveur("E1").getTopiaId();
        serviceSuivi.updateGPS(eleveurId, point(-1.5, 48.1));
        reopen();
        String pointId = eleveur("E1").getTomtomGPS().getTopiaId();

        serviceSuivi.updateGPS(eleveurId, point(-1.5, 48.1));
        // A point at (0, 0) must not replace the stored point either.
        serviceSuivi.updateGPS(eleveurId, point(0, 0));

        reopen();
        // The same topiaId shows the point was kept, not replaced by an equal one. The counter
        // stays at the first call's 1.
        assertEquals(pointId, eleveur("E1").getTomtomGPS().getTopiaId());
        assertEquals(1, indicateurs().getNbGpsMaj());
    }

    /** The breeder's fields sent by the truck are stored; an unknown breeder is refused. */
    @Test
    public void updateEleveur() throws Exception {
        Eleveur eleveur = serviceWeb.getEleveur(null, eleveur("E1").getTopiaId());
        eleveur.setTelephone("0299000000");
        eleveur.setCommentaire("Chien " + code);

        serviceSuivi.updateEleveur(eleveur);

        reopen();
        assertEquals("0299000000", eleveur("E1").getTelephone());
        assertEquals("Chien " + code, eleveur("E1").getCommentaire());
        // The breeder is found by its code, not its topiaId, so code E9 makes it unknown. The
        // message must start with "Eleveur (E9) not found.".
        eleveur.setCode("E9");
        try {
            serviceSuivi.updateEleveur(eleveur);
            fail("An unknown breeder is updated");
        } catch (TopiaException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Eleveur (E9) not found."));
        }
    }

    /** The access of the breeder gets the comment and GPS position sent by the truck. */
    @Test
    public void updateInfoAcces() throws Exception {
        Eleveur eleveur = eleveur("E1");
        InfoAccess acces = eleveur.getAccesEleveur();
        acces.setCommentaireSecurite("Portail " + code);
        acces.setGps(point(-1.7, 48.3));

        // null: no silo is sent with this access.
        serviceSuivi.updateInfoAcces(eleveur.getTopiaId(), acces, null);

        reopen();
        InfoAccess stored = eleveur("E1").getAccesEleveur();
        assertEquals("Portail " + code, stored.getCommentaireSecurite());
        assertEquals(-1.7, stored.getGps().getPoint().getX(), 0);
    }

    /** A new breeder access and a new silo sent by the truck are stored with the breeder. */
    @Test
    public void newInfoAcces() throws Exception {
        InfoAccess acces = new InfoAccessImpl();
        acces.setCommentaireSecurite("Portail " + code);
        InfoAccess silo = new InfoAccessImpl();
        silo.setAccesSilo("Silo " + code);
        silo.setGps(point(-1.7, 48.3));
        // The access in place before the call, kept so it can be deleted at the end.
        InfoAccess former = eleveur("E1").getAccesEleveur();

        serviceSuivi.updateInfoAcces(eleveur("E1").getTopiaId(), acces, Arrays.asList(silo));

        Eleveur stored = serviceWeb.getEleveur(null, eleveur("E1").getTopiaId());
        assertEquals("Portail " + code,
                serviceWeb.getInfoAccess(null, stored.getAccesEleveur().getTopiaId()).getCommentaireSecurite());
        InfoAccess storedSilo = null;
        for (InfoAccess each : stored.getAccesSilos()) {
            // The last silo with this text is kept. If none matches, storedSilo stays null and the
            // next line throws.
            storedSilo = ("Silo " + code).equals(each.getAccesSilo()) ? each : storedSilo;
        }
        assertEquals(-1.7, serviceWeb.getInfoAccess(null, storedSilo.getTopiaId()).getGps().getPoint().getX(), 0);
        // the access it replaced, no longer the breeder's, is not deleted with the breeder
        SandraDAOHelper.getInfoAccessDAO(transaction).delete(former);
        transaction.commitTransaction();
    }
}
