package db.manager.cmd;

import db.manager.constant.database.XmDbDef;
import db.manager.exec.observer.ExecutionObserver;
import db.manager.exec.restore.RestoreActionDef;
import db.manager.exec.restore.RestoreService;

/**
 * Main class used to test unzip of a zip file in command execution mode.
 *
 */
public class TestUnzip {

	/**
	 * Main method of the TestUnzip class.</br>
	 * Unzips the given zip file into the given database folder.
	 * 
	 * @param args
	 *            Array of input arguments: the zip file path and the database folder path.
	 */
	public static void main(String[] args) {

		/*
		 * Input files
		 */
		String zipFilePath = args[0];

		/*
		 * Action observer
		 */
		ExecutionObserver observer = new CmdExecutionObserver();

		/*
		 * Build action definition
		 */
		XmDbDef xmDbDef = new XmDbDef("Host", "Port", "name", true, "SCHEMA", "PASSWORD", "SYSTEM", "SYSPWD");

		// args[0] is the ZIP file and args[1] the target folder, and fewer arguments throw
		// ArrayIndexOutOfBoundsException. The connection values above are fixed strings, not read
		// from args.
		String databaseFolderPath = args[1];
		// Only the ZIP path, observer and folder path are set. DPDUMP-only and folder deletion are
		// off.
		RestoreActionDef restoreActionDef = new RestoreActionDef(zipFilePath, observer, null, false, databaseFolderPath,
				false, xmDbDef, null, null, null, null, null, false, null);

		/*
		 * Unzip
		 */
		RestoreService.unzip(restoreActionDef);
	}
}
