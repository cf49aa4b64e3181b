/*
 * The checked exception of HubNet operations; callers show its message to the user.
 */
package org.zenvavio.hubnet;

public class HubNetException
		extends Exception {
	public HubNetException(String message) {
		super(message);
	}
}
