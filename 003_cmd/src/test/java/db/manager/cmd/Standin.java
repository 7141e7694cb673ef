package db.manager.cmd;

import db.manager.constant.database.XmDbDef;
import db.manager.datasource.DataSourceFactory;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.stream.Stream;

import org.h2.tools.RunScript;

/**
 * The Oracle stand-in of stubs/ loaded with its sample, as the README loads it.
 */
final class Standin {

	static final Path SAMPLE = Paths.get("..", "stubs", "sample");

	static final String ADMIN_PASSWORD = "manager";

	/**
	 * The stand-in's databases and Data Pump folder under folder, the sample loaded, and the
	 * administrator's password file written by SecurityCmd.
	 *
	 * @return the password file
	 */
	static Path start(Path folder) throws IOException, SQLException {
		System.setProperty("oracle.standin.dir", folder.resolve("standin").toString());
		System.setProperty("oracle.standin.datapump", dataPumpFolder(folder).toString());
		try (Connection connection = DataSourceFactory.getDataSourceSystem(xmDbDef("SYSTEM")).getConnection();
				Reader script = Files.newBufferedReader(SAMPLE.resolve("hr.sql"))) {
			RunScript.execute(connection, script);
		}
		Path passwordFile = folder.resolve("admin.pwd");
		SecurityCmd.main(new String[] { passwordFile.toString(), ADMIN_PASSWORD });
		return passwordFile;
	}

	static Path dataPumpFolder(Path folder) {
		return folder.resolve("dpdump");
	}

	/**
	 * @return the database XE of the sample, the schema's password being its name
	 */
	static XmDbDef xmDbDef(String schema) {
		return new XmDbDef("localhost", "1521", "XE", false, schema, schema, "SYSTEM", ADMIN_PASSWORD);
	}

	/**
	 * @return a copy of the sample database folder
	 */
	static Path copySampleFolder(Path target) throws IOException {
		Path source = SAMPLE.resolve("HR");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, target.resolve(source.relativize(path).toString()));
			}
		}
		return target;
	}

	private Standin() {
	}
}
