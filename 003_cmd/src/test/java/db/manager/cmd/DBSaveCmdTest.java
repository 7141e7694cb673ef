package db.manager.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBSaveCmdTest {

	@TempDir
	static Path temp;

	private static Path passwordFile;

	@BeforeAll
	static void loadSample() throws Exception {
		passwordFile = Standin.start(temp);
	}

	@Test
	void savesTheSchemaAndTheFolderIntoTheZip() throws Exception {
		Path folder = Standin.copySampleFolder(temp.resolve("HR"));
		Path zip = temp.resolve("HR.zip");

		int status = DBSaveCmd.doSave(new String[] { "-dbfolderpath", folder.toString(), "-zipfilepath", zip.toString(),
				"-dpdumpfolderpath", Standin.dataPumpFolder(temp).toString(), "-oracleadminaccountpwdfile",
				passwordFile.toString(), "-savewebapps", "false" });

		assertEquals(0, status);
		try (ZipFile zipFile = new ZipFile(zip.toFile())) {
			Set<String> entries = zipFile.stream().map(entry -> entry.getName()).collect(Collectors.toSet());
			assertTrue(entries.containsAll(Set.of("import-export/datapump.dmp", "import-export/HR.log",
					"import-export/infos.txt", "import-export/i-cmd1.sql", "configs/db_infos.xml", "users/preferences.txt")));
			assertTrue(entries.stream().noneMatch(name -> name.startsWith("lib.webapps/")));
			String infos = new String(zipFile.getInputStream(zipFile.getEntry("import-export/infos.txt")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertEquals("schema=HR, role=HR_ROLE", infos.trim());
			String dump = new String(zipFile.getInputStream(zipFile.getEntry("import-export/datapump.dmp")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(dump.contains("'SCHEMA_MAJOR_VERSION'"));
		}
		assertFalse(Files.exists(Standin.dataPumpFolder(temp).resolve("HR.dmp")));
	}

	@Test
	void refusesUsageErrors() throws Exception {
		String[] missingZip = { "-dbfolderpath", "HR", "-dpdumpfolderpath", "dpdump", "-oracleadminaccountpwd", "x" };
		String[] bothPasswords = { "-dbfolderpath", "HR", "-zipfilepath", "HR.zip", "-dpdumpfolderpath", "dpdump",
				"-oracleadminaccountpwd", "x", "-oracleadminaccountpwdfile", "admin.pwd" };
		String[] unknownKey = { "-dbfolderpath", "HR", "-zipfilepath", "HR.zip", "-dpdumpfolderpath", "dpdump",
				"-schema", "HR" };

		assertEquals(1, DBSaveCmd.doSave(missingZip));
		assertEquals(1, DBSaveCmd.doSave(bothPasswords));
		assertEquals(1, DBSaveCmd.doSave(unknownKey));
	}
}
