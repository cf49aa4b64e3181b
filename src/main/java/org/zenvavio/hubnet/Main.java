/*
 * Runs a console front end for the calculator connection. The main window and the connection are
 * built on the event thread, and a daemon thread prints every value it fetches. Each input line is
 * run as a command on the event thread through Utils.invokeAndWait, so the connection is driven
 * only from that thread while values are read on another.
 */
package org.zenvavio.hubnet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import org.zenvavio.agent.Dump;
import org.zenvavio.agent.LogoList;
import org.zenvavio.awt.Utils;
import org.zenvavio.hubnet.calculator.CalcConnection;
import org.zenvavio.util.Exceptions;
import org.zenvavio.window.GUIWorkspace;
import org.zenvavio.workspace.Workspace;

/**
 * Opens the main window, logs in to the TI-Navigator server and prints each value that arrives
 * from the calculators. Then it reads commands from standard input, one a line:
 *   interface ACTIVITY TAG...
 *   broadcast TAG VALUE      (a number, a list such as [1 2 3] or [[1 2] [3 4]], or else text)
 *   login
 *   logoff
 * The end of input logs off and ends the program.
 */
public final class Main {
	/**
	 * Set once on the event thread before the printer thread starts, so the write is seen by the
	 * printer's reads.
	 */
	private static CalcConnection connection;
	public static strictfp void main(String[] args)
			throws Exception {
		Workspace.isApp(true);
		Utils.invokeAndWait(new Runnable() {
			public final void run() {
				final JFrame frame = new JFrame("HubNet");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(400, 300);
				frame.setVisible(true);
				try {
					connection = new CalcConnection(new HubNetManager(new GUIWorkspace(frame)));
				}
				catch (HubNetException ex) {
					// Runnable.run cannot throw a checked exception, so the error is wrapped here,
					// and Utils.invokeAndWait throws it again in main.
					throw new IllegalStateException(ex);
				}
			}
		});
		final Thread printer =
				new Thread("org.zenvavio.hubnet.Main.printer") {
					public final void run() {
						try {
							while (true) {
								final MessageBox box = connection.fetchMessage(Long.MAX_VALUE);
								if (box instanceof ErrorMessageBox)
									System.out.println("error from " + box.source + ": " + box.content);
								else if (box != null)
									System.out.println(box.tag + " " + box.source + " "
											+ Dump.logoObject(box.content));
							}
						}
						catch (InterruptedException ex) {
							Exceptions.ignore(ex);
						}
					}
				};
		// A daemon thread does not keep the JVM running.
		printer.setDaemon(true);
		printer.start();
		command("login");
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			command(line);
		command("logoff");
		// The frame keeps the event thread alive, so the program has to exit explicitly.
		System.exit(0);
	}
	/**
	 * Runs one command on the event thread, and prints the message of the HubNetException of one
	 * that fails.
	 */
	private static strictfp void command(String line)
			throws InterruptedException {
		// The limit of 3 keeps a broadcast value whole: "broadcast STR1 hi there" gives broadcast,
		// STR1 and "hi there". A blank line gives one empty word, which the commands ignore.
		final String[] words = line.trim().split("\\s+", 3);
		Utils.invokeAndWait(new Runnable() {
			public final void run() {
				try {
					if (words[0].equals("interface")) {
						final LogoList info = new LogoList();
						final LogoList tags = new LogoList();
						// For example, "interface act1 L1 A" builds [act1 [L1 A]].
						if (words.length > 1)
							info.add(words[1]);
						if (words.length > 2)
							tags.addAll(Arrays.asList(words[2].split("\\s+")));
						info.add(tags);
						((HubNetNodeConnection) connection).clientInterface(info);
					}
					else if (words[0].equals("broadcast") && (words.length == 3))
						connection.broadcast(words[1], value(words[2]));
					else if (words[0].equals("login"))
						System.out.println("logged in: " + connection.login());
					else if (words[0].equals("logoff"))
						connection.logoff();
					else if (!words[0].equals(""))
						System.out.println("unknown command: " + words[0]);
				}
				catch (HubNetException ex) {
					System.out.println(ex.getMessage());
				}
			}
		});
	}
	/**
	 * A number, a list in brackets, or else the text itself.
	 */
	private static strictfp Object value(String text) {
		if (text.startsWith("[")) {
			// The tokenizer returns delimiters as tokens, so brackets can be matched; the first
			// token is the opening bracket, which is skipped.
			final StringTokenizer tokens = new StringTokenizer(text, "[] \t", true);
			tokens.nextToken();
			return list(tokens);
		}
		try {
			return Double.valueOf(text);
		}
		catch (NumberFormatException ex) {
			return text;
		}
	}
	/**
	 * The items up to the closing bracket, the opening one having been read.
	 */
	private static strictfp LogoList list(StringTokenizer tokens) {
		final LogoList list = new LogoList();
		while (tokens.hasMoreTokens()) {
			final String token = tokens.nextToken();
			if (token.equals("["))
				list.add(list(tokens));
			else if (token.equals("]"))
				break;
			else if (!token.isBlank())
				list.add(value(token));
		}
		return list;
	}
}
