/*
 * Exercises the entity DAOs on the database: what deleting a breeder or a chauffeur does to linked
 * rows, natural-id lookup scoped to a societe, lookup by properties, paged HQL finds, and update
 * of a new object that already has an id. Each test starts with a fresh societe whose code is made
 * unique by the nanosecond clock. The test that calls commitTransaction writes for real, so it
 * deletes its committed rows itself before it ends.
 */
package com.zalnevo.sandra.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.framework.TopiaContextImpl;
import org.melravel.topia.persistence.TopiaId;

/**
 * The persistence layer against the machine's PostgreSQL. Each test works in a transaction that is
 * closed without commit, so nothing stays in the database.
 */
public class PersistenceTest {

    protected TopiaContext transaction;

    protected Societe societe;

    @Before
    public void open() throws Exception {
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        // All camions and breeders of a test hang off this societe, created in the same
        // transaction.
        societe = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId("T" + System.nanoTime());
    }

    @After
    public void close() throws Exception {
        transaction.closeContext();
    }

    /**
     * Creates tour number numero of the camion, dated now; the tests tell tours apart by this
     * number.
     */
    protected Tour newTour(Camion camion, int numero) throws Exception {
        return SandraDAOHelper.getTourDAO(transaction).create("camion", camion, "numero", numero,
                "dateLivraison", new Date());
    }

    @Test
    public void deletingAnEleveurDetachesItsEtapes() throws Exception {
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        Eleveur eleveur = eleveurDAO.createByNaturalId(societe, "E1");
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).createByNaturalId("C1", societe);
        Etape etape = SandraDAOHelper.getEtapeDAO(transaction).createByNaturalId(1, newTour(camion, 1), eleveur);

        // The delete must also clear the stop's breeder in the object already loaded, since the
        // assertion below reads that same instance.
        eleveurDAO.delete(eleveur);

        assertNull(etape.getEleveur());
        assertNull(eleveurDAO.findByNaturalId(societe, "E1"));
        // assertSame shows that the stop survives and that the session returns the very instance
        // it already holds.
        assertSame(etape, SandraDAOHelper.getEtapeDAO(transaction).findByTopiaId(etape.getTopiaId()));
    }

    @Test
    public void camionFoundByNaturalIdAndDeletedWithItsDriversLinks() throws Exception {
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        Camion camion = camionDAO.createByNaturalId("C2", societe);
        Chauffeur chauffeur = SandraDAOHelper.getChauffeurDAO(transaction).createByNaturalId("D" + System.nanoTime());
        // Both sides of the many-to-many link are set, so the objects in memory agree with the
        // join table.
        camion.addDefautChauffeurs(chauffeur);
        chauffeur.addCamions(camion);
        Tour tour = newTour(camion, 2);
        // Committing and then clearing the Hibernate session makes the find below load from the
        // database instead of returning the cached object.
        transaction.commitTransaction();
        ((TopiaContextImpl) transaction).getHibernate().clear();

        Camion found = camionDAO.findByNaturalId("C2", societe);
        // assertEquals rather than assertSame, because after the clear the found camion is a new
        // instance.
        assertEquals(camion, found);
        Societe other = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId("O" + System.nanoTime());
        // The same code under another societe is not found, which shows that the natural id
        // includes the societe.
        assertNull(camionDAO.findByNaturalId("C2", other));
        SandraDAOHelper.getSocieteDAO(transaction).delete(other);

        // The drivers are found through the native SQL on the join table.
        camionDAO.delete(found);
        // Committed and cleared again, so the checks below see what the delete wrote to the
        // database rather than session state.
        transaction.commitTransaction();
        ((TopiaContextImpl) transaction).getHibernate().clear();

        assertNull(camionDAO.findByTopiaId(camion.getTopiaId()));
        assertTrue(SandraDAOHelper.getChauffeurDAO(transaction).findByTopiaId(chauffeur.getTopiaId()).isCamionsEmpty());
        // The tour outlives its camion, with its camion reference set to null.
        assertNull(SandraDAOHelper.getTourDAO(transaction).findByTopiaId(tour.getTopiaId()).getCamion());
        // Closing the context would not undo the earlier commits, so the committed tour, chauffeur
        // and societe are deleted and committed here.
        SandraDAOHelper.getTourDAO(transaction).delete(SandraDAOHelper.getTourDAO(transaction).findByTopiaId(tour.getTopiaId()));
        SandraDAOHelper.getChauffeurDAO(transaction).delete(SandraDAOHelper.getChauffeurDAO(transaction).findByTopiaId(chauffeur.getTopiaId()));
        SandraDAOHelper.getSocieteDAO(transaction).delete(SandraDAOHelper.getSocieteDAO(transaction).findByTopiaId(societe.getTopiaId()));
        transaction.commitTransaction();
    }

    @Test
    public void findByPropertiesAndPagedFind() throws Exception {
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        Camion camion = camionDAO.createByNaturalId("C3", societe);
        for (int numero = 1; numero <= 3; numero++) {
            newTour(camion, numero);
        }
        // Names and values alternate; one match is returned, or null when none matches, as numero
        // 4 shows below.
        Tour second = SandraDAOHelper.getTourDAO(transaction).findByProperties("numero", 2, "camion", camion);
        assertEquals(2, second.getNumero());
        assertNull(SandraDAOHelper.getTourDAO(transaction).findByProperties("numero", 4, "camion", camion));

        String hql = "FROM " + Tour.class.getName() + " tour WHERE tour.camion = :camion ORDER BY tour.numero";
        // With 1 and 2 the page holds tours 2 and 3 of the three ordered by numero, so the two
        // numbers act as first and last index, both inclusive.
        List<Tour> page = transaction.find(hql, 1, 2, "camion", camion);
        assertEquals(2, page.size());
        assertEquals(2, page.get(0).getNumero());
        // 0 to 0 yields exactly one row, tour 1, which confirms that the upper bound is inclusive.
        List<Tour> first = transaction.find(hql, 0, 0, "camion", camion);
        assertEquals(1, first.size());
        assertEquals(1, first.get(0).getNumero());
    }

    @Test
    public void updateInsertsANewObjectWithAnAssignedTopiaId() throws Exception {
        LabelDAO labelDAO = SandraDAOHelper.getLabelDAO(transaction);
        Label label = new LabelImpl();
        // The id is set before update, so update has to insert an object the session has never
        // seen.
        label.setTopiaId(TopiaId.create(Label.class));
        label.setCategorie("TEST");
        label.setId("L" + System.nanoTime());
        label.setValeur("value");
        labelDAO.update(label);

        assertEquals("value", labelDAO.findByTopiaId(label.getTopiaId()).getValeur());
        // A null topia id gives null, not an exception, and leaves the transaction open.
        assertNull(labelDAO.findByTopiaId(null));
        assertFalse(transaction.isClosed());
    }

    @Test
    public void deletingAChauffeurUnlinksItsCamions() throws Exception {
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).createByNaturalId("C4", societe);
        ChauffeurDAO chauffeurDAO = SandraDAOHelper.getChauffeurDAO(transaction);
        Chauffeur chauffeur = chauffeurDAO.createByNaturalId("D" + System.nanoTime());
        camion.addDefautChauffeurs(chauffeur);
        chauffeur.addCamions(camion);
        ((TopiaContextImpl) transaction).getHibernate().flush();

        // The trucks are found through the native SQL on the join table of schema sandra.
        chauffeurDAO.delete(chauffeur);

        // The camion already in memory loses the chauffeur too, not only the join table row.
        assertTrue(camion.isDefautChauffeursEmpty());
        assertNull(chauffeurDAO.findByTopiaId(chauffeur.getTopiaId()));
    }
}
