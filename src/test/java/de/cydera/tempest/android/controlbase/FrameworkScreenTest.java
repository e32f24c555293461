/*
 * Drives the framework screen of a running app through its buttons and dialogs, then checks the
 * icons, toasts and account state that result. Each test calls open first, because icon and press
 * look views up on the screen field. press clicks and then idles the app host, so any dialog or
 * state change the click causes is in place before the next step. userButtonLogin opens the user
 * dialog, fills both fields and ends with the given dialog button. In these tests BUTTON_NEUTRAL
 * registers a new account and logs it in, and BUTTON_POSITIVE logs in an existing one.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;

/** The framework's screen, opened from the service's notification. */
public class FrameworkScreenTest extends AppTest {

	/**
	 * The admin login in the icon test and the account list of three (admin, bert, carla) both
	 * rely on this account existing before any test creates one.
	 */
	static final String ADMIN_PASSWORD = "INITIAL_ADMIN_PASSWORD";

	/**
	 * Null until open runs, so icon and press fail if a test skips open.
	 */
	Activity screen;

	void open() {
		screen = openFrameworkScreen();
	}

	/**
	 * Reads the drawable a button shows, so each status can be compared by its resource id.
	 */
	int icon(int buttonId) {
		return background(screen.findViewById(buttonId));
	}

	@Override
	void press(int buttonId) {
		// Idling after the click lets the dialog or toast the click raises appear before
		// AppHost.click or toast reads it.
		screen.findViewById(buttonId).performClick();
		AppHost.idle();
	}

	void userButtonLogin(String name, String password, int button) {
		press(R.id.buttonUser);
		type(R.id.editUsername, name);
		type(R.id.editPassword, password);
		// The button is clicked on the dialog the user button opened, not on the screen.
		AppHost.click(button);
	}

	@Test
	public void statusIconsFollowTheService() {
		open();
		// Before any login or fix, user, app, satellite, cache, contract and server show their
		// plain or error icons, and only wireless shows ok.
		assertEquals(R.drawable.ic_user, icon(R.id.buttonUser));
		assertEquals(R.drawable.ic_phone, icon(R.id.buttonApp));
		assertEquals(R.drawable.ic_cache_error, icon(R.id.buttonButtonSpeicher));
		assertEquals(R.drawable.ic_wireless_ok, icon(R.id.buttonWireless));
		assertEquals(R.drawable.ic_satellite, icon(R.id.buttonSatellite));
		assertEquals(R.drawable.ic_contract_error, icon(R.id.buttonContract));
		assertEquals(R.drawable.ic_server_error, icon(R.id.buttonServer));

		// A position fix comes before the admin login, so the satellite icon can be checked in its
		// ok form below.
		fix(47.7, 10.8);
		userButtonLogin("admin", ADMIN_PASSWORD, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.ic_user_ok, icon(R.id.buttonUser));
		assertEquals(R.drawable.ic_phone_ok, icon(R.id.buttonApp));
		assertEquals(R.drawable.ic_cache_ok, icon(R.id.buttonButtonSpeicher));
		// Contract and server are not rechecked: the admin login alone does not turn them ok here.
		assertEquals(R.drawable.ic_satellite_ok, icon(R.id.buttonSatellite));
	}

	@Test
	public void userButtonLogsInCreatesLogsOutAndChangesThePassword() {
		open();
		userButtonLogin("bert", "eins", DialogInterface.BUTTON_NEUTRAL);
		assertEquals("bert", main.tempest.getCurrentUser());
		press(R.id.buttonUser);
		// On a logged-in user's dialog, the positive button logs out.
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.tempest.isLoggedIn());
		// A wrong password leaves the user logged out; the next line proves no session was opened.
		userButtonLogin("bert", "falsch", DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.tempest.isLoggedIn());
		userButtonLogin("bert", "eins", DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.tempest.isLoggedIn());

		press(R.id.buttonUser);
		// The neutral button in the logged-in dialog leads to the password change, with the new
		// password typed twice.
		AppHost.click(DialogInterface.BUTTON_NEUTRAL);
		type(R.id.editTextNewPassword1, "zwei");
		type(R.id.editTextNewPassword2, "zwei");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		// A password change also logs out, and afterwards only the new password logs in.
		assertFalse(main.tempest.isLoggedIn());
		assertFalse(main.tempest.loginLocal("bert", "eins"));
		assertTrue(main.tempest.loginLocal("bert", "zwei"));
	}

	@Test
	public void adminListsErasesAndResetsAccounts() {
		open();
		press(R.id.buttonApp);
		// A user who is not admin gets only this toast from the app button.
		assertEquals("Sie sind nicht als\nAdministrator eingeloggt!\nDiese Funktion ist\nfür Standardnutzer\nnicht verfügbar!", toast());
		// Creating bert and carla and logging each out leaves three accounts when admin logs in:
		// admin, bert and carla.
		userButtonLogin("bert", "eins", DialogInterface.BUTTON_NEUTRAL);
		press(R.id.buttonUser);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		userButtonLogin("carla", "drei", DialogInterface.BUTTON_NEUTRAL);
		press(R.id.buttonUser);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		userButtonLogin("admin", ADMIN_PASSWORD, DialogInterface.BUTTON_POSITIVE);

		press(R.id.buttonApp);
		AppHost.clickItem(1);
		// Item 1 of the app menu lists the accounts: admin, bert and carla, three in all.
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);

		press(R.id.buttonApp);
		// Item 2 erases an account, picked by name from the list that follows.
		AppHost.clickItem(2);
		clickItem("carla");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		// The account order is not fixed, so the names are sorted before they are compared.
		assertEquals(Arrays.asList("admin", "bert"), Arrays.asList(sorted(main.tempest.getUserAccountList())));

		press(R.id.buttonApp);
		// Item 3 resets a chosen account's password; the check below shows it also logs the admin
		// out.
		AppHost.clickItem(3);
		clickItem("bert");
		type(R.id.editTextNewPassword1, "neu");
		type(R.id.editTextNewPassword2, "neu");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.tempest.isLoggedIn());
		assertTrue(main.tempest.loginLocal("bert", "neu"));
	}

	@Test
	public void informationShowsTheTextsAndTheProtocolWhichCanBeDeleted() {
		open();
		press(R.id.buttonInformation);
		// The Version entry's message must equal the version string resource.
		clickItem("Version");
		assertEquals(main.getString(R.string.version), shadowOf(dialog()).getMessage().toString());
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		// Two negative clicks lead from the version message to the protocol list, which holds the
		// start line and one more entry.
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("--> Protocol Anfang:", dialog().getListView().getAdapter().getItem(0));
		assertEquals(2, dialog().getListView().getAdapter().getCount());
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		// Two more negative clicks delete the protocol, and only its start line remains.
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("--> Protocol Anfang:"), Arrays.asList(main.tempest.getRuntimeProtocolMessages()));
	}

	@Test
	public void storageNetworkAndSatelliteTellTheirState() {
		open();
		press(R.id.buttonButtonSpeicher);
		// Without a login, the storage button answers with a message dialog, not a toast.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Sie sind derzeit\nnicht eingeloggt!"));
		press(R.id.buttonWireless);
		assertEquals("Netzwerk\nerreichbar.", toast());
		press(R.id.buttonSatellite);
		assertEquals("Keine Positionsdaten\nverfügbar.", toast());
	}

	/**
	 * Sorts the given array in place and returns that same array, so the caller can wrap it in
	 * Arrays.asList.
	 */
	static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}
}
