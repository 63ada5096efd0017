/*
 * Parses CSV data and passes the beans to a ManagerInjector, then writes error files and hands a
 * return code to SandraIbuMailer. The data comes either from files matching a pattern in a
 * configured folder or from strings given by callers. Each public injectX method wraps a
 * type-specific CSV reader in a StringInjector whose inject callback forwards the parsed beans to
 * the matching manager method. AbstractInjector.doInject fixes the order of a run: parse into a
 * fresh MigrationContext, inject, close the manager, then endInjection writes parser and injector
 * error files from that context and builds a bit-coded return code. injectIBU adds a folder
 * lifecycle on top (incoming, work, done) and logs timing stats per file and per run.
 */
package com.zalnevo.sandra.ibu;

import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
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
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderAutorisation;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderCamion;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderChauffeur;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderEleveurDuplicated;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderEleveurGPS;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderEvent;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderIbu;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderLabel;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderTransporteur;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderUser;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderUsine;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.zalnevo.sandra.ibu.notification.SandraIbuMailer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaNotFoundException;
import org.melravel.util.ApplicationConfig;
import org.melravel.util.DateUtil;
import org.melravel.util.FileUtil;

/**
 * IBU : sandra inserter.
 */
public class IBU {

    protected static final Log log = LogFactory.getLog(IBU.class);

    /**
     * Regex prefix placed right after "^" in the file name pattern; the no-argument constructor
     * uses ".*", so any prefix matches.
     */
    protected String codeSociete;

    public IBU() {
        codeSociete = ".*";
    }

    public IBU(String codeSociete) {
        this.codeSociete = codeSociete;
    }

    /**
     * Finds the pattern-matching files in the incoming folder, injects them one at a time in
     * comparator order, and moves each one to the done folder whatever the outcome. Example: with
     * codeSociete "ABC" the pattern is "^ABC" followed by the configured suffix pattern.
     */
    public void injectIBU() throws TopiaNotFoundException, IOException {
        ApplicationConfig config = SandraConfig.getConfig();

        String ibuPath = SandraSchedulerConfigHelper.getIbuPath(config);
        String ibuWorkPath = SandraSchedulerConfigHelper.getIbuWorkPath(config);
        String ibuDonePath = SandraSchedulerConfigHelper.getIbuDonePath(config);
        String ibuPatternFile = "^" + codeSociete
                + SandraSchedulerConfigHelper.getPatternFile(config);

        File ibuWorkFile = new File(ibuWorkPath);
        // Matching files found in the work folder are first moved back to the incoming folder so
        // the scan below picks them up again; if a file of that name already waits there, the work
        // copy is deleted instead.
        List<File> workFiles = FileUtil.find(ibuWorkFile, ibuPatternFile,
                                             false);
        for (File workFile : workFiles) {
            String ibuFilePath = ibuPath + File.separator + workFile.getName();
            File ibuFile = new File(ibuFilePath);
            try {
                FileUtils.moveFile(workFile, ibuFile);
            } catch (FileExistsException eee) {
                FileUtils.deleteQuietly(workFile);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Injecting path files with template " + ibuPatternFile
                    + " : " + ibuPath);
        }

        File ibuPathFile = new File(ibuPath);
        List<File> files = FileUtil.find(ibuPathFile, ibuPatternFile, false);
        // IbuFileComparator orders names by capture group 1 of this same pattern, so the
        // configured suffix needs a capturing group for the order to mean anything; names that do
        // not match sort first.
        Collections.sort(files, new IbuFileComparator(ibuPatternFile));

        Date start = new Date();

        // A single manager serves every file of this run and is passed to each FileInjector in
        // turn.
        ManagerInjector manager = new ManagerInjector();

        List<Integer> statsByLine = new ArrayList<>();
        for (File f : files) {
            String fileName = f.getName();

            String work = ibuWorkPath + File.separator + fileName;
            File workFile = new File(work);
            // The file moves into the work folder before parsing; if a same-named work file
            // already exists, the incoming file is deleted and the existing work file is the one
            // injected.
            try {
                FileUtils.moveFile(f, workFile);
            } catch (FileExistsException eee) {
                FileUtils.deleteQuietly(f);
            }

            log.info("Injecting : " + fileName);

            try {
                // The anonymous subclass only supplies the callback; doInject catches parse and
                // injection exceptions itself, so one bad file is logged and reported rather than
                // stopping the loop.
                FileInjector<Ibu> fileInjector = new FileInjector<Ibu>(
                        new CSVReaderIbu(), workFile, manager) {

                    @Override
                    public void inject(ManagerInjector manager, List<Ibu> toInject) {
                        manager.injectIbus(contextMigration, toInject);
                    }
                };
                Date startFile = new Date();
                fileInjector.doInject();
                Date endDate = new Date();

                // stats injection
                int s = DateUtil.getDifferenceInSeconds(startFile, endDate);
                int ms = SandraHelper.getDifferenceInMilliseconds(startFile, endDate);
                int size = fileInjector.getNbLines();
                // Whole milliseconds per line, left at 0 for a file with no parsed lines so
                // nothing is divided by zero. Example: 2500 ms over 1000 lines gives 2.
                int msByLines = 0;
                if (size > 0) {
                    msByLines = ms / size;
                }
                statsByLine.add(msByLines);

                log.info("File '" + fileName + "' with " + size
                        + " lines was integrated in " + s + "s : " + msByLines
                        + "ms/lines");
            } finally {
                // In finally so the file leaves the work folder even when the stats code throws;
                // if done already holds that name, the work copy is deleted and a warning logged.
                String done = ibuDonePath + File.separator + fileName;
                File doneFile = new File(done);
                try {
                    FileUtils.moveFile(workFile, doneFile);
                } catch (FileExistsException eee) {
                    log.warn("File '" + fileName + "' already in done, delete this one");
                    FileUtils.deleteQuietly(workFile);
                }
            }
        }

        int size = files.size();
        // The size check keeps the average below from dividing by zero when no file matched.
        if (log.isInfoEnabled() && size > 0) {
            Date end = new Date();

            // stats injection
            int min = DateUtil.getDifferenceInMinutes(start, end);
            int sum = 0;
            for (int stat : statsByLine) {
                sum += stat;
            }
            // Average of the per-file averages, not of all lines: files at 10 and 30 ms/line give
            // 20 whatever their line counts, and integer division drops any remainder.
            int average = sum / size;

            log.info("Injection of " + size + " files executed in " + min
                    + "min : " + average + "ms/lines");
        }

    }

    /**
     * Parses and injects one string of Ibu CSV with a new manager; the two-argument overload lets
     * the caller supply the manager.
     */
    public void injectIBUContent(String content) throws TopiaNotFoundException,
                                                        IOException {
        injectIBUContent(new ManagerInjector(), content);
    }

    public void injectIBUContent(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {

        // Same callback shape as the file path, but the context paths are the ones set in the
        // StringInjector constructor.
        StringInjector<Ibu> injector = new StringInjector<Ibu>(managerInjector,
                                                    new CSVReaderIbu(),
                                                    content) {
            @Override
            public void inject(ManagerInjector manager, List<Ibu> toInject) {
                manager.injectIbus(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    /**
     * Each method pair below follows the same shape as injectIBUContent, differing only in the CSV
     * reader and the manager method called.
     */
    public void injectLabels(String content) throws TopiaNotFoundException, IOException {
        injectLabels(new ManagerInjector(), content);
    }

    public void injectLabels(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuLabel> injector = new StringInjector<IbuLabel>(managerInjector, new CSVReaderLabel(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuLabel> toInject) {
                manager.injectLabels(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectUsines(String content) throws TopiaNotFoundException, IOException {
        injectUsines(new ManagerInjector(), content);
    }

    public void injectUsines(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuUsine> injector = new StringInjector<IbuUsine>(managerInjector, new CSVReaderUsine(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuUsine> toInject) {
                manager.injectUsines(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectCamions(String content) throws TopiaNotFoundException, IOException {
        injectCamions(new ManagerInjector(), content);
    }

    public void injectCamions(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuCamion> injector = new StringInjector<IbuCamion>(managerInjector, new CSVReaderCamion(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuCamion> toInject) {
                manager.injectCamions(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectChauffeurs(String content) throws TopiaNotFoundException, IOException {
        injectChauffeurs(new ManagerInjector(), content);
    }

    public void injectChauffeurs(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuChauffeur> injector = new StringInjector<IbuChauffeur>(managerInjector, new CSVReaderChauffeur(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuChauffeur> toInject) {
                manager.injectChauffeurs(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectTransporteurs(String content) throws TopiaNotFoundException, IOException {
        injectTransporteurs(new ManagerInjector(), content);
    }

    public void injectTransporteurs(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuTransporteur> injector = new StringInjector<IbuTransporteur>(managerInjector, new CSVReaderTransporteur(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuTransporteur> toInject) {
                manager.injectTransporteurs(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectAutorisations(String content) throws TopiaNotFoundException, IOException {
        injectAutorisations(new ManagerInjector(), content);
    }

    public void injectAutorisations(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuAutorisation> injector = new StringInjector<IbuAutorisation>(managerInjector, new CSVReaderAutorisation(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuAutorisation> toInject) {
                manager.injectAutorisations(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectUsers(String content) throws TopiaNotFoundException, IOException {
        injectUsers(new ManagerInjector(), content);
    }

    public void injectUsers(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuUser> injector = new StringInjector<IbuUser>(managerInjector, new CSVReaderUser(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuUser> toInject) {
                manager.injectUsers(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectEvents(String content) throws TopiaNotFoundException, IOException {
        injectEvents(new ManagerInjector(), content);
    }

    public void injectEvents(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuEvent> injector = new StringInjector<IbuEvent>(managerInjector, new CSVReaderEvent(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuEvent> toInject) {
                manager.injectEvents(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectEleveurGPS(String content) throws TopiaNotFoundException, IOException {
        injectEleveurGPS(new ManagerInjector(), content);
    }

    public void injectEleveurGPS(ManagerInjector managerInjector, String content) throws TopiaNotFoundException, IOException {
        StringInjector<IbuEleveurGPS> injector = new StringInjector<IbuEleveurGPS>(managerInjector, new CSVReaderEleveurGPS(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuEleveurGPS> toInject) {
                manager.injectEleveurGPS(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    public void injectEleveurDuplicated(String content) throws TopiaNotFoundException, IOException {
        injectEleveurDuplicated(new ManagerInjector(), content);
    }

    public void injectEleveurDuplicated(ManagerInjector managerInjector, String content)
        throws TopiaNotFoundException, IOException {
        StringInjector<IbuEleveurDuplicated> injector =
                new StringInjector<IbuEleveurDuplicated>(managerInjector, new CSVReaderEleveurDuplicated(), content) {

            @Override
            public void inject(ManagerInjector manager, List<IbuEleveurDuplicated> toInject) {
                manager.injectEleveurDuplicated(contextMigration, toInject);
            }
        };

        injector.doInject();
    }

    /**
     * doInject drives a whole run and calls inject once with the list of parsed beans.
     */
    protected interface Injector<E> {

        void inject(ManagerInjector manager, List<E> toInject);

        void doInject();
    }

    /**
     * Each instance creates its own MigrationContext, which goes to the reader while parsing, to
     * the inject callback and to endInjection, so one injector carries exactly one run.
     */
    protected abstract class AbstractInjector<E> implements Injector<E> {

        protected ManagerInjector manager;

        protected MigrationContext contextMigration;

        protected CSVReaderGeneric<E> reader;

        protected List<E> toInject;

        protected AbstractInjector(CSVReaderGeneric<E> reader,
                ManagerInjector manager) {
            this.reader = reader;
            this.contextMigration = new MigrationContext();
            this.manager = manager;
        }

        @Override
        public void doInject() {
            try {
                // Parsing fills toInject, which getNbLines reads later; if parse throws, toInject
                // stays null and inject is skipped.
                toInject = reader.parse(contextMigration, getReader());
                inject(manager, toInject);
            } catch (Exception ex) {
                try {
                    log.error("Injection failed : ", ex);
                    createInjectorErrorFile(contextMigration);
                } catch (Exception ex1) {
                    log.error("Creating mail error failed : ", ex1);
                }
            } finally {
                // Closes the manager after success and failure alike; a null manager is skipped,
                // and any Throwable from closing is logged as fatal so endInjection is still
                // reached.
                if (manager != null) {

                    // closing manager
                    try {
                        manager.finalize();
                    } catch (Throwable t) {
                        log.fatal("Cannot close manager", t);
                    }
                }
                endInjection(contextMigration);
            }
        }

        /**
         * Supplies the source text; each call opens a new Reader.
         */
        public abstract Reader getReader();

        /**
         * Lines actually parsed, used for the ms-per-line stats in injectIBU.
         */
        public int getNbLines() {
            // nothing parsed when the parsing failed
            return toInject == null ? 0 : toInject.size();
        }
    }

    protected abstract class FileInjector<E> extends AbstractInjector<E> {

        protected File file;

        protected FileInjector(CSVReaderGeneric<E> reader, File file,
                ManagerInjector manager) {
            super(reader, manager);
            this.file = file;
            // Only the file name, not its path, is stored in the context.
            contextMigration.setSourceFileName(file.getName());
        }

        @Override
        public Reader getReader() {
            try {
                // FileReader decodes with the platform default charset.
                return new FileReader(file);
            } catch (FileNotFoundException eee) {
                log.error("Failed to read file " + file.getName(), eee);
                return null;
            }
        }
    }

    protected abstract class StringInjector<E> extends AbstractInjector<E> {

        protected String content;

        protected StringInjector(ManagerInjector manager,
                CSVReaderGeneric<E> reader, String content) throws TopiaNotFoundException, IOException {
            super(reader, manager);
            this.content = content;
            // Only when the context has no error base file name yet does the source path become
            // "installEvents" and the error path "log"; endInjection tests the same condition
            // before applying the configured error folder.
            if (contextMigration.getErrorBaseFileName() == null) {
                contextMigration.setFilePath("installEvents");
                contextMigration.setErrorFilePath("log");
            }
        }

        @Override
        public Reader getReader() {
            // String.getBytes and InputStreamReader both use the platform default charset, so the
            // text is decoded with the same charset it was encoded with.
            InputStream stream = new ByteArrayInputStream(content.getBytes());
            return new InputStreamReader(stream);
        }

    }

    /**
     * Called from the finally block of every doInject, success or not. Falls back to the
     * configured IBU error folder, writes both error files, and hands the combined code to the
     * mailer; any exception here is only logged, so it never reaches doInject's caller.
     */
    protected void endInjection(MigrationContext contextMigration) {
        if (contextMigration.getErrorBaseFileName() == null) {
            contextMigration.setErrorFilePath(SandraSchedulerConfigHelper.getIbuErrorPath(SandraConfig.getConfig()));
        }

        try {
            int returnCode = 0;

            // OR into 0 keeps exactly the bits returned; with only injector errors the code is 2.
            returnCode |= createFilesAndGetReturnCode(contextMigration);

            if (log.isDebugEnabled()) {
                log.debug("Return code is : " + returnCode);
            }

            SandraIbuMailer.checkMailsToSend(contextMigration, returnCode);
        } catch (Exception ex) {
            log.error("Mails are not send caused by : ", ex);
        }
    }

    protected int createFilesAndGetReturnCode(
            MigrationContext contextMigration) throws Exception {
        // Both files are checked independently, so both are written when both kinds of error
        // exist, and ReturnCodeHelper merges them into one code.
        boolean hasParserError = createParserErrorFile(contextMigration);
        boolean hasInjectorError = createInjectorErrorFile(contextMigration);

        return ReturnCodeHelper.getReturnCode(hasParserError, hasInjectorError);
    }

    protected boolean createParserErrorFile(MigrationContext contextMigration) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Checking for a parser error file to write...");
        }
        String errorFileName = contextMigration.getParserErrorFilePath();
        List<Integer> errorLineNumbers = contextMigration.getParserErrorLineNumbers();
        return createErrorFile(contextMigration, errorLineNumbers, errorFileName);
    }

    protected boolean createInjectorErrorFile(MigrationContext contextMigration) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Checking for an injector error file to write...");
        }
        String errorFileName = contextMigration.getInjectorErrorFilePath();
        List<Integer> errorLineNumbers = contextMigration.getInjectorErrorLineNumbers();
        return createErrorFile(contextMigration, errorLineNumbers, errorFileName);
    }

    /**
     * Writes the header plus the listed lines only when there is at least one error line number
     * and a non-null, non-empty path; returns whether a file was written, which feeds the return
     * code.
     */
    protected boolean createErrorFile(MigrationContext contextMigration,
                                      List<Integer> errorLineNumbers,
                                      String errorFileName) throws Exception {
        if (!errorLineNumbers.isEmpty() && errorFileName != null
            && !"".equals(errorFileName)) {

            if (log.isInfoEnabled()) {
                log.info("... writing to file: " + errorFileName);
            }

            List<String> lines = contextMigration.getLines();

            // toujours la ligne d'entetes
            String fileContent = lines.get(0);

            // ajout des lignes en erreur
            for (Integer i : errorLineNumbers) {
                fileContent += lines.get(i);
            }

            File errorFile = new File(errorFileName);
            // Replaces any existing file at that path, encoding with the platform default charset.
            FileUtils.writeStringToFile(errorFile, fileContent);
            return true;
        }
        if (log.isDebugEnabled()) {
            log.debug("... Nothing to do.");
        }
        return false;
    }
}
