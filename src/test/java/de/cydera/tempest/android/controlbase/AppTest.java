package de.cydera.tempest.android.controlbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
		AppHost.waitFor(() -> !main.tempest.isLoggedIn(), 5000);
	}

	/** Menu "login" while logged out: the user picker, then the login dialog. */
	void login(String name, String password) {
		menu(R.id.action_login);
		clickItem(name);
		type(R.id.editPassword, password);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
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
}
