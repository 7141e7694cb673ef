/*
 * Restores a database from a zip archive: it drops the old schema, unpacks the archive into a
 * working folder, imports a datapump dump, and rebuilds the config files and grants. Each step is
 * a private method that takes a RestoreActionDef, reads its settings, opens its own connections
 * through DataSourceFactory and reports progress to the definition's ExecutionObserver between
 * start and end calls. restore runs every step in a fixed order, or a shorter dump-only order.
 * Each public single-step wrapper reports checked failures to the observer instead of throwing.
 * The steps share state only through the database folder on disk and the schema in the database,
 * so a later step relies on files or objects an earlier one produced.
 */
package db.manager.exec.restore;

import static java.util.Map.entry;

import db.manager.constant.database.XmDbDef;
import db.manager.datapump.DatapumpFileActionFactory;
import db.manager.datapump.DatapumpFileActionIF;
import db.manager.datasource.DataSourceFactory;
import db.manager.datasource.DataSourceUtil;
import db.manager.datasource.DbmsOutput;
import db.manager.exec.observer.ExecutionObserver;
import db.manager.exec.tools.SQLUtil;
import db.manager.files.FileUtil;
import db.manager.queries.SqlUtil;
import db.manager.resource.ResourceUtil;
import db.manager.strings.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class RestoreService {

	private static final Logger LOGGER = Logger.getLogger(RestoreService.class);

	/**
	 * Set to "true" in the db_infos.xml written during unzip; writeDbInfosStep removes it again
	 * when it rewrites that file.
	 */
	private static final String MAINTENANCE_MODE_PROP = "MAINTENANCE_MODE";

	/**
	 * Path of the db_infos entry inside the archive, relative to the archive root once any
	 * PREFIX_LIST prefix is stripped.
	 */
	private static final String DB_INFOS_ENTRY_NAME = "configs/db_infos.xml";

	/**
	 * Filled as schema, name, host; for example schema S, name N and host H give "S (N@H)".
	 */
	private static final String DB_INFOS_DBNAME_PATTERN = "%s (%s@%s)";

	/**
	 * Leading folders that an archive may wrap its content in. getDbInfosEntry uses them to find
	 * db_infos.xml, and dropPrefix uses them to strip the folder when extracting.
	 */
	private static final String[] PREFIX_LIST = { "topfolder", "/support", "support" };

	/**
	 * Left-aligns the label in a 10-character column so the unzip summary lines line up.
	 */
	private static final String UNZIP_STEP_LOG_FORMAT = "%-10s %s";

	/**
	 *
	 * @param observer   to report the query, its result or an error
	 * @param connection to use for execution
	 * @param query      to execute
	 * @param actionMsg  to append in the success message
	 */
	public static void executeUpdate(ExecutionObserver observer, Connection connection, String query,
			String actionMsg) {

		// The query is echoed to the observer before it runs. A SQLException is reported through
		// observer.error and not rethrown, so callers go on with their next statement.
		try (PreparedStatement ps = connection.prepareStatement(query)) {
			observer.addContentWithLineBreak(query);
			int rows = ps.executeUpdate();
			// The row count is shown only when rows changed; DDL and zero-row updates produce just
			// the echoed query and a blank line.
			if (rows > 0) {
				observer.addContentWithLineBreak(String.format("%s row(s) %s.", rows, actionMsg));
			}
			observer.addLineBreak();
		} catch (SQLException sqle) {
			observer.error("executeUpdate failure", sqle);
		}
	}

	/**
	 * Reads import-export/infos.txt under the database folder. Text holding a comma is taken as
	 * comma-separated key=value pairs, and anything else is parsed as Properties XML. For example
	 * "schema=ABC,mode=full" gives schema→ABC and mode→full. Each piece must contain an "=", and
	 * any text after a second "=" in a piece is dropped.
	 */
	public static Properties readInfosFile(File databaseFolder) throws IOException {
		Properties properties = new Properties();
		File importExportDirectory = new File(databaseFolder, "import-export");
		File infosFile = new File(importExportDirectory, "infos.txt");
		try (InputStream infosIs = new FileInputStream(infosFile)) {
			String infosFileS = FileUtil.readFile(infosIs);
			if (infosFileS.contains(",")) {
				String[] sTab = infosFileS.split(",");
				for (String s : sTab) {
					properties.put(s.split("=")[0], s.split("=")[1]);
				}
			} else {
				properties.loadFromXML(new ByteArrayInputStream(infosFileS.getBytes(Charset.defaultCharset())));
			}

		}
		return properties;
	}

	/**
	 * Strips one known leading folder from an entry name, and returns the name as is when none
	 * matches. For example "support/configs/db_infos.xml" becomes "configs/db_infos.xml" and
	 * "/support/x" becomes "x". The substring is always cut from the original name, so only one
	 * prefix is ever removed.
	 */
	private static String dropPrefix(String entryName) {
		String result = entryName;
		for (String prefix : PREFIX_LIST) {
			if (entryName.startsWith(new StringBuilder(prefix).append("/").toString())) {
				result = entryName.substring(prefix.length() + 1);
			}
		}
		return result;
	}

	/**
	 * Places an entry under the base folder and rejects it with an IOException when its canonical
	 * path would lie outside that folder, for example a name such as "../x". Both paths are made
	 * canonical before comparing so that ".." segments and links are resolved.
	 */
	private static File resolveEntryFile(File baseFolder, String entryName) throws IOException {
		File outFile = new File(baseFolder, entryName);
		Path basePath = baseFolder.getCanonicalFile().toPath();
		if (!outFile.getCanonicalFile().toPath().startsWith(basePath)) {
			throw new IOException(String.format("Zip entry %s is outside of %s", entryName, basePath));
		}
		return outFile;
	}

	private static boolean isRoleDefined(RestoreActionDef restoreActionDef) {
		String role = restoreActionDef.getUserRole();
		return !StringUtil.isEmpty(role);
	}

	/**
	 * Dump-only flow: the schema is not dropped and the config files are left untouched. The
	 * unpacked folder is deleted at the end because it is only needed to feed the import. The
	 * first SQLException or IOException stops the remaining steps, marks the action failed and is
	 * reported.
	 */
	private static void restoreDpDumpOnly(RestoreActionDef restoreActionDef) {
		try {
			unzipStep(restoreActionDef);
			import1Step(restoreActionDef);
			import2CopyStep(restoreActionDef);
			import2PostCopyStep(restoreActionDef);
			import3Step(restoreActionDef);
			deleteDatabaseFolderStep(restoreActionDef);
			restoreActionDef.getObserver().end();
		} catch (SQLException | IOException ex) {
			restoreActionDef.setActionFailed();
			restoreActionDef.getObserver().error("restore failure", ex);
		}
	}

	/**
	 * Full flow. The schema and folder are removed first because unzipStep refuses to run on an
	 * existing folder. updateCdmInfos must follow import3Step, which resets the imported schema's
	 * user and role rows, and writeDbInfosStep must follow unzip, which left db_infos.xml in
	 * maintenance mode. Any thrown exception skips every later step, marks the action failed and
	 * is reported. updateCdmInfos handles its own errors and does not stop the flow.
	 */
	private static void restoreAll(RestoreActionDef restoreActionDef) {
		try {
			dropSchemaStep(restoreActionDef);
			deleteDatabaseFolderStep(restoreActionDef);
			unzipStep(restoreActionDef);
			import1Step(restoreActionDef);
			import2CopyStep(restoreActionDef);
			import2PostCopyStep(restoreActionDef);
			import3Step(restoreActionDef);
			updateCdmInfos(restoreActionDef);
			writeDbInfosStep(restoreActionDef);
			revalidStep(restoreActionDef);
			grantAllStep(restoreActionDef);
			reset4SrStep(restoreActionDef);
			userScriptStep(restoreActionDef);
			analyseStep(restoreActionDef);
			restoreActionDef.getObserver().end();
		} catch (SQLException | IOException ex) {
			restoreActionDef.setActionFailed();
			restoreActionDef.getObserver().error("restore failure", ex);
		}
	}

	/**
	 * Opens the "restore" observer section and dispatches on isDpdumpOnly. The chosen flow closes
	 * the section with end on success, or reports an error on failure.
	 */
	public static void restore(RestoreActionDef restoreActionDef) {
		String action = "restore";
		restoreActionDef.getObserver().start(action);
		if (restoreActionDef.isDpdumpOnly()) {
			restoreDpDumpOnly(restoreActionDef);
		} else {
			restoreAll(restoreActionDef);
		}
	}

	public static void dropSchema(RestoreActionDef restoreActionDef) {
		try {
			dropSchemaStep(restoreActionDef);
		} catch (SQLException sqle) {
			restoreActionDef.getObserver().error("drop schema failure", sqle);
		}
	}

	public static void deleteDatabaseFolder(RestoreActionDef restoreActionDef) {
		try {
			deleteDatabaseFolderStep(restoreActionDef);
		} catch (IOException ioe) {
			restoreActionDef.getObserver().error("delete database folder failure", ioe);
		}
	}

	public static void unzip(RestoreActionDef restoreActionDef) {
		try {
			unzipStep(restoreActionDef);
		} catch (IOException ioe) {
			restoreActionDef.getObserver().error("unzip database failure", ioe);
		}
	}

	public static void import1(RestoreActionDef restoreActionDef) {
		try {
			import1Step(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("import1 database failure", e);
		}
	}

	public static void import2(RestoreActionDef restoreActionDef) {
		try {
			import2CopyStep(restoreActionDef);
			import2PostCopyStep(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("import2 database failure", e);
		}
	}

	public static void import3(RestoreActionDef restoreActionDef) {
		try {
			import3Step(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("import3 database failure", e);
		}
	}

	/**
	 * Writes each given CDM_INFOS parameter in the user schema, then either sets ROLE or deletes
	 * it, depending on whether a role is defined. A null map skips everything, including the ROLE
	 * handling. An empty map still runs the ROLE update. A SQLException marks the action failed
	 * and returns before the summary line.
	 */
	public static void updateCdmInfos(RestoreActionDef restoreActionDef) {
		Map<String, String> cdmInfosValues = restoreActionDef.getCdmInfos();
		if (Objects.nonNull(cdmInfosValues)) {
			try {
				DataSource ds = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
				try (Connection conn = ds.getConnection()) {
					for (Entry<String, String> cdmInfosValuesEntry : cdmInfosValues.entrySet()) {
						String paramName = cdmInfosValuesEntry.getKey();
						String paramVal = cdmInfosValuesEntry.getValue();
						SqlUtil.setCdmInfosParam(conn, paramName, paramVal);

						restoreActionDef.getObserver()
								.addContentWithLineBreak(String.format("CDM_INFOS : %s set to %s", paramName, paramVal));
					}

					if (!isRoleDefined(restoreActionDef)) {
						SqlUtil.deleteFromCdmInfos(conn, "ROLE");
						restoreActionDef.getObserver().addContentWithLineBreak("Role deleted from CDM_INFOS");
					} else {
						SqlUtil.setCdmInfosParam(conn, "ROLE", restoreActionDef.getUserRole());
						restoreActionDef.getObserver().addContentWithLineBreak(
								String.format("Role %s added into CDM_INFOS", restoreActionDef.getUserRole()));
					}

				}
			} catch (SQLException ex) {
				restoreActionDef.setActionFailed();
				restoreActionDef.getObserver().error("updateCdmInfos failure", ex);
				return;
			}

			// The count covers only the map entries; the ROLE row written above is not counted.
			restoreActionDef.getObserver()
					.addContentWithLineBreak(String.format("%d line%s updated / added in CDM_INFOS",
							cdmInfosValues.size(), cdmInfosValues.size() > 0 ? "s" : ""));
		}
	}

	public static void writeDbInfos(RestoreActionDef restoreActionDef) {
		try {
			writeDbInfosStep(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("writeDbInfos database failure", e);
		}
	}

	public static void revalid(RestoreActionDef restoreActionDef) {
		try {
			revalidStep(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("revalid database failure", e);
		}
	}

	public static void grantAll(RestoreActionDef restoreActionDef) {
		try {
			grantAllStep(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("grantAll database failure", e);
		}
	}

	public static void reset4Sr(RestoreActionDef restoreActionDef) {
		try {
			reset4SrStep(restoreActionDef);
		} catch (SQLException | IOException e) {
			restoreActionDef.getObserver().error("reset4Sr database failure", e);
		}
	}

	public static void analyse(RestoreActionDef restoreActionDef) {
		try {
			analyseStep(restoreActionDef);
		} catch (SQLException sqle) {
			restoreActionDef.getObserver().error("analyse database failure", sqle);
		}
	}

	/***********************************************************************************/
	/* STEPS */
	/***********************************************************************************/
	private static void dropSchemaStep(RestoreActionDef restoreActionDef) throws SQLException {
		String action = "drop schema";
		restoreActionDef.getObserver().start(action);
		DataSource ds = DataSourceFactory.getDataSourceSystem(restoreActionDef.getXmDbDef());
		try (Connection c = ds.getConnection()) {
			SqlUtil.dropUser(restoreActionDef.getObserver(), c, restoreActionDef.getXmDbDef().getSchema());
			if (isRoleDefined(restoreActionDef)) {
				SqlUtil.dropRole(restoreActionDef.getObserver(), c, restoreActionDef.getUserRole());
			}
			restoreActionDef.getObserver().end();
		}
	}

	/**
	 * Removes the database folder only when it exists. The getDeleteDatabaseFolder value is passed
	 * through to FileUtil.removeDirectory unchanged.
	 */
	private static void deleteDatabaseFolderStep(RestoreActionDef restoreActionDef) throws IOException {
		String action = "delete database folder";
		restoreActionDef.getObserver().start(action);
		String databaseFolder = restoreActionDef.getDatabaseFolderPath();
		String deletingMsg = String.format("deleting %s", databaseFolder);
		LOGGER.debug(deletingMsg);
		restoreActionDef.getObserver().addContentWithLineBreak(deletingMsg);

		File f = new File(databaseFolder);
		if (f.exists()) {
			FileUtil.removeDirectory(f.toPath(), restoreActionDef.getDeleteDatabaseFolder());
		}
		restoreActionDef.getObserver().end();
	}

	/**
	 * Tries the unprefixed name first, then each prefix in PREFIX_LIST order:
	 * "topfolder/configs/db_infos.xml", "/support/configs/db_infos.xml",
	 * "support/configs/db_infos.xml". Returns null when none is present.
	 */
	private static ZipEntry getDbInfosEntry(ZipFile zf) {
		ZipEntry result = zf.getEntry(DB_INFOS_ENTRY_NAME);
		int i = 0;
		// search the entry under each known prefix
		String entryName;
		while (result == null && i < PREFIX_LIST.length) {
			entryName = String.format("%s/%s", PREFIX_LIST[i], DB_INFOS_ENTRY_NAME);
			result = zf.getEntry(entryName);
			i++;
		}
		return result;
	}

	/**
	 *
	 * @param zipFile
	 * @throws IOException if db_infos entry not found
	 */

	private static Properties readDbInfosFromZip(File zipFile) throws IOException {
		// Loads the archive's db_infos.xml as Properties XML, and throws IOException when no
		// candidate entry is found.
		Properties p = new Properties();
		try (ZipFile zf = new ZipFile(zipFile)) {
			ZipEntry e = getDbInfosEntry(zf);
			if (e == null) {
				throw new IOException(String.format("db_infos.xml not found in zipfile %s", zipFile.getName()));
			}
			try (InputStream is = zf.getInputStream(e);) {
				p.loadFromXML(is);
			}
		}
		return p;
	}

	private static void saveDbInfos(Properties dbinfos, File dbInfosXml) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(dbInfosXml)) {
			dbinfos.storeToXML(fos, null);
		}
	}

	/**
	 * Copies the archive's db_infos.xml into configs/ of the database folder with
	 * MAINTENANCE_MODE=true added. unzipStep skips that entry, so this copy is the one left on
	 * disk until writeDbInfosStep rewrites it.
	 */
	private static void saveMaintenanceModeDbInfos(RestoreActionDef restoreActionDef) throws IOException {
		File fileToUnzip = new File(restoreActionDef.getZipFilePath());
		Properties dbinfos = readDbInfosFromZip(fileToUnzip);
		dbinfos.put(MAINTENANCE_MODE_PROP, "true");
		Path path = Paths.get(restoreActionDef.getDatabaseFolderPath(), "configs");
		Files.createDirectories(path);
		Path dbinfosXml = path.resolve("db_infos.xml");
		saveDbInfos(dbinfos, dbinfosXml.toFile());
	}

	/**
	 * Preconditions: the zip file must exist, and the database folder must not. This is why the
	 * full flow deletes the folder before unzipping.
	 */
	private static void unzipStep(RestoreActionDef restoreActionDef) throws IOException {
		String action = "unzip";

		restoreActionDef.getObserver().start(action);
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());

		File fileToUnzip = new File(restoreActionDef.getZipFilePath());

		if (!fileToUnzip.exists()) {
			throw new IOException(String.format("Zip file %s does not exist !!", fileToUnzip.getCanonicalPath()));
		}

		Boolean exists = FileUtil.fileExists(databaseFolder);
		// FileUtil.fileExists returns a Boolean where null means the check could not decide; that
		// case aborts just like an existing folder.
		if (exists == null || exists) {
			throw new IOException(String.format("%s seems to exists (%s)", databaseFolder.getCanonicalPath(),
					exists == null ? "unknown" : Boolean.toString(exists)));
		}

		// create databaseFolder
		boolean created = databaseFolder.mkdirs();
		// mkdirs also returns false when the directory already exists, but the check above has
		// already excluded that case.
		if (!created) {
			throw new IOException(String.format("Unable to create directory %s", databaseFolder.getCanonicalPath()));
		} else {
			LOGGER.debug(String.format("Directory %s created", databaseFolder.toString()));
		}

		// Done before extraction so that configs/ exists with the maintenance flag even if
		// extraction fails part way.
		if (!restoreActionDef.isDpdumpOnly()) { // add MAINTENANCE_MODE line to db_infos.xml
			saveMaintenanceModeDbInfos(restoreActionDef);
		}

		String unzipMsg = String.format("Processing archive : %s", fileToUnzip.getCanonicalPath());
		restoreActionDef.getObserver().addContentWithLineBreak(unzipMsg);
		restoreActionDef.getObserver().addLineBreak();
		LOGGER.debug(unzipMsg);

		Enumeration<? extends ZipEntry> entries;
		long nbEntries = 0;
		long nbFolders = 0;
		long nbFiles = 0;

		// Entry names are decoded as CP437 rather than the ZipFile default of UTF-8.
		try (ZipFile zipFile = new ZipFile(fileToUnzip, Charset.forName("CP437"));) {
			entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				// nbEntries counts skipped entries too, so the "(n/total)" progress matches
				// zipFile.size(). nbFolders and nbFiles count only what was written.
				nbEntries++;
				ZipEntry entry = entries.nextElement();
				long lastModified = entry.getTime();
				String entryName = entry.getName();

				// The comparison ignores case and is made after prefix stripping, so a copy of
				// db_infos.xml under any known prefix is never extracted over the maintenance-mode
				// copy.
				if (dropPrefix(entryName).equalsIgnoreCase(DB_INFOS_ENTRY_NAME)) {
					restoreActionDef.getObserver().addContentWithLineBreak(String.format("Skipping entry %s",
							entryName));
				} else {

					restoreActionDef.getObserver().addContentWithLineBreak(String.format("(%d/%d) extracting %s ... ",
							nbEntries, zipFile.size(), entryName));

					// Every extracted path goes through resolveEntryFile, so one entry outside the
					// folder aborts the whole unzip with an IOException.
					File outFile = resolveEntryFile(databaseFolder, dropPrefix(entryName));

					if (entry.isDirectory()) {
						outFile.mkdirs();
						LOGGER.trace(String.format("unzipStep - creating folder (%s)", outFile));
						nbFolders++;
					} else {
						// Parent folders are created even when the archive lists no directory
						// entry for them.
						File fileFolder = outFile.getParentFile();
						fileFolder.mkdirs();
						LOGGER.trace(String.format("unzipStep - creating file (%s)", outFile));

						try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));) {
							Files.copy(bis, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
							nbFiles++;
						}
					}
					// Gives each written file or folder the entry's stored time. A failure here is
					// only logged.
					if (!outFile.setLastModified(lastModified)) {
						LOGGER.warn(String.format("unzipStep - setLastModified failed !? (%s)", outFile));
					}
				}
			}
			restoreActionDef.getObserver().addContentWithLineBreak("done");
		}

		restoreActionDef.getObserver().addLineBreak();
		restoreActionDef.getObserver()
				.addContentWithLineBreak(String.format(UNZIP_STEP_LOG_FORMAT, "Compressed", fileToUnzip.length()));
		restoreActionDef.getObserver().addContentWithLineBreak(
				String.format(UNZIP_STEP_LOG_FORMAT, "Size", FileUtil.sizeDisplayOfFileOrFolder(databaseFolder.toPath())));
		restoreActionDef.getObserver().addContentWithLineBreak(String.format(UNZIP_STEP_LOG_FORMAT, "Folders", nbFolders));
		restoreActionDef.getObserver().addContentWithLineBreak(String.format(UNZIP_STEP_LOG_FORMAT, "Files", nbFiles));

		restoreActionDef.getObserver().addLineBreak();
		String unzippedMsg = String.format("Unzip %s into %s completed.", fileToUnzip.getCanonicalPath(), databaseFolder.getCanonicalPath());
		restoreActionDef.getObserver().addContentWithLineBreak(unzippedMsg);
		LOGGER.debug(unzippedMsg);
		restoreActionDef.getObserver().end();
	}

	/**
	 * Reads a classpath SQL resource line by line and runs each line as its own update statement
	 * after substituting the map's placeholders. Keys are applied with replaceAll, so they act as
	 * regular expressions and values as replacement strings, where "$" and "\" are special.
	 * Because executeUpdate swallows SQLExceptions, one failing line does not stop the following
	 * lines.
	 */
	private static void replacedParamThenExecuted(Map<String, String> map, RestoreActionDef restoreActionDef, Connection c, String resourcename, String actionMsg) throws IOException {
		try (InputStream is = ResourceUtil.getResourceAsStream(resourcename)) {
			List<String> lines = FileUtil.readFileByLine(is);
			for (String line : lines) {
				String replacedLine = line;
				for (Entry<String, String> entry : map.entrySet()) {
					replacedLine = replacedLine.replaceAll(entry.getKey(), entry.getValue());
				}
				executeUpdate(restoreActionDef.getObserver(), c, replacedLine, actionMsg);
			}
		}
	}

	/**
	 * Runs as the system user. It always runs i-cmd1.sql, then the role, oracle-user and
	 * oracle-user-role scripts only when those settings are present. The map grows as it goes, so
	 * later scripts also see the earlier placeholders.
	 */
	private static void import1Step(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "import1";
		restoreActionDef.getObserver().start(action);

		Map<String, String> map = new HashMap<>(Map.ofEntries(
				entry(":defaultTablespace", restoreActionDef.getDefaultTablespace()),
				entry(":temporaryTablespace", restoreActionDef.getTemporaryTablespace()),
				entry(":schema", restoreActionDef.getXmDbDef().getSchema())
				));

		DataSource systemDS = DataSourceFactory.getDataSourceSystem(restoreActionDef.getXmDbDef());
		try (Connection c = systemDS.getConnection();) {
			replacedParamThenExecuted(map, restoreActionDef, c, "i-cmd1.sql", "modified");

			if (isRoleDefined(restoreActionDef)) {
				map.put(":role", restoreActionDef.getUserRole());
				replacedParamThenExecuted(map, restoreActionDef, c, "i-cmd1-role.sql", "modified");
			}

			if (!StringUtil.isEmpty(restoreActionDef.getOracleUser())) {
				map.put(":oracleUser", restoreActionDef.getOracleUser());
				replacedParamThenExecuted(map, restoreActionDef, c, "i-cmd1-oracle_user.sql", "modified");

			}

			if (isRoleDefined(restoreActionDef)) {
				// ":oracleUser" falls back to the schema name. For example, with role R and no
				// oracle user, the script gets :oracleUser = the schema and :role = R.
				map.put(":oracleUser", !StringUtil.isEmpty(restoreActionDef.getOracleUser()) ? restoreActionDef.getOracleUser() : restoreActionDef.getXmDbDef().getSchema());
				replacedParamThenExecuted(map, restoreActionDef, c, "i-cmd1-oracle_user-role.sql", "modified");
			}
		}
		restoreActionDef.getObserver().end();
	}

	/**
	 * Sends import-export/datapump.dmp from the unpacked folder to the datapump folder under the
	 * name <schema>.dmp. import2PostCopyStep expects that name and deletes the file afterwards.
	 */
	private static void import2CopyStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "import2Copy";
		restoreActionDef.getObserver().start(action);
		String schemaName = restoreActionDef.getXmDbDef().getSchema();
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		File importExportDirectory = new File(databaseFolder, "import-export");
		File dbSideFile = new File(importExportDirectory, "datapump.dmp");
		String copyingMsg = String.format("Copying %s to %s", dbSideFile, restoreActionDef.getDpdumpFolderPath());
		restoreActionDef.getObserver().addContentWithLineBreak(copyingMsg);
		LOGGER.info(copyingMsg);

		// copy the dump file to the datapump folder
		String dumpFileName = schemaName + ".dmp";
		DatapumpFileActionIF datapumpFileAction = DatapumpFileActionFactory.getDatapumpAction(restoreActionDef.getDpdumpFolderPath(),
				dumpFileName);
		datapumpFileAction.sendToServer(dbSideFile.toPath());
		restoreActionDef.getObserver().end();
	}

	/**
	 * Builds the impdp PL/SQL block from a script that ResourceUtil.getScript picks using the
	 * batch folder and the dump-only flag. It then runs the block as the system user with
	 * DBMS_OUTPUT enabled and deletes the copied dump file from the datapump folder.
	 */
	private static void import2PostCopyStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "import2PostCopy";
		restoreActionDef.getObserver().start(action);
		String impdpScriptName = "dbassistant4-impdp-tmpl.sql";
		String schemaName = restoreActionDef.getXmDbDef().getSchema();
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		File batchFolder = new File(databaseFolder, "batch");
		try (InputStream is = ResourceUtil.getScript(batchFolder, restoreActionDef.isDpdumpOnly(), impdpScriptName);) {
			Properties properties = readInfosFile(databaseFolder);
			// The source schema comes from infos.txt, so the dump is imported from the schema it
			// was exported from into the target schema.
			String sourceSchemaName = properties.getProperty("schema");

			// read the script's content
			String scriptToExecute = FileUtil.readFile(is);
			scriptToExecute = scriptToExecute.replace("@SRC_SCHEMA@", sourceSchemaName).replace("@TGT_SCHEMA@", schemaName).replace("@HEADER@",
					"");
			// keep everything up to the last "end;"
			scriptToExecute = scriptToExecute.substring(0, scriptToExecute.toLowerCase().lastIndexOf("end;") + 4);

			// execute the script
			String runningScriptMsg = String.format("running %s", impdpScriptName);
			restoreActionDef.getObserver().addLineBreak();
			restoreActionDef.getObserver().addContentWithLineBreak(runningScriptMsg);
			LOGGER.debug(runningScriptMsg);

			DataSource systemDS = DataSourceFactory.getDataSourceSystem(restoreActionDef.getXmDbDef());
			try (Connection c = systemDS.getConnection(); DbmsOutput dbmsOutput = new DbmsOutput(c);) {
				// Output must be enabled before the call so that getLines can collect what the
				// block printed.
				dbmsOutput.enable(100000);
				try (CallableStatement cs = c.prepareCall(scriptToExecute);) {
					cs.execute();
					restoreActionDef.getObserver().addLineBreak();
					restoreActionDef.getObserver().addContentWithLineBreak(dbmsOutput.getLines());
				}
				dbmsOutput.close();
			}

		}
		restoreActionDef.getObserver().addContentWithLineBreak("PL/SQL procedure successfully completed.");
		restoreActionDef.getObserver().addLineBreak();
		restoreActionDef.getObserver()
				.addContentWithLineBreak(String.format("deleting %s", restoreActionDef.getDpdumpFolderPath()));

		// delete the dump file from the datapump folder
		String dumpFileName = schemaName + ".dmp";
		DatapumpFileActionIF datapumpFileAction = DatapumpFileActionFactory.getDatapumpAction(restoreActionDef.getDpdumpFolderPath(),
				dumpFileName);
		// Runs only when the import call did not throw, so after a failure the copied dump remains
		// in the datapump folder.
		datapumpFileAction.deleteFromServer();
		restoreActionDef.getObserver().end();
	}

	/**
	 * Runs as the schema user. It resets schema-user references from the source schema to the
	 * target, then updates or deletes the CDM_INFOS role row, and with isUsersPasswordsRemoval it
	 * also clears passwords on a second connection.
	 */
	private static void import3Step(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "import3";
		restoreActionDef.getObserver().start(action);
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		Properties properties = readInfosFile(databaseFolder);

		Map<String, String> map = new HashMap<>(Map.ofEntries(
				entry(":schema", restoreActionDef.getXmDbDef().getSchema()),
				entry(":srcSchema", properties.getProperty("schema"))
				));

		// The role branch below repeats isRoleDefined's empty check inline.
		DataSource ds = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
		// update or delete CDM_INFOS.ROLE
		try (Connection cn = ds.getConnection()) {
			replacedParamThenExecuted(map, restoreActionDef, cn, "i-cmd3-reset_schema_user.sql", "updated");

			if (!StringUtil.isEmpty(restoreActionDef.getUserRole())) {
				map.put(":role", restoreActionDef.getUserRole());
				replacedParamThenExecuted(map, restoreActionDef, cn, "update-cdm_infos.sql", "updated");
			} else {
				replacedParamThenExecuted(map, restoreActionDef, cn, "delete-cdm_infos.sql", "deleted");
			}
		}

		if (restoreActionDef.isUsersPasswordsRemoval()) {
			try (Connection cn = ds.getConnection()) {
				replacedParamThenExecuted(map, restoreActionDef, cn, "i-cmd3-remove_passwords.sql", "updated");
			}
		}
		restoreActionDef.getObserver().end();
	}

	/***
	 *
	 * @param xmDbDef
	 * @return String like "SCHEMA (name@host)"
	 */
	private static String getDisplayedName(XmDbDef xmDbDef) {
		return String.format(DB_INFOS_DBNAME_PATTERN, xmDbDef.getSchema(), xmDbDef.getName(), xmDbDef.getHost());
	}

	/**
	 * Reads SCHEMA_MAJOR_VERSION from the restored schema and uses it to decide which config files
	 * to write. When no row is returned the version stays 0. db_infos.ini is written for versions
	 * up to 893, and db_infos.xml for versions above 891. For example version 892 gets both files,
	 * 500 gets only the ini, and 950 gets only the xml, without ROOT and SU.
	 */
	private static void writeDbInfosStep(RestoreActionDef restoreActionDef) throws SQLException, IOException {
		String action = "write DbInfos";
		restoreActionDef.getObserver().start(action);
		long schemaMajorVersion = 0;
		DataSource ds = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
		String query = SqlUtil.getQuery("SCHEMA_MAJOR_VERSION");
		try (Connection c = ds.getConnection();
				PreparedStatement ps = c.prepareStatement(query);) {
			// Only the first row is read.
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				schemaMajorVersion = SqlUtil.getLong(rs, "PARAM_VALUE");
			}
		}

		restoreActionDef.getObserver().addContentWithLineBreak(String.format("schema major version : %s", schemaMajorVersion));

		XmDbDef xmDbDef = restoreActionDef.getXmDbDef();

		String sJDBCURL = DataSourceUtil.buildJDBCURL(xmDbDef);

		String oracleConnectionString = DataSourceUtil.getServiceConnectionString(xmDbDef);

		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		File configsDatabaseFolder = new File(databaseFolder, "configs");

		File dbInfosIni = new File(configsDatabaseFolder, "db_infos.ini");
		// Deletes db_infos.ini if version > 893
		if (schemaMajorVersion > 893) {
			if (dbInfosIni.exists()) {
				dbInfosIni.delete();
			}
		} else {
			// Every value is written in double quotes as KEY="value". Any extra
			// getDbInfosProperties entries are appended after the fixed keys.
			try (PrintWriter pw = new PrintWriter(dbInfosIni, "UTF-8");) {
				pw.println("ROOT=\"" + xmDbDef.getSchema() + "\"");
				pw.println("SU=\"" + xmDbDef.getSchema() + "\"");
				pw.println("NAME=\"" + getDisplayedName(xmDbDef) + "\"");
				pw.println("JDBC=\"" + sJDBCURL + "\"");

				// ROLE is written even when no role is set. A null role is printed as the text
				// "null".
				pw.println("ROLE=\"" + restoreActionDef.getUserRole() + "\"");

				if (!StringUtil.isEmpty(restoreActionDef.getOracleUser())) {
					pw.println("ORACLE_USER=\"" + restoreActionDef.getOracleUser() + "\"");
					pw.println("ORACLE_PWD=\"" + restoreActionDef.getOracleUser() + "\"");

					restoreActionDef.getObserver().addContentWithLineBreak(String.format("%s created.", dbInfosIni.getCanonicalPath()));
				}

				if (restoreActionDef.getDbInfosProperties() != null && !restoreActionDef.getDbInfosProperties().isEmpty()) {
					restoreActionDef.getDbInfosProperties().entrySet()
							.forEach(entry -> pw.println(entry.getKey() + "=\"" + entry.getValue() + "\""));
				}
			}
		}

		File dbInfosXml = new File(configsDatabaseFolder, "db_infos.xml");
		// Do not build db_infos.xml for major version <= 891
		if (schemaMajorVersion <= 891) {
			if (dbInfosXml.exists()) {
				dbInfosXml.delete();
			}
		} else {
			Properties properties = new Properties();
			// Starts from the existing xml, normally the maintenance-mode copy saved during unzip,
			// so keys from the archive that are not overwritten here are kept.
			if (dbInfosXml.exists()) {
				try (FileInputStream fis = new FileInputStream(dbInfosXml);) {
					properties.loadFromXML(fis);
				}
			}

			properties.setProperty("SCHEMA", xmDbDef.getSchema());
			properties.setProperty("SU", xmDbDef.getSchema());
			properties.setProperty("ROOT", xmDbDef.getSchema());
			properties.setProperty("ALIAS", DataSourceUtil.getServiceConnectionString(xmDbDef));
			properties.setProperty("SQL_NET_CSTRING", oracleConnectionString);
			properties.setProperty("JDBC", sJDBCURL);
			properties.setProperty("NAME", getDisplayedName(xmDbDef));

			// The removals run in a fixed order after the defaults are set: ROOT and SU from 920,
			// ALIAS when a dump file exists, ROLE and ORACLE_* when they are not configured, and
			// ALIAS and SQL_NET_CSTRING from 10000.
			if (schemaMajorVersion >= 920) {
				properties.remove("ROOT");
				properties.remove("SU");
			}

			// remove ALIAS if a datapump file is present
			File importExportDirectory = new File(databaseFolder, "import-export");
			File datapumpFile = new File(importExportDirectory, "datapump.dmp");
			if (datapumpFile.exists()) {
				properties.remove("ALIAS");
			}

			if (isRoleDefined(restoreActionDef)) {
				properties.setProperty("ROLE", restoreActionDef.getUserRole());
			} else {
				if (properties.getProperty("ROLE") != null) {
					properties.remove("ROLE");
				}
			}
			if (StringUtil.isEmpty(restoreActionDef.getOracleUser())) {
				if (properties.getProperty("ORACLE_USER") != null) {
					properties.remove("ORACLE_USER");
				}
				if (properties.getProperty("ORACLE_PWD") != null) {
					properties.remove("ORACLE_PWD");
				}

			}

			if (schemaMajorVersion >= 10000) {
				properties.remove("ALIAS");
				properties.remove("SQL_NET_CSTRING");
			}

			// Extra properties are applied after every removal, so they can put back any key
			// removed above.
			if (restoreActionDef.getDbInfosProperties() != null && !restoreActionDef.getDbInfosProperties().isEmpty()) {
				restoreActionDef.getDbInfosProperties().entrySet()
						.forEach(entry -> properties.setProperty(entry.getKey(), entry.getValue()));
			}

			// Removed last so that the restored configuration leaves maintenance mode even if an
			// extra property set the flag.
			properties.remove(MAINTENANCE_MODE_PROP);

			saveDbInfos(properties, dbInfosXml);

			restoreActionDef.getObserver().addLineBreak();

			// Lists the saved properties on the observer. Properties gives no ordering, so the
			// order can differ between runs.
			Enumeration<?> e = properties.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				restoreActionDef.getObserver().addContentWithLineBreak(String.format("%-20s %s", key, properties.getProperty(key)));
			}

			restoreActionDef.getObserver().addLineBreak();
			restoreActionDef.getObserver().addContentWithLineBreak(String.format("%s created.", dbInfosXml.getCanonicalPath()));
		}
		restoreActionDef.getObserver().end();
	}

	/**
	 * Runs batch/revalid.sql as the schema user when that file exists, cut after its last "end;".
	 * It then always lists invalid objects and missing package bodies. Those queries run even when
	 * there is no script.
	 */
	private static void revalidStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "revalid";
		restoreActionDef.getObserver().start(action);
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		File scriptFile = new File(new File(databaseFolder, "batch"), "revalid.sql");

		DataSource schemaDs = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
		if (scriptFile.exists()) {
			try (InputStream is = new FileInputStream(scriptFile);) {
				// read the script's content
				String scriptToExecute = FileUtil.readFile(is);
				scriptToExecute = scriptToExecute.substring(0, scriptToExecute.toLowerCase().lastIndexOf("end;") + 4);
				String runningScriptMsg = String.format("running %s", scriptFile.getCanonicalPath());
				// executing
				restoreActionDef.getObserver().addContentWithLineBreak(runningScriptMsg);
				LOGGER.debug(runningScriptMsg);

				try (Connection c = schemaDs.getConnection();
						CallableStatement cs = c.prepareCall(scriptToExecute);) {
					cs.execute();
					restoreActionDef.getObserver().addContentWithLineBreak("PL / SQL procedure successfully completed.");
				}
			}
		}

		try (Connection c = schemaDs.getConnection()) {
			String invalidObjectsStmt = SqlUtil.getQuery("INVALID_OBJECTS");
			try (PreparedStatement ps = c.prepareStatement(invalidObjectsStmt);) {
				restoreActionDef.getObserver().addLineBreak();
				restoreActionDef.getObserver().addContentWithLineBreak("Invalid objects :");
				try (ResultSet rs = ps.executeQuery();) {
					// The first next() both checks for an empty result and moves to the first row,
					// so the do-while prints that row before advancing.
					if (!rs.next()) { // if resultSet empty
						restoreActionDef.getObserver().addContentWithLineBreak("no line(s) returned");
					} else {
						do {
							// Prints the first three columns of INVALID_OBJECTS in 20-character
							// columns.
							final String userObjects = String.format("%-20s %-20s %s", rs.getString(1),rs.getString(2),rs.getString(3));
							restoreActionDef.getObserver().addContentWithLineBreak(userObjects);
						} while (rs.next());
					}
				}
			}

			String missingPackageStmt = SqlUtil.getQuery("MISSING_PACKAGE");
			try (PreparedStatement ps = c.prepareStatement(missingPackageStmt);) {
				restoreActionDef.getObserver().addLineBreak();
				restoreActionDef.getObserver().addContentWithLineBreak("Missing package body :");
				try (ResultSet rs = ps.executeQuery();) {
					if (!rs.next()) { // if resultSet empty
						restoreActionDef.getObserver().addContentWithLineBreak("no line(s) returned");
					} else {
						do {
							restoreActionDef.getObserver().addContentWithLineBreak(rs.getString(1));
						} while (rs.next());
					}
				}
			}
		}

		restoreActionDef.getObserver().end();

	}

	/**
	 * Needs a role. Without one only a message is printed, and no start or end is sent. With a
	 * role but no batch/grant_all.sql, the step prints nothing.
	 */
	private static void grantAllStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		if (StringUtil.isEmpty(restoreActionDef.getUserRole())) {
			restoreActionDef.getObserver().addContentWithLineBreak("No role defined, grantAll skipped.");
		} else {
			File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
			File scriptFile = new File(new File(databaseFolder, "batch"), "grant_all.sql");
			if (scriptFile.exists()) {
				String action = "grant all";
				restoreActionDef.getObserver().start(action);
				try (InputStream is = new FileInputStream(scriptFile);) {
					// read the script's content
					String scriptToExecute = FileUtil.readFile(is);
					// replace user parameters
					scriptToExecute = scriptToExecute.replaceAll("%schema%", restoreActionDef.getXmDbDef().getSchema()).replaceAll("%role%",
							restoreActionDef.getUserRole());
					scriptToExecute = scriptToExecute.substring(0, scriptToExecute.toLowerCase().lastIndexOf("end;") + 4);
					String runningScriptMsg = String.format("running %s", scriptFile.getCanonicalPath());
					// executing
					restoreActionDef.getObserver().addContentWithLineBreak(runningScriptMsg);
					LOGGER.debug(runningScriptMsg);

					DataSource schemaDs = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
					try (Connection c = schemaDs.getConnection();
							CallableStatement cs = c.prepareCall(scriptToExecute);) {
						cs.execute();
						restoreActionDef.getObserver().addContentWithLineBreak("PL / SQL procedure successfully completed.");
					}

					// end is reached only when the call succeeds; an exception propagates with the
					// section still open.
					restoreActionDef.getObserver().end();
				}
			}
		}
	}

	/**
	 * Runs batch/reset4sr.sql as the schema user when it exists, using SQLUtil's update-script
	 * runner. A missing file gives an empty step.
	 */
	private static void reset4SrStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String action = "reset for SR";
		restoreActionDef.getObserver().start(action);
		File databaseFolder = new File(restoreActionDef.getDatabaseFolderPath());
		File scriptFile = new File(new File(databaseFolder, "batch"), "reset4sr.sql");
		if (scriptFile.exists()) {
			DataSource schemaDatasource = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
			SQLUtil.executeUpdateScriptOnDatasource(restoreActionDef.getObserver(), schemaDatasource, scriptFile);
		}
		restoreActionDef.getObserver().end();

	}

	/**
	 * Does nothing when no user script path is given. A path to a missing file opens and closes
	 * the step without running anything.
	 */
	private static void userScriptStep(RestoreActionDef restoreActionDef) throws IOException, SQLException {
		String userSQLScriptFilePath = restoreActionDef.getUserSQLScriptFilePath();
		if (userSQLScriptFilePath != null) {
			String action = "user script";
			restoreActionDef.getObserver().start(action);
			File scriptFile = new File(userSQLScriptFilePath);
			if (scriptFile.exists()) {
				DataSource schemaDatasource = DataSourceFactory.getDataSourceUser(restoreActionDef.getXmDbDef());
				SQLUtil.executeScriptOnDatasource(restoreActionDef.getObserver(), schemaDatasource, scriptFile);
			}
			restoreActionDef.getObserver().end();
		}
	}

	/**
	 * Gathers optimizer statistics for the schema as the system user. stmtToExecute is only shown
	 * to the observer, while the call that runs binds the schema name as parameter 1 of
	 * callableProc.
	 */
	private static void analyseStep(RestoreActionDef restoreActionDef) throws SQLException {
		String action = "analyse";
		restoreActionDef.getObserver().start(action);
		DataSource systemDatasource = DataSourceFactory.getDataSourceSystem(restoreActionDef.getXmDbDef());
		String stmtToExecute = String.format("dbms_stats.gather_schema_stats ('%s', cascade => true)", restoreActionDef.getXmDbDef().getSchema());
		// the schema name is bound as a parameter
		String callableProc = "begin dbms_stats.gather_schema_stats (?, cascade => true); end;";
		try (Connection cn = systemDatasource.getConnection();
				CallableStatement cs = cn.prepareCall(callableProc);) {
			cs.setString(1, restoreActionDef.getXmDbDef().getSchema());
			restoreActionDef.getObserver().addContentWithLineBreak(String.format("execute %s", stmtToExecute));
			cs.execute();
			restoreActionDef.getObserver().addContentWithLineBreak("PL/SQL procedure successfully completed.");
		}
		restoreActionDef.getObserver().end();

	}

	/**
	 * Not instantiable; every member is static.
	 */
	private RestoreService() {}
}
