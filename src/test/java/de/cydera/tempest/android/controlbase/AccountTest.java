/*
 * Each test gets a fresh launch from AppTest and drives the account handling and the options menu
 * as a user would, then checks the toast, the latest dialog or the container's child alongside the
 * state read from main.tempest and MainActivity's lists. Tests that relaunch go through
 * AppHost.close and a new launch, so whatever they find afterwards was written to disk. The
 * helpers at the end let the drawer animate by drawing frames, add a list entry through its chain
 * of dialogs, and check which view sits alone in the container.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Local accounts and the app's menu: no server involved. */
public class AccountTest extends AppTest {

	@Test
	public void registerCreatesTheAccountWithTheDefaultLists() throws Exception {
		// The helper passes the licence dialog, fills in the register dialog and confirms;
		// matching passwords leave the user logged in.
		register("anna", "geheim", "geheim");
		assertTrue(main.tempest.isLoggedIn());
		assertEquals("anna", main.tempest.getCurrentUser());
		// A new account starts with three cars and two tours, checked here in order.
		assertEquals(Arrays.asList("Privates Fahrzeug", "Dienst-Fahrzeug", "Zu Fuss"), main.cars);
		assertEquals(Arrays.asList("Steingaden-Wies", "Steingaden-Lechbruck"), main.tours);
		assertEquals("r", main.tourItems.get("Steingaden-Wies").get("Kontrolle Strecke"));
		// The cars list is also kept as user data under KEY_CARS, with equal contents.
		assertEquals(main.cars, main.tempest.userAppGetData(MainActivity.KEY_CARS));

		// The app's settings file keeps no password, so a new start asks for it again.
		File settings = new File(main.tempest.getAbsoluteAppDataPath(), "cydera_app_cfg");
		// The settings file is read back as one serialized Map; neither the key "password" nor the
		// password itself may appear in it.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settings))) {
			Map<?, ?> stored = (Map<?, ?>) in.readObject();
			assertFalse(stored.containsKey("password"));
			assertFalse(stored.containsValue("geheim"));
		}
		// After the relaunch nobody is logged in, yet the stored account still accepts its
		// password.
		relaunch();
		assertFalse(main.tempest.isLoggedIn());
		assertTrue(main.tempest.loginLocal("anna", "geheim"));
	}

	@Test
	public void differingPasswordsBringTheRegisterDialogBack() {
		// Differing passwords neither log in nor add a user: the account list still holds just one
		// name.
		register("anna", "geheim", "anders");
		assertFalse(main.tempest.isLoggedIn());
		assertEquals(1, main.tempest.getUserAccountList().length);
		// The latest dialog has the second password field again, so the register dialog was shown
		// anew.
		assertNotNull(dialog().findViewById(R.id.editTextRegisterPasswort2));
		assertTrue(dialog().isShowing());
	}

	@Test
	public void accountRulesRefuseReservedDuplicateAndEmptyNamesAndWrongOldPasswords() {
		// These calls go straight to the framework, past the dialogs: reserved names, an empty
		// name and an empty password are each refused.
		assertFalse(main.tempest.registerAndLoginLocal("admin", "x"));
		assertFalse(main.tempest.registerAndLoginLocal("examplevendor", "x"));
		assertFalse(main.tempest.registerAndLoginLocal("", "x"));
		assertFalse(main.tempest.registerAndLoginLocal("anna", ""));
		register("anna", "geheim", "geheim");
		// While anna is logged in, a second account cannot be registered.
		assertFalse(main.tempest.registerAndLoginLocal("bert", "x"));
		assertFalse(main.tempest.changePassword("falsch", "neu"));
		assertFalse(main.tempest.eraseUserAccount("admin"));
		logout();
		// Registering a name that already exists fails with a toast, even with a new password, and
		// leaves the first password valid.
		register("anna", "anders", "anders");
		assertFalse(main.tempest.isLoggedIn());
		assertEquals("Registrierung\nfehlgeschlagen!", toast());
		assertTrue(main.tempest.loginLocal("anna", "geheim"));
		assertTrue(main.tempest.changePassword("geheim", "neu"));
		assertTrue(main.tempest.eraseUserAccount("anna"));
		// Erasing the account also removes the user's data file, named after the user.
		assertFalse(new File(main.tempest.getAbsoluteAppDataPath(), "anna_data").exists());
	}

	@Test
	public void loginRefusesWrongPasswordAndAdminAndRestoresSavedData() {
		register("anna", "geheim", "geheim");
		addListEntry(R.id.action_edit_cars, "Unimog");
		// addListEntry leaves the list dialog open; its negative button closes it.
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		logout();
		// Logout empties the in-memory cars list and makes the user's data unreachable.
		assertTrue(main.cars.isEmpty());
		assertNull(main.tempest.userAppGetData(MainActivity.KEY_CARS));
		relaunch();

		menu(R.id.action_login);
		// The user picker lists admin, but picking it only gives a toast and no login dialog.
		clickItem("admin");
		assertEquals("Als Admin können Sie sich\nnur im Framework einloggen!", toast());
		login("anna", "falsch");
		assertEquals("Login fehlgeschlagen.\nName oder Passwort falsch?", toast());
		assertFalse(main.tempest.isLoggedIn());

		login("anna", "geheim");
		// The car added before the relaunch comes back with the login, so it was saved for this
		// user.
		assertTrue(main.cars.contains("Unimog"));
		assertEquals("anna", main.tempest.getCurrentUser());
	}

	@Test
	public void soundOptionIsKeptPerUser() {
		register("anna", "geheim", "geheim");
		assertTrue(main.tempest.isOnNotificationSound());
		menu(R.id.action_settings_menu);
		// The sound button toggles the option; the label next to it, used below, does the same.
		dialog().findViewById(R.id.buttonOptionsSound).performClick();
		assertFalse(main.tempest.isOnNotificationSound());
		logout();
		login("anna", "geheim");
		assertTrue(main.tempest.isLoggedIn());
		// The turned-off option is back after logging out and in again, so it is kept per user.
		assertFalse(main.tempest.isOnNotificationSound());
		menu(R.id.action_settings_menu);
		dialog().findViewById(R.id.textViewOptionsSound).performClick();
		assertTrue(main.tempest.isOnNotificationSound());
	}

	@Test
	public void infoShowsOfflineOrOnlineTextAndShutdownIsRefusedWhileLoggedIn() {
		menu(R.id.action_info);
		// The info dialog's message depends on whether someone is logged in.
		assertEquals(main.getString(R.string.offline_info), shadowOf(dialog()).getMessage().toString());
		register("anna", "geheim", "geheim");
		menu(R.id.action_info);
		assertEquals(main.getString(R.string.online_info), shadowOf(dialog()).getMessage().toString());
		menu(R.id.action_off);
		// Switching off from the menu is refused with a toast while logged in, and the user stays
		// logged in.
		assertEquals("Dazu müssen Sie\nausgeloggt sein!", toast());
		assertTrue(main.tempest.isLoggedIn());
	}

	@Test
	public void carAndTourListsAreEditedFromTheMenu() {
		register("anna", "geheim", "geheim");
		addListEntry(R.id.action_edit_tours, "Hohenschwangau");
		assertTrue(main.tours.contains("Hohenschwangau"));
		// A new tour starts with five documentation items.
		assertEquals(5, main.tourItems.get("Hohenschwangau").size());
		// Picking an entry in the list dialog and confirming removes it from the list.
		clickItem("Steingaden-Wies");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Steingaden-Lechbruck", "Hohenschwangau"), main.tours);
		assertEquals(main.tours, main.tempest.userAppGetData(MainActivity.KEY_TOURS));

		// Closes the tours dialog before the cars dialog is opened.
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);
		menu(R.id.action_edit_cars);
		clickItem("Zu Fuss");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Privates Fahrzeug", "Dienst-Fahrzeug"), main.cars);
	}

	@Test
	public void drawerAndJumpButtonsShowTheirScreens() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer's second child is the section list created by NavigationDrawerFragment.
		ListView sections = (ListView) drawer.getChildAt(1);
		drawer.openDrawer(sections);
		// Without drawn frames the drawer would not move, and isDrawerOpen would stay false.
		slide();
		assertTrue(drawer.isDrawerOpen(sections));
		// An item click selects the section, closes the drawer and sets the action bar's title.
		sections.performItemClick(null, MainActivity.INDEX_VIEW_TRACK_BOOK, 0);
		slide();
		assertFalse(drawer.isDrawerOpen(sections));
		assertEquals("Protokollbuch", main.getActionBar().getTitle());
		for (int i = 0; i < 6; i++) {
			// Each of the six sections shows the view at that index of viewSet, alone in the
			// container.
			sections.performItemClick(null, i, 0);
			AppHost.idle();
			assertShown(main.viewSet.get(i));
		}
		sections.performItemClick(null, MainActivity.INDEX_VIEW_NEW_USER, 0);
		AppHost.idle();
		// The register button opens the licence dialog first; its positive button leads on to the
		// register dialog.
		main.findViewById(R.id.buttonWizzardRegister).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(dialog().findViewById(R.id.editTextNutzernameRegister));
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);

		register("anna", "geheim", "geheim");
		// Once logged in, the start-work link goes to tour edit, as does the work button on the
		// login screen below.
		main.findViewById(R.id.textViewWizzardStartWork).performClick();
		AppHost.idle();
		assertShown(main.viewTrackEdit);
		main.findViewById(R.id.buttonForwardToTourDrive).performClick();
		AppHost.idle();
		assertShown(main.viewTrackDrive);
		main.findViewById(R.id.textViewBackToTrackEdit).performClick();
		AppHost.idle();
		assertShown(main.viewTrackEdit);
		main.jumpToDrawer(MainActivity.INDEX_VIEW_LOGIN);
		AppHost.idle();
		main.findViewById(R.id.buttonWizzardWork).performClick();
		AppHost.idle();
		assertShown(main.viewTrackEdit);
	}

	@Test
	public void aRecreatedActivityAndSectionShowTheirOwnViews() {
		// The system recreates a section's fragment without its views, e.g. after a rotation.
		main.getFragmentManager().beginTransaction()
				.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(MainActivity.INDEX_VIEW_TRACK_BOOK + 1, null))
				.commit();
		// Runs the committed transaction; the fragment's first argument is one above the view
		// index and its view is null, yet it shows the activity's own book view.
		AppHost.idle();
		assertShown(main.viewTrackBook);

		// A second activity built in the same JVM: the managers it holds must refer back to it and
		// not to main.
		MainActivity recreated = Robolectric.buildActivity(MainActivity.class).create().get();
		assertSame(recreated, recreated.managerCurrentTour.activity);
		assertSame(recreated, recreated.managerBook.activity);
		assertSame(recreated, recreated.managerManual.activity);
		assertSame(recreated, recreated.managerAssistant.activity);
	}

	/** The drawer slides only while the window is drawn, as on a phone: frames for the longest slide (600 ms). */
	void slide() {
		View decor = main.getWindow().getDecorView();
		// The bitmap matches the window's size, so each draw covers the whole window.
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// 40 frames of 16 ms make 640 ms, just over the 600 ms slide.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(frame));
		}
	}

	/** Menu "edit list", then "Neuer Eintrag" and "Speichern"; the list dialog stays open. */
	void addListEntry(int menuItemId, String entry) {
		menu(menuItemId);
		// The first positive button opens the entry field, the second saves; idling after each
		// click keeps the next dialog the latest one.
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		type(R.id.editTextListItemInput, entry);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
	}

	void assertShown(Object view) {
		ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
		// Exactly one child, and the very instance expected, not merely a view of the same kind.
		assertEquals(1, container.getChildCount());
		assertSame(view, container.getChildAt(0));
	}
}
