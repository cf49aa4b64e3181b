/*
 * Static checks and conversions for calculator data. massageData turns model values into Double,
 * String or Vectors of Double (possibly nested). validCalcData and validCalcVarNameForData check
 * those shapes and match them to variable names. dismantleListString parses a brace list from the
 * server back into a LogoList. Names are matched against the fixed built-in tables or, for lists,
 * a pattern of one to five upper-case letters and digits starting with a letter.
 */
package org.zenvavio.hubnet.calculator;

import java.util.StringTokenizer;
import java.util.Vector;

import org.zenvavio.agent.LogoList;

final class CalcUtils {
	/**
	 * A Vector passes only if it is non-empty and element 0 decides its form: either all elements
	 * are Doubles (a list) or all are non-empty Vectors of Doubles (a matrix). [[1.0, 2.0], [3.0]]
	 * passes; [1.0, [2.0]] fails.
	 */
	final static strictfp boolean validCalcData(Object data) {
		if (data instanceof Double || data instanceof String)
			return true;
		else if (!(data instanceof Vector))
			return false;
		final Vector vec = (Vector) data;
		if (vec.isEmpty())
			return false;
		else {
			for (int i = 0; i < vec.size(); i++) {
				if (!((vec.elementAt(i) instanceof Double) &&
						vec.elementAt(0) instanceof Double)) {
					if (vec.elementAt(i) instanceof Vector &&
							vec.elementAt(0) instanceof Vector) {
						final Vector innerVec = (Vector) vec.elementAt(i);
						if (innerVec.size() > 0) {
							for (int j = 0; j < innerVec.size(); j++) {
								if (!(innerVec.elementAt(j) instanceof Double))
									return false;
							}
						}
						else
							return false;
					}
					else
						return false;
				}
			}
		}
		return true;
	}
	static String[] calcBuiltInListNames =
			{"L1", "L2", "L3", "L4", "L5", "L6",};

	static String[] calcBuiltInStringNames =
			{"STR0", "STR1", "STR2", "STR3", "STR4", "STR5", "STR6",
					"STR7", "STR8", "STR9",};

	static String[] calcBuiltInMatrixNames =
			{"[A]", "[B]", "[C]", "[D]", "[E]",
					"[F]", "[G]", "[H]", "[I]", "[J]",};

	static String[] calcBuiltInNumberNames =
			{"A", "B", "C", "D", "E", "F", "G", "H",
					"I", "J", "K", "L", "M", "N", "O", "P",
					"Q", "R", "S", "T", "U", "V", "W", "X",
					"Y", "Z",};

	/**
	 * A Vector starting with a Double needs a list name, any other Vector a matrix name, a String
	 * a string name, and anything else a number name. elementAt(0) throws on an empty Vector, so
	 * empty data must be rejected before this call.
	 */
	final static strictfp boolean validCalcVarNameForData(String varName,
			Object data) {
		boolean isValid = false;
		if (data instanceof Vector) {
			if (((Vector) data).elementAt(0) instanceof Double)
				isValid = validCalcVarNameForList(varName);
			else
				isValid = validBuiltInCalcVarName(varName, calcBuiltInMatrixNames);
		}
		else if (data instanceof String)
			isValid = validBuiltInCalcVarName(varName, calcBuiltInStringNames);
		else
			isValid = validBuiltInCalcVarName(varName, calcBuiltInNumberNames);
		return isValid;
	}
	final static strictfp boolean validBuiltInCalcVarName(String varName,
			String[] validBuiltInNamesForType) {
		for (int i = 0; i < validBuiltInNamesForType.length; i++) {
			if (varName.equals(validBuiltInNamesForType[i]))
				return true;
		}
		return false;
	}
	/**
	 * L1 to L6 are always accepted, and string and matrix names always rejected. Other names must
	 * be 1 to 5 characters, start with an upper-case letter and continue with upper-case letters
	 * or digits: "ABC12" passes, "ABCDEF" and "a1" fail. Single letters such as "A" pass as well.
	 */
	final static strictfp boolean validCalcVarNameForList(String varName) {
		if (validBuiltInCalcVarName(varName, calcBuiltInListNames))
			return true;
		else if (validBuiltInCalcVarName(varName, calcBuiltInStringNames) ||
				validBuiltInCalcVarName(varName, calcBuiltInMatrixNames))
			return false;
		else if (varName.length() > 5 ||
				varName.length() < 1)
			return false;
		else {
			char ch = varName.charAt(0);
			if (!Character.isLetter(ch) ||
					!Character.isUpperCase(ch))
				return false;
			for (int i = 1; i < varName.length(); i++) {
				ch = varName.charAt(i);
				if ((!Character.isLetter(ch) || !Character.isUpperCase(ch)) &&
						!Character.isDigit(ch))
					return false;
			}
		}
		return true;
	}
	final static strictfp boolean validCalcVarName(String varName) {
		if (validCalcVarNameForList(varName) ||
				validBuiltInCalcVarName(varName, calcBuiltInStringNames) ||
				validBuiltInCalcVarName(varName, calcBuiltInMatrixNames) ||
				validBuiltInCalcVarName(varName, calcBuiltInNumberNames))
			return true;
		else
			return false;
	}
	/**
	 * Works recursively on nested LogoLists. Any element that is neither a number nor a list makes
	 * the whole result null, and an empty LogoList gives an empty Vector, which validCalcData
	 * rejects.
	 */
	final static strictfp Object massageData(Object data) {
		if (data instanceof String)
			return data;
		else if (data instanceof Number)
			return new Double(((Number) data).doubleValue());
		else if (data instanceof LogoList) {
			final Object[] dataList = ((LogoList) data).toArray();
			final Vector result = new Vector();
			for (int i = 0; i < dataList.length; i++) {
				if (dataList[i] instanceof Number)
					result.addElement(new Double(((Number) dataList[i]).doubleValue()));
				else if (dataList[i] instanceof LogoList) {
					final Object sublist = massageData(dataList[i]);
					if (sublist == null)
						return null;
					result.addElement(sublist);
				}
				else
					return null;
			}
			return result;
		}
		else
			return null;
	}
	/**
	 * Splits on commas, drops a leading "{" and stops at the first "}", so "{1, 2.5,3}" gives
	 * [1.0, 2.5, 3.0]. A token that isn't a number makes Double.valueOf throw
	 * NumberFormatException.
	 */
	final static strictfp LogoList dismantleListString(String s) {
		final LogoList result = new LogoList();
		final StringTokenizer tokenizer = new StringTokenizer(s, ",");
		while (tokenizer.hasMoreTokens()) {
			String t = tokenizer.nextToken().trim();
			if (t.startsWith("{"))
				t = t.substring(1).trim();
			final int index = t.indexOf("}");
			if (-1 != index) {
				t = t.substring(0, index).trim();
				result.add(Double.valueOf(t));
				break;
			}
			else
				result.add(Double.valueOf(t));
		}
		return result;
	}
}
