/*
 * Its tag is null, so readers tell it apart by its class, as Main's printer does.
 */
package org.zenvavio.hubnet;

/**
 * Carries an error from a client in place of a value; the error is its content.
 */
public class ErrorMessageBox
		extends MessageBox {
	public ErrorMessageBox(String source, String message) {
		super(null, source, message);
	}
}
