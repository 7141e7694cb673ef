package db.manager.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import db.manager.datasource.DataSourceFactory;
import db.manager.exec.delete.DeleteActionDef;
import db.manager.exec.delete.DeleteService;
import db.manager.properties.PropertiesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DBRestoreCmdTest {

	@TempDir
	static Path temp;

	private static Path passwordFile;

	private static Path zip;

	@BeforeAll
	static void saveSample() throws Exception {
		passwordFile = Standin.start(temp);
		zip = temp.resolve("HR.zip");
		assertEquals(0, DBSaveCmd.doSave(new String[] { "-dbfolderpath", Standin.copySampleFolder(temp.resolve("HR")).toString(),
				"-zipfilepath", zip.toString(), "-dpdumpfolderpath", Standin.dataPumpFolder(temp).toString(),
				"-oracleadminaccountpwdfile", passwordFile.toString() }));
	}

	private static String[] restoreArguments(String schema, Path folder, String... options) {
		List<String> arguments = new ArrayList<>(List.of("-dbfolderpath", folder.toString(), "-zipfilepath", zip.toString(),
				"-dpdumpfolderpath", Standin.dataPumpFolder(temp).toString(), "-schemaname", schema, "-oraclehostname",
				"localhost", "-oraclesid", "XE", "-oracleadminaccountpwdfile", passwordFile.toString()));
		arguments.addAll(List.of(options));
		return arguments.toArray(new String[0]);
	}

	private static Map<String, String> rows(String schema, String query) throws SQLException {
		Map<String, String> rows = new TreeMap<>();
		try (Connection connection = DataSourceFactory.getDataSourceUser(Standin.xmDbDef(schema)).getConnection();
				ResultSet rs = connection.createStatement().executeQuery(query)) {
			while (rs.next()) {
				rows.put(rs.getString(1), rs.getString(2));
			}
		}
		return rows;
	}

	@Test
	@Order(1)
	void restoresTheZipIntoAnotherSchemaAndFolder() throws Exception {
		Path folder = temp.resolve("HR2");

		int status = DBRestoreCmd.doRestore(restoreArguments("HR2", folder, "-userspasswordsremoval", "true"));

		assertEquals(0, status);
		assertEquals(rows("HR", "select PARAM_NAME, PARAM_VALUE from CDM_INFOS"),
				rows("HR2", "select PARAM_NAME, PARAM_VALUE from CDM_INFOS"));
		Map<String, String> users = rows("HR2", "select LOGIN, PASSWORD from CDM_USERS");
		assertEquals(List.of("HR2", "JSMITH"), new ArrayList<>(users.keySet()));
		assertEquals(List.of(), users.values().stream().filter(password -> password != null).collect(Collectors.toList()));
		Properties dbInfos = PropertiesUtil.loadPropertiesFromXMLFileEx(folder.resolve("configs/db_infos.xml").toFile());
		assertEquals("HR2", dbInfos.getProperty("SCHEMA"));
		assertEquals("HR2 (XE@localhost)", dbInfos.getProperty("NAME"));
		assertEquals("jdbc:oracle:thin:@localhost:1521:XE", dbInfos.getProperty("JDBC"));
		assertNull(dbInfos.getProperty("MAINTENANCE_MODE"));
		assertFalse(Files.exists(Standin.dataPumpFolder(temp).resolve("HR2.dmp")));
	}

	@Test
	@Order(2)
	void deletesTheRestoredSchemaAndFolder() {
		Path folder = temp.resolve("HR2");

		DeleteService.delete(new DeleteActionDef(new CmdExecutionObserver(), folder.toString(), Standin.xmDbDef("HR2"), null));

		assertThrows(SQLException.class, () -> rows("HR2", "select PARAM_NAME, PARAM_VALUE from CDM_INFOS"));
		assertFalse(Files.exists(folder));
	}

	@Test
	@Order(3)
	void restoresTheDumpOnlyWithoutLeavingItsTemporaryFolder() throws Exception {
		Path tmp = Paths.get(System.getProperty("java.io.tmpdir"));
		List<String> temporaryFolders;
		try (Stream<Path> before = Files.list(tmp)) {
			temporaryFolders = before.map(Path::toString).collect(Collectors.toList());
		}

		int status = DBRestoreCmd.doRestore(restoreArguments("HR3", temp.resolve("unused"), "-dpdumponly", "true"));

		assertEquals(0, status);
		assertEquals(rows("HR", "select PARAM_NAME, PARAM_VALUE from CDM_INFOS"),
				rows("HR3", "select PARAM_NAME, PARAM_VALUE from CDM_INFOS"));
		try (Stream<Path> after = Files.list(tmp)) {
			assertEquals(List.of(), after.map(Path::toString)
					.filter(path -> !temporaryFolders.contains(path) && new File(path).getName().startsWith("tempFolder"))
					.collect(Collectors.toList()));
		}
	}

	@Test
	@Order(4)
	void failsOnAZipThatDoesNotExist() throws Exception {
		String[] arguments = restoreArguments("HR4", temp.resolve("HR4"));
		arguments[3] = temp.resolve("missing.zip").toString();

		assertEquals(1, DBRestoreCmd.doRestore(arguments));
	}

	@Test
	@Order(5)
	void refusesUsageErrors() throws Exception {
		String[] withoutPassword = Arrays.copyOf(restoreArguments("HR5", temp.resolve("HR5")), 12);
		String[] withoutLastValue = Arrays.copyOf(restoreArguments("HR5", temp.resolve("HR5")), 13);

		assertEquals(1, DBRestoreCmd.doRestore(withoutPassword));
		assertEquals(1, DBRestoreCmd.doRestore(withoutLastValue));
	}
}
