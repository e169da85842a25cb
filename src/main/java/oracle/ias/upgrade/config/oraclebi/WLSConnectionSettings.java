/*
 * Holds the user name, password, host and port used to reach a WebLogic server, all as strings
 * fixed at construction. Values come either from the upgrade Environment or from the four-argument
 * constructor.
 */
package oracle.ias.upgrade.config.oraclebi;

import oracle.ias.upgrade.Environment;

class WLSConnectionSettings
{
	private String _username;
	private String _password;
	private String _host;
	private String _port;
	
	WLSConnectionSettings(Environment env)
	{
		_username = env.getWlsUserName();
		_password = env.getWlsPassword();
		_host = env.getWlsHost();
		_port = env.getWlsPort();
	}

	WLSConnectionSettings(String username,String password,String host,String port)
	{
		_username = username;
		_password = password;
		_host = host;
		_port = port;
	}
	
	/**
	 * Reads the current Environment on each call, returning a new snapshot every time.
	 */
	static WLSConnectionSettings getUpgradeAssistantWLSConnectionSettings()
	{
		return new WLSConnectionSettings(Environment.getEnvironment());
	}
	
	/**
	 * Supplies fixed values for a server on the local machine.
	 */
	static WLSConnectionSettings demoWLSConnection()
	{
		return new WLSConnectionSettings("weblogic","welcome1","localhost","9704");
	}

	String get_username() {
		return _username;
	}

	String get_password() {
		return _password;
	}

	String get_host() {
		return _host;
	}

	String get_port() {
		return _port;
	}

}
