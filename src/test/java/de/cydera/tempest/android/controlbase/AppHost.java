package de.cydera.tempest.android.controlbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import de.cydera.tempest.android.LoginMaintainanceRunner;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestLocationService;
import de.cydera.tempest.android.rest.CallDispatcher;
import de.cydera.tempest.android.rest.ContractCallRunner;
import de.cydera.tempest.android.rest.LoginCallRunner;
import de.cydera.tempest.android.rest.LogoutCallRunner;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's host under Robolectric. It does Android's part of starting the app and no more: it
 * creates the two services from the intents that MainActivity starts them with, hands their
 * binders to the bindings that MainActivity and TempestFrameworkService make, tells Robolectric's
 * media player how long sounds play, and launches MainActivity.
 */
public class AppHost {

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public TempestFrameworkService framework;
	public TempestLocationService location;
	private ServiceController<TempestFrameworkService> frameworkController;
	private ServiceController<TempestLocationService> locationController;

	/**
	 * @param responderUrl the server URL handed to MainActivity, or null for the app's own
	 */
	public static AppHost launch(String responderUrl) {
		// A new process: the managers of an earlier start in this JVM are gone.
		ManagerCurrentTour.manager = null;
		ManagerBook.manager = null;
		ManagerManual.manager = null;
		ManagerTourAssistant.manager = null;
		if (CallDispatcher.getDefaultCallDispatcher() != null) {
			CallDispatcher.getDefaultCallDispatcher().shutdown();
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (responderUrl != null) {
			launch.putExtra(TempestFrameworkService.KEY_RESPONDER_URL, responderUrl);
		}
		return new AppHost(Robolectric.buildActivity(MainActivity.class, launch));
	}

	private AppHost(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.create().get();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent frameworkIntent = null;
		Intent locationIntent = null;
		for (Intent started = shadowApp.getNextStartedService(); started != null; started = shadowApp.getNextStartedService()) {
			if (started.getComponent().getClassName().equals(TempestFrameworkService.class.getName())) {
				frameworkIntent = started;
			} else if (started.getComponent().getClassName().equals(TempestLocationService.class.getName())) {
				locationIntent = started;
			}
		}
		locationController = Robolectric.buildService(TempestLocationService.class, locationIntent).create();
		location = locationController.get();
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TempestLocationService.class),
				new ComponentName(app, TempestLocationService.class), location.onBind(locationIntent));
		locationController.startCommand(0, 1);
		frameworkController = Robolectric.buildService(TempestFrameworkService.class, frameworkIntent).create();
		framework = frameworkController.get();
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TempestFrameworkService.class),
				new ComponentName(app, TempestFrameworkService.class), framework.onBind(frameworkIntent));
		frameworkController.startCommand(0, 1);
		controller.start().resume().visible();
		idle();
	}

	/** Ends the app as Android would: the activity, then the services. */
	public void close() {
		// The app's runners refresh the views from their own threads when they end: let them land.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RunnerDrawerDelay || thread instanceof RunnerFetchContracts
					|| thread instanceof RunnerFetchDexData || thread instanceof RunnerTracksUpload
					|| thread instanceof ContractCallRunner || thread instanceof LoginCallRunner
					|| thread instanceof LogoutCallRunner) {
				join(thread, 20000);
			} else if (thread instanceof LoginMaintainanceRunner && !((LoginMaintainanceRunner) thread).isOff()) {
				// The login cycle ends with the app's process; a state change it has just seen
				// still lands while the activity is there.
				((LoginMaintainanceRunner) thread).shutdown();
				join(thread, 500);
			}
		}
		idle();
		controller.pause().stop().destroy();
		frameworkController.destroy();
		locationController.destroy();
	}

	private static void join(Thread thread, long timeoutMs) {
		try {
			thread.join(timeoutMs);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what the app posted to its main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app's AsyncTasks started so far have ended and posted their results. */
	public static void finishTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0, 20000);
		idle();
	}

	/** Waits for the app's background work, running its main thread meanwhile. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks a button of the dialog shown last. */
	public static void click(int whichButton) {
		dialog().getButton(whichButton).performClick();
		idle();
	}

	/** Clicks an item of the list in the dialog shown last. */
	public static void clickItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}
}
