package db.manager.cmd;

import db.manager.constant.Constant;
import db.manager.constant.database.XmDbDef;
import db.manager.exec.restore.RestoreActionDef;
import db.manager.exec.restore.RestoreService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Class of database restore command executor.
 *
 */
public class DBRestoreCmd {

	/**
	 * Owned logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(DBRestoreCmd.class);

	/**
	 * Key of delete database folder argument
	 */
	private static final String ARGKEY_DELETEDBFOLDER = "-deletedbfolder";

	/**
	 * Key of schema name argument
	 */
	private static final String ARGKEY_SCHEMANAME = "-schemaname";

	/**
	 * Key of Oracle host name argument
	 */
	private static final String ARGKEY_ORACLEHOSTNAME = "-oraclehostname";

	/**
	 * Key of Oracle port number argument
	 */
	private static final String ARGKEY_ORACLEPORT = "-oracleport";

	/**
	 * Key of Oracle SID argument
	 */
	private static final String ARGKEY_ORACLESID = "-oraclesid";

	/**
	 * Key of Oracle service argument
	 */
	private static final String ARGKEY_ORACLESERVICE = "-oracleservice";

	/**
	 * Key of DPDUMP only restore argument
	 */
	private static final String ARGKEY_DPDUMPONLY = "-dpdumponly";

	/**
	 * Key of remove users passwords argument
	 */
	private static final String ARGKEY_USERSPASSWORDREMOVAL = "-userspasswordsremoval";

	/**
	 * Key of post restore SQL script file argument
	 */
	private static final String ARGKEY_SQLSCRIPTFILEPATH = "-sqlscriptpath";

	/**
	 * List of mandatory arguments keys
	 */
	private static final List<String> LIST_OF_MANDATORY_KEYS = new ArrayList<>(
			Arrays.asList(CmdUtil.ARGKEY_DBFOLDERPATH, CmdUtil.ARGKEY_ZIPFILEPATH,
					CmdUtil.ARGKEY_DPDUMPFOLDERPATH, DBRestoreCmd.ARGKEY_SCHEMANAME,
					DBRestoreCmd.ARGKEY_ORACLEHOSTNAME));

	/**
	 * Logs an usage error.
	 * 
	 * @param errorMessage
	 *            Error message.
	 * @param usageMessage
	 *            Usage message.
	 */
	private static void logUsageError(String errorMessage, String usageMessage) {

		DBRestoreCmd.LOGGER.error(MessageFormat.format("Usage error - {0}", errorMessage));
		DBRestoreCmd.LOGGER.error(usageMessage);
	}

	/**
	 * Tells whether or not Oracle database is a service or a SID
	 * 
	 * @param m
	 * @return <code>true</code> if service </br>
	 *         <code>false</code> if SID
	 */
	private static boolean isService(Map<String, String> m) {
		// Only the presence of the -oracleservice key matters. If both SID and service are given,
		// the service wins; with neither, SID mode is passed and the name is null.
		return m.keySet().stream().anyMatch(key -> DBRestoreCmd.ARGKEY_ORACLESERVICE.equals(key));
	}

	/**
	 * The doRestore() method of the DBRestoreCmd class parses the arguments, calls the restore method of the
	 * RestoreService class and returns an integer status
	 *
	 *
	 * @param args
	 *            -all arguments of DBRestoreCmd
	 *
	 * @return int status
	 *
	 * @throws IOException
	 *             IOException caused by load properties, decrypt password...
	 * @throws SQLException
	 *             SQLException caused by restore.
	 */

	public static int doRestore(String[] args) throws IOException, SQLException {

		/*
		 * Step 1 - Check arguments
		 */

		Map<String, String> mapOfOptionalArgumentDefaults = new TreeMap<>();
		// Defaults fill only keys that are absent after validation. TreeMap keeps keys sorted, so
		// the usage message lists them alphabetically, starting with -deletedbfolder true
		// -dpdumponly false.
		mapOfOptionalArgumentDefaults.put(CmdUtil.ARGKEY_ORACLEADMINACCOUNTNAME, "SYSTEM");
		mapOfOptionalArgumentDefaults.put(ARGKEY_ORACLEPORT, Constant.ORACLE_PORT);
		mapOfOptionalArgumentDefaults.put(ARGKEY_USERSPASSWORDREMOVAL, "false");
		mapOfOptionalArgumentDefaults.put(ARGKEY_DPDUMPONLY, "false");
		// A null default keeps the key present with a null value, which later means no
		// post-restore script. In the usage message it prints as "null".
		mapOfOptionalArgumentDefaults.put(ARGKEY_SQLSCRIPTFILEPATH, null);
		mapOfOptionalArgumentDefaults.put(ARGKEY_DELETEDBFOLDER, "true");

		/*
		 * List of valid arguments keys
		 */
		List<String> listOfValidKeys = new ArrayList<>(LIST_OF_MANDATORY_KEYS);
		// SID, service and the two password keys are accepted but have no default, so they never
		// appear in the usage message.
		listOfValidKeys.addAll(mapOfOptionalArgumentDefaults.keySet());
		listOfValidKeys.add(ARGKEY_ORACLESID);
		listOfValidKeys.add(ARGKEY_ORACLESERVICE);
		listOfValidKeys.add(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD);
		listOfValidKeys.add(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE);

		/*
		 *
		 * Usage message
		 */
		StringBuilder sb = new StringBuilder();
		sb.append("Usage : ").append("DBRestoreCmd");
		LIST_OF_MANDATORY_KEYS.forEach(mandatoryKey -> {
			sb.append(' ').append(mandatoryKey).append(' ').append("value");
		});
		if (!mapOfOptionalArgumentDefaults.isEmpty()) {
			sb.append(" [");
			mapOfOptionalArgumentDefaults.entrySet().forEach(optionalArgument -> {
				sb.append(' ').append(optionalArgument.getKey()).append(' ').append(optionalArgument.getValue());
			});
			sb.append(" ]");
		}

		String usageMessage = sb.toString();

		/*
		 * Build map of arguments using string array of arguments
		 */
		Map<String, String> mapOfArguments = new TreeMap<>();
		// Arguments must alternate key and value. A repeated key keeps its last value.
		if (args.length % 2 != 0) {
			logUsageError(MessageFormat.format("Odd number of arguments ({0}), each key needs a value", args.length),
					usageMessage);
			return 1;
		}
		for (int i = 0; i < args.length; i += 2) {
			mapOfArguments.put(args[i], args[i + 1]);
			// The administrator password is never written to the log
			String loggedValue = CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD.equals(args[i]) ? "********" : args[i + 1];
			DBRestoreCmd.LOGGER.info(MessageFormat.format("main : Argument {0} {1}", args[i], loggedValue));
		}

		/*
		 * Ensure no conflict command
		 */
		if (mapOfArguments.containsKey(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD)
				&& mapOfArguments.containsKey(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE)) {
			// Each key is valid on its own, but together they are refused because getAdminPwd
			// would use the direct password and ignore the file.
			String message = MessageFormat.format("Use {0} or {1}, both are defined",
					CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD, CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE);
			LOGGER.debug(message);
			logUsageError(message, usageMessage);
			return 1;
		}

		/*
		 * Check valid arguments keys
		 */
		for (Map.Entry<String, String> entry : mapOfArguments.entrySet()) {
			String argKey = entry.getKey();
			LOGGER.debug(MessageFormat.format("main : Argument key ({0})", argKey));
			if (!listOfValidKeys.contains(argKey)) {
				logUsageError(MessageFormat.format("Invalid argument key : ({0})", argKey), usageMessage);
				return 1;
			}
		}

		/*
		 * Verify all mandatory arguments keys are defined
		 */
		for (String mandatoryKey : LIST_OF_MANDATORY_KEYS) {
			// Keys are validated first, so an unknown key is reported even when a mandatory one is
			// also missing.
			if (!mapOfArguments.keySet().contains(mandatoryKey)) {
				logUsageError(MessageFormat.format("Missing argument key : ({0})", mandatoryKey), usageMessage);
				return 1;
			}
		}
		if (!mapOfArguments.containsKey(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD)
				&& !mapOfArguments.containsKey(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE)) {
			logUsageError(MessageFormat.format("Use {0} or {1}, none is defined", CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD,
					CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE), usageMessage);
			return 1;
		}

		/*
		 * Set optional arguments default values
		 */
		mapOfOptionalArgumentDefaults.keySet().stream().filter(optionalKey -> mapOfArguments.get(optionalKey) == null)
				.forEachOrdered(
						optionalKey -> mapOfArguments.put(optionalKey, mapOfOptionalArgumentDefaults.get(optionalKey)));

		/*
		 * DELETE-DB-FOLDER
		 */
		String deleteFolderOption = mapOfArguments.get(DBRestoreCmd.ARGKEY_DELETEDBFOLDER);
		// Boolean.valueOf is true only for "true" in any letter case. Any other text, such as
		// "yes" or "1", gives false.
		boolean deleteDbFolder = Boolean.valueOf(deleteFolderOption);

		/*
		 * ZIP file
		 */
		String pathToZipFile = mapOfArguments.get(CmdUtil.ARGKEY_ZIPFILEPATH);

		/*
		 * DPDUMP folder
		 */
		String pathToDpdumpFolder = mapOfArguments.get(CmdUtil.ARGKEY_DPDUMPFOLDERPATH);

		/*
		 * USER & PWD
		 * 
		 * The user password is the same as the user name. So, userPassword = userName
		 */
		String userName = mapOfArguments.get(DBRestoreCmd.ARGKEY_SCHEMANAME);
		String userPassword = userName;

		/*
		 * ADMIN USER & PWD
		 */
		String adminName = mapOfArguments.get(CmdUtil.ARGKEY_ORACLEADMINACCOUNTNAME);
		String adminPassword = CmdUtil.getAdminPwd(mapOfArguments);

		/*
		 * ROLE. Empty
		 */
		String userRole = "";

		String host = mapOfArguments.get(DBRestoreCmd.ARGKEY_ORACLEHOSTNAME);
		String port;
		String sidOrServiceName;
		port = mapOfArguments.get(DBRestoreCmd.ARGKEY_ORACLEPORT);
		sidOrServiceName = isService(mapOfArguments) ? mapOfArguments.get(DBRestoreCmd.ARGKEY_ORACLESERVICE)
				: mapOfArguments.get(DBRestoreCmd.ARGKEY_ORACLESID);

		// isService runs again on the same map, so the flag always matches the choice made for
		// sidOrServiceName.
		XmDbDef xmDbDef = new XmDbDef(host, port, sidOrServiceName, isService(mapOfArguments), userName, userPassword,
				adminName, adminPassword);

		/*
		 * TABLE-SPACE. Default values
		 */
		String defaultTablespace = "USERS";
		String temporaryTablespace = "TEMP";
		String oracleUser = null;

		String dpdumpOnlyOption = mapOfArguments.get(DBRestoreCmd.ARGKEY_DPDUMPONLY);
		// Same rule as the other flags: only "true", in any case, enables DPDUMP-only mode.
		boolean dpdumpOnly = Boolean.parseBoolean(dpdumpOnlyOption);

		/*
		 * DB folder If DPDUMP Only only a temporary folder will be created as path of the database folder
		 */
		String pathToDBFolder;
		if (dpdumpOnly) {
			// In DPDUMP-only mode -dbfolderpath is still mandatory but ignored. The restore works
			// in a "temp" child of a new temporary directory, and that child is not created here.
			pathToDBFolder = Paths.get(Files.createTempDirectory("tempFolder").toString(), "temp").toString();
		} else {
			pathToDBFolder = mapOfArguments.get(CmdUtil.ARGKEY_DBFOLDERPATH);
		}

		/*
		 * DB infos properties are not given (null)
		 */
		Map<String, String> dbInfosProperties = null;

		/*
		 * Users passwords removal
		 */
		String usersPasswordsRemovalOption = mapOfArguments.get(DBRestoreCmd.ARGKEY_USERSPASSWORDREMOVAL);
		Boolean usersPasswordsRemoval = Boolean.valueOf(usersPasswordsRemovalOption);

		/*
		 * Post restore SQL script
		 */
		String pathToSQLScript = mapOfArguments.get(DBRestoreCmd.ARGKEY_SQLSCRIPTFILEPATH);

		/*
		 * RESTORE ACTION DEFINITION
		 */
		RestoreActionDef restoreActionDef = new RestoreActionDef(pathToZipFile, new CmdExecutionObserver(),
				pathToDpdumpFolder, dpdumpOnly, pathToDBFolder, deleteDbFolder, xmDbDef, userRole, defaultTablespace,
				temporaryTablespace, oracleUser, dbInfosProperties, usersPasswordsRemoval, pathToSQLScript);

		/*
		 * Restore
		 */
		RestoreService.restore(restoreActionDef);

		/*
		 * If DPDUMP only, delete database temporary folder
		 */
		if (dpdumpOnly) {
			// Files.delete removes only an empty directory, so this throws if the "temp" child
			// still exists. It is reached only when restore returns normally.
			Files.delete(Paths.get(pathToDBFolder).getParent());
		}

		// The status is returned unchanged, and main passes it straight to System.exit.
		return restoreActionDef.getActionStatus();
	}

	/**
	 * Main method of the DBRestoreCmd class
	 * 
	 * @param args
	 *            Array of arguments.
	 */
	public static void main(String[] args) {
		/**
		 * The main() method of the DBRestoreCmd class parses the arguments and exit the command immediately.
		 *
		 */
		LOGGER.debug("main : Starting");

		// Stays 1 when doRestore throws IOException or SQLException, so those failures exit with
		// 1. RuntimeExceptions are not caught and end main before System.exit.
		int restoreActionStatus = 1;
		try {

			restoreActionStatus = doRestore(args);

		} catch (IOException | SQLException ex) {
			LOGGER.error("Error while restoring", ex);
		}

		/*
		 * Status
		 */
		LOGGER.debug("main : ended");
		System.exit(restoreActionStatus);
	}
}
