/*
 * Wraps a socket failure; NetworkFacade's get methods map it to null.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

class NoNetworkDataException
	extends NetworkException
{
	public NoNetworkDataException( String message ) {
		super( message );
	}
}
