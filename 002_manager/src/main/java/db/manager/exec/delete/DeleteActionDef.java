package db.manager.exec.delete;

import db.manager.constant.database.XmDbDef;
import db.manager.exec.observer.ExecutionObserver;

/**
 * def.
 *
 */
public class DeleteActionDef {

    /**
     * {@link ExecutionObserver}.
     */
    private final ExecutionObserver executionObserver;

    /**
     * {@link XmDbDef}.
     */
    private final XmDbDef xmDbDef;

    /**
     * Path to the database folder.
     */
    private final String databaseFolderPath;

    /**
     * Role to drop.
     */
    private final String userRole;

    /**
     * Constructor.
     * @param executionObserver {@link ExecutionObserver}
     * @param databaseFolderPath database folder path
     * @param xmDbDef {@link XmDbDef}
     * @param userRole user role
     */
    public DeleteActionDef(ExecutionObserver executionObserver,
                   String databaseFolderPath,
                   XmDbDef xmDbDef,
                   String userRole) {
        // This holder has no action status, so a failed delete is reported only through the
        // observer's error call.
        this.executionObserver = executionObserver;
        // The folder is removed only if it still exists when the delete runs.
        this.databaseFolderPath = databaseFolderPath;
        this.xmDbDef = xmDbDef;
        // A null or empty role means only the schema user is dropped and no role drop is
        // attempted.
        this.userRole = userRole;
    }

    /**
     * @return {@link ExecutionObserver}
     */
    public ExecutionObserver getObserver() {
        return executionObserver;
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
     * @return {@link XmDbDef}
     */
    public XmDbDef getXmDbDef() {
        return xmDbDef;
    }
}
