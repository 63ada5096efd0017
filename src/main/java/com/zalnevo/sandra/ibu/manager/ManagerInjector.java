/*
 * Moves rows read from import files into the persistence layer by driving one injector object per
 * entity kind, with one batch method for each kind of input row. An instance builds a single
 * injector of each kind at construction and keeps them in a map keyed by simple class name. Each
 * injector receives this manager, so it can reach the open transaction and, through the getters,
 * the entities other injectors resolved for the same row. Batch methods begin a transaction from a
 * lazily loaded root context, feed each row to the injectors in a fixed order and record failures
 * with their 1-based row position in the migration context instead of stopping. They then commit
 * and close; truck rows also get a security user and principals for the truck's login.
 */
package com.zalnevo.sandra.ibu.manager;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoChargement;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.ibu.MigrationContext;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuAutorisation;
import com.zalnevo.sandra.ibu.csv.bean.IbuCamion;
import com.zalnevo.sandra.ibu.csv.bean.IbuChauffeur;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurDuplicated;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurGPS;
import com.zalnevo.sandra.ibu.csv.bean.IbuEvent;
import com.zalnevo.sandra.ibu.csv.bean.IbuLabel;
import com.zalnevo.sandra.ibu.csv.bean.IbuTransporteur;
import com.zalnevo.sandra.ibu.csv.bean.IbuUser;
import com.zalnevo.sandra.ibu.csv.bean.IbuUsine;
import com.zalnevo.sandra.ibu.injector.InjectorAutorisation;
import com.zalnevo.sandra.ibu.injector.InjectorCamion;
import com.zalnevo.sandra.ibu.injector.InjectorChauffeur;
import com.zalnevo.sandra.ibu.injector.InjectorCommande;
import com.zalnevo.sandra.ibu.injector.InjectorEleveur;
import com.zalnevo.sandra.ibu.injector.InjectorEleveurDuplicated;
import com.zalnevo.sandra.ibu.injector.InjectorEleveurGPS;
import com.zalnevo.sandra.ibu.injector.InjectorEtape;
import com.zalnevo.sandra.ibu.injector.InjectorEvent;
import com.zalnevo.sandra.ibu.injector.InjectorInfoChargement;
import com.zalnevo.sandra.ibu.injector.InjectorLabel;
import com.zalnevo.sandra.ibu.injector.InjectorLigneProduit;
import com.zalnevo.sandra.ibu.injector.InjectorSociete;
import com.zalnevo.sandra.ibu.injector.InjectorTour;
import com.zalnevo.sandra.ibu.injector.InjectorTransporteur;
import com.zalnevo.sandra.ibu.injector.InjectorUser;
import com.zalnevo.sandra.ibu.injector.InjectorUsine;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaNotFoundException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.TaasUtil;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasPrincipalDAO;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserDAO;
import org.melravel.util.CallAnalyse;

/**
 * Carries mutable run state (the current transaction, every injector's last resolved object and
 * the breeders created for the current row), and every batch method reassigns the shared
 * transaction field, so one instance handles one batch at a time.
 */
public class ManagerInjector
{

    /** to use log facility, just put in your code: log.info("..."); */
    private final Log log = LogFactory.getLog(ManagerInjector.class);
    /**
     * Source of every transaction the batch methods open; if nothing was set through
     * setRootContext, it is loaded from the scheduler configuration on first use by
     * getRootContext.
     */
    protected TopiaContext rootContext;
    /**
     * Transaction currently in use, reached by injectors and by injectCamionUser through
     * getTransaction; each batch method replaces it on entry and closes it on exit, so between
     * batches it refers to a closed context.
     */
    protected TopiaContext transaction;
    /**
     * Keyed by enum constant name, which equals the simple class name getInjector looks up; being
     * a TreeMap, values() and so clearInjectors visit the injectors in alphabetical key order.
     */
    protected Map<String, Injector> injectors = new TreeMap<String, Injector>();
    /**
     * Breeders created while the current row of injectIbus is handled; filled through
     * addCreatedEleveur, passed to the duplicate check after each row's commit and emptied there
     * or when the row fails.
     */
    protected List<Eleveur> createdEleveurs;

    /**
     * Factory for the injectors: each constant's name must be spelled exactly like the simple name
     * of the class it builds, because getInjector finds instances by klass.getSimpleName(); for
     * example getInjector(InjectorTour.class) reads the key "InjectorTour". An injector not listed
     * here is never built, and getInjector then returns null for it.
     */
    protected enum InjectorsInstances
    {

        InjectorEvent {

            @Override
            public Injector getInstance()
            {
                return new InjectorEvent();
            }
        },
        InjectorLigneProduit {

            @Override
            public Injector getInstance()
            {
                return new InjectorLigneProduit();
            }
        },
        InjectorEleveur {

            @Override
            public Injector getInstance()
            {
                return new InjectorEleveur();
            }
        },
        InjectorChauffeur {

            @Override
            public Injector getInstance()
            {
                return new InjectorChauffeur();
            }
        },
        InjectorInfoChargement {

            @Override
            public Injector getInstance()
            {
                return new InjectorInfoChargement();
            }
        },
        InjectorTransporteur {

            @Override
            public Injector getInstance()
            {
                return new InjectorTransporteur();
            }
        },
        InjectorUsine {

            @Override
            public Injector getInstance()
            {
                return new InjectorUsine();
            }
        },
        InjectorEtape {

            @Override
            public Injector getInstance()
            {
                return new InjectorEtape();
            }
        },
        InjectorCommande {

            @Override
            public Injector getInstance()
            {
                return new InjectorCommande();
            }
        },
        InjectorTour {

            @Override
            public Injector getInstance()
            {
                return new InjectorTour();
            }
        },
        InjectorSociete {

            @Override
            public Injector getInstance()
            {
                return new InjectorSociete();
            }
        },
        InjectorCamion {

            @Override
            public Injector getInstance()
            {
                return new InjectorCamion();
            }
        },
        InjectorLabel {

            @Override
            public Injector getInstance()
            {
                return new InjectorLabel();
            }
        },
        InjectorAutorisation {

            @Override
            public Injector getInstance()
            {
                return new InjectorAutorisation();
            }
        },
        InjectorUser {

            @Override
            public Injector getInstance()
            {
                return new InjectorUser();
            }
        },
        InjectorEleveurGPS {

            @Override
            public Injector getInstance()
            {
                return new InjectorEleveurGPS();
            }
        },
        InjectorEleveurDuplicated {

            @Override
            public Injector getInstance()
            {
                return new InjectorEleveurDuplicated();
            }
        };

        /**
         * Builds a new injector on each call; the constructor calls it once per constant, so the
         * manager holds exactly one instance of each injector for its whole life.
         */
        public abstract Injector getInstance();
    };

    /**
     * Only meaningful while a batch method has the transaction open; injectors and
     * injectCamionUser build their DAOs on whatever context this returns.
     */
    public TopiaContext getTransaction()
    {
        return transaction;
    }

    /**
     * A context set here is overwritten as soon as any batch method starts, since each begins its
     * own transaction.
     */
    public void setTransaction(TopiaContext transaction)
    {
        this.transaction = transaction;
    }

    /**
     * Setting a root context before the first batch stops getRootContext from loading the
     * scheduler configuration.
     */
    public void setRootContext(TopiaContext rootContext)
    {
        this.rootContext = rootContext;
    }

    public TopiaContext getRootContext()
            throws IOException, TopiaNotFoundException
    {
        // Lazy load: the first call with no context set loads it from the scheduler configuration,
        // later calls reuse the same one; load failures surface as the declared IOException or
        // TopiaNotFoundException.
        if (rootContext == null)
        {
            rootContext = SandraSchedulerConfigHelper.getSchedulerRootContext();
        }
        return rootContext;
    }

    /**
     * Fills the injector map from the enum, one fresh injector per constant, before any batch can
     * run, so getInjector never sees an empty map.
     */
    public ManagerInjector()
    {
        for (InjectorsInstances injector : InjectorsInstances.values())
        {
            injectors.put(injector.name(), injector.getInstance());
            if (log.isTraceEnabled())
            {
                log.trace("load [" + injector.name() + "]");
            }
        }
        // Created here rather than at the field so the list exists before any injector can call
        // addCreatedEleveur.
        createdEleveurs = Lists.newArrayList();
    }

    /**
     * Records a breeder created for the current row; only injectIbus reads this list, checking it
     * for duplicates after each commit, and the other batch methods never empty it.
     */
    public void addCreatedEleveur(Eleveur createdEleveur)
    {
        createdEleveurs.add(createdEleveur);
    }

    /**
     * Called at garbage collection; getRootContext may still load a root context here if none was
     * ever set, and any failure doing so is logged as fatal and rethrown as a RuntimeException.
     */
    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        try
        {
            if (!getRootContext().isClosed())
            {
            }
        }
        catch (Exception e)
        {
            log.fatal("Injector error", e);
            throw new RuntimeException("Error closing connection", e);
        }
    }

    /**
     * Unchecked cast on a lookup by simple name: the cast is sound because each key holds an
     * instance of the class of the same name, and a class with no enum constant yields null.
     */
    public <T extends Injector> T getInjector(Class<T> klass)
    {
        return (T)injectors.get(klass.getSimpleName());
    }

    /**
     * Handles full rows, each passing through eleven injectors in a fixed order and then getting a
     * truck user; each row is committed on its own, so a failing row is rolled back alone while
     * earlier and later rows still persist. Errors are logged with the name of the failed step and
     * the row position is stored in the migration context.
     */
    public void injectIbus(MigrationContext contextMigration,
                           List<Ibu> ibus)
    {
        //test connexion before for avoid create session
        try
        {
            // An empty transaction is begun and rolled back at once, so an unreachable database
            // makes the whole call fail with a RuntimeException before any row is processed.
            transaction = getRootContext().beginTransaction();
            transaction.rollbackTransaction();
        }
        catch (Exception e)
        {
            log.fatal("Injector error", e);
            throw new RuntimeException("Error opening connection", e);
        }
        finally
        {
            try
            {
                // Null only when beginTransaction threw before this field was ever assigned;
                // otherwise the probe context is closed here whether the probe passed or not.
                if (transaction != null)
                {
                    transaction.closeContext();
                }
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
        
        // Counts every list element, null ones included, so the positions stored on error match
        // 1-based positions in the input list; it stays 0 if the failure comes before the first
        // row.
        int lineNumber = 0;
        // Looked up once and reused for every row; their per-row state is reset by clearInjectors
        // at the start of each row.
        InjectorCommande injectorCommande = getInjector(InjectorCommande.class);
        InjectorSociete injectorSociete = getInjector(InjectorSociete.class);
        InjectorUsine injectorUsine = getInjector(InjectorUsine.class);
        InjectorCamion injectorCamion = getInjector(InjectorCamion.class);
        InjectorInfoChargement injectorInfoChargement = getInjector(InjectorInfoChargement.class);
        InjectorChauffeur injectorChauffeur = getInjector(InjectorChauffeur.class);
        InjectorTransporteur injectorTransporteur = getInjector(InjectorTransporteur.class);
        InjectorEleveur injectorEleveur = getInjector(InjectorEleveur.class);
        InjectorTour injectorTour = getInjector(InjectorTour.class);
        InjectorEtape injectorEtape = getInjector(InjectorEtape.class);
        InjectorLigneProduit injectorLigneProduit = getInjector(InjectorLigneProduit.class);

        try
        {
            if (log.isTraceEnabled())
            {
                log.trace("Begin transaction...");
            }
            // One transaction context serves the whole loop: it is committed, or rolled back and
            // then committed, after each row and reused for the next one.
            transaction = getRootContext().beginTransaction();

            for (Ibu ibu : ibus)
            {
                lineNumber++;
                // Null rows are skipped without an error entry but still advance the row counter.
                if (ibu != null)
                {
                    // Tracks the last stage started, so the error log names where the row failed;
                    // "init" means the failure came from clearInjectors or the logging before the
                    // first injector.
                    String step = "init";
                    try
                    {
                        // Without this reset, getters such as getCamion could return the entity
                        // the previous row resolved, and later injectors would link the new row to
                        // it.
                        clearInjectors();
                        if (log.isTraceEnabled())
                        {
                            log.trace(ibu);
                        }
                        log.info("Commande [" + ibu.getCommandeCode() + "]" + " camion [" + ibu.getCamionCodeSociete() + "] tour [" + ibu.getTourNumero() + "] date [" + ibu.getTourDateLivraison() + "]");
                        step = "injectorCommande";
                        if (log.isTraceEnabled())
                        {
                            log.trace ("Inject commande ...");
                        }
                        // Every injector gets this manager and can read through its getters what
                        // earlier calls in this sequence resolved for the same row, so changing
                        // the order of these calls can change what each one sees.
                        injectorCommande.inject(this, ibu);
                        step = "injectorSociete";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject societe...");
                        }
                        injectorSociete.inject(this, ibu);
                        step = "injectorUsine";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject usine...");
                        }
                        injectorUsine.inject(this, ibu);
                        step = "injectorEleveur";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject eleveur...");
                        }
                        injectorEleveur.inject(this, ibu);
                        step = "injectorCamion";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject camion...");
                        }
                        injectorCamion.inject(this, ibu);
                        step = "injectorChauffeur";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject chauffeur...");
                        }
                        injectorChauffeur.inject(this, ibu);
                        step = "injectorTransporteur";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject transporteur...");
                        }
                        injectorTransporteur.inject(this, ibu);
                        step = "injectorTour";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject tour...");
                        }
                        injectorTour.inject(this, ibu);
                        step = "injectorEtape";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject etape...");
                        }
                        injectorEtape.inject(this, ibu);
                        step = "injectorLigneProduit";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject ligne produit...");
                        }
                        injectorLigneProduit.inject(this, ibu);
                        step = "injectorInfoChargement";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject info chargement...");
                        }
                        injectorInfoChargement.inject(this, ibu);
                        step = "injectCamionUser";
                        if (log.isTraceEnabled())
                        {
                            log.trace("Inject camion user...");
                        }
                        // Works on the truck the camion injector resolved for this row, read back
                        // through getCamion, so this call must stay after injectorCamion.
                        injectCamionUser(contextMigration);
                    }
                    catch (Exception eee)
                    {
                        if (log.isErrorEnabled())
                        {
                            log.error("injectIbus error. Step is: " + step, eee);
                        }
                        // The row's message and position go to the migration context for the
                        // caller to report, and the loop continues with the next row instead of
                        // aborting the batch.
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
                        // what the failed ibu wrote before its error is not committed
                        transaction.rollbackTransaction();
                        // Breeders recorded by the rolled-back row are dropped so the duplicate
                        // check after the commit below only ever sees breeders that were actually
                        // persisted.
                        createdEleveurs.clear();
                    }
                    finally
                    {
                        //commit after each ibu
                        try {
                            if (log.isTraceEnabled())
                            {
                                log.trace("Commit transaction...");
                            }
                            // Runs on both the success and failure path; after a failure the
                            // rollback above has already discarded the row, so this commit only
                            // ends the transaction cleanly before the next row.
                            transaction.commitTransaction();
                            // This row's created breeders go to the duplicate check only after
                            // they are committed, under the label "ibuEleveurCreation"; emptying
                            // the list afterwards keeps each row's check limited to its own
                            // breeders.
                            SandraHelper.checkDuplicateBreeder(transaction, createdEleveurs, "ibuEleveurCreation");
                            createdEleveurs.clear();
                        } catch (TopiaException ex) {
                            // A failed commit is recorded against the row exactly like an
                            // injection error, and the loop still moves on; an exception of
                            // another type from the duplicate check instead escapes to the outer
                            // catch and ends the loop.
                            log.error("Cant commit transaction", ex);
                            contextMigration.addErrorMsg(ex.getMessage());
                            contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
                        }
                    }
                }
            }

        }
        catch (Exception eee)
        {
            // Reached when the batch transaction cannot begin or a per-row finally throws
            // something other than TopiaException; unlike the other batch methods this one records
            // the error and returns normally rather than throwing.
            if (log.isErrorEnabled())
            {
                log.error("injectIbus error", eee);
            }
            contextMigration.addErrorMsg(eee.getMessage());
            contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
            // If beginTransaction failed, the field still holds the probe context closed above,
            // which the isClosed check then skips.
            if (transaction != null)
            {
                try
                {
                    if (!transaction.isClosed())
                    {
                        transaction.rollbackTransaction();
                        transaction.closeContext();
                    }
                }
                catch (TopiaException te)
                {
                    log.error("Error during Rollback. Data may not be integrated correctly", te);
                }
            }
           
        }
        finally
        {
            try
            {
                // The two timestamps bracket only the close call; their difference is logged at
                // debug level.
                Date now = new Date();
                // Skipped when the outer catch has already rolled back and closed the context.
                if (!transaction.isClosed()) {
                    transaction.closeContext();
                 }
                Date after = new Date();
                if (log.isDebugEnabled()) {
                    log.debug("Time between log and close context : " +getDifferenceInMilliSeconds(now, after) + "ms");
                }
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
        }
    }



    /**
     * Return difference in milli seconds
     */
    public static int getDifferenceInMilliSeconds(Date beginDate, Date endDate) {
        // Both values are milliseconds since the epoch; for example begin 1000 and end 1250 give
        // 250.
        long begin = beginDate.getTime();
        long end = endDate.getTime();
        // Math.ceil on a whole number of milliseconds leaves it unchanged, so the result is simply
        // the difference narrowed to int.
        return (int) Math.ceil((end - begin));
    } 


    /**
     * All rows share one transaction committed once in the finally block; there is no per-row
     * rollback, so that single commit covers whatever was written before, during and after a
     * failed row.
     */
    public void injectUsines(MigrationContext contextMigration,
                             List<IbuUsine> usines)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorUsine injectorUsine = getInjector(InjectorUsine.class);
            int lineNumber = 0;
            for (IbuUsine usine : usines)
            {
                lineNumber++;
                if (usine != null)
                {
                    try
                    {
                        log.info(usine);
                        log.info("Inject usine ...");
                        injectorUsine.inject(this, usine);
                    }
                    catch (Exception eee)
                    {

                        if (log.isErrorEnabled())
                        {
                            log.error("injectUsines error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                    }
                }
            }
        }
        catch (Exception e)
        {
            // Only failures outside the per-row try reach this point, such as loading the root
            // context or beginning the transaction; the finally block still runs before the
            // RuntimeException leaves the method.
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                // Commit and close errors are logged only and never reach the caller.
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Each row goes through societe, transporteur and camion, then gets its truck user;
     * injectCamionUser reads the truck through getCamion, so it has to come after the camion
     * injector. All rows share one transaction committed at the end.
     */
    public void injectCamions(MigrationContext contextMigration,
                              List<IbuCamion> camions)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorSociete injectorSociete = getInjector(InjectorSociete.class);
            InjectorCamion injectorCamion = getInjector(InjectorCamion.class);
            InjectorTransporteur injectorTransporteur = getInjector(InjectorTransporteur.class);
            int lineNumber = 0;
            for (IbuCamion camion : camions)
            {
                lineNumber++;
                if (camion != null)
                {
                    try
                    {
                        log.info(camion);
                        log.info("Inject societe ...");
                        injectorSociete.inject(this, camion);

                        log.info("Inject transporteur ...");
                        injectorTransporteur.inject(this, camion);

                        log.info("Inject camion ...");
                        injectorCamion.inject(this, camion);

                        log.info("Inject camion user ...");
                        injectCamionUser(contextMigration);

                    }
                    catch (Exception eee)
                    {
                        if (log.isErrorEnabled())
                        {
                            log.error("injectCamions error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Each row injects its societe and then its chauffeur, in that order, within one transaction
     * committed at the end; failed rows are recorded by position and skipped.
     */
    public void injectChauffeurs(MigrationContext contextMigration,
                                 List<IbuChauffeur> chauffeurs)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorSociete injectorSociete = getInjector(InjectorSociete.class);
            InjectorChauffeur injectorChauffeur = getInjector(InjectorChauffeur.class);
            int lineNumber = 0;
            for (IbuChauffeur chauffeur : chauffeurs)
            {
                lineNumber++;
                if (chauffeur != null)
                {
                    try
                    {
                        log.info(chauffeur);
                        log.info("Inject societe ...");
                        injectorSociete.inject(this, chauffeur);

                        log.info("Inject chauffeur ...");
                        injectorChauffeur.inject(this, chauffeur);

                    }
                    catch (Exception eee)
                    {
                        if (log.isErrorEnabled())
                        {
                            log.error("injectChauffeurs error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Each row injects its societe and then its transporteur within one shared transaction; a
     * failing row is recorded by position and the loop goes on.
     */
    public void injectTransporteurs(MigrationContext contextMigration,
                                    List<IbuTransporteur> transporteurs)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorSociete injectorSociete = getInjector(InjectorSociete.class);
            InjectorTransporteur injectorTransporteur = getInjector(InjectorTransporteur.class);
            int lineNumber = 0;
            for (IbuTransporteur transporteur : transporteurs)
            {
                lineNumber++;
                if (transporteur != null)
                {
                    try
                    {
                        log.info(transporteur);
                        log.info("Inject societe ...");
                        injectorSociete.inject(this, transporteur);

                        log.info("Inject transporteur ...");
                        injectorTransporteur.inject(this, transporteur);

                    }
                    catch (Exception eee)
                    {
                        if (log.isErrorEnabled())
                        {
                            log.error("injectTransporteurs error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * One injector per row in a single transaction committed in the finally block; null rows are
     * skipped but counted.
     */
    public void injectAutorisations(MigrationContext contextMigration,
                                    List<IbuAutorisation> autorisations)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorAutorisation injector = getInjector(InjectorAutorisation.class);
            int lineNumber = 0;
            for (IbuAutorisation autorisation : autorisations)
            {
                lineNumber++;
                if (autorisation != null)
                {
                    try
                    {
                        log.info(autorisation);
                        log.info("Inject autorisation ...");
                        injector.inject(this, autorisation);
                    }
                    catch (Exception eee)
                    {

                        if (log.isErrorEnabled())
                        {
                            log.error("injectAutorisations error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Same shape as injectAutorisations: one transaction, one injector per row, failures stored
     * with their 1-based position.
     */
    public void injectUsers(MigrationContext contextMigration,
                            List<IbuUser> users)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorUser injector = getInjector(InjectorUser.class);
            int lineNumber = 0;
            for (IbuUser user : users)
            {
                lineNumber++;
                if (user != null)
                {
                    try
                    {
                        log.info(user);
                        log.info("Inject user ...");
                        injector.inject(this, user);
                    }
                    catch (Exception eee)
                    {

                        if (log.isErrorEnabled())
                        {
                            log.error("injectUsers error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Walks every stored truck and makes sure each has a user; trucks whose login already exists
     * are skipped inside injectCamionUser, so running this again creates nothing new. Unlike the
     * row methods, any exception stops the loop, and work done so far is still committed before
     * the RuntimeException propagates.
     */
    public void injectCamionUsers(MigrationContext contextMigration)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
            List<Camion> camions = camionDAO.findAll();
            for (Camion camion : camions)
            {
                injectCamionUser(camion);
                // Logged for every truck, including those whose user already existed and was
                // therefore left unchanged.
                log.info("Inject user " + camion.getSociete().getCode() + "-" + camion.getCode() + " ... success");
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Login is the societe code, a dash and the truck code; for example societe "S1" and truck
     * "C7" give "S1-C7". A user is created only when neither a user nor a principal with that name
     * exists, which keeps reruns from duplicating it. Requires an open transaction in the field
     * and a truck with a societe.
     */
    public void injectCamionUser(Camion camion) throws TopiaException
    {

        String login = camion.getSociete().getCode() + "-" + camion.getCode();
        // The password is drawn at random, as saveUser does; the users injection sets the one that the
        // truck signs in with.
        String password = RandomStringUtils.random(7, 0, 0, true, true, null, new SecureRandom());
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(getTransaction());
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(getTransaction());

        if (userDAO.findByLogin(login) == null && principalDAO.findByName(login) == null)
        {

            TaasUser user = userDAO.create();
            user.setLogin(login);
            // Only the hash of the seven-character letters-and-digits password is stored, and the
            // plain text is dropped when the method returns.
            user.setPassword(TaasUtil.hash(password));
            user.setEnabled(true);
            // Links the user to the truck's societe by its persistence id rather than to the truck
            // itself.
            user.setLink(camion.getSociete().getTopiaId());

            log.info("Inject user ... success");

            //indicateur applicatif
            SandraHelper.createUserIndicateurIfDontExist(getTransaction(), user);

            //creation du principal associé                        
            TaasPrincipal principal = principalDAO.create();
            // Each truck user gets its own principal with the same name as its login, which is
            // also why the existence check above looks for a principal of that name.
            principal.setName(login);
            user.addPrincipals(principal);


            // The shared "synchro" principal is looked up by name, not created, and is added to
            // every new truck user.
            TaasPrincipal principalUser = principalDAO.findByName("synchro");
            user.addPrincipals(principalUser);


            log.info("Inject principal ... success");
            
        }


    }

    /**
     * Used from the row loops: works on the truck currently held by the camion injector; the
     * migration context argument is not read.
     */
    public void injectCamionUser(MigrationContext contextMigration) throws TopiaException
    {
        injectCamionUser(getCamion());
    }

    /**
     * One injector per row in a single transaction committed at the end; failing rows are stored
     * by position in the migration context.
     */
    public void injectLabels(MigrationContext contextMigration,
                             List<IbuLabel> labels)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorLabel injector = getInjector(InjectorLabel.class);
            int lineNumber = 0;
            for (IbuLabel label : labels)
            {
                lineNumber++;
                if (label != null)
                {
                    try
                    {
                        log.info(label);
                        log.info("Inject label ...");
                        injector.inject(this, label);
                    }
                    catch (Exception eee)
                    {

                        if (log.isErrorEnabled())
                        {
                            log.error("injectLabel error", eee);
                        }
                        contextMigration.addErrorMsg(eee.getMessage());
                        contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Unlike the other batch methods, null elements are not skipped here; each goes to the log and
     * to the injector like any other row, and an exception it raises is recorded against its
     * position.
     */
    public void injectEvents(MigrationContext contextMigration, List<IbuEvent> events)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorEvent injector = getInjector(InjectorEvent.class);
            int lineNumber = 0;
            for (IbuEvent event : events)
            {
                lineNumber++;
                try
                {
                    log.info(event);
                    log.info("Inject event ...");
                    injector.inject(this, event);
                }
                catch (Exception eee)
                {

                    if (log.isErrorEnabled())
                    {
                        log.error("injectEvent error", eee);
                    }
                    contextMigration.addErrorMsg(eee.getMessage());
                    contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Inject eleveur GPS
     *
     * @param contextMigration the MigrationContext
     * @param eleveurGPSs the list of IbuEleveurGPS
     */
    public void injectEleveurGPS(MigrationContext contextMigration, List<IbuEleveurGPS> eleveurGPSs)
    {
        try
        {
            transaction = getRootContext().beginTransaction();
            InjectorEleveurGPS injector = getInjector(InjectorEleveurGPS.class);
            int lineNumber = 0;
            log.info("Inject eleveurGPS ...");
            // All rows share the transaction begun above, committed once in the finally block.
            for (IbuEleveurGPS eleveurGPS : eleveurGPSs)
            {
                lineNumber++;
                try
                {
                    log.info(eleveurGPS);
                    injector.inject(this, eleveurGPS);
                    // Clearing after each successful row keeps the next row from seeing the
                    // previous object; a row that throws skips this clear.
                    injector.clear();
                }
                catch (Exception eee)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("injectEvent error", eee);
                    }
                    contextMigration.addErrorMsg(eee.getMessage());
                    contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                }
            }
        }
        catch (Exception e)
        {
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                transaction.commitTransaction();
            }
            catch (TopiaException ex)
            {
                log.error("Cant commit transaction", ex);
            }
            try
            {
                transaction.closeContext();
            }
            catch (TopiaException ex)
            {
                log.error("Cant close context", ex);
            }
        }
    }

    /**
     * Inject eleveur duplicated
     *
     * @param contextMigration the MigrationContext
     * @param eleveurDuplicateds the list of IbuEleveurDuplicated
     */
    public void injectEleveurDuplicated(MigrationContext contextMigration, List<IbuEleveurDuplicated> eleveurDuplicateds)
    {
        try
        {
            // Unlike the other batch methods, each row gets its own transaction, begun inside the
            // loop and committed and closed in the row's finally block, so each row is persisted
            // before the next begins.
            int lineNumber = 0;
            log.info("Inject eleveurDuplicated ...");
            for (IbuEleveurDuplicated eleveurDuplicated : eleveurDuplicateds)
            {
                lineNumber++;
                try
                {
                    log.info(eleveurDuplicated);
                    // Begun inside the per-row try, so a failure to open it is recorded against
                    // that row like an injection error.
                    transaction = getRootContext().beginTransaction();
                    InjectorEleveurDuplicated injector = getInjector(InjectorEleveurDuplicated.class);
                    injector.inject(this, eleveurDuplicated);
                    injector.clear();
                }
                catch (Exception eee)
                {
                    if (log.isErrorEnabled())
                    {
                        log.error("injectEvent error", eee);
                    }
                    contextMigration.addErrorMsg(eee.getMessage());
                    contextMigration.getInjectorErrorLineNumbers().add(lineNumber);

                }
                finally
                {
                    try
                    {
                        transaction.commitTransaction();
                    }
                    catch (TopiaException ex)
                    {
                        log.error("Cant commit transaction", ex);
                    }
                    try
                    {
                        transaction.closeContext();
                    }
                    catch (TopiaException ex)
                    {
                        log.error("Cant close context", ex);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Only errors outside the per-row try end up here, for example while iterating the
            // list; the remaining rows are then not processed.
            log.error("Injector error", e);
            throw new RuntimeException(e);
        }
       
    }

    /**
     * This and the following getters return what the matching injector last resolved; during a row
     * they show only injectors that have already run for it, and after clearInjectors they show
     * whatever clear leaves behind.
     */
    public Usine getUsine()
    {
        return getInjector(InjectorUsine.class).getObject();
    }

    public Tour getTour()
    {
        return getInjector(InjectorTour.class).getObject();
    }

    public Camion getCamion()
    {
        return getInjector(InjectorCamion.class).getObject();
    }

    public Chauffeur getChauffeur()
    {
        return getInjector(InjectorChauffeur.class).getObject();
    }

    public Commande getCommande()
    {
        return getInjector(InjectorCommande.class).getObject();
    }

    public LigneProduit getLigneProduit()
    {
        return getInjector(InjectorLigneProduit.class).getObject();
    }

    public Eleveur getEleveur()
    {
        return getInjector(InjectorEleveur.class).getObject();
    }

    /**
     * The silo comes from the eleveur injector rather than an injector of its own, so it is set
     * only once injectorEleveur has run for the row.
     */
    public InfoAccess getSilo()
    {
        return getInjector(InjectorEleveur.class).getSilo();
    }

    public Etape getEtape()
    {
        return getInjector(InjectorEtape.class).getObject();
    }

    public InfoChargement getInfoChargement()
    {
        return getInjector(InjectorInfoChargement.class).getObject();
    }

    public Societe getSociete()
    {
        return getInjector(InjectorSociete.class).getObject();
    }

    public Transporteur getTransporteur()
    {
        return getInjector(InjectorTransporteur.class).getObject();
    }

    public Label getLabel()
    {
        return getInjector(InjectorLabel.class).getObject();
    }

    /**
     * Both flags below delegate to their injectors and describe only the row most recently
     * injected.
     */
    public boolean isInfoChargementChanged()
    {
        return getInjector(InjectorInfoChargement.class).isInfoChargementChanged();
    }

    public boolean isCommandeCreated()
    {
        return getInjector(InjectorCommande.class).isCommandeCreated();
    }

    /**
     * Calls clear on every injector in the TreeMap's alphabetical key order; injectIbus calls it
     * at the start of each row.
     */
    public void clearInjectors()
    {
        for (Injector injector : injectors.values())
        {
            injector.clear();
        }
    }

    private String getPadding(long number)
    {
        // Pads the decimal form of the number; for example 42 becomes "42", which leaves 14
        // spaces.
        return getPadding(new Long(number).toString());
    }

    private String getPadding(String src)
    {
        String spaces = "                ";
        if (src == null)
        {
            return spaces;
        }
        // Returns as many spaces as the literal is wider than src, so value plus padding fills 16
        // columns; for example "1234" gives 12 spaces and null gives all 16. src must be no longer
        // than the literal, since substring throws past its end.
        return spaces.substring(src.length());
    }

    /**
     * Writes the current CallAnalyse summary to a new file under /tmp named with the current time
     * in milliseconds, one line per entry: the average time, padding to 16 columns, then the
     * statistics' own text.
     */
    protected void logAnalysisToFile()
    {
        Map<String, CallAnalyse.CallStatisticsSummary> allStats = CallAnalyse.getSummary();
        FileWriter writer = null;
        try
        {
            File f = new File("/tmp", "ibu-stats-" + System.currentTimeMillis());
            writer = new FileWriter(f, false);
            for (String name : allStats.keySet())
            {
                // Each summary entry is cast to CallStatistics to read its average time; the whole
                // entry is then appended through its string form.
                CallAnalyse.CallStatistics stats = (CallAnalyse.CallStatistics) allStats.get(name);
                String line = stats.getAvgTime()
                        + getPadding(stats.getAvgTime())
                        + stats;

                writer.write(line + "\n");

            }
        }
        catch (IOException ioe)
        {
            // A write failure stops the loop, but the file is still closed in the finally block
            // below.
            log.error("Error opening or writing file", ioe);
        }
        finally
        {
            // Null when the FileWriter constructor itself failed, in which case there is nothing
            // to close.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ioe)
                {
                    log.error("Error closing file", ioe);
                }
            }
        }
    }
}
