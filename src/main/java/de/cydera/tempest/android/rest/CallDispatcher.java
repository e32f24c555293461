package de.cydera.tempest.android.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Class that dispatches and enqueues all the request. Singleton Pattern.
 *
 */
public class CallDispatcher {
	/** Max pool of simultaneous executions */
	public static final int POOL_SIZE = 10;

	/** Max pool for enqueued and waiting to be executed */
	public static final int QUEUE_SIZE = 10;

	/** Singleton myself. */
	private static CallDispatcher myself;

	/** Executor for the calls. */
	ExecutorService executor;

	/** Queue of the calls waiting to be dispatched. */
	LinkedBlockingQueue<QueuedCall> dispatcherQueue;

	/** context of the dispatcher **/
	Context context;

	/** runner **/
	DispatchRunner runner;

	/**
	 * Constructor for CallDispatcher, private in order to have the singleton
	 * pattern work properly.
	 *
	 * @param context Context in which the dispatcher must be executed
	 */
	private CallDispatcher(Context context) {
		// Up to 10 calls run at the same time, and at most 10 more wait in the queue.
		executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
		dispatcherQueue = new LinkedBlockingQueue<QueuedCall>(QUEUE_SIZE);
        this.context = context;
		// The dispatch thread starts as soon as the singleton is created.
		this.runner = new DispatchRunner(this);
		this.runner.start();
	}

	/*
	 * Returns the singleton call dispatcher. If it does not exist yet it is
	 * created with the given context; with a null context null is returned.
	 */
	public static synchronized CallDispatcher getDefaultCallDispatcher(Context context) {
		if (myself != null) {
			return myself;
		} else if (context != null) {
			// Only the first non-null context is kept; contexts passed later are ignored.
			myself = new CallDispatcher(context);
			return myself;
		} else {
			// the context is needed for the initialization
			return null;
		}
	}

	/*
	 * Returns the singleton call dispatcher that should have already been
	 * created with a previous call, or will return null
	 */
	public static CallDispatcher getDefaultCallDispatcher() {
		if (myself != null) {
			return myself;
		} else {
			return null;
		}
	}

	/**
	 * Method that is used for enqueuing a call. That request will be treated
	 * FIFO.
	 *
	 * @param context
	 *            The context of the call
	 * @param serverUrl
	 *            The url the call is posted to
	 * @param command
	 *            The command of the call
	 * @param isSecure
	 *            Whether the call is posted over SSL
	 * @param call
	 *            The callback object
	 *
	 * @return Either an object that interfaces a queued call or null
	 */
	public QueuedCall call(Context context, String serverUrl, String command,
			boolean isSecure, IDoneNotification call) {
		QueuedCall queuedCall = new QueuedCall(context, serverUrl,
				command, isSecure, call);
		try {
			// put blocks while QUEUE_SIZE calls are waiting. Only an interrupt makes this return
			// null.
			this.dispatcherQueue.put(queuedCall);
		} catch (InterruptedException e) {
			return null;
		}
		// return either null if could not enqueue or object to control call
		return queuedCall;
	}

	/**
	 * Method that returns the execution pool for the rest client method.
	 *
	 * @return  the executor
	 */
	public ExecutorService getExecutor() {
		return this.executor;
	}

    /**
     * Warn if internet is not available
     * @return true if available
     */
    public boolean isOnline() {
        // Needs the context given at creation, and the app needs network-state permission for
        // getActiveNetworkInfo.
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
                return true;
        }
        return false;
    }

    public Context getContext() {
    	return this.context;
    }

    /** quick function to see if the dispatcher can accept more calls */
    public boolean freeSpaceInQueue() {
        // Only a snapshot; another thread can fill the queue before the next call() and make it
        // block.
        return (this.dispatcherQueue.remainingCapacity() > 0) ;
    }

    /** method that empties the queue by clearing it **/
    public boolean emptyQueue() {
        synchronized (dispatcherQueue) {
            // Drops the waiting calls only. Calls already handed to the executor are not touched.
            this.dispatcherQueue.clear();
            return true;
        }
    }

    /** a quick method to empty the queue and dispose of the runner that takes care of it
     * just recall it and a brand new one will appear **/
    public boolean shutdown() {
        if(this.emptyQueue()) {
            // The next getDefaultCallDispatcher(context) then builds a new dispatcher with its own
            // queue, executor and runner. Calls already handed to this executor still end.
            this.executor.shutdown();
            this.runner.shutdown();
            this.runner = null;
            myself = null;
            return true;
        }
        return false;
    }
}
