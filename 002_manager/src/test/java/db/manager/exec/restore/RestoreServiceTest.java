package db.manager.exec.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db.manager.exec.RecordingObserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestoreServiceTest {

	@TempDir
	Path temp;

	@Test
	void refusesAnEntryOutsideTheDatabaseFolder() throws Exception {
		Path zip = this.temp.resolve("evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("../outside.txt"));
			zos.write(1);
		}
		RecordingObserver observer = new RecordingObserver();

		RestoreService.unzip(new RestoreActionDef(zip.toString(), observer, null, true, this.temp.resolve("HR").toString(),
				false, null, null, null, null, null, null, false, null));

		assertEquals(1, observer.errors.size());
		assertFalse(Files.exists(this.temp.resolve("outside.txt")));
	}

	@Test
	void keepsTheMaintenanceModeWhenTheArchiveHasATopFolder() throws Exception {
		Path zip = this.temp.resolve("HR.zip");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("topfolder/configs/db_infos.xml"));
			new Properties().storeToXML(zos, null);
			zos.putNextEntry(new ZipEntry("topfolder/users/preferences.txt"));
			zos.write(1);
		}
		Path folder = this.temp.resolve("HR");

		RestoreService.unzip(new RestoreActionDef(zip.toString(), new RecordingObserver(), null, false, folder.toString(),
				false, null, null, null, null, null, null, false, null));

		Properties dbInfos = new Properties();
		try (InputStream is = Files.newInputStream(folder.resolve("configs/db_infos.xml"))) {
			dbInfos.loadFromXML(is);
		}
		assertEquals("true", dbInfos.getProperty("MAINTENANCE_MODE"));
		assertTrue(Files.exists(folder.resolve("users/preferences.txt")));
	}

	@Test
	void readsTheXmlFormOfTheInfosFile() throws Exception {
		Properties written = new Properties();
		written.setProperty("schema", "SALES");
		written.setProperty("role", "SALES_ROLE");
		Path importExport = Files.createDirectories(this.temp.resolve("SALES/import-export"));
		try (OutputStream os = Files.newOutputStream(importExport.resolve("infos.txt"))) {
			written.storeToXML(os, null);
		}

		Properties read = RestoreService.readInfosFile(this.temp.resolve("SALES").toFile());

		assertEquals("SALES", read.getProperty("schema"));
		assertEquals("SALES_ROLE", read.getProperty("role"));
	}
}
