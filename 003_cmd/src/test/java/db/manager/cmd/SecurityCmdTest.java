/*
 * Checks SecurityCmd's password files. main, given a file path and a password, writes the file,
 * and decrypt reads the password back from it. Two writes of the same password must give different
 * contents, yet both must decrypt. A file with fixed stored contents must decrypt too.
 */
package db.manager.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityCmdTest {

	@TempDir
	Path temp;

	@Test
	void encryptsTheSamePasswordDifferentlyEachTimeAndReadsItBack() throws Exception {
		Path first = this.temp.resolve("first.pwd");
		Path second = this.temp.resolve("second.pwd");

		SecurityCmd.main(new String[] { first.toString(), "manager" });
		SecurityCmd.main(new String[] { second.toString(), "manager" });

		// Equal contents here would mean each write encrypts the same password to the same bytes.
		assertNotEquals(Files.readString(first), Files.readString(second));
		assertEquals("manager", SecurityCmd.decrypt(first));
		assertEquals("manager", SecurityCmd.decrypt(second));
	}

	@Test
	void readsAFileWrittenBeforeEachEncryptionDrewItsNonce() throws Exception {
		// The contents are fixed, so decrypt is checked against a file it did not write in this
		// run.
		Path file = Files.write(this.temp.resolve("admin.pwd"),
				"iHHdFR4UATmWYISkl9Ix0195loTd2ek=".getBytes(StandardCharsets.UTF_8));

		assertEquals("manager", SecurityCmd.decrypt(file));
	}
}
