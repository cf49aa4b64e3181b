/*
 * Wraps a user id, which toString returns unchanged.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

// a user of the TI-CN server, known by the user id
public class User {
	private String m_userId;

	public strictfp String toString() {
		return m_userId;
	}

	public User(String userId) {
		m_userId = userId;
	}
}
