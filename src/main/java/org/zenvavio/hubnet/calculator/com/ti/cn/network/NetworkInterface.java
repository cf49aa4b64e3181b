/*
 * Performs one form-style POST per call. It builds the URL from the settings' server name and port
 * plus a URI, adds cookie headers, and writes the parameters as key=value pairs. It keeps only the
 * Set-Cookie header and reads the whole body into a NetworkResponse. Socket errors are rethrown as
 * NoNetworkDataException, which NetworkFacade's get methods treat as no data.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.zenvavio.workspace.Workspace;

import sun.net.www.protocol.http.HttpURLConnection;

// The low-level network communication interface
class NetworkInterface {
	private NetworkSettings m_networkSettings;

	protected strictfp NetworkSettings getNetworkSettings() {
		return m_networkSettings;
	}

	// http request with cookies
	public strictfp NetworkResponse doHTTPPost(String urlStr, Hashtable cookies, Hashtable parameters) throws NetworkException, IOException {
		try {
			// getServerNamePort already includes the scheme and ":port", so the URI is appended
			// directly.
			URL url = new URL(m_networkSettings.getServerNamePort() + urlStr);
			URLConnection connection;
			// classic Mac OS outside the app uses the sun HTTP connection directly
			if (System.getProperty( "os.name" ).startsWith("Mac") 
					&& !System.getProperty( "os.name" ).startsWith("Mac OS X")
					&& !Workspace.isApp()) {
				connection = new HttpURLConnection(url,url.getHost(),url.getPort());
			}
			else
				connection = url.openConnection();
			// Required before getOutputStream; on an HTTP connection this makes the request a POST
			// with a body.
			connection.setDoOutput(true);

			// add cookies
			Enumeration cookieKeys = cookies.keys();
			while (cookieKeys.hasMoreElements()) {
				String cookie = (String) cookieKeys.nextElement();
				connection.setRequestProperty("Cookie", cookie + '=' + cookies.get(cookie));
			}

			// send parameters
			PrintWriter out = new PrintWriter(connection.getOutputStream());
			// A fixed first pair is always sent; every pair ends with '&' and Hashtable order is
			// unspecified, so {A=1} becomes "original_request=/dummy&A=1&" and then a newline.
			out.print("original_request=/dummy&");

			Enumeration paramKeys = parameters.keys();
			while (paramKeys.hasMoreElements()) {
				String param = (String) paramKeys.nextElement();
				out.print(param + '=' + parameters.get(param) + '&');
			}
			out.print("\n");

			// Closing flushes the body; it must come before reading headers or input, which
			// complete the request.
			out.close();

			Hashtable headers = new Hashtable();
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				headers.put("Set-Cookie", setCookie);

			return new NetworkResponse(headers, readInput(connection));
		} catch (SocketException e) {
			throw new NoNetworkDataException(e.getMessage());
		}
	}

	protected strictfp String readInput( URLConnection connection )
		throws NetworkException, IOException {
		InputStream is = connection.getInputStream();
		InputStreamReader converter = new InputStreamReader( is );
		BufferedReader in = new BufferedReader( converter );

		// read contents
		String text;
		StringBuffer sb = new StringBuffer();
		// Every line gets "\n" appended, so non-empty content always ends in a newline; reading
		// stops early at a line equal to that status text.
		while ( ( text = in.readLine() ) != null ) {
			sb.append( text );
			sb.append( "\n" );
			if ( text.equals( "HTTP/1.1 204 No Content" ) ) {
				break;
			}
		}
		is.close();

		return sb.toString();
	}

	// for ticket-based authentication
	protected strictfp boolean setTicket(String setCookies) {
		// Always returns true and ignores its argument.
		return true;
	}

	protected NetworkInterface(NetworkSettings ns) {
		m_networkSettings = ns;
	}
}
