/*
 * Holds a received value in final fields that are set once, so a box passes unchanged from the
 * receiving thread to the caller of fetchMessage.
 */
package org.zenvavio.hubnet;

/**
 * A value received from a client: the tag it was sent under, the client it came from and the
 * value.
 */
public class MessageBox {
	public final String tag;
	public final String source;
	public final Object content;
	public MessageBox(String tag, String source, Object content) {
		this.tag = tag;
		this.source = source;
		this.content = content;
	}
}
