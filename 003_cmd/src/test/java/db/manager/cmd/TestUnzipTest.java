/*
 * Checks TestUnzip.main, which takes a zip path and a target folder. The test builds a zip holding
 * an XML properties entry and a text entry, then unzips it into a folder that does not exist yet.
 * It expects the text entry to come out unchanged. It also expects the properties file to keep
 * SCHEMA and to gain MAINTENANCE_MODE set to true.
 */
package db.manager.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import db.manager.properties.PropertiesUtil;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestUnzipTest {

	@TempDir
	Path temp;

	@Test
	void unzipsASavedZipIntoANewFolder() throws Exception {
		Path zip = temp.resolve("db.zip");
		Properties dbInfos = new Properties();
		dbInfos.setProperty("SCHEMA", "HR");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("configs/db_infos.xml"));
			// storeToXML leaves the stream open, so further entries can still be written to the
			// zip.
			dbInfos.storeToXML(zos, null);
			// putNextEntry closes the XML entry first, so that entry needs no closeEntry of its
			// own.
			zos.putNextEntry(new ZipEntry("users/preferences.txt"));
			zos.write("colour=blue".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		Path folder = temp.resolve("HR");

		TestUnzip.main(new String[] { zip.toString(), folder.toString() });

		assertEquals("colour=blue", Files.readString(folder.resolve("users/preferences.txt")));
		Properties unzipped = PropertiesUtil.loadPropertiesFromXMLFileEx(folder.resolve("configs/db_infos.xml").toFile());
		assertEquals("HR", unzipped.getProperty("SCHEMA"));
		// MAINTENANCE_MODE is not in the zipped file, so unzipping must add it.
		assertEquals("true", unzipped.getProperty("MAINTENANCE_MODE"));
	}
}
