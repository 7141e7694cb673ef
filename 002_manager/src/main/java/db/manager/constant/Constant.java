/*
 * Shared constants for the database manager: folder and file names for Data Pump dump, log and zip
 * files, an Oracle admin name and password string, the port, an instruction script name, two
 * numeric Oracle error codes, and action message words. Every member is a static final field, and
 * the class cannot be instantiated.
 */
package db.manager.constant;

public class Constant {

	public static final String BATCH = "batch";
	public static final String CONFIGS = "configs";
	public static final String DATAPUMP_DIR_NAME = "DATA_PUMP_DIR";

	public static final String DMP_FILE_EXTENSION = ".dmp";
	public static final String LOG_FILE_EXTENTION = ".log";
	public static final String ZIP_FILE_EXTENSION = ".zip";
	
	public static final String DATAPUMP = "datapump";
	public static final String DATAPUMP_FILE_NAME = "datapump.dmp";
	public static final String DATAPUMP_LOG_FILE_NAME = "datapump.log";
	public static final String IMPORT_EXPORT = "import-export";
	public static final String INFOS_FILE_NAME = "infos.txt";

	public static final String ORACLE_ADMIN_NAME_STR = "SYSTEM";
	public static final String ORACLE_ADMIN_PWD_STR = "SYSTEM";
	public static final String ORACLE_PORT = "1521";

	public static final String I_CMD1_SQL = "i-cmd1.sql";

	/**
	 * Numeric Oracle error codes, matching ORA-01918 (user does not exist) and ORA-01919 (role
	 * does not exist).
	 */
	public static final int ORA_USER_NOT_EXISTS = 1918;
	public static final int ORA_ROLE_NOT_EXISTS = 1919;

	public static final String ACTION_MSG_MODIFIED = "modified";
	public static final String ACTION_MSG_UPDATED = "updated";
	public static final String ACTION_MSG_INSERTED= "inserted";
	public static final String ACTION_MSG_DELETED = "deleted";

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Constant() {
	}

}
