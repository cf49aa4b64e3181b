/*
 * Connects a HubNet session to a calculator class server through NetworkFacade. login reads
 * settings from HubNetProperties, builds the facade inside a modal progress task and then defers
 * to the superclass login. While logged in, run polls the server in a loop: each poll asks for the
 * next tag in round-robin order and turns every returned row into a MessageBox queued for the
 * model. clientInterface must supply the tags first, because nextTag returns null until then and
 * every poll finds nothing. broadcast checks outgoing data with CalcUtils and hands the upload to
 * a background thread that takes putDataLock.
 */
package org.zenvavio.hubnet.calculator;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.zenvavio.agent.Dump;
import org.zenvavio.agent.LogoList;
import org.zenvavio.awt.Utils;
import org.zenvavio.hubnet.ErrorMessageBox;
import org.zenvavio.hubnet.HubNetException;
import org.zenvavio.hubnet.HubNetManager;
import org.zenvavio.hubnet.HubNetNodeConnection;
import org.zenvavio.hubnet.MessageBox;
import org.zenvavio.hubnet.calculator.com.ti.cn.network.LoginNecessaryException;
import org.zenvavio.hubnet.calculator.com.ti.cn.network.NetworkException;
import org.zenvavio.hubnet.calculator.com.ti.cn.network.NetworkFacade;
import org.zenvavio.hubnet.calculator.com.ti.cn.network.NetworkSettings;
import org.zenvavio.swing.ModalProgressTask;
import org.zenvavio.swing.OptionDialog;
import org.zenvavio.util.Exceptions;

public class CalcConnection
		extends HubNetNodeConnection {
	/**
	 * Shown by login when the user asks to edit login settings or cancelled the last attempt.
	 */
	private HubNetProperties hubNetProps;
	/**
	 * Poll delay in milliseconds: run resets it to 100 after a poll that returned rows and grows
	 * it by slowDown after an empty one.
	 */
	protected int millisecondsBetweenChecks = getInitialCheckInterval();
	/**
	 * Replaced on every navigatorLogin and null until the first one, which is why doLogoff checks
	 * it.
	 */
	NetworkFacade facade;
	private String userId;
	/**
	 * A changed id logs off so the next login uses the new credentials; an unchanged id leaves the
	 * session alone.
	 */
	private final strictfp void userId(String id) {
		Utils.mustBeEventDispatchThread();
		if (!id.equals(userId)) {
			userId = id;
			logoff();
		}
	}
	private String password;
	private final strictfp void password(String pass) {
		Utils.mustBeEventDispatchThread();
		if (!pass.equals(password)) {
			password = pass;
			logoff();
		}
	}
	String hostName;
	private final strictfp void hostName(String hostName) {
		Utils.mustBeEventDispatchThread();
		while (hostName.endsWith("/"))
			hostName = hostName.substring(0, hostName.length() - 1);
		if (hostName.startsWith("http://"))
			hostName = hostName.substring(7, hostName.length());
		this.hostName = hostName;
	}
	private String proxyHost;
	private int proxyPort = 80;
	private int serverPort = 80;
	/**
	 * Index of the tag whose poll last returned rows; slowDown compares it with the tag just
	 * polled.
	 */
	private int tagIndexFromLastInfo = 0;
	private String BAD_FORMAT_FOR_CLIENT_INTERFACE =
			"Since the first input"
					+ " to hubnet-set-client-interface is "
					+ nodeType() + ", the second input must be a list of a single"
					+ " string followed by a list of one or more strings.";
	private List tags;
	/**
	 * -1 until setTags runs; afterwards it is the index nextTag hands out next.
	 */
	private int currentTag = -1;
	/**
	 * Sent to getClassData with each poll and set to the "Row ID" of every row received.
	 */
	private String lastRowReceived = "-1";
	/**
	 * Held by each upload thread around putData, so uploads from overlapping broadcasts run one at
	 * a time.
	 */
	Object putDataLock = new Object();
	public strictfp String nodeType() {
		return "TI-83+";
	}
	private final strictfp void getProps() {
		Utils.mustBeEventDispatchThread();
		userId(HubNetProperties.userId());
		password(HubNetProperties.password());
		hostName(HubNetProperties.hostName());
		proxyHost = HubNetProperties.proxyHost();
		proxyPort = HubNetProperties.proxyPort();
	}
	public strictfp void updateDisplay() {
	}
	public strictfp void fullUpdateDisplay() {
	}
	public strictfp boolean fullUpdateDisplay(String message) {
		return false;
	}
	public strictfp boolean nodesHaveGraphics() {
		return false;
	}
	protected strictfp boolean validTag(String tag) {
		return CalcUtils.validCalcVarName(tag);
	}
	/**
	 * After a poll with data it polls again without sleeping; after an empty poll it sleeps for
	 * the grown interval. An interrupt ends the loop quietly.
	 */
	public strictfp void run() {
		try {
			while (loggedIn()) {
				final boolean receivedData = checkForData();
				if (receivedData) {
					millisecondsBetweenChecks = getInitialCheckInterval();
				}
				else {
					millisecondsBetweenChecks += slowDown();
					Thread.sleep(millisecondsBetweenChecks);
				}
			}
		}
		catch (InterruptedException ex) {
			Exceptions.ignore(ex);
		}
	}
	/**
	 * Loops until a login succeeds or the user gives up. attemptLogin returning false ends the
	 * loop; after a failure, answer index 1 ("No") stops and records the cancellation, while "Yes"
	 * reopens the properties dialog on the next pass.
	 */
	public strictfp boolean login() {
		Utils.mustBeEventDispatchThread();
		boolean displayPropertiesDialog = false;
		boolean anotherLoginAttempt = true;
		while (anotherLoginAttempt) {
			if (displayPropertiesDialog || HubNetProperties.cancelledLastTime())
				hubNetProps.display();
			if (HubNetProperties.attemptLogin()) {
				if (loggedIn())
					logoff();
				try {
					anotherLoginAttempt = !doLogin();
				}
				catch (HubNetException ex) {
					final String[] options =
							{"Yes", "No"};
					final String message =
							"Your login failed!  The"
									+ " failure was caused by:\n" + ex.getMessage()
									+ "\n\nDo you want to edit your login information?";
					if (1 == OptionDialog.show(guiWorkspace().getFrame(), "Failed Login",
							message, options)) {
						anotherLoginAttempt = false;
						HubNetProperties.cancelledLastTime(true);
					}
					else {
						displayPropertiesDialog = true;
					}
				}
			}
			else {
				anotherLoginAttempt = false;
			}
		}
		return loggedIn();
	}
	/**
	 * navigatorLogin runs under the modal progress task. If it leaves the connection logged out,
	 * the error it stored through loginErr(...) is thrown here; otherwise the superclass login
	 * decides the result.
	 */
	private final strictfp boolean doLogin()
			throws HubNetException {
		final Runnable loginTask =
				new Runnable() {
					public final void run() {
						loggedIn(navigatorLogin());
					}
				};
		new ModalProgressTask(guiWorkspace().getFrame(), loginTask,
				"Connecting to Navigator...");
		if (!loggedIn()) {
			throw loginErr();
		}
		return super.login();
	}
	/**
	 * getProps comes first because changed credentials log off the old session. A non-empty
	 * proxyHost selects the proxy form of NetworkSettings. Each failure records a HubNetException
	 * for doLogin, and logoff then leaves no half-open session.
	 */
	private final strictfp boolean navigatorLogin() {
		Utils.mustBeEventDispatchThread();
		getProps();
		try {
			if (proxyHost.equals(""))
				facade = new NetworkFacade(new NetworkSettings("http://" + hostName,
						serverPort));
			else
				facade = new NetworkFacade(new NetworkSettings("http://" + hostName,
						serverPort, proxyHost, proxyPort));
			facade.login(userId, password);
			if (HubNetManager.DEBUG)
				System.out.println("HubNet: TI-83+: " + new Date()
						+ ": login successful");
			return true;
		}
		catch (LoginNecessaryException lne) {
			loginErr(new HubNetException("Invalid password or user id"));
		}
		catch (NetworkException ne) {
			loginErr(new HubNetException(hostName + " could not be reached."));
		}
		catch (UnknownHostException uhe) {
			loginErr(new HubNetException(hostName
					+ " does not resolve to a valid IP address."));
		}
		catch (IOException ex) {
			loginErr(new HubNetException("Unknown cause (" + ex + ')'));
		}
		catch (RuntimeException ex) {
			loginErr(new HubNetException("Unknown cause (" + ex + ')'));
		}
		logoff();
		if (HubNetManager.DEBUG)
			System.out.println("HubNet: TI-83+: " + new Date() + " login failed");
		return false;
	}
	/**
	 * Failures are reported through Exceptions.handle rather than thrown, so logging off never
	 * aborts its caller.
	 */
	protected strictfp void doLogoff() {
		try {
			if (facade != null) {
				facade.logoff();
				if (HubNetManager.DEBUG)
					System.out.println("HubNet: TI-83+: " + new Date()
							+ ": logged off");
			}
		}
		catch (NetworkException ex) {
			Exceptions.handle(ex);
		}
		catch (RuntimeException ex) {
			Exceptions.handle(ex);
		}
	}
	private final strictfp int getInitialCheckInterval() {
		return 100;
	}
	private final strictfp int slowDown() {
		// Adds 100 ms only while the delay is under 5000 and the tag just polled (currentTag - 1)
		// is the one that last returned data. With tags A, B, C at a 100 ms delay and B last
		// answering: polling C sleeps 100, A sleeps 100, and B grows the delay to 200.
		return (millisecondsBetweenChecks < 5000)
				&& (tagIndexFromLastInfo == (currentTag - 1)) ? 100 : 0;
	}
	/**
	 * Every item is checked before tags is replaced, so a bad list throws and keeps the previous
	 * tags. An empty list is rejected.
	 */
	private final strictfp void setTags(LogoList tagsList)
			throws HubNetException {
		Utils.mustBeEventDispatchThread();
		if (tagsList.size() == 0)
			throw new HubNetException(BAD_FORMAT_FOR_CLIENT_INTERFACE);
		final List l = new ArrayList();
		for (int i = 0; i < tagsList.size(); i++) {
			final Object tagObj = tagsList.get(i);
			if (!(tagObj instanceof String))
				throw new HubNetException(BAD_FORMAT_FOR_CLIENT_INTERFACE
						+ "  However, item " + i + " in " + Dump.logoObject(tagsList)
						+ " is not a string.");
			final String tag = (String) tagObj;
			if (!CalcUtils.validCalcVarName(tag))
				throw new HubNetException("Item " + i + " in "
						+ Dump.logoObject(tagsList) + ", " + tag
						+ ", is not a valid TI-83+ variable.");
			l.add(tag);
		}
		tags = l;
		currentTag = 0;
	}
	/**
	 * Wraps past the end, so with two tags the sequence is 0, 1, 0, 1.
	 */
	private final strictfp String nextTag() {
		if (tags == null)
			return null;
		if (currentTag >= tags.size())
			currentTag = 0;
		return (String) tags.get(currentTag++);
	}
	/**
	 * Expects [activity name, [tag, ...]]. The tags are set before the notice dialog opens, so a
	 * bad tag list throws without showing it.
	 */
	protected strictfp void clientInterface(LogoList interfaceInfo)
			throws HubNetException {
		Utils.mustBeEventDispatchThread();
		if ((interfaceInfo.size() != 2)
				|| !(interfaceInfo.get(0) instanceof String)
				|| !(interfaceInfo.get(1) instanceof LogoList))
			throw new HubNetException(
					"Since the first input to hubnet-set-client-interface is "
							+ nodeType()
							+ ", the second input must be a list with the first item a"
							+ " string and the second item a list of one or more" + " strings.");
		setTags((LogoList) interfaceInfo.get(1));
		resetNavigatorNotice((String) interfaceInfo.get(0));
	}
	private final strictfp void resetNavigatorNotice(String appropriateActivityName) {
		Utils.mustBeEventDispatchThread();
		final String[] options =
				{"Close"};
		final String message =
				"Before closing this dialog, please do the following:\n  -Open the TISchool site in your web browser.\n  -Enable activity "
						+ appropriateActivityName
						+ "\n  -Open the teacher console and press the ERASE ALL DATA button.";
		OptionDialog.show(
				guiWorkspace().getFrame(),
				"Notice",
				message,
				options);
	}
	/**
	 * Rows are enqueued in the order received, and lastRowReceived advances with each one. Every
	 * exception path returns false, so run treats a failed poll like an empty one and slows down;
	 * a NetworkException also shows a dialog on each failed poll.
	 */
	private final strictfp boolean checkForData() {
		try {
			final String variableName = nextTag();
			if (variableName == null) {
				return false;
			}
			if (HubNetManager.DEBUG)
				System.out.println(nodeType() + "HubNet at " + new Date()
						+ " polling server for " + variableName);
			final List listOfRows = facade.getClassData(variableName,
					lastRowReceived);
			if (listOfRows.size() > 0) {
				for (int i = 0; i < listOfRows.size(); i++) {
					final Map row = (Map) listOfRows.get(i);
					final MessageBox messageBox = parseMessage(row);
					enqueueMessage(messageBox);
					if (HubNetManager.DEBUG)
						System.out.println(getMessageDebugOutput(messageBox));
					lastRowReceived = (String) row.get("Row ID");
				}
				tagIndexFromLastInfo = currentTag - 1;
				return true;
			}
			else {
				return false;
			}
		}
		catch (IOException ex) {
			Exceptions.handle(ex);
			return false;
		}
		catch (NetworkException ex) {
			final String[] options =
					{"Close"};
			final String message =
					"Trouble connecting to the Navigator server.\n\nCheck the network connections and settings to make sure that the computers are still connected.";
			OptionDialog.show(
					guiWorkspace().getFrame(),
					"Error Connecting To Server",
					message,
					options);
			ex.printStackTrace();
			return false;
		}
		catch (RuntimeException ex) {
			Exceptions.handle(ex);
			return false;
		}
	}
	/**
	 * Content depends on the tag. String names keep the raw text. List names whose value starts
	 * with "{" become a LogoList. Number names try Integer, then Double, and stay null if neither
	 * parses ("3.5" becomes 3.5). Any other tag, including matrix names, yields an
	 * ErrorMessageBox.
	 */
	private final strictfp MessageBox parseMessage(Map row) {
		final String tag = (String) row.get("Variable Name"),
				source = (String) row.get("User ID"),
				message = (String) row.get("Variable String Value");
		Object content = null;
		if (CalcUtils.validBuiltInCalcVarName(tag, CalcUtils.calcBuiltInStringNames))
			content = message;
		else if (CalcUtils.validCalcVarNameForList(tag) && message.startsWith("{"))
			content = CalcUtils.dismantleListString(message);
		else if (CalcUtils.validBuiltInCalcVarName(tag,
				CalcUtils.calcBuiltInNumberNames)) {
			try {
				content = Integer.valueOf(message);
			}
			catch (NumberFormatException e) {
				try {
					content = Double.valueOf(message);
				}
				catch (NumberFormatException e2) {
					Exceptions.ignore(e2);
				}
			}
		}
		else
			return new ErrorMessageBox(source, "internal error: " + message
					+ " is an invalid HubNet type for the tag " + tag);
		return new MessageBox(tag, source, content);
	}
	/**
	 * Must run off the event thread: it waits for model jobs and then uses invokeAndWait, which
	 * would deadlock if called from the event thread itself.
	 */
	final strictfp void stopModel() {
		if (java.awt.EventQueue.isDispatchThread())
			throw new IllegalStateException("cannot be called on event thread");
		logoff();
		workspace().jobManager.waitForFinishedJobs();
		try {
			Utils.invokeAndWait(new Runnable() {
				public final void run() {
					workspace().world.displayOn(true);
				}
			});
		}
		catch (InterruptedException iex) {
			Exceptions.handle(iex);
		}
	}
	/**
	 * The data is converted first, then its type is checked, then the tag is checked against that
	 * type. Only after all three pass does a background thread upload it. The outer lock only
	 * covers creating and starting that thread; the thread takes the lock again for the upload.
	 */
	public strictfp void broadcast(final String tag, final Object message)
			throws HubNetException {
		try {
			final Object massagedData = CalcUtils.massageData(message);
			if ((massagedData == null) || !CalcUtils.validCalcData(massagedData))
				throw new HubNetException(
						Dump.logoObject(message)
								+ " is an unknown data type for the calculators.  See HubNet documentation for valid data types.");
			if (!CalcUtils.validCalcVarNameForData(tag, massagedData))
				throw new HubNetException(tag
						+ " in the calculator cannot hold data of this type: "
						+ Dump.logoObject(message));
			// A blank string value is reported as "data" so the message doesn't show an empty
			// value.
			final String TROUBLE_SENDING_DATA =
					"Could not send "
							+ ((massagedData.equals(" ") || massagedData.equals("")) ?
									"data" : massagedData)
							+ " due to ";
			synchronized (putDataLock) {
				final Thread backgroundThread =
						new Thread("org.zenvavio.hubnet.CalcConnection.putData") {
							public final void run() {
								try {
									synchronized (putDataLock) {
										facade.putData(tag, massagedData);
										if (HubNetManager.DEBUG)
											System.out.println(sendMessageDebugOutput(tag,
													massagedData));
									}
								}
								catch (LoginNecessaryException lne) {
									// Upload failures stop the model (log off, wait for jobs, turn
									// the display back on) before the error is reported.
									stopModel();
									Exceptions.handle(new HubNetException(
											TROUBLE_SENDING_DATA
													+ "trouble accessing the website for the activity.\nBe sure to log into the website, enable the appropriate activity, and open the teacher console."));
								}
								catch (NetworkException ne) {
									stopModel();
									// A "socket was closed" message gets a hint about the host
									// name; any other network error is reported as unknown.
									if (ne.getMessage().equalsIgnoreCase("socket was closed"))
										Exceptions.handle(new HubNetException(
												TROUBLE_SENDING_DATA
														+ "trouble connecting to the Host Name, "
														+ hostName
														+ ".\nBe sure to log into the website, enable the appropriate activity, and open the teacher console."));
									else
										Exceptions.handle(new HubNetException(
												TROUBLE_SENDING_DATA
														+ "an unknown error (" + ne + ')'));
								}
								catch (IOException ex) {
									Exceptions.handle(ex);
								}
								catch (RuntimeException ex) {
									Exceptions.handle(ex);
								}
							}
						};
				backgroundThread.start();
			}
		}
		catch (HubNetException he) {
			throw he;
		}
		catch (RuntimeException ex) {
			Exceptions.handle(ex);
		}
	}
	/**
	 * This connection never targets a single client, so send always returns false and the send
	 * queue sizes list is empty.
	 */
	protected final strictfp boolean canNarrowCast() {
		return false;
	}
	public strictfp boolean send(String toTag, String message, Object data)
			throws HubNetException {
		return false;
	}
	protected strictfp List clientSendQueueSizes() {
		return new ArrayList();
	}
	/**
	 * The properties dialog needs the GUI workspace, which the superclass constructor provides.
	 */
	public CalcConnection(HubNetManager manager)
			throws HubNetException {
		super(manager);
		nodeThread.setName("org.zenvavio.hubnet.calculator.CalcConnection");
		hubNetProps = new HubNetProperties(guiWorkspace());
	}
}
/* This class does the logging into the NavigatorServer, calls getClassData() and putData().
 * It uses the com.ti.cn.network.* classes to do all the heavy lifting.
 */
