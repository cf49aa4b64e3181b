/*
 * Turns values into the text the program prints, recursing into lists so that nested lists print
 * inside nested brackets.
 */
package org.zenvavio.agent;

import java.util.List;

/**
 * Writes values the way the program shows them.
 */
public final class Dump {
	/**
	 * A list is written in brackets with its items separated by spaces, nested lists alike. A
	 * whole number is written without a decimal point.
	 */
	public static strictfp String logoObject(Object obj) {
		if (obj instanceof List) {
			final StringBuffer sb = new StringBuffer("[");
			final List list = (List) obj;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(' ');
				sb.append(logoObject(list.get(i)));
			}
			return sb.append(']').toString();
		}
		// A Double equal to its long value prints as a whole number: 5.0 gives 5, 2.5 stays 2.5,
		// and [1.0 [2.0 a]] gives [1 [2 a]].
		if ((obj instanceof Double) && (((Double) obj).doubleValue() == ((Double) obj).longValue()))
			return Long.toString(((Double) obj).longValue());
		return String.valueOf(obj);
	}
	private Dump() {
	}
}
