/*
 * Waits 750 ms on its own thread, then has the activity rebuild its options menu and refresh its
 * views; any exception, including an interrupt during the wait, is swallowed.
 */
package de.cydera.tempest.android.controlbase;

public class RunnerDrawerDelay extends Thread {

	MainActivity activity;
	
	public RunnerDrawerDelay(MainActivity parentActivity) {
		super();
		activity = parentActivity;
	}

	@Override
	public void run() {
		try {
			sleep(750L);
			activity.externalInvalidateOptionsMenu();
			activity.callAsyncUpdateViews();
		} catch (Exception ex) {}
	}
	
}
