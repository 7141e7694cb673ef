package db.manager.cmd;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Class of utilities
 *
 */
class CmdUtil {

	/**
	 * Key of Oracle administrator account name argument
	 */
	static final String ARGKEY_ORACLEADMINACCOUNTNAME = "-oracleadminaccountname";

	/**
	 * Key of Oracle administrator account password argument
	 */
	static final String ARGKEY_ORACLEADMINACCOUNTPWD = "-oracleadminaccountpwd";

	/**
	 * Key of Oracle administrator account password file argument
	 */
	static final String ARGKEY_ORACLEADMINACCOUNTPWDFILE = "-oracleadminaccountpwdfile";

	/**
	 * Key of database folder argument
	 */
	static final String ARGKEY_DBFOLDERPATH = "-dbfolderpath";

	/**
	 * Key of ZIP file argument
	 */
	static final String ARGKEY_ZIPFILEPATH = "-zipfilepath";

	/**
	 * Key of DPDUMP folder argument
	 */
	static final String ARGKEY_DPDUMPFOLDERPATH = "-dpdumpfolderpath";

	/**
	 * Extracts administrator account password from arguments.</br>
	 * Throws exception if invalid parameters.
	 * 
	 * @param mapOfArguments
	 * @return Administrator account password
	 * @throws RuntimeException
	 * @throws IOException
	 */
	static String getAdminPwd(Map<String, String> mapOfArguments) throws RuntimeException, IOException {

		// A direct password takes precedence, and the file key is read only when
		// -oracleadminaccountpwd is absent. Both callers reject the two keys given together, or
		// neither, before calling this.
		String password;
		if (mapOfArguments.containsKey(ARGKEY_ORACLEADMINACCOUNTPWD)) {
			password = mapOfArguments.get(ARGKEY_ORACLEADMINACCOUNTPWD);
		} else {

			String pwdFileName = mapOfArguments.get(ARGKEY_ORACLEADMINACCOUNTPWDFILE);
			// The file holds the Base64 text written by SecurityCmd.main. Decryption failures
			// surface as RuntimeException, not IOException.
			password = SecurityCmd.decrypt(Paths.get(pwdFileName));
		}
		return password;
	}
}
