/*
 * Defines the life cycle shared by HubNet connections. login starts nodeThread on run(), which
 * subclasses supply and which passes received values to enqueueMessage. Any thread then takes
 * those values in order with fetchMessage. Subclasses set the logged-in flag and the login error,
 * and logoff clears the flag before calling the subclass's doLogoff.
 */
package org.zenvavio.hubnet;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.zenvavio.agent.Dump;
import org.zenvavio.agent.LogoList;
import org.zenvavio.window.GUIWorkspace;
import org.zenvavio.workspace.Workspace;

/**
 * A connection to HubNet clients of one kind. Once logged in, nodeThread runs run(), which
 * receives the clients' values and queues them for the program to fetch.
 */
public abstract class HubNetNodeConnection
		implements Runnable {
	private final HubNetManager manager;
	protected Thread nodeThread;
	/**
	 * Volatile because nodeThread and the callers of loggedIn() run on different threads.
	 */
	private volatile boolean loggedIn = false;
	private HubNetException loginErr;
	/**
	 * The queue is unbounded and thread-safe, so enqueueMessage never blocks the receiving thread.
	 */
	private final LinkedBlockingQueue messages = new LinkedBlockingQueue();
	protected final strictfp GUIWorkspace guiWorkspace() {
		return manager.workspace;
	}
	protected final strictfp Workspace workspace() {
		return manager.workspace;
	}
	public final strictfp boolean loggedIn() {
		return loggedIn;
	}
	protected final strictfp void loggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	protected final strictfp void loginErr(HubNetException err) {
		loginErr = err;
	}
	protected final strictfp HubNetException loginErr() {
		return loginErr;
	}
	/**
	 * Called once connected: starts nodeThread, or a new one when an earlier login's thread has
	 * ended, so that run() receives values again.
	 */
	public strictfp boolean login() {
		if (!nodeThread.isAlive()) {
			// A Thread can be started only once, so a finished one is replaced by a new thread
			// with the same name.
			if (nodeThread.getState() != Thread.State.NEW)
				nodeThread = new Thread(this, nodeThread.getName());
			nodeThread.start();
		}
		// Returns the flag as it stands at once, without waiting for run().
		return loggedIn();
	}
	public final strictfp void logoff() {
		loggedIn(false);
		doLogoff();
	}
	protected abstract void doLogoff();
	/**
	 * Sets what the clients show and send, as the first input of hubnet-set-client-interface
	 * names.
	 */
	protected abstract void clientInterface(LogoList interfaceInfo)
			throws HubNetException;
	protected final strictfp void enqueueMessage(MessageBox message) {
		messages.add(message);
	}
	/**
	 * The next value received, waiting up to millis for one; null when none came.
	 */
	public final strictfp MessageBox fetchMessage(long millis)
			throws InterruptedException {
		// poll returns null on timeout; with Long.MAX_VALUE it in effect waits forever.
		return (MessageBox) messages.poll(millis, TimeUnit.MILLISECONDS);
	}
	protected strictfp String getMessageDebugOutput(MessageBox message) {
		return "HubNet: received " + message.tag + " from " + message.source + ": "
				+ Dump.logoObject(message.content);
	}
	protected strictfp String sendMessageDebugOutput(String tag, Object data) {
		return "HubNet: sent " + tag + ": " + Dump.logoObject(data);
	}
	protected HubNetNodeConnection(HubNetManager manager) {
		this.manager = manager;
		// The thread is created here unstarted; login() starts it.
		nodeThread = new Thread(this);
	}
}
