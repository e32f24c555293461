package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.cydera.tempest.android.gui.FrameworkManagementActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Launches the app before each test and drives it the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	AppHost app;
	MainActivity main;

	/** The server the app talks to; null keeps the app's built URL. */
	String responderUrl() {
		return null;
	}

	@Before
	public void launch() throws Exception {
		app = AppHost.launch(responderUrl());
		main = app.activity;
	}

	@After
	public void close() {
		app.close();
	}

	void relaunch() {
		app.close();
		app = AppHost.launch(responderUrl());
		main = app.activity;
	}

	void menu(int itemId) {
		shadowOf(main).clickMenuItem(itemId);
		AppHost.idle();
	}

	static AlertDialog dialog() {
		return AppHost.dialog();
	}

	static void type(int fieldId, String text) {
		((EditText) dialog().findViewById(fieldId)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Menu "register": licence dialog, then the register dialog. */
	void register(String name, String password1, String password2) {
		menu(R.id.action_register);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		type(R.id.editTextNutzernameRegister, name);
		type(R.id.editTextRegisterPasswort1, password1);
		type(R.id.editTextRegisterPasswort2, password2);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
	}

	/** Menu "login" while logged in: the logout dialog. */
	void logout() {
		menu(R.id.action_login);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.finishTasks();
	}

	/** Menu "login" while logged out: the user picker, then the login dialog. */
	void login(String name, String password) {
		menu(R.id.action_login);
		clickItem(name);
		type(R.id.editPassword, password);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.finishTasks();
	}

	/** Clicks the entry of the latest list dialog that shows this text. */
	static void clickItem(String text) {
		AlertDialog list = dialog();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			if (text.equals(list.getListView().getAdapter().getItem(i).toString())) {
				AppHost.clickItem(i);
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	void press(int viewId) {
		main.findViewById(viewId).performClick();
		AppHost.idle();
	}

	void longPress(int viewId) {
		main.findViewById(viewId).performLongClick();
		AppHost.idle();
	}

	/** The drawable resource that a view's background was made from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	String text(int viewId) {
		return ((TextView) main.findViewById(viewId)).getText().toString();
	}

	/** A fix from the phone's GPS, two seconds after the one before. */
	void fix(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(3);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		AppHost.idle();
	}

	/** Tour edit: the tour and the car from their lists. */
	void choose(String tourName, String car) {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
		AppHost.idle();
		press(R.id.buttonTourEditTourSelect);
		clickItem(tourName);
		press(R.id.buttonTourEditSnowcarSelect);
		clickItem(car);
	}

	void startTrack() {
		longPress(R.id.buttonTourEditStart);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.finishTasks();
		assertNotNull(main.findViewById(R.id.switchControlTracking));
	}

	void stopTrack() {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
		AppHost.idle();
		longPress(R.id.buttonTourEditStart);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.finishTasks();
		assertEquals(ManagerCurrentTour.STATE_TRACK_STOPPED, main.managerCurrentTour.tourState());
	}

	void sign() {
		final int before = main.tracks.size();
		longPress(R.id.buttonTourEditSignIn);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.finishTasks();
		assertEquals(before + 1, main.tracks.size());
		assertEquals(ManagerCurrentTour.STATE_TRACK_NEW, main.managerCurrentTour.tourState());
	}

	/** The framework's screen, opened as its notification opens it. */
	Activity openFrameworkScreen() {
		Intent fromNotification = shadowOf(shadowOf(app.framework).getLastForegroundNotification().contentIntent).getSavedIntent();
		Activity screen = Robolectric.buildActivity(FrameworkManagementActivity.class, fromNotification).setup().get();
		AppHost.idle();
		return screen;
	}
}
