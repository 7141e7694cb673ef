package db.manager.exec.save;

import static org.junit.jupiter.api.Assertions.assertEquals;

import db.manager.exec.RecordingObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveServiceTest {

	@TempDir
	Path temp;

	private Path folder;

	@BeforeEach
	void makeDatabaseFolder() throws Exception {
		this.folder = this.temp.resolve("HR");
		for (String file : List.of("import-export/datapump.dmp", "users/preferences.txt", "users/Thumbs.db",
				"configs/db_infos.xml", "configs/db_infos.xml.bak", "lib.webapps/app.war", "_scripts/jre/release",
				"_scripts/start.sh")) {
			Files.createDirectories(this.folder.resolve(file).getParent());
			Files.writeString(this.folder.resolve(file), file);
		}
	}

	private Set<String> zip(boolean dpdumpOnly, boolean webApps, boolean jre) throws Exception {
		Path zip = this.temp.resolve("HR.zip");
		RecordingObserver observer = new RecordingObserver();
		SaveService.zip(new SaveActionDef(zip.toString(), observer, null, this.folder.toString(), null, null, null,
				dpdumpOnly, webApps, jre));
		assertEquals(List.of(), observer.errors);
		try (ZipFile zipFile = new ZipFile(zip.toFile())) {
			return zipFile.stream().map(entry -> entry.getName()).filter(name -> !name.endsWith("/"))
					.collect(Collectors.toCollection(TreeSet::new));
		}
	}

	@Test
	void leavesOutBackupsThumbnailsAndTheFoldersNotToSave() throws Exception {
		assertEquals(Set.of("_scripts/start.sh", "configs/db_infos.xml", "import-export/datapump.dmp",
				"users/preferences.txt"), zip(false, false, false));
		assertEquals(Set.of("_scripts/jre/release", "_scripts/start.sh", "configs/db_infos.xml",
				"import-export/datapump.dmp", "lib.webapps/app.war", "users/preferences.txt"), zip(false, true, true));
	}

	@Test
	void keepsOnlyTheDumpAndTheUsersInDumpOnlyMode() throws Exception {
		assertEquals(Set.of("import-export/datapump.dmp", "users/preferences.txt"), zip(true, true, true));
	}
}
