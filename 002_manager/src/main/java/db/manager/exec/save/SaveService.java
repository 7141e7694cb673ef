package db.manager.exec.save;

import db.manager.datapump.DatapumpFileActionFactory;
import db.manager.datapump.DatapumpFileActionIF;
import db.manager.datasource.DataSourceFactory;
import db.manager.datasource.DbmsOutput;
import db.manager.exec.observer.ExecutionObserver;
import db.manager.exec.tools.SQLUtil;
import db.manager.files.FileUtil;
import db.manager.queries.SqlUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Save service.
 *
 */
public class SaveService {

    /**
     * The log4j logger.
     */
    private static final Logger LOGGER = Logger.getLogger(SaveService.class);

    /**
     * Copy the icmd1 for the DbAassistant Compatibility
     * @param saveActionDef {@link SaveActionDef}
     * @throws IOException a {@link IOException} is thrown.
     */
    private static void icmd1Step(SaveActionDef saveActionDef) throws IOException {
        // Overwrites any i-cmd1.sql left by an earlier save. The import-export folder must already
        // exist, which the export step ensures.
        try (InputStream in = SaveService.class.getResourceAsStream(
                "/db/manager/resource/i-cmd1-4-dbassistant-compatibility.sql")) {
            Path dst = Paths.get(saveActionDef.getDatabaseFolderPath(),
                    "import-export", "i-cmd1.sql");
            Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Save a database
     * @param saveActionDef {@link SaveActionDef}
     */
    public static void save(SaveActionDef saveActionDef) {
        String action = "save";

        saveActionDef.getObserver().start(action);
        try {
            // Steps run in this order, and the first exception skips all later ones. Export
            // empties import-export, so i-cmd1 is written after it. The zip comes last so it holds
            // the fresh dump, log and infos file.
            infoStep(saveActionDef);
            userScriptStep(saveActionDef);
            exportNoCopyStep(saveActionDef);
            copyPostExportStep(saveActionDef);
            icmd1Step(saveActionDef);
            zipStep(saveActionDef);
            saveActionDef.getObserver().end();
        } catch (SQLException | IOException e) {
            // Only save records the failure in the action status; export and zip report errors
            // through the observer alone.
            saveActionDef.setActionFailed();
            saveActionDef.getObserver().error("save error", e);
        }
    }

    /**
     * Export a database
     * @param saveActionDef {@link SaveActionDef}
     */
    public static void export(SaveActionDef saveActionDef) {
        try {
            exportNoCopyStep(saveActionDef);
            copyPostExportStep(saveActionDef);
        } catch (SQLException | IOException e) {
            saveActionDef.getObserver().error("export error", e);
        }
    }

    /**
     * Zip the database folder
     * @param saveActionDef {@link SaveActionDef}
     */
    public static void zip(SaveActionDef saveActionDef) {
        try {
            zipStep(saveActionDef);
        } catch (IOException ioe) {
            saveActionDef.getObserver().error("zip error", ioe);
        }
    }

    /**
     * Get infos.
     *
     * @param saveActionDef {@link SaveActionDef}
     *
     * @throws SQLException an {@link SQLException} is thrown.
     */
    private static void infoStep(SaveActionDef saveActionDef) throws SQLException {
        String actionDefName = "info";
        saveActionDef.getObserver().start(actionDefName);

        // datasource
        DataSource systemDS = DataSourceFactory.getDataSourceSystem(saveActionDef.getDataSourceInfos());
        try (Connection connection = systemDS.getConnection()) {
            String sessionsStmt = SqlUtil.getQuery("SESSIONS");
            // Writes one line per session. The widths in the format are minimums, so longer values
            // push later columns right rather than being cut.
            try (PreparedStatement ps = connection.prepareStatement(sessionsStmt); ResultSet rs = ps.executeQuery()) {
                saveActionDef.getObserver().addContentWithLineBreak("active sessions");
                while (rs.next()) {
                    Long sessionId = SqlUtil.getLong(rs, "SID");
                    Long serialNumber = SqlUtil.getLong(rs, "SERIAL#");
                    String userName = rs.getString("USERNAME");
                    String machineName = rs.getString("MACHINE");
                    String osUserName = rs.getString("OSUSER");
                    String programName = rs.getString("PROGRAM");
                    String moduleName = rs.getString("MODULE");
                    String action = rs.getString("ACTION");
                    String clientInfo = rs.getString("CLIENT_INFO");
                    String logLine = String.format("sid(%6d) serial#(%6d) user(%-16s) machine(%-20s) "
                            + "os user(%-16s) program(%-16s) module(%-20s) action(%-40s) client info(%-30s)",
                                    sessionId, serialNumber, userName, machineName,
                                    osUserName, programName, moduleName, action, clientInfo);
                    saveActionDef.getObserver().addContentWithLineBreak(logLine);
                }
            }
        }
        saveActionDef.getObserver().end();
    }

    /**
     * Run user SQL script
     * @param saveActionDef {@link SaveActionDef}
     * @throws IOException an {@link IOException} is thrown.
     * @throws SQLException an {@link SQLException} is thrown.
     */
    private static void userScriptStep(SaveActionDef saveActionDef) throws IOException, SQLException {
        String userSQLScriptFilePath = saveActionDef.getUserSQLScriptFilePath();
        // With no path the step is skipped entirely, with no start or end. A path to a missing
        // file still starts and ends the step but runs nothing.
        if (userSQLScriptFilePath != null) {
            String action = "user script";
            saveActionDef.getObserver().start(action);
            File scriptFile = new File(userSQLScriptFilePath);
            if (scriptFile.exists()) {
                // The script runs on the user datasource, unlike the export, which uses the system
                // one.
                DataSource schemaDatasource = DataSourceFactory.getDataSourceUser(saveActionDef.getDataSourceInfos());
                SQLUtil.executeScriptOnDatasource(saveActionDef.getObserver(), schemaDatasource, scriptFile);
            }
            saveActionDef.getObserver().end();
        }
    }

    /**
     * Export the database.
     *
     * @param saveActionDef {@link SaveActionDef}
     *
     * @throws IOException a {@link IOException} is thrown.
     * @throws SQLException an {@link SQLException} is thrown.
     */
    private static void exportNoCopyStep(SaveActionDef saveActionDef) throws IOException, SQLException {
        String action = "export";
        saveActionDef.getObserver().start(action);

        // clear import-export content
        File importExportDirectory = new File(saveActionDef.getDatabaseFolderPath(), "import-export");
        String deletingFolderMsg = String.format("deleting content of directory %s",
                importExportDirectory.getAbsolutePath());
        saveActionDef.getObserver().addContentWithLineBreak(deletingFolderMsg);
        saveActionDef.getObserver().addLineBreak();
        LOGGER.debug(deletingFolderMsg);
        // mkdir creates only the last level, so the database folder itself must already exist.
        if (!importExportDirectory.exists()) {
            importExportDirectory.mkdir();
        }
        if (importExportDirectory.listFiles() != null) {
            List<File> files = Arrays.asList(importExportDirectory.listFiles());
            // Only files and empty subfolders are removed. File.delete refuses non-empty
            // directories and its result is ignored, so such folders remain.
            files.forEach(File::delete);
        }

        // write "infos" file
        File infos = new File(importExportDirectory, "infos.txt");
        String creatingFileMsg = String.format("creating file %s", infos.getAbsolutePath());
        saveActionDef.getObserver().addContentWithLineBreak(creatingFileMsg);
        saveActionDef.getObserver().addLineBreak();
        LOGGER.debug(creatingFileMsg);
        // Writes a single line such as "schema=HR, role=null" when no role is set; it is UTF-8 and
        // rewritten on every export.
        try (PrintWriter pw = new PrintWriter(infos, "UTF-8")) {
            pw.println(String.format("schema=%s, role=%s",
                    saveActionDef.getDataSourceInfos().getSchema(),
                    saveActionDef.getUserRole()));
        }

        // run export script
        File databaseFolder = new File(saveActionDef.getDatabaseFolderPath());
        File scriptFile = new File(new File(databaseFolder, "batch"), "dbassistant4-expdp-tmpl.sql");
        DataSource systemDS = DataSourceFactory.getDataSourceSystem(saveActionDef.getDataSourceInfos());
        try (Connection c = systemDS.getConnection();
                DbmsOutput dbmsOutput = new DbmsOutput(c);
                InputStream is = new FileInputStream(scriptFile)) {
            LOGGER.debug(String.format("exporting schema %s", saveActionDef.getDataSourceInfos().getSchema()));
            String scriptToExecute = FileUtil.readFile(is);
            // @SCHEMA@ is replaced by the schema name wherever it appears, and @HEADER@ is
            // removed.
            scriptToExecute = scriptToExecute.replace("@SCHEMA@", saveActionDef.getDataSourceInfos().getSchema())
                                            .replace("@HEADER@", "");
            // Keeps the text up to and including the last "end;", matched case-insensitively, and
            // drops whatever follows. For example, if the last "END;" starts at index 120, the
            // script is cut to 124 characters.
            scriptToExecute = scriptToExecute.substring(0, scriptToExecute.toLowerCase().lastIndexOf("end;") + 4);

            String runningScriptMsg = String.format("running %s", scriptFile.getCanonicalPath());
            saveActionDef.getObserver().addLineBreak();
            saveActionDef.getObserver().addContentWithLineBreak(runningScriptMsg);
            LOGGER.debug(runningScriptMsg);
            // Enabled before the call so that output written by the block during execute can be
            // collected afterwards.
            dbmsOutput.enable(100000);
            try (CallableStatement cs = c.prepareCall(scriptToExecute)) {
                cs.execute();
            }
            saveActionDef.getObserver().addLineBreak();
            saveActionDef.getObserver().addContentWithLineBreak(dbmsOutput.getLines());
        }

        saveActionDef.getObserver().end();
    }

    /**
     * Post export step.
     *
     * @param saveActionDef {@link SaveActionDef}
     *
     * @throws IOException a {@link IOException} is thrown.
     * @throws SQLException an {@link SQLException} is thrown.
     */
    private static void copyPostExportStep(SaveActionDef saveActionDef) throws IOException, SQLException {
        String action = "copyPostExport";
        saveActionDef.getObserver().start(action);

        File importExportDirectory = new File(saveActionDef.getDatabaseFolderPath(), "import-export");
        File dataPumpDirectory = new File(saveActionDef.getDpdumpFolderPath());
        String copyingMsg = String.format("copying .dmp and .log from %s to %s",
                saveActionDef.getDpdumpFolderPath(), importExportDirectory.getAbsolutePath());
        saveActionDef.getObserver().addContentWithLineBreak(copyingMsg);
        LOGGER.debug(copyingMsg);
        // The dump is expected under the schema's name. For schema HR, HR.dmp is fetched into
        // import-export as datapump.dmp, while HR.log keeps its name.
        File source = new File(dataPumpDirectory, saveActionDef.getDataSourceInfos().getSchema() + ".dmp");
        File target = new File(importExportDirectory, "datapump.dmp");

        DatapumpFileActionIF datapumpFileAction = DatapumpFileActionFactory.getDatapumpAction(
                saveActionDef.getDpdumpFolderPath(), saveActionDef.getDataSourceInfos().getSchema() + ".dmp");
        datapumpFileAction.getFromServer(target.toPath());

        File targetLog = new File(importExportDirectory, saveActionDef.getDataSourceInfos().getSchema() + ".log");
        DatapumpFileActionIF datapumpLogFileAction = DatapumpFileActionFactory.getDatapumpAction(
                saveActionDef.getDpdumpFolderPath(), saveActionDef.getDataSourceInfos().getSchema() + ".log");
        datapumpLogFileAction.getFromServer(targetLog.toPath());

        String deletingFileMsg = String.format("deleting file %s", source.getAbsolutePath());
        saveActionDef.getObserver().addContentWithLineBreak(deletingFileMsg);
        LOGGER.debug(deletingFileMsg);
        // Runs only after both copies have succeeded, since a failing fetch throws first. Only the
        // dump is removed from the server.
        datapumpFileAction.deleteFromServer();
        saveActionDef.getObserver().end();
    }

    /**
     * Matches anywhere in the name, so "a.bak.sql" is skipped as well as "a.bak". This applies to
     * files and folders at every level.
     */
    private static final FileFilter ZIP_FILE_FILTER = f ->
              !f.getName().contains(".bak") && !f.getName().contains("Thumbs.db");

    /**
     * Zip the database folder.
     *
     * @param saveActionDef {@link SaveActionDef}
     *
     * @throws IOException an {@link IOException} is thrown.
     */
    private static void zipStep(SaveActionDef saveActionDef) throws IOException {
        String action = "zip";
        saveActionDef.getObserver().start(action);

        File zip = new File(saveActionDef.getZipFilePath());
        if (zip.exists()) {
            zip.delete();
        }
        File databaseDir = new File(saveActionDef.getDatabaseFolderPath());
        saveActionDef.getObserver().addContentWithLineBreak(String.format("creating archive %s", zip.getAbsolutePath()));

        DynamicEntryFilter dynamicEntryFilter = new DynamicEntryFilter(
                                saveActionDef.isDpdumpOnly(),
                                saveActionDef.isWebAppsToBeSaved(),
                                saveActionDef.isJreToBeSaved());
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Fastest compression level: archive size is traded for speed.
            zos.setLevel(Deflater.BEST_SPEED);
            // The database folder is both origin and starting point, so entry names are relative
            // to it, e.g. "import-export/datapump.dmp".
            zipDirectoryContent(zos, databaseDir, databaseDir, dynamicEntryFilter, saveActionDef.getObserver());
        }
        LOGGER.debug(String.format("%s : %s", action, zip.getAbsolutePath()));
        saveActionDef.getObserver().end();
    }

    /**
     * DynamicEntryFilter.
     */
    private static class DynamicEntryFilter {
        /**
         * Only datapump is desired.
         */
        private final boolean isDpdumpOnly;

        /**
         * "save the webapps".
         */
        private final boolean isWebAppsToBeSaved;

        /**
         * "save the Java runtime".
         */
        private final boolean isJreToBeSaved;

        /**
        * Constructor.
        *
        * @param isDpdumpOnly Only datapump is desired.
        * @param isWebAppsToBeSaved save the webapps
        * @param isJreToBeSaved save the JRE
        */
        DynamicEntryFilter(boolean isDpdumpOnly,
                            boolean isWebAppsToBeSaved,
                            boolean isJreToBeSaved) {
            this.isDpdumpOnly = isDpdumpOnly;
            this.isWebAppsToBeSaved = isWebAppsToBeSaved;
            this.isJreToBeSaved = isJreToBeSaved;
        }

        /**
         * The current ZIP entry should be present in the ZIP archive.
         * @param zipEntryName ZIP entry name.
         * @return True if the current ZIP entry should be present in the ZIP archive.
         */
        boolean retain(String zipEntryName) {
            // Only directory names reach this filter, always with a trailing slash. Files are
            // archived whenever their parent folder was kept.
            if (isDpdumpOnly) {
                // Prefix test: "import-export/", "users/" and every folder below them pass; all
                // other folders and their subtrees are dropped.
                return zipEntryName.startsWith("import-export/") || zipEntryName.startsWith("users/");
            }

            // Exact match, so only the top-level "lib.webapps/" and "_scripts/jre/" are excluded.
            // For example, "x/lib.webapps/" still passes when webapps are not saved.
            return (this.isWebAppsToBeSaved || !"lib.webapps/".equals(zipEntryName))
                    && (this.isJreToBeSaved || !"_scripts/jre/".equals(zipEntryName));
        }
    }

    /**
     * Retrieve the file base name relative to passed reference.
     *
     * @param file File which the base name is extracted.
     * @param origin Origin file as reference.
     *
     * @return Base name of the passed file relative to the passed reference.
     *
     * @throws IOException Error retrieving the path of the origin file.
     */
    private static String getFileBasename(File file, File origin) throws IOException {
        // The +1 skips the separator after the origin: with origin /data/db and file
        // /data/db/batch/x.sql, this yields "batch/x.sql". Canonical paths keep both sides in the
        // same form.
        return file.getCanonicalPath().substring(origin.getCanonicalPath().length() + 1);
    }

    /**
     * Retrieve a file base name normalized for ZIP archive entries.
     * @param file File which the base name is extracted.
     * @param origin Origin file as reference.
     *
     * @return File base name normalized for ZIP archive entries
     *
     * @throws IOException Error retrieving the base name of the passed file.
     */
    private static String buildEntryName(File file, File origin) throws IOException {
        return FileUtil.toUnixStyle(getFileBasename(file, origin));
    }

    /**
     * Put a ZIP entry whose last modified date is the one of the file.
     *
     * @param zos ZIP archive output stream.
     * @param entryName Entry name
     * @param f Entry base file.
     *
     * @throws IOException Error putting the entry
     */
    private static void putNextEntry(ZipOutputStream zos, String entryName, File f) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        // The entry carries the file's modification time, not the time of archiving.
        entry.setLastModifiedTime(FileTime.fromMillis(f.lastModified()));

        zos.putNextEntry(entry);
    }

    /**
     * Add all the content of the {@code directory} directory to the zip output stream.
     *
     * @param zos ZIP archive output stream.
     * @param origin origin directory
     * @param directory directory to add.
     * @param dynamicEntryFilter DynamicEntryFilter.
     * @param observer ExecutionObserver.
     *
     * @throws IOException An {@link IOException} is thrown.
     */
    private static void zipDirectoryContent(ZipOutputStream zos,
                                            File origin,
                                            File directory,
                                            DynamicEntryFilter dynamicEntryFilter,
                                            ExecutionObserver observer) throws IOException {
        byte[] buffer = new byte[4096];
        List<File> files = Arrays.asList(directory.listFiles(ZIP_FILE_FILTER));

        for (File f : files) {
            if (f.isDirectory()) {
                // The trailing slash marks a directory entry and is part of the name the filter
                // compares.
                String zipEntryName = buildEntryName(f, origin) + "/";
                // A rejected folder is neither added nor entered, so its whole subtree is left
                // out.
                if (dynamicEntryFilter.retain(zipEntryName)) {
                    observer.addContentWithLineBreak(String.format("compressing %s", zipEntryName));
                    putNextEntry(zos, zipEntryName, f);
                    // Directory entries hold no data, so each is closed at once before recursing.
                    zos.closeEntry();

                    zipDirectoryContent(zos,
                            origin,
                            f,
                            dynamicEntryFilter,
                            observer);
                }
            } else {
                String zipEntryName = buildEntryName(f, origin);
                observer.addContentWithLineBreak(String.format("compressing %s", zipEntryName));
                // The file is opened before its entry is added, so an unreadable file fails
                // without leaving an empty entry behind.
                try (FileInputStream fis = new FileInputStream(f)) {
                    putNextEntry(zos, zipEntryName, f);
                    // read returns -1 at end of file and never 0 with a non-empty buffer, so the
                    // loop copies the whole file.
                    for (int len = fis.read(buffer); len > 0; len = fis.read(buffer)) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                }
            }
        }
    }

    /**
     * Constructor.
     */
    private SaveService() { }
}
