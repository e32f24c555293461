/*
 * Runs the dispatcher loop on its own thread: while online, it takes at most one queued call per
 * pass, launches it on the dispatcher's executor unless it is already launched, then pauses 50 ms.
 */
package de.cydera.tempest.android.rest;

public class DispatchRunner extends Thread {
	boolean shutdownCalled;
	CallDispatcher callDispatcher;

	public DispatchRunner(CallDispatcher callDispatcher) {
		this.callDispatcher = callDispatcher;
		shutdownCalled = false;
	}

	public void run() {
		while (shutdownIsNotCalled()) {
			try {
				while (callDispatcher.isOnline() == false) {
					Thread.sleep(1000L);
				}
				synchronized (callDispatcher.dispatcherQueue) {
					// The size is checked first, so take is only reached on a non-empty queue.
					if (callDispatcher.dispatcherQueue.size()>0) {
						QueuedCall nextcall = callDispatcher.dispatcherQueue.take();
						if (nextcall.isLaunched()==false) {
							nextcall.launch(callDispatcher.getExecutor());
						}
					}
				}
				Thread.sleep(50L);
			} catch (Exception e) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e1) {
				}
			}
		}
	}
	
	/**
	 * The flag is read and written through synchronized methods so that a shutdown from another
	 * thread is seen here.
	 */
	private synchronized boolean shutdownIsNotCalled() {
		return !shutdownCalled;
	}
	
	public synchronized void shutdown() {
		shutdownCalled = true;
	}
}
