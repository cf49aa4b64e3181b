/*
 * String constants for the optional command argument that NetworkFacade.getData sends and decodes
 * with.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

/* The commands currently supported in the class data that will be processed by HubNet Calculators */

public interface Command {
	public static final String COLLATE = "Collate";
	public static final String APPEND = "Append";
}
