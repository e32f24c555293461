package de.cydera.tempest.android.rest;

/**
 * Completion callback. done() runs on the thread that finished the call, after the future records
 * success.
 */
public interface IDoneNotification {
	public void done();
	public void registerFuture(RestCallFuture future);
}
