package db.manager.exec.save;

import db.manager.constant.database.XmDbDef;
import db.manager.exec.AbstractActionDef;
import db.manager.exec.observer.ExecutionObserver;

/**
 * "Actions" parameters.
 *
 */
public class SaveActionDef extends AbstractActionDef {

    /**
     * {@link ExecutionObserver}.
     */
    private final ExecutionObserver executionObserver;

    /**
     * {@link XmDbDef}.
     */
    private final XmDbDef xmDbDef;

    /**
     * Path of the DPDUMP folder.
     */
    private final String dpdumpFolderPath;

    /**
     * Path of the database folder.
     */
    private final String databaseFolderPath;

    /**
     * Role name.
     */
    private final String userRole;

    /**
     * Zip file path.
     */
    private final String zipFilePath;

    /**
     * User SQL script.
     */
    private final String userSQLScriptFilePath;

    /**
     * Only dpdump file to be saved.
     */
    private final boolean dpdumpOnly;

    /**
     * "save the webapps".
     */
    private final boolean webAppsToBeSaved;

    /**
     * "save the Java runtime".
     */
    private final boolean jreToBeSaved;

    /**
     * Constructor.
     * @param zipFilePath zip file path
     * @param executionObserver {@link ExecutionObserver}
     * @param dpdumpFolderPath dpdump folder path
     * @param databaseFolderPath database folder path
     * @param xmDbDef {@link XmDbDef}
     * @param userRole user role
     * @param userSQLScriptFilePath user SQL script file path
     * @param dpdumpOnly dpdumpOnly
     * @param webAppsToBeSaved save the webapps
     * @param jreToBeSaved save the JRE
     */
    public SaveActionDef(String zipFilePath,
                          ExecutionObserver executionObserver,
                          String dpdumpFolderPath,
                          String databaseFolderPath,
                          XmDbDef xmDbDef,
                          String userRole,
                          String userSQLScriptFilePath,
                          boolean dpdumpOnly,
                          boolean webAppsToBeSaved,
                          boolean jreToBeSaved) {
        // The parameter order differs from RestoreActionDef: here dpdumpOnly comes after the
        // script path, so the two constructors cannot be called alike.
        this.zipFilePath = zipFilePath;
        this.executionObserver = executionObserver;
        this.dpdumpFolderPath = dpdumpFolderPath;
        this.databaseFolderPath = databaseFolderPath;
        this.xmDbDef = xmDbDef;
        this.userRole = userRole;
        // With null, the user script step is skipped. With a path to a missing file, that step
        // starts and ends without running anything.
        this.userSQLScriptFilePath = userSQLScriptFilePath;
        // When true, the archive keeps only the import-export and users folders, and the webapps
        // and JRE flags are not consulted.
        this.dpdumpOnly = dpdumpOnly;
        // False leaves the top-level lib.webapps folder, and everything under it, out of the
        // archive.
        this.webAppsToBeSaved = webAppsToBeSaved;
        // False leaves the _scripts/jre folder, and everything under it, out of the archive.
        this.jreToBeSaved = jreToBeSaved;
    }

    /**
     * @return {@link ExecutionObserver}
     */
    public ExecutionObserver getObserver() {
        return executionObserver;
    }

    /**
     * @return dpdump folder path
     */
    public String getDpdumpFolderPath() {
        return dpdumpFolderPath;
    }

    /**
     * @return database folder path
     */
    public String getDatabaseFolderPath() {
        return databaseFolderPath;
    }

    /**
     * @return user role
     */
    public String getUserRole() {
        return userRole;
    }

    /**
     * @return{@link XmDbDef}
     */
    public XmDbDef getDataSourceInfos() {
        // This is the value other holders expose as getXmDbDef. It feeds the system and user
        // datasources and supplies the schema name.
        return xmDbDef;
    }

    /**
     * @return the zip file path.
     */
    public String getZipFilePath() {
        return zipFilePath;
    }

    /**
     * @return the user SQL script file path.
     */
    public String getUserSQLScriptFilePath() {
        return userSQLScriptFilePath;
    }

    /**
     * @return true if only the dpdump files are saved.
     */
    public boolean isDpdumpOnly() {
        return dpdumpOnly;
    }

    /**
     * @return webAppsToBeSaved
     */
    public boolean isWebAppsToBeSaved() {
        return webAppsToBeSaved;
    }

    /**
     * @return jreToBeSaved
     */
    public boolean isJreToBeSaved() {
        return jreToBeSaved;
    }
}
