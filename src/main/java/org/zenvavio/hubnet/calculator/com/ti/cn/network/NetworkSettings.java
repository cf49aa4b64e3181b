/*
 * Holds the target server and an optional proxy. setServer precomputes the "name:port" string that
 * NetworkInterface uses as the URL prefix, so the name must carry its scheme. setProxy with a
 * non-null name also writes process-wide proxy system properties, which affect later connections
 * everywhere in the JVM. The three constructors choose between the default server, a given server,
 * and a given server plus proxy.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.util.Properties;

public class NetworkSettings {
	private String DEFAULT_SERVER_NAME;
	private int DEFAULT_SERVER_PORT;

	private String m_serverName;
	private int m_serverPort;
	private String m_serverNamePort;
	private String m_proxyName;
	private int m_proxyPort;

	public strictfp String getServerName() {
		return m_serverName;
	}

	public strictfp int getServerPort() {
		return m_serverPort;
	}

	public strictfp String getProxyName() {
		return m_proxyName;
	}

	public strictfp int getProxyPort() {
		return m_proxyPort;
	}

	protected strictfp String getServerNamePort() {
		return m_serverNamePort;
	}

	public strictfp void setServer(String serverName, int serverPort) {
		m_serverName = serverName;
		m_serverPort = serverPort;
		m_serverNamePort = serverName + ':' + serverPort;
	}

	public strictfp void setProxy(String proxyName, int proxyPort) {
		m_proxyName = proxyName;
		m_proxyPort = proxyPort;

		// A null name leaves system properties untouched, so any proxy set earlier stays in
		// effect.
		if (m_proxyName != null) {
			Properties sys = System.getProperties();
			sys.put("proxySet", "true");
			sys.put("proxyHost", m_proxyName);
			sys.put("proxyPort", Integer.toString(m_proxyPort));
			System.setProperties(sys);
		}
	}

	/**
	 * Runs first in every constructor so the defaults exist before setServer reads them.
	 */
	private final strictfp void initDefaults() {
		DEFAULT_SERVER_NAME = "http://www.tischool.net";
		DEFAULT_SERVER_PORT = 80;
	}

	public NetworkSettings() {
		initDefaults();
		setServer(DEFAULT_SERVER_NAME, DEFAULT_SERVER_PORT);
	}

	public NetworkSettings(String serverName, int serverPort) {
		initDefaults();
		setServer(serverName, serverPort);
	}

	public NetworkSettings(String serverName, int serverPort, String proxyName, int proxyPort) {
		initDefaults();
		setServer(serverName, serverPort);
		setProxy(proxyName, proxyPort);
	}
}
