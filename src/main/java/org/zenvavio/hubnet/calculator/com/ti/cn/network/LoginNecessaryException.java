/*
 * Thrown by NetworkFacade when a data call is made with no session.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

public class LoginNecessaryException
	extends NetworkException
{
	public LoginNecessaryException( String message ) {
		super( message );
	}
}
