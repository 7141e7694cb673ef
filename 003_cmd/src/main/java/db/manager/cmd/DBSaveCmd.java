package db.manager.cmd;

import db.manager.constant.database.XmDbDef;
import db.manager.datasource.DataSourceUtil;
import db.manager.exec.AbstractActionDef;
import db.manager.exec.save.SaveActionDef;
import db.manager.exec.save.SaveService;
import db.manager.properties.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Class of database save command executor.
 *
 */
public class DBSaveCmd {

	/**
	 * Owned logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(DBSaveCmd.class);

	/**
	 * Key of post save SQL script file argument
	 */
	private static final String ARGKEY_SQLSCRIPTFILEPATH = "-sqlscriptpath";

	/**
	 * Key of DPDUMP only save argument
	 */
	private static final String ARGKEY_DPDUMPONLY = "-dpdumponly";

	/**
	 * Key of save WARs mode argument
	 */
	private static final String ARGKEY_SAVEWEBAPPS = "-savewebapps";

	/**
	 * Key of save JRE mode argument
	 */
	private static final String ARGKEY_SAVEJRE = "-savejre";

	/**
	 * List of mandatory arguments keys
	 */
	private static final List<String> LIST_OF_MANDATORY_KEYS = new ArrayList<>(
			Arrays.asList(CmdUtil.ARGKEY_DBFOLDERPATH, CmdUtil.ARGKEY_ZIPFILEPATH,
					CmdUtil.ARGKEY_DPDUMPFOLDERPATH));

	/**
	 * Logs an usage error.
	 * 
	 * @param errorMessage
	 *            error message.
	 * @param usageMessage
	 */
	private static void logUsageError(String errorMessage, String usageMessage) {

		DBSaveCmd.LOGGER.error(MessageFormat.format("Usage error - {0}", errorMessage));
		DBSaveCmd.LOGGER.error(usageMessage);
	}

	/**
	 * The doSave() method of the DBSaveCmd class parses the arguments, calls the save method of the SaveService class
	 * and returns an integer status
	 *
	 *
	 * @param args
	 *            -all arguments of DBSaveCmd
	 *
	 * @return int status
	 *
	 * @throws IOException
	 *             IOException caused by load properties, decrypt password...
	 * @throws SQLException
	 *             SQLException caused by save.
	 *
	 */
	public static int doSave(String[] args) throws IOException, SQLException {

		/*
		 * Step 1 - Check arguments
		 */

		Map<String, String> mapOfOptionalArgumentDefaults = new TreeMap<>();
		// Same default rules as DBRestoreCmd: sorted keys, defaults only for absent keys, and a
		// null script path meaning no script.
		mapOfOptionalArgumentDefaults.put(CmdUtil.ARGKEY_ORACLEADMINACCOUNTNAME, "SYSTEM");
		mapOfOptionalArgumentDefaults.put(ARGKEY_SQLSCRIPTFILEPATH, null);
		mapOfOptionalArgumentDefaults.put(ARGKEY_DPDUMPONLY, "false");
		mapOfOptionalArgumentDefaults.put(ARGKEY_SAVEWEBAPPS, "true");
		mapOfOptionalArgumentDefaults.put(ARGKEY_SAVEJRE, "true");

		/*
		 * List of valid arguments keys
		 */
		List<String> listOfValidKeys = new ArrayList<>(LIST_OF_MANDATORY_KEYS);
		listOfValidKeys.addAll(mapOfOptionalArgumentDefaults.keySet());
		listOfValidKeys.add(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWD);
		listOfValidKeys.add(CmdUtil.ARGKEY_ORACLEADMINACCOUNTPWDFILE);

		/*
		 * Usage message
		 */
		StringBuilder sb = new StringBuilder();
		sb.append("Usage : ").append("DBSaveCmd");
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
		 * Check arguments length
		 */
		int lengthOfArgs = args.length;
		// Three mandatory keys need at least 6 entries. Passing this check does not prove those
		// keys are present; that is verified below.
		if (lengthOfArgs < LIST_OF_MANDATORY_KEYS.size() * 2) {
			logUsageError(
					MessageFormat.format("Wrong number of arguments ({0} at least are expected)",
							LIST_OF_MANDATORY_KEYS.size() * 2),
					usageMessage);
			return 1;
		}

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
			DBSaveCmd.LOGGER.info(MessageFormat.format("main : Argument {0} {1}", args[i], loggedValue));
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
		 * DB folder
		 */
		String pathToDBFolder = mapOfArguments.get(CmdUtil.ARGKEY_DBFOLDERPATH);

		/*
		 * Load properties from db_infos.xml of DB folder file
		 */
		File dbConfigsFolder = new File(pathToDBFolder, "configs");
		// Schema, role and connection data come from <dbfolderpath>/configs/db_infos.xml, not from
		// arguments. It is loaded before the admin password is read.
		File dbinfosFile = new File(dbConfigsFolder, "db_infos.xml");
		Properties propertiesFromDBInfos = PropertiesUtil.loadPropertiesFromXMLFileEx(dbinfosFile);

		/*
		 * USER & PWD
		 * 
		 * The user password defaults to the user name
		 */
		String userName = propertiesFromDBInfos.getProperty("SCHEMA");
		String userPassword = propertiesFromDBInfos.getProperty("SCHEMA_PWD", userName);

		/*
		 * ADMIN USER & PWD
		 */
		String adminName = mapOfArguments.get(CmdUtil.ARGKEY_ORACLEADMINACCOUNTNAME);
		String adminPassword = CmdUtil.getAdminPwd(mapOfArguments);

		/*
		 * ROLE. Get from properties
		 */
		String userRole = propertiesFromDBInfos.getProperty("ROLE", userName + "_ROLE");

		/*
		 * Database connection access data
		 */
		String databaseJDBCURL = propertiesFromDBInfos.getProperty("JDBC");
		// Host, port and SID or service come from the JDBC property here, whereas DBRestoreCmd
		// takes them from arguments.
		XmDbDef xmDbDef = DataSourceUtil.extractFromUrl(databaseJDBCURL, userName, userPassword, adminName,
				adminPassword);

		/*
		 * ZIP file
		 */
		String pathToZipFile = mapOfArguments.get(CmdUtil.ARGKEY_ZIPFILEPATH);

		/*
		 * DPDUMP folder
		 */
		String pathToDpdumpFolder = mapOfArguments.get(CmdUtil.ARGKEY_DPDUMPFOLDERPATH);

		/*
		 * Post save SQL script
		 */
		String pathToSQLScript = mapOfArguments.get(DBSaveCmd.ARGKEY_SQLSCRIPTFILEPATH);

		String dpdumpOnlyOption = mapOfArguments.get(DBSaveCmd.ARGKEY_DPDUMPONLY);
		// Boolean.valueOf gives true only for "true" in any letter case, so any other value
		// disables the option.
		Boolean dpdumpOnly = Boolean.valueOf(dpdumpOnlyOption);

		/*
		 * WEBAPPS MODE CHECK
		 */
		String saveWebAppsOption = mapOfArguments.get(DBSaveCmd.ARGKEY_SAVEWEBAPPS);
		Boolean saveWebApps = Boolean.valueOf(saveWebAppsOption);

		/*
		 * JRE MODE CHECK
		 */
		String saveJreOption = mapOfArguments.get(DBSaveCmd.ARGKEY_SAVEJRE);
		Boolean saveJre = Boolean.valueOf(saveJreOption);

		/*
		 * SAVE ACTION DEFINITION
		 */
		SaveActionDef saveActionDef = new SaveActionDef(pathToZipFile, new CmdExecutionObserver(), pathToDpdumpFolder,
				pathToDBFolder, xmDbDef, userRole, pathToSQLScript, dpdumpOnly, saveWebApps, saveJre);

		/*
		 * Save
		 */
		SaveService.save(saveActionDef);

		return saveActionDef.getActionStatus();
	}

	/**
	 * Main method of the DBSaveCmd class
	 * 
	 * @param args
	 *            Array of arguments.
	 */
	public static void main(String[] args) {
		/**
		 * The main() method of the DBSaveCmd class parses the arguments and exit the command immediately.
		 *
		 */
		LOGGER.debug("main : Starting");

		// Stays 1 when doSave throws IOException or SQLException. RuntimeExceptions are not caught
		// and end main before System.exit.
		int saveActionStatus = 1;
		try {

			saveActionStatus = doSave(args);

		} catch (IOException | SQLException ex) {
			LOGGER.error("Error while saving", ex);
		}

		// Only status 1 maps to exit code 1. Every other status, for example 2, exits with 0.
		int exitStatus = (saveActionStatus == AbstractActionDef.ACTION_FAILED) ? 1 : 0;

		LOGGER.debug(String.format("main : Ended (exit status %d)", exitStatus));

		System.exit(exitStatus);
	}
}
