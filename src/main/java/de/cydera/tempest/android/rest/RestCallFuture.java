/*
 * FutureTask for a call's response text that marks success when the callable returns non-null and
 * then tells its notifier; isProcessed is a separate flag set only through setProcessed.
 */
package de.cydera.tempest.android.rest;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class RestCallFuture extends FutureTask <String> {
	volatile boolean succeeded;
	volatile boolean isProcessed;
	IDoneNotification iNotify;
	
	public RestCallFuture(Callable<String> callable) {
		super(callable);
		succeeded = false;
		isProcessed = false;
	}
	
	/**
	 * Runs once the call completes or is cancelled. The notifier is told after succeeded is
	 * updated.
	 */
	protected void done(){
		try {
			// The task has already finished when done runs, so get returns at once; a cancellation
			// or a thrown exception lands in the catch and leaves success false.
			String callResponse= this.get();
			if (callResponse!=null) {
				succeeded = true;
			}
		} catch (Exception e) {
			succeeded = false;
		}
		iNotify.done();
	}
	
	public boolean hadSuccess() {
		return succeeded;
	}
	
	public boolean isProcessed() {
		return isProcessed;
	}
	
	public void registerDoneNotifier(IDoneNotification iNotify) {
		this.iNotify = iNotify;
	}

	public void setProcessed() {
		isProcessed=true;
	}
	
}
