/*
 * Deletes a database in two ordered steps, each reported to the observer held by the
 * DeleteActionDef. First it drops the schema's user, and a role when one is given, over a system
 * connection; then it removes the database folder from disk. The observer is reset and started on
 * "delete" before the steps and ended only if both succeed.
 */
package db.manager.exec.delete;

import db.manager.datasource.DataSourceFactory;
import db.manager.files.FileUtil;
import db.manager.queries.SqlUtil;
import db.manager.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Delete service.
 *
 */
public class DeleteService {

    /**
     * The log4j logger.
     */
    private static final Logger LOGGER = Logger.getLogger(DeleteService.class);

    /**
     * Execute the delete task.
     * @param deleteActionDef {@link DeleteActionDef}
     */
    public static void delete(DeleteActionDef deleteActionDef) {
        String action = "delete";

        deleteActionDef.getObserver().reset();
        deleteActionDef.getObserver().start(action);
        try {
            // The schema drop runs first, so if it throws, the folder is left on disk.
            dropSchemaStep(deleteActionDef);
            deleteDatabaseFolderStep(deleteActionDef);
            deleteActionDef.getObserver().end();
        } catch (SQLException | IOException e) {
            // Only SQLException and IOException are caught here. The failing step's own end() is
            // then skipped, so its start has no matching end.
            deleteActionDef.getObserver().error("delete failure", e);
        }
    }

    /**
     * Drop the schema.
     *
     * @param deleteActionDef {@link DeleteActionDef}
     *
     * @throws SQLException an {@link SQLException} is thrown.
     */
    private static void dropSchemaStep(DeleteActionDef deleteActionDef) throws SQLException {
        String action = "drop schema";
        deleteActionDef.getObserver().start(action);

        DataSource ds = DataSourceFactory.getDataSourceSystem(deleteActionDef.getXmDbDef());
        // Try-with-resources closes the connection even when one of the drops throws.
        try (Connection conn = ds.getConnection()) {
            // drop user
            SqlUtil.dropUser(deleteActionDef.getObserver(), conn, deleteActionDef.getXmDbDef().getSchema());
            // A role that StringUtil judges empty skips the role drop, so only the user named
            // after the schema is dropped.
            if (!StringUtil.isEmpty(deleteActionDef.getUserRole())) {
                // drop role
                SqlUtil.dropRole(deleteActionDef.getObserver(),
                        conn,
                        deleteActionDef.getUserRole());
            }
            deleteActionDef.getObserver().end();
        }
    }

    /**
     * Delete the database folder.
     *
     * @param deleteActionDef {@link DeleteActionDef}
     *
     * @throws IOException the IOException is thrown.
     */
    private static void deleteDatabaseFolderStep(DeleteActionDef deleteActionDef) throws IOException {
        String action = "delete database folder";
        deleteActionDef.getObserver().start(action);
        String databaseFolder = deleteActionDef.getDatabaseFolderPath();
        String deletingMsg = String.format("deleting %s", databaseFolder);
        LOGGER.debug(deletingMsg);
        deleteActionDef.getObserver().addContentWithLineBreak(deletingMsg);

        File f = new File(databaseFolder);
        // A missing folder is not an error: the step still logs its message and ends normally.
        if (f.exists()) {
            FileUtil.removeDirectory(f.toPath(), true);
        }
        deleteActionDef.getObserver().end();
    }

    /**
     * Constructeur.
     */
    private DeleteService() { }
}
