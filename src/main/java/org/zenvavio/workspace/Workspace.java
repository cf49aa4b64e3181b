/*
 * Holds one world and one job manager per workspace, plus a flag for the whole process saying
 * whether it runs as the app.
 */
package org.zenvavio.workspace;

import org.zenvavio.agent.World;

/**
 * The model's world and the jobs that run it.
 */
public class Workspace {
	/**
	 * Static, so one flag serves every workspace; Main sets it before anything else.
	 */
	private static boolean isApp = false;
	public final JobManager jobManager = new JobManager();
	public final World world = new World();
	/**
	 * True when running as this program's own application.
	 */
	public static strictfp boolean isApp() {
		return isApp;
	}
	public static strictfp void isApp(boolean app) {
		isApp = app;
	}
}
