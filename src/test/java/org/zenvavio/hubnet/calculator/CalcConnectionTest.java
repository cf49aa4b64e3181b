/*
 * Drives CalcConnection from end to end against a local calculator network server. Each job runs
 * on the event thread through later or onEventThread. Meanwhile the test thread finds the modal
 * dialogs the job opens by title, fills in their text fields and presses their buttons. All tests
 * share the server, its folder and the workspace, while each test gets a fresh connection and logs
 * off afterwards. Waits are bounded by polling loops and 20-second future timeouts, so a job that
 * never ends fails the test instead of hanging it.
 */
package org.zenvavio.hubnet.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zenvavio.agent.LogoList;
import org.zenvavio.hubnet.ErrorMessageBox;
import org.zenvavio.hubnet.HubNetException;
import org.zenvavio.hubnet.HubNetManager;
import org.zenvavio.hubnet.MessageBox;
import org.zenvavio.hubnet.calculator.com.ti.cn.network.LoginNecessaryException;
import org.zenvavio.window.GUIWorkspace;

import navigator.NavigatorServer;

/**
 * The jobs of the calculator connection, run as the program runs them against the stand-in
 * server, with the dialogs' buttons pressed as a user presses them.
 */
class CalcConnectionTest {
	static File folder;
	static NavigatorServer server;
	static GUIWorkspace workspace;
	CalcConnection connection;

	@BeforeAll
	static void start(@TempDir File dir) throws Exception {
		folder = dir;
		// The server has one activity and one user account, and keeps its files in the temporary
		// folder.
		server = new NavigatorServer(80, folder, "act1", Map.of("teacher", "secret"));
		// Swing components are built on the event thread.
		EventQueue.invokeAndWait(() -> workspace = new GUIWorkspace(new JFrame("HubNet")));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@BeforeEach
	void connect() throws Exception {
		// A fresh connection for each test, created on the event thread.
		connection = onEventThread(() -> new CalcConnection(new HubNetManager(workspace)));
	}

	@AfterEach
	void logoff() throws Exception {
		// Logging off after each test ends the polling thread, so the next test starts logged off.
		onEventThread(() -> {
			connection.logoff();
			return null;
		});
	}

	static <T> T onEventThread(Callable<T> call) throws Exception {
		CompletableFuture<T> result = later(call);
		// Waits at most 20 seconds; an exception thrown by call arrives wrapped in an
		// ExecutionException.
		return result.get(20, TimeUnit.SECONDS);
	}

	static <T> CompletableFuture<T> later(Callable<T> call) {
		CompletableFuture<T> result = new CompletableFuture<>();
		// Returns without waiting, so the test thread stays free to answer the modal dialogs the
		// job opens and blocks inside.
		EventQueue.invokeLater(() -> {
			try {
				result.complete(call.call());
			}
			catch (Throwable t) {
				// Catches Throwable so that assertion errors thrown in the job also reach the
				// future.
				result.completeExceptionally(t);
			}
		});
		return result;
	}

	static JDialog dialog(String title) throws Exception {
		// Polls up to 200 times, 50 ms apart, so for about ten seconds, for a showing dialog with
		// that title.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if ((w instanceof JDialog) && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		// fail always throws; its generic return type only satisfies this method's return type.
		return fail("no dialog " + title);
	}

	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Searches depth first in component order, which is the order typeLogin relies on for the
		// text fields.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	static void press(JDialog dialog, String button) throws Exception {
		for (AbstractButton b : find(dialog, AbstractButton.class))
			if (button.equals(b.getText())) {
				// Uses invokeLater, not invokeAndWait, because the click may open another modal
				// dialog and the test thread must stay free to answer it.
				EventQueue.invokeLater(b::doClick);
				return;
			}
		fail("no button " + button);
	}

	static String message(JDialog dialog) {
		// The text of the first JOptionPane in the dialog.
		return String.valueOf(find(dialog, JOptionPane.class).get(0).getMessage());
	}

	/**
	 * Types User ID, Password, Host Name, Web Proxy Host Name and Web Proxy Port # in the login
	 * dialog, and presses Login.
	 */
	static void typeLogin(String... fields) throws Exception {
		JDialog dialog = dialog("TI-Navigator Login");
		List<JTextComponent> texts = find(dialog, JTextComponent.class);
		EventQueue.invokeAndWait(() -> {
			// Fields past the given count are left unchanged.
			for (int i = 0; i < fields.length; i++)
				texts.get(i).setText(fields[i]);
		});
		press(dialog, "Login");
	}

	CompletableFuture<Boolean> login() {
		HubNetProperties.cancelledLastTime(true);
		return later(connection::login);
	}

	void loginAsTeacher() throws Exception {
		CompletableFuture<Boolean> login = login();
		// The user id, the password, the host, no proxy host, and the server's port.
		typeLogin("teacher", "secret", "localhost", "", "80");
		assertTrue(login.get(20, TimeUnit.SECONDS));
	}

	void setInterface(LogoList info) throws Exception {
		// clientInterface shows a Notice dialog, so it runs later while this thread closes the
		// dialog.
		CompletableFuture<Void> set = later(() -> {
			connection.clientInterface(info);
			return null;
		});
		press(dialog("Notice"), "Close");
		set.get(20, TimeUnit.SECONDS);
	}

	static LogoList list(Object... items) {
		LogoList list = new LogoList();
		list.addAll(List.of(items));
		return list;
	}

	@Test
	void logsInFromTheLoginDialog() throws Exception {
		// Each refused entry returns to the login dialog and leaves the login pending; answering
		// No to the failed login ends it with false.
		CompletableFuture<Boolean> login = login();
		typeLogin("", "secret", "localhost", "", "80");
		press(dialog("Invalid Entry"), "OK");
		typeLogin("teacher", "secret", "localhost", "", "eighty");
		JDialog invalid = dialog("Invalid Entry");
		// A port that is not a number is refused with this message.
		assertEquals("Invalid value for the Proxy Port Number", message(invalid));
		press(invalid, "OK");
		assertFalse(login.isDone());
		typeLogin("teacher", "wrong", "localhost", "", "80");
		JDialog failed = dialog("Failed Login");
		assertTrue(message(failed).contains("Invalid password or user id"));
		press(failed, "No");
		assertFalse(login.get(20, TimeUnit.SECONDS));
		assertFalse(connection.loggedIn());

		loginAsTeacher();
		assertTrue(connection.loggedIn());
	}

	@Test
	void logsInThroughTheWebProxy() throws Exception {
		CompletableFuture<Boolean> login = login();
		// The host field names no reachable server, so success shows the request went through the
		// proxy host field.
		typeLogin("teacher", "secret", "navigator.invalid", "localhost", "80");
		assertTrue(login.get(20, TimeUnit.SECONDS));
	}

	@Test
	void setsTheClientInterface() throws Exception {
		String[] errors = new String[3];
		// The three bad inputs are: no tag list, a tag list holding a number, and a tag that is
		// not a calculator variable name.
		LogoList[] bad = {list("act1"), list("act1", list("L1", 5.0)), list("act1", list("l1"))};
		// All three must fail without opening a dialog, since nothing here would close one, so one
		// job on the event thread checks them all.
		onEventThread(() -> {
			for (int i = 0; i < bad.length; i++) {
				LogoList info = bad[i];
				errors[i] = assertThrows(HubNetException.class, () -> connection.clientInterface(info)).getMessage();
			}
			return null;
		});
		assertTrue(errors[0].contains("second input must be a list with the first item a string"));
		assertTrue(errors[1].endsWith("item 1 in [L1 5] is not a string."));
		assertEquals("Item 0 in [l1], l1, is not a valid TI-83+ variable.", errors[2]);

		CompletableFuture<Void> set = later(() -> {
			connection.clientInterface(list("act1", list("L1", "A")));
			return null;
		});
		JDialog notice = dialog("Notice");
		// A valid interface shows a notice telling the user which activity to enable.
		assertTrue(message(notice).contains("-Enable activity act1"));
		press(notice, "Close");
		set.get(20, TimeUnit.SECONDS);
	}

	@Test
	void receivesCalculatorValues() throws Exception {
		setInterface(list("act1", list("L1", "A", "STR1", "[A]")));
		loginAsTeacher();
		server.calculator("s1 Ann Lee L1 {1,2,3}");
		// Values are fetched straight from the test thread, while the polling thread fills the
		// queue.
		MessageBox box = connection.fetchMessage(20000);
		assertEquals("L1", box.tag);
		assertEquals("s1", box.source);
		assertEquals(List.of(1.0, 2.0, 3.0), box.content);
		server.calculator("s2 Bo Ng A 5");
		// The assertion compares Integer 5 with the content, so a whole value is expected to
		// arrive as an Integer and a fraction as a Double.
		assertEquals(5, connection.fetchMessage(20000).content);
		server.calculator("s2 Bo Ng A 2.5");
		assertEquals(2.5, connection.fetchMessage(20000).content);
		server.calculator("s1 Ann Lee STR1 hello there");
		assertEquals("hello there", connection.fetchMessage(20000).content);
		server.calculator("s1 Ann Lee [A] [[1,2][3,4]]");
		box = connection.fetchMessage(20000);
		// A matrix arrives as an ErrorMessageBox whose content is the error text, not as a value.
		assertInstanceOf(ErrorMessageBox.class, box);
		assertEquals("internal error: [[1,2][3,4]] is an invalid HubNet type for the tag [A]", box.content);
	}

	@Test
	void broadcastsValuesAsTheCalculatorWritesThem() throws Exception {
		loginAsTeacher();
		// Broadcasts are called from the test thread, not the event thread.
		connection.broadcast("A", 5.0);
		connection.broadcast("L1", list(1.0, 2.5, 3.0));
		connection.broadcast("[A]", list(list(1.0, 2.0), list(3.0, 4.0)));
		connection.broadcast("STR1", "hi there");
		// These are the texts the server should hold, written the way Variable.encode writes them.
		Map<String, String> expected = Map.of("A", "5", "L1", "{1,2.5,3}", "[A]", "[[1,2][3,4]]", "STR1", "hi there");
		// The values may reach the server after broadcast returns, so this polls for up to about
		// ten seconds until all four are stored.
		for (int i = 0; (i < 200) && expected.keySet().stream().anyMatch(k -> !expected.get(k).equals(server.value(k))); i++)
			Thread.sleep(50);
		expected.forEach((name, value) -> assertEquals(value, server.value(name)));

		// A list mixing numbers and text, and a real sent to a list variable, are both refused,
		// and nothing is stored under L2.
		HubNetException e = assertThrows(HubNetException.class, () -> connection.broadcast("L2", list(1.0, "a")));
		assertTrue(e.getMessage().startsWith("[1 a] is an unknown data type for the calculators."));
		e = assertThrows(HubNetException.class, () -> connection.broadcast("L2", 5.0));
		assertEquals("L2 in the calculator cannot hold data of this type: 5", e.getMessage());
		assertNull(server.value("L2"));
	}

	@Test
	void aRefusedBroadcastStopsTheModel() throws Exception {
		loginAsTeacher();
		// a new server knows no ticket of the old one's
		server.stop();
		server = new NavigatorServer(80, folder, "act1", Map.of("teacher", "secret"));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// The refusal is reported on standard error rather than thrown, so the stream is captured
		// and polled.
		System.setErr(new PrintStream(err, true));
		try {
			connection.broadcast("A", 7.0);
			for (int i = 0; (i < 200) && !err.toString().contains("Could not send 7.0 due to trouble accessing the website"); i++)
				Thread.sleep(50);
		}
		finally {
			// Restored in finally, so later tests write to the real standard error.
			System.setErr(stderr);
		}
		assertTrue(err.toString().contains("Could not send 7.0 due to trouble accessing the website"), err.toString());
		// A refused broadcast also logs the connection off and stores nothing.
		assertFalse(connection.loggedIn());
		assertNull(server.value("A"));
	}

	@Test
	void logsOffAndInAgain() throws Exception {
		setInterface(list("act1", list("L3")));
		loginAsTeacher();
		onEventThread(() -> {
			connection.logoff();
			return null;
		});
		// The polling thread, found by its name, must end within ten seconds of the logoff.
		for (Thread polling : Thread.getAllStackTraces().keySet())
			if (polling.getName().equals("org.zenvavio.hubnet.calculator.CalcConnection")) {
				polling.join(10000);
				assertFalse(polling.isAlive());
			}
		// A value sent while logged off, which a later login must still deliver.
		server.calculator("s1 Ann Lee L3 {7}");
		// After logoff, the facade requires a new login.
		assertThrows(LoginNecessaryException.class, () -> connection.facade.getClassData("L3", null));

		// No dialog is answered here, so this second login must complete without the login dialog.
		assertTrue(onEventThread(connection::login));
		assertEquals(List.of(7.0), connection.fetchMessage(20000).content);
	}
}
