package db.manager.files;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@TempDir
	Path temp;

	@Test
	void removeDirectoryThrowsWhenAPathCannotBeVisited() {
		assertThrows(IOException.class, () -> FileUtil.removeDirectory(this.temp.resolve("missing"), true));
	}
}
