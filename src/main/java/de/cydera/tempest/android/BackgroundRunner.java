/*
 * Common control contract for a background thread: state query, stop, suspend, resume and helper
 * registration.
 */
package de.cydera.tempest.android;

public interface BackgroundRunner {
	 public int getRunnerState();
	 public boolean stopRunnerImmediately();
	 public void suspendRunner();
	 public void resumeRunner();
	 public void registerHelper(DistressCall d);
	 
}
