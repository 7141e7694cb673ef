package db.manager.exec.delete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import db.manager.constant.database.XmDbDef;
import db.manager.datasource.DataSourceFactory;
import db.manager.exec.RecordingObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteServiceTest {

	@TempDir
	Path temp;

	@Test
	void dropsTheUserAndItsRoleAndDeletesTheFolder() throws Exception {
		System.setProperty("oracle.standin.dir", this.temp.resolve("standin").toString());
		XmDbDef xmDbDef = new XmDbDef("localhost", "1521", "XE", false, "HR", "HR", "SYSTEM", "manager");
		try (Connection system = DataSourceFactory.getDataSourceSystem(xmDbDef).getConnection()) {
			system.prepareStatement("create user HR identified by HR").executeUpdate();
			system.prepareStatement("create role HR_ROLE").executeUpdate();
		}
		Path folder = Files.createDirectories(this.temp.resolve("HR/configs"));
		RecordingObserver observer = new RecordingObserver();

		DeleteService.delete(new DeleteActionDef(observer, folder.getParent().toString(), xmDbDef, "HR_ROLE"));

		assertEquals(0, observer.errors.size());
		assertThrows(SQLException.class, () -> DataSourceFactory.getDataSourceUser(xmDbDef).getConnection());
		try (Connection system = DataSourceFactory.getDataSourceSystem(xmDbDef).getConnection()) {
			SQLException noRole = assertThrows(SQLException.class,
					() -> system.prepareStatement("drop role HR_ROLE").executeUpdate());
			assertEquals(1919, noRole.getErrorCode());
		}
		assertFalse(Files.exists(folder.getParent()));
	}
}
