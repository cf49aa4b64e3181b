/*
 * Unit tests that pin the rules CalcUtils applies to calculator data. They cover which values
 * count as calculator data and which variable names fit which kind of value. They also cover how
 * raw values are converted to doubles and Vectors, and how a brace-delimited list string is parsed
 * into numbers. Every test calls static methods only, so the tests share no state.
 */
package org.zenvavio.hubnet.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CalcUtilsTest {
	/**
	 * Builds a raw Vector through List.of, so a null item would throw; with no arguments it gives
	 * the empty Vector that the tests use as invalid data.
	 */
	static Vector vector(Object... items) {
		return new Vector(List.of(items));
	}

	@Test
	void validCalcDataTakesNumbersStringsListsAndMatrices() {
		assertTrue(CalcUtils.validCalcData(1.0));
		assertTrue(CalcUtils.validCalcData("text"));
		assertTrue(CalcUtils.validCalcData(vector(1.0, 2.0)));
		assertTrue(CalcUtils.validCalcData(vector(vector(1.0), vector(2.0, 3.0))));
		// An empty list is rejected, and so is a mix of numbers and vectors at one level. A matrix
		// must be a non-empty vector of non-empty number vectors, though its rows may differ in
		// length, as the accepted ragged case above shows.
		assertFalse(CalcUtils.validCalcData(vector()));
		assertFalse(CalcUtils.validCalcData(vector(1.0, vector(2.0))));
		assertFalse(CalcUtils.validCalcData(vector(vector(1.0), 2.0)));
		assertFalse(CalcUtils.validCalcData(vector(vector(1.0), vector())));
		assertFalse(CalcUtils.validCalcData(vector(vector("a"))));
		// A number must be a Double here; a boxed Integer is rejected until massageData converts
		// it.
		assertFalse(CalcUtils.validCalcData(Integer.valueOf(1)));
	}

	@Test
	void listNamesAreUpToFiveCapitalsAndDigitsButNoStringOrMatrixName() {
		for (String name : new String[] {"L1", "L7", "A", "ABCDE", "A1B2"})
			assertTrue(CalcUtils.validCalcVarNameForList(name), name);
		// STR and bracketed names are left to strings and matrices even though STR1 otherwise
		// fits. Six characters is too many, and a name must start with a capital and hold only
		// capitals and digits.
		for (String name : new String[] {"STR1", "[A]", "ABCDEF", "", "1A", "aB", "A_"})
			assertFalse(CalcUtils.validCalcVarNameForList(name), name);
	}

	@Test
	void eachKindOfDataHasItsOwnNames() {
		// The name must match the kind of value: a list name for a vector, a bracketed name for a
		// matrix, STRn for a string and a single letter for a real.
		assertTrue(CalcUtils.validCalcVarNameForData("L1", vector(1.0)));
		assertFalse(CalcUtils.validCalcVarNameForData("[A]", vector(1.0)));
		assertTrue(CalcUtils.validCalcVarNameForData("[A]", vector(vector(1.0))));
		assertFalse(CalcUtils.validCalcVarNameForData("L1", vector(vector(1.0))));
		assertTrue(CalcUtils.validCalcVarNameForData("STR0", "text"));
		assertFalse(CalcUtils.validCalcVarNameForData("A", "text"));
		assertTrue(CalcUtils.validCalcVarNameForData("Z", 1.0));
		assertFalse(CalcUtils.validCalcVarNameForData("L1", 1.0));
	}

	@Test
	void massageDataMakesDoublesAndVectors() {
		assertEquals(5.0, CalcUtils.massageData(Integer.valueOf(5)));
		assertEquals("text", CalcUtils.massageData("text"));
		// Nested lists become Vectors at every depth and their integers become doubles. A string
		// inside a list, or any Boolean, makes the whole result null.
		assertEquals(vector(1.0, vector(2.0)), CalcUtils.massageData(CalcConnectionTest.list(1, CalcConnectionTest.list(2.0))));
		assertNull(CalcUtils.massageData(CalcConnectionTest.list(1.0, "a")));
		assertNull(CalcUtils.massageData(Boolean.TRUE));
	}

	@Test
	void dismantleListStringReadsNumbersUpToTheBrace() {
		// Parsing stops at the first closing brace, so "{4}, 5" yields only 4.0. An item that is
		// not a number raises NumberFormatException instead of being skipped.
		assertEquals(List.of(1.0, 2.5, 3.0), CalcUtils.dismantleListString("{1, 2.5, 3}"));
		assertEquals(List.of(4.0), CalcUtils.dismantleListString("{4}, 5"));
		assertThrows(NumberFormatException.class, () -> CalcUtils.dismantleListString("{1,x}"));
	}
}
