/*
 * Logs in to the calculator network server in its constructor by posting the user name and
 * password. It keeps the cookie named in the Set-Cookie header and sends the cookies with every
 * later post through the same NetworkInterface.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.io.IOException;
import java.util.Hashtable;

// A login to the TI-CN server: the ticket it answered with goes with every request
class Session {
	private final String LOGIN_URI = "/TISchoolNet/Login";
	private final String USER_NAME = "UserName";
	private final String PASSWORD = "Password";

	// the server's answers that the ticket is not valid, and that it has no data
	private final String INVALID_TICKET = "Invalid Ticket";
	private final String NO_CONTENT = "HTTP/1.1 204 No Content";

	private Hashtable m_cookies = new Hashtable();
	private NetworkInterface m_networkInterface;

	public strictfp NetworkResponse doHTTPPost(String uri, Hashtable parameters) throws NetworkException, IOException {
		NetworkResponse nr = m_networkInterface.doHTTPPost(uri, m_cookies, parameters);
		// Both checks test only the start of the content: a refused cookie is reported as
		// LoginNecessaryException, and an answer with no data as NoNetworkDataException.
		if (nr.getContent().startsWith(INVALID_TICKET))
			throw new LoginNecessaryException(INVALID_TICKET);
		if (nr.getContent().startsWith(NO_CONTENT))
			throw new NoNetworkDataException(NO_CONTENT);
		return nr;
	}

	public Session(NetworkInterface networkInterface, String userName, String password) throws NetworkException, IOException {
		m_networkInterface = networkInterface;
		Hashtable parameters = new Hashtable();
		parameters.put(USER_NAME, userName);
		parameters.put(PASSWORD, password);

		// the ticket comes as "name=value; attributes"
		String setCookie = networkInterface.doHTTPPost(LOGIN_URI, m_cookies, parameters).getHeader("Set-Cookie");
		// No cookie in the answer means the login was refused.
		if (setCookie == null)
			throw new LoginNecessaryException("Invalid password or user id");
		// Only the name=value part before the first semicolon is kept, so "T=abc; Path=/" stores T
		// with the value abc.
		String cookie = setCookie.split(";")[0];
		int equals = cookie.indexOf('=');
		m_cookies.put(cookie.substring(0, equals).trim(), cookie.substring(equals + 1).trim());
	}
}
