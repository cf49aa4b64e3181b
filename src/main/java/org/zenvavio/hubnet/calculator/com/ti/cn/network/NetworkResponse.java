/*
 * Holds one reply's headers (NetworkInterface stores only Set-Cookie) and its body text.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.util.Hashtable;

class NetworkResponse {
	protected Hashtable m_headers;
	protected String m_content;

	public strictfp String getHeader(String key) {
		return (String) m_headers.get(key);
	}

	public strictfp String getContent() {
		return m_content;
	}

	public NetworkResponse(Hashtable headers, String content) {
		m_headers = headers;
		m_content = content;
	}
}
