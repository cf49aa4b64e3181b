/*
 * Converts between calculator values and their text. getType picks a type code for a Java value,
 * encode writes the value for sending, and decode reads a server answer back. When the command
 * collects from every calculator, decode merges the answer's lines, one line per calculator. Reals
 * and list items are Doubles; lists and matrix rows are Vectors.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import java.util.StringTokenizer;
import java.util.Vector;

// A calculator variable's value: its type code, and the value written as the calculator writes it
public class Variable {
	public static final int REAL = 0;
	public static final int LIST = 1;
	public static final int MATRIX = 2;
	public static final int STRING = 4;

	// a Double is a real, a Vector of Doubles a list, a Vector of Vectors a matrix
	public static strictfp int getType(Object value) {
		if (value instanceof Vector)
			return ((Vector) value).elementAt(0) instanceof Vector ? MATRIX : LIST;
		return value instanceof String ? STRING : REAL;
	}

	// {1,2,3} for a list, [[1,2][3,4]] for a matrix
	public static strictfp String encode(Object value, int type) {
		if (type == LIST)
			return encodeItems((Vector) value, "{", "}");
		if (type == MATRIX) {
			Vector rows = (Vector) value;
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < rows.size(); i++)
				sb.append(encodeItems((Vector) rows.elementAt(i), "[", "]"));
			// Rows follow one another with no comma between them: [[1,2][3,4]].
			return sb.append("]").toString();
		}
		if (type == REAL)
			return encodeReal(((Double) value).doubleValue());
		return value.toString();
	}

	// with COLLATE or APPEND the text holds one value a line, one for each calculator
	public static strictfp Object decode(String text, int type, String command) {
		if (!Command.COLLATE.equals(command) && !Command.APPEND.equals(command))
			return decodeValue(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text, type);
		Vector values = new Vector();
		StringTokenizer lines = new StringTokenizer(text, "\n");
		while (lines.hasMoreTokens()) {
			Object value = decodeValue(lines.nextToken(), type);
			// APPEND flattens list lines into one list while COLLATE keeps one item per line: the
			// lines {1,2} and {3} give [1,2,3] under APPEND and [[1,2],[3]] under COLLATE.
			if (Command.APPEND.equals(command) && value instanceof Vector)
				values.addAll((Vector) value);
			else
				values.addElement(value);
		}
		return values;
	}

	private static strictfp Object decodeValue(String text, int type) {
		if (type == LIST)
			return decodeItems(text);
		if (type == MATRIX) {
			Vector rows = new Vector();
			// Splitting on the brackets leaves one token per row, so [[1,2][3,4]] gives "1,2" and
			// "3,4".
			StringTokenizer st = new StringTokenizer(text.trim(), "[]");
			while (st.hasMoreTokens())
				rows.addElement(decodeItems(st.nextToken()));
			return rows;
		}
		if (type == REAL)
			return Double.valueOf(text.trim());
		return text;
	}

	private static strictfp String encodeReal(double d) {
		// Whole values print without a decimal point: 5.0 gives 5, and 2.5 stays 2.5.
		return d == (long) d ? Long.toString((long) d) : Double.toString(d);
	}

	private static strictfp String encodeItems(Vector items, String open, String close) {
		StringBuffer sb = new StringBuffer(open);
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				sb.append(",");
			sb.append(encodeReal(((Double) items.elementAt(i)).doubleValue()));
		}
		return sb.append(close).toString();
	}

	// the numbers of "{1,2,3}" or "1,2"
	private static strictfp Vector decodeItems(String text) {
		Vector items = new Vector();
		StringTokenizer st = new StringTokenizer(text, "{},");
		while (st.hasMoreTokens())
			items.addElement(Double.valueOf(st.nextToken().trim()));
		return items;
	}
}
