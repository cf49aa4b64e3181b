package org.zenvavio.workspace;

/**
 * Runs the model's jobs.
 */
public class JobManager {
	/**
	 * Returns once no job is running. This program runs no model code of its own, so no job is
	 * ever running and it returns at once.
	 */
	public strictfp void waitForFinishedJobs() {
	}
}
