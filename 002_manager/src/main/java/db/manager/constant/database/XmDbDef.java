/*
 * Adds a schema login to a database instance, so one object carries both the admin credentials and
 * the application schema's credentials.
 */
package db.manager.constant.database;

public class XmDbDef extends DatabaseInstance {

	/**
	 * Used as the login user by DataSourceFactory.getDataSourceUser.
	 */
	private String schema;
	private String schemaPassword;

	protected XmDbDef() {
	}

	public XmDbDef(String host, String port, String name, boolean service, String schema, String schemaPassword, String system, String systemPassword) {
		super(host, port, name, service, system, systemPassword);
		this.schema = schema;
		this.schemaPassword = schemaPassword;
	}

	public String getSchema() {
		return schema;
	}

	public final void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSchemaPassword() {
		return schemaPassword;
	}

	public void setSchemaPassword(String schemaPassword) {
		this.schemaPassword = schemaPassword;
	}

}
