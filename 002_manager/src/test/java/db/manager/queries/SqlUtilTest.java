package db.manager.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import db.manager.constant.database.XmDbDef;
import db.manager.datasource.DataSourceFactory;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqlUtilTest {

	@TempDir
	Path temp;

	@Test
	void findsTheDataPumpFolderAndTheContainerThatHasIt() throws Exception {
		System.setProperty("oracle.standin.dir", this.temp.resolve("standin").toString());
		System.setProperty("oracle.standin.datapump", this.temp.resolve("dpdump").toString());
		XmDbDef xmDbDef = new XmDbDef("localhost", "1521", "XE", false, "HR", "HR", "SYSTEM", "manager");

		try (Connection system = DataSourceFactory.getDataSourceSystem(xmDbDef).getConnection()) {
			assertEquals(this.temp.resolve("dpdump").toString(), SqlUtil.getDatapumpDir(system));
			assertTrue(SqlUtil.getContainerDatapumpDir(system, "XE").matches("\\p{XDigit}{32}"));
			assertNull(SqlUtil.getContainerDatapumpDir(system, "PDB1"));
		}
	}
}
