/*
 * Gives the DAO of each entity contract of the model, with one static getter per constant of
 * SandraEntityEnum (33 each). Every getter asks the given TopiaContext for the DAO of the contract
 * class and casts it to the matching concrete DAO, such as CamionDAO, which binds the generic DAO
 * to its interface. The helper holds no state, so every call goes to the context, and the caller
 * owns the transaction and its closing. getImplementationClass maps a contract to the Impl class
 * beside it by name alone.
 */
package com.zalnevo.sandra;

import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteDAO;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.ChargementUsineConfigDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurDAO;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.CommandeDAO;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.EleveursDoublonsDAO;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.EtapeDAO;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.entities.InfoChargement;
import com.zalnevo.sandra.entities.InfoChargementDAO;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelDAO;
import com.zalnevo.sandra.entities.Lieu;
import com.zalnevo.sandra.entities.LieuDAO;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.LigneProduitDAO;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.NoteDAO;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.TransporteurDAO;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineDAO;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.CronDAO;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.EventDAO;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.entities.notifier.QueueDAO;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSDAO;
import com.zalnevo.sandra.entities.sig.TraceGPS;
import com.zalnevo.sandra.entities.sig.TraceGPSDAO;
import com.zalnevo.sandra.entities.synchro.Log;
import com.zalnevo.sandra.entities.synchro.LogDAO;
import com.zalnevo.sandra.entities.trace.CREtape;
import com.zalnevo.sandra.entities.trace.CREtapeDAO;
import com.zalnevo.sandra.entities.trace.CRTour;
import com.zalnevo.sandra.entities.trace.CRTourDAO;
import com.zalnevo.sandra.entities.trace.CRUsine;
import com.zalnevo.sandra.entities.trace.CRUsineDAO;
import com.zalnevo.sandra.entities.trace.CompteursKm;
import com.zalnevo.sandra.entities.trace.CompteursKmDAO;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeDAO;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitDAO;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourDAO;
import com.zalnevo.sandra.entities.trace.SuiviUsine;
import com.zalnevo.sandra.entities.trace.SuiviUsineDAO;

import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * Typed access to the DAOs of the model through a transaction.
 */
public class SandraDAOHelper {

    /**
     * The mapped class of an entity contract: its Impl beside it.
     */
    public static <T extends TopiaEntity> Class<? extends T> getImplementationClass(Class<T> contract) {
        // The class name is the contract's full name with Impl appended:
        // com.zalnevo.sandra.entities.Camion gives com.zalnevo.sandra.entities.CamionImpl, which
        // extends CamionAbstract. The Impl must therefore sit in the contract's package and follow
        // that naming.
        try {
            // The contract's own class loader finds the Impl wherever the contract was loaded
            // from, and the true flag runs its static initializers. The cast is unchecked because
            // Class.forName returns Class<?>.
            return (Class<? extends T>) Class.forName(contract.getName() + "Impl", true, contract.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A contract without an Impl is reported as a bad argument, with the contract name as
            // the message and the lookup failure as the cause.
            throw new IllegalArgumentException(contract.getName(), e);
        }
    }

    /**
     * Each getter casts what context.getDAO returns, so the cast holds only while the context
     * gives back the concrete DAO class for that contract; any other DAO type throws
     * ClassCastException here, and a failing lookup surfaces as the TopiaException of getDAO.
     */
    public static ActionSecuriteDAO getActionSecuriteDAO(TopiaContext context) throws TopiaException {
        return (ActionSecuriteDAO) context.getDAO(ActionSecurite.class);
    }

    /**
     * The getters run in ASCII order of the entity names, which is why the upper-case CR prefixes
     * sort before Camion.
     */
    public static CREtapeDAO getCREtapeDAO(TopiaContext context) throws TopiaException {
        return (CREtapeDAO) context.getDAO(CREtape.class);
    }

    public static CRTourDAO getCRTourDAO(TopiaContext context) throws TopiaException {
        return (CRTourDAO) context.getDAO(CRTour.class);
    }

    public static CRUsineDAO getCRUsineDAO(TopiaContext context) throws TopiaException {
        return (CRUsineDAO) context.getDAO(CRUsine.class);
    }

    /**
     * CamionDAO extends CamionDAOImpl<Camion>, so the cast target is the concrete class bound to
     * the Camion interface.
     */
    public static CamionDAO getCamionDAO(TopiaContext context) throws TopiaException {
        return (CamionDAO) context.getDAO(Camion.class);
    }

    /**
     * Returns the DAO of the per-usine loading planning settings, whose property names
     * ChargementUsineConfig declares.
     */
    public static ChargementUsineConfigDAO getChargementUsineConfigDAO(TopiaContext context) throws TopiaException {
        return (ChargementUsineConfigDAO) context.getDAO(ChargementUsineConfig.class);
    }

    public static ChauffeurDAO getChauffeurDAO(TopiaContext context) throws TopiaException {
        return (ChauffeurDAO) context.getDAO(Chauffeur.class);
    }

    public static CommandeDAO getCommandeDAO(TopiaContext context) throws TopiaException {
        return (CommandeDAO) context.getDAO(Commande.class);
    }

    public static CompteursKmDAO getCompteursKmDAO(TopiaContext context) throws TopiaException {
        return (CompteursKmDAO) context.getDAO(CompteursKm.class);
    }

    /**
     * Cron, Event and Queue come from the entities.notifier package; only their package differs,
     * and their getters work like the others.
     */
    public static CronDAO getCronDAO(TopiaContext context) throws TopiaException {
        return (CronDAO) context.getDAO(Cron.class);
    }

    public static EleveurDAO getEleveurDAO(TopiaContext context) throws TopiaException {
        return (EleveurDAO) context.getDAO(Eleveur.class);
    }

    public static EleveursDoublonsDAO getEleveursDoublonsDAO(TopiaContext context) throws TopiaException {
        return (EleveursDoublonsDAO) context.getDAO(EleveursDoublons.class);
    }

    public static EtapeDAO getEtapeDAO(TopiaContext context) throws TopiaException {
        return (EtapeDAO) context.getDAO(Etape.class);
    }

    public static EventDAO getEventDAO(TopiaContext context) throws TopiaException {
        return (EventDAO) context.getDAO(Event.class);
    }

    public static InfoAccessDAO getInfoAccessDAO(TopiaContext context) throws TopiaException {
        return (InfoAccessDAO) context.getDAO(InfoAccess.class);
    }

    public static InfoChargementDAO getInfoChargementDAO(TopiaContext context) throws TopiaException {
        return (InfoChargementDAO) context.getDAO(InfoChargement.class);
    }

    public static LabelDAO getLabelDAO(TopiaContext context) throws TopiaException {
        return (LabelDAO) context.getDAO(Label.class);
    }

    public static LieuDAO getLieuDAO(TopiaContext context) throws TopiaException {
        return (LieuDAO) context.getDAO(Lieu.class);
    }

    public static LigneProduitDAO getLigneProduitDAO(TopiaContext context) throws TopiaException {
        return (LigneProduitDAO) context.getDAO(LigneProduit.class);
    }

    /**
     * Log here is the entity imported from entities.synchro, not a logging class, so adding a
     * commons-logging Log import to this class would clash with it.
     */
    public static LogDAO getLogDAO(TopiaContext context) throws TopiaException {
        return (LogDAO) context.getDAO(Log.class);
    }

    public static NoteDAO getNoteDAO(TopiaContext context) throws TopiaException {
        return (NoteDAO) context.getDAO(Note.class);
    }

    /**
     * PointGPS and TraceGPS come from the entities.sig package.
     */
    public static PointGPSDAO getPointGPSDAO(TopiaContext context) throws TopiaException {
        return (PointGPSDAO) context.getDAO(PointGPS.class);
    }

    public static QueueDAO getQueueDAO(TopiaContext context) throws TopiaException {
        return (QueueDAO) context.getDAO(Queue.class);
    }

    public static SocieteDAO getSocieteDAO(TopiaContext context) throws TopiaException {
        return (SocieteDAO) context.getDAO(Societe.class);
    }

    /**
     * The Suivi, CR and CompteursKm DAOs belong to entities.trace and are reached the same way.
     */
    public static SuiviEtapeDAO getSuiviEtapeDAO(TopiaContext context) throws TopiaException {
        return (SuiviEtapeDAO) context.getDAO(SuiviEtape.class);
    }

    public static SuiviLigneProduitDAO getSuiviLigneProduitDAO(TopiaContext context) throws TopiaException {
        return (SuiviLigneProduitDAO) context.getDAO(SuiviLigneProduit.class);
    }

    public static SuiviTourDAO getSuiviTourDAO(TopiaContext context) throws TopiaException {
        return (SuiviTourDAO) context.getDAO(SuiviTour.class);
    }

    public static SuiviUsineDAO getSuiviUsineDAO(TopiaContext context) throws TopiaException {
        return (SuiviUsineDAO) context.getDAO(SuiviUsine.class);
    }

    public static TourDAO getTourDAO(TopiaContext context) throws TopiaException {
        return (TourDAO) context.getDAO(Tour.class);
    }

    public static TraceGPSDAO getTraceGPSDAO(TopiaContext context) throws TopiaException {
        return (TraceGPSDAO) context.getDAO(TraceGPS.class);
    }

    public static TransporteurDAO getTransporteurDAO(TopiaContext context) throws TopiaException {
        return (TransporteurDAO) context.getDAO(Transporteur.class);
    }

    public static UserIndicateursDAO getUserIndicateursDAO(TopiaContext context) throws TopiaException {
        return (UserIndicateursDAO) context.getDAO(UserIndicateurs.class);
    }

    /**
     * Keeping one getter per SandraEntityEnum constant, a new entity needs its constant there, a
     * getter here and a concrete DAO class for the cast to hold.
     */
    public static UsineDAO getUsineDAO(TopiaContext context) throws TopiaException {
        return (UsineDAO) context.getDAO(Usine.class);
    }
}
