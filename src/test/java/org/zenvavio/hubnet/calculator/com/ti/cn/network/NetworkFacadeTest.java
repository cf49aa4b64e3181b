/*
 * Integration tests that drive NetworkFacade over HTTP against a NavigatorServer on localhost port
 * 80. The server starts once before all tests, with a temporary folder of activity and component
 * files and two accounts. Each test logs in its own facade, but uploaded values and calculator
 * rows stay on the one shared server for the whole class. The tests cover per-user and combined
 * values, activities and components, paging through class data, the login requirement, and the
 * text form of each variable type. Port 80 must be free for the suite to start.
 */
package org.zenvavio.hubnet.calculator.com.ti.cn.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import navigator.NavigatorServer;

class NetworkFacadeTest {
	static NavigatorServer server;

	@BeforeAll
	static void startServer(@TempDir File folder) throws Exception {
		// The server reads a file named ID, or ID-VERSION, from this folder, so act1 is the
		// enabled activity, act1-2 is its version 2 and comp is a component.
		Files.writeString(new File(folder, "act1").toPath(), "enabled activity");
		Files.writeString(new File(folder, "act1-2").toPath(), "activity version 2");
		Files.writeString(new File(folder, "comp").toPath(), "component");
		server = new NavigatorServer(80, folder, "act1", Map.of("teacher", "secret", "student", "pass"));
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * A fresh facade per caller gets its own ticket cookie; login throws LoginNecessaryException
	 * on a wrong password.
	 */
	static NetworkFacade loggedIn(String user, String password) throws Exception {
		NetworkFacade facade = new NetworkFacade(new NetworkSettings("http://localhost", 80));
		facade.login(user, password);
		return facade;
	}

	@Test
	void getDataReturnsWhatTheServerHolds() throws Exception {
		NetworkFacade teacher = loggedIn("teacher", "secret");
		NetworkFacade student = loggedIn("student", "pass");
		teacher.putData("A", Double.valueOf(5));
		student.putData("A", Double.valueOf(7.5));
		teacher.putData("L1", new Vector(List.of(1.0, 2.0)));
		student.putData("L1", new Vector(List.of(3.0)));

		// With no user and no command, the server returns the latest upload of A by anyone, which
		// is the student's 7.5; naming a user gives that user's own 5.0.
		assertEquals(7.5, teacher.getData("A", Variable.REAL, null, null));
		assertEquals(5.0, teacher.getData("A", Variable.REAL, null, new User("teacher")));
		// COLLATE gives every user's latest value ordered by their latest write, so the teacher's
		// 5.0 comes before the student's 7.5. APPEND joins the lists into one.
		assertEquals(List.of(5.0, 7.5), teacher.getData("A", Variable.REAL, Command.COLLATE, null));
		assertEquals(List.of(List.of(1.0, 2.0), List.of(3.0)), teacher.getData("L1", Variable.LIST, Command.COLLATE, null));
		assertEquals(List.of(1.0, 2.0, 3.0), teacher.getData("L1", Variable.LIST, Command.APPEND, null));
		// A name nobody stored comes back as null with or without a command, because the server
		// answers "204 No Content".
		assertNull(teacher.getData("B", Variable.REAL, null, null));
		assertNull(teacher.getData("B", Variable.REAL, Command.COLLATE, null));
	}

	@Test
	void activitiesAndComponentsComeFromTheServer() throws Exception {
		NetworkFacade facade = loggedIn("teacher", "secret");
		assertEquals("enabled activity\n", facade.getActivity());
		assertEquals("activity version 2\n", facade.getActivity("act1", "2"));
		assertNull(facade.getActivity("act1", "3"));
		assertEquals("component\n", facade.getComponent("comp", null));
		assertNull(facade.getComponent("other", null));
	}

	@Test
	void classDataWithNullResumesAfterTheLastRowRead() throws Exception {
		NetworkFacade facade = loggedIn("teacher", "secret");
		// Each call adds a calculator row with the next row id. L2 is used by no other test, so
		// these are the only L2 rows.
		server.calculator("s1 Ann Lee L2 {1,2}");
		server.calculator("s2 Bo Ng L2 {3}");
		List rows = facade.getClassData("L2", null);
		assertEquals(2, rows.size());
		assertEquals("{1,2}", ((Map) rows.get(0)).get(NetworkFacade.VARIABLE_STRING_VALUE));
		assertEquals("s2", ((Map) rows.get(1)).get(NetworkFacade.USER_ID));
		// getClassData with null asks only for rows after the last one it read, so here it sees
		// only the new row. A further call then returns an empty list.
		server.calculator("s1 Ann Lee L2 {4}");
		rows = facade.getClassData("L2", null);
		assertEquals(1, rows.size());
		assertEquals("{4}", ((Map) rows.get(0)).get(NetworkFacade.VARIABLE_STRING_VALUE));
		assertEquals(0, facade.getClassData("L2", null).size());
		// The two spaces leave the last name blank, and it must come back as an empty string, not
		// null.
		server.calculator("s3 Cy  L2 {5}");
		final Map row = (Map) facade.getClassData("L2", null).get(0);
		assertEquals("", row.get(NetworkFacade.LAST_NAME));
		assertEquals("{5}", row.get(NetworkFacade.VARIABLE_STRING_VALUE));
	}

	@Test
	void everyCallNeedsALogin() throws Exception {
		NetworkFacade facade = new NetworkFacade(new NetworkSettings("http://localhost", 80));
		assertThrows(LoginNecessaryException.class, () -> facade.getData("A", Variable.REAL, null, null));
		// A refused password throws the same exception as a missing login. After logoff the facade
		// refuses calls again.
		assertThrows(LoginNecessaryException.class, () -> facade.login("teacher", "wrong"));
		assertThrows(LoginNecessaryException.class, () -> facade.putData("A", Double.valueOf(1)));
		facade.login("teacher", "secret");
		facade.logoff();
		assertThrows(LoginNecessaryException.class, () -> facade.getClassData("A", null));
	}

	@Test
	void variablesAreWrittenAsTheCalculatorWritesThem() {
		// Each case holds a value, its expected type and the text the calculator writes. A real
		// drops a trailing .0, a list uses braces and commas with no spaces, a matrix brackets
		// each row inside outer brackets, and a string is written as is.
		Object[][] cases = {
				{5.0, Variable.REAL, "5"},
				{2.5, Variable.REAL, "2.5"},
				{new Vector(List.of(1.0, 2.5)), Variable.LIST, "{1,2.5}"},
				{new Vector(List.of(new Vector(List.of(1.0, 2.0)), new Vector(List.of(3.0, 4.0)))), Variable.MATRIX, "[[1,2][3,4]]"},
				{"hello there", Variable.STRING, "hello there"}};
		for (Object[] c : cases) {
			int type = Variable.getType(c[0]);
			assertEquals(c[1], type);
			assertEquals(c[2], Variable.encode(c[0], type));
			// decode gets the text with a trailing newline, as the server sends values, and must
			// still give back the original value.
			assertEquals(c[0], Variable.decode(c[2] + "\n", type, null));
		}
	}
}
