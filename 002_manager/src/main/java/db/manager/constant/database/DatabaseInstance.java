/*
 * Describes one Oracle database instance by host, port and name, with the admin (system) login
 * that connects to it. The service flag decides how the name is read: true means a service name,
 * false means a SID. DataSourceUtil turns these values into JDBC URLs and connect descriptors.
 */
package db.manager.constant.database;

public class DatabaseInstance {

	private String host;
	private String name;
	private String port;
	private boolean service;
	private String system;
	private String systemPassword;

	/**
	 * Leaves every field null and service false, for subclasses that fill the fields later.
	 */
	protected DatabaseInstance() {
	}

	/**
	 * The parameter order is host, port, name, which differs from the order in which the fields
	 * are declared.
	 */
	public DatabaseInstance(String host, String port, String name, boolean service, String system, String systemPassword) {
		this.host = host;
		this.name = name;
		this.port = port;
		this.service = service;
		this.system = system;
		this.systemPassword = systemPassword;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getName() {
		return name;
	}

	/**
	 * Name and flag are set together because the name means a SID or a service name depending on
	 * the flag.
	 */
	public void setName(String name, boolean service) {
		this.name = name;
		this.service = service;
	}

	public String getPort() {
		return port;
	}

	public final void setPort(String port) {
		this.port = port;
	}

	public boolean isService() {
		return service;
	}

	public String getSystem() {
		return system;
	}

	public final void setSystem(String system) {
		this.system = system;
	}

	/**
	 * @return the systemPassword
	 */
	public String getSystemPassword() {
		return systemPassword;
	}

	/**
	 * @param systemPassword the systemPassword to set
	 */
	public final void setSystemPassword(String systemPassword) {
		this.systemPassword = systemPassword;
	}

}
