package db.manager.exec.restore;

import db.manager.constant.database.XmDbDef;
import db.manager.exec.AbstractActionDef;
import db.manager.exec.observer.ExecutionObserver;

import java.util.Collections;
import java.util.Map;

/**
 * Restore service parameters.
 *
 */
public class RestoreActionDef extends AbstractActionDef {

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
     * Delete the database folder before the restore.
     */
    private final boolean deleteDatabaseFolder;

    /**
     * User role.
     */
    private final String userRole;

    /**
     * Only dpdump files are restored.
     */
    private final boolean dpdumpOnly;

    /**
     * Zip file path.
     */
    private final String zipFilePath;

    /**
     * The default tablespace for the user.
     */
    private final String defaultTablespace;

    /**
     * The temporary tablespace for the user.
     */
    private final String temporaryTablespace;

    /**
     * The name of the Oracle user.
     */
    private final String oracleUser;

    /**
     * The DB infos properties.
     */
    private final Map<String, String> dbInfosProperties;

    /**
     * "usersPasswordsRemoval".
     */
    private final boolean usersPasswordsRemoval;

    /**
     * "user sql script file".
     */
    private final String userSQLScriptFilePath;

    /**
     * Constructor.
     * @param zipFilePath zip file path
     * @param executionObserver {@link ExecutionObserver}
     * @param dpdumpFolderPath dpdump folder path
     * @param dpdumpOnly dpdumpOnly
     * @param databaseFolderPath database folder path
     * @param deleteDatabaseFolder delete database folder before the restore
     * @param xmDbDef {@link XmDbDef}
     * @param userRole user role
     * @param defaultTablespace default tablespace
     * @param temporaryTablespace temporaryTablespace
     * @param oracleUser oracle user
     * @param dbInfosProperties the Db infos properties
     * @param usersPasswordsRemoval true if withUserPasswordRemoval
     * @param userSQLScriptFilePath user SQL script file path
     */
    public RestoreActionDef(String zipFilePath,
                            ExecutionObserver executionObserver,
                            String dpdumpFolderPath,
                            boolean dpdumpOnly,
                            String databaseFolderPath,
                            boolean deleteDatabaseFolder,
                            XmDbDef xmDbDef,
                            String userRole,
                            String defaultTablespace,
                            String temporaryTablespace,
                            String oracleUser,
                            Map<String, String> dbInfosProperties,
                            boolean usersPasswordsRemoval,
                            String userSQLScriptFilePath) {
        // Apart from cdmInfos and the inherited status, every field is final and set only here.
        // Arguments are stored as given without checks. Several neighbouring Strings and booleans
        // share a type, so swapped arguments still compile.
        this.zipFilePath = zipFilePath;
        this.executionObserver = executionObserver;
        this.dpdumpFolderPath = dpdumpFolderPath;
        this.dpdumpOnly = dpdumpOnly;
        this.databaseFolderPath = databaseFolderPath;
        this.deleteDatabaseFolder = deleteDatabaseFolder;
        this.xmDbDef = xmDbDef;
        this.userRole = userRole;
        this.defaultTablespace = defaultTablespace;
        this.temporaryTablespace = temporaryTablespace;
        this.oracleUser = oracleUser;
        // The map is kept by reference, so later changes made by the caller show through the
        // getter.
        this.dbInfosProperties = dbInfosProperties;
        this.usersPasswordsRemoval = usersPasswordsRemoval;
        this.userSQLScriptFilePath = userSQLScriptFilePath;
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
     * @return true if the folder must be deleted
     */
    public boolean getDeleteDatabaseFolder() {
        return deleteDatabaseFolder;
    }

    /**
     * @return user role
     */
    public String getUserRole() {
        return userRole;
    }

    /**
     * @return dpdumpOnly
     */
    public boolean isDpdumpOnly() {
        return dpdumpOnly;
    }

    /**
     * @return{@link XmDbDef}
     */
    public XmDbDef getXmDbDef() {
        return xmDbDef;
    }

    /**
     * @return the zip file path.
     */
    public String getZipFilePath() {
        return zipFilePath;
    }

    /**
     * @return default tablespace
     */
    public String getDefaultTablespace() {
        return defaultTablespace;
    }

    /**
     * @return temporary tablespace
     */
    public String getTemporaryTablespace() {
        return temporaryTablespace;
    }

    /**
     * @return oracle user
     */
    public String getOracleUser() {
        return oracleUser;
    }

    /**
     * @return dbInfosProperties
     */
    public Map<String, String> getDbInfosProperties() {
        // Returns a read-only view rather than a copy; null stays null and does not become an
        // empty map.
        return dbInfosProperties != null ? Collections.unmodifiableMap(dbInfosProperties) : null;
    }

    /**
     * @return usersPasswordsRemoval
     */
    public boolean isUsersPasswordsRemoval() {
        return usersPasswordsRemoval;
    }

    /**
     * @return user SQL script file path
     */
    public String getUserSQLScriptFilePath() {
        return userSQLScriptFilePath;
    }

    /**
     * Map of CDM infos.
     */
    private Map<String, String> cdmInfos;

    /**
     * @return cdmInfos
     */
    public Map<String, String> getCdmInfos() {
        // Unlike the constructor values, this map is mutable and stays null until setCdmInfos is
        // called; it is returned exactly as stored.
        return cdmInfos;
    }

    /**
     * @param cdmInfos cdmInfos
     */
    public void setCdmInfos(Map<String, String> cdmInfos) {
        // The caller's map itself is stored, so the caller and this holder share one instance.
        this.cdmInfos = cdmInfos;
    }
}
