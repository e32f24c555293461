/*
 * Status view of a remote call: completion, success, message and cancellation.
 */
package de.cydera.tempest.android.rest;

public interface ITempestCall {
	public boolean executed();
	public boolean statusOk();
	public String getMessage();
	public boolean cancel(boolean mayInterruptIfRunning);
}
