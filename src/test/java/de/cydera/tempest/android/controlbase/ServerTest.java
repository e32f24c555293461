/*
 * Runs the app against a ResponderStub for each test, with anna registered locally. The tests
 * cover contract fetching, server login and logout, configuration loading, track upload, and the
 * login cycle's behaviour without a network. The stub's maps both feed the app and record what it
 * did: contracts, logged-out sessions and uploaded tracks. Most steps run in the background, so
 * the tests poll with AppHost.waitFor under time limits. buyContract has to come before
 * chooseContract, which ends once the framework is logged in; session then reads the identity held
 * for C-4711.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.cydera.stubs.ResponderStub;
import de.cydera.tempest.android.LoginMaintainanceRunner;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestItentis;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The jobs that talk to the server, here its stand-in. */
public class ServerTest extends AppTest {

	/**
	 * Created in launch before super.launch, so responderUrl has a stub to return.
	 */
	ResponderStub stub;

	@Override
	String responderUrl() {
		return stub.url();
	}

	@Override
	public void launch() throws Exception {
		ManagerCurrentTour.DEFAULT_MINIMUM_TIME_INTERVAL = 100L;
		// 60 × 60 × 1000 = 3 600 000 ms, one hour; the test below expects the session to expire
		// more than 50 minutes ahead.
		stub = new ResponderStub(Paths.get("stubs/descript.json"), 60 * 60 * 1000L).start(0);
		super.launch();
		register("anna", "geheim", "geheim");
	}

	@Override
	public void close() {
		super.close();
		stub.stop();
	}

	boolean offline() {
		// True once the framework reports its offline state, which is what follows a server logout
		// or a refused login.
		return TempestFrameworkService.STATE_OFFLINE.equals(app.framework.getStateFramework());
	}

	String session() {
		return app.framework.getItentes().get("C-4711").getItentis();
	}

	/** The contract is bought outside the app: only this test code gives it to the user. */
	void buyContract() {
		stub.contracts.put("anna", Map.of("C-4711", "Loipenvertrag Ost"));
	}

	/** Register wizard: fetch the contracts, choose the one, confirm; the server login follows. */
	void chooseContract() {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_NEW_USER);
		AppHost.idle();
		press(R.id.buttonWizzardFetchContracts);
		// The contract list comes from the stub in the background, so the test waits up to 15 s
		// for the list dialog.
		AppHost.waitFor(() -> dialog().getListView() != null && dialog().isShowing(), 15000);
		clickItem("Loipenvertrag Ost");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> app.framework.isFrameworkOn(), 15000);
	}

	@Test
	public void withoutAContractTheUserIsToldSo() {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_NEW_USER);
		AppHost.idle();
		press(R.id.buttonWizzardFetchContracts);
		TextView message = (TextView) main.dialogProgressBar.findViewById(R.id.textProgressDialog);
		// With no contract bought, the progress dialog shows this error and then closes, and the
		// product key is stored anyway.
		AppHost.waitFor(() -> "FEHLER: Keine Verträge\nermittelbar!".equals(message.getText().toString()), 10000);
		AppHost.waitFor(() -> !main.dialogProgressBar.isShowing(), 10000);
		assertEquals("P-200", app.framework.userAppGetData(MainActivity.KEY_PRODUCTKEY));
		assertFalse(main.contractDataPresent());
		assertFalse(app.framework.isContractsOn());
	}

	@Test
	public void chosenContractIsStoredAndLogsInUntilALongPressRemovesItAndLogsInAgainWhenChosenAgain() {
		buyContract();
		chooseContract();
		assertEquals("C-4711", app.framework.userAppGetData(MainActivity.KEY_CONTRACTKEY));
		assertEquals("Loipenvertrag Ost", app.framework.userAppGetData(MainActivity.KEY_CONTRACTNAME));
		assertTrue(app.framework.isContractsOn());
		TempestItentis itentis = app.framework.getItentes().get("C-4711");
		assertTrue(itentis.getValid());
		// The expiry lies more than 50 minutes ahead, so it follows the stub's one-hour setting.
		assertTrue(itentis.getExpirationTimeStamp() > System.currentTimeMillis() + 50 * 60 * 1000L);
		String session = itentis.getItentis();

		// A long press on the fetch button, once confirmed, removes the contract, and the stub
		// sees the old session logged out.
		longPress(R.id.buttonWizzardFetchContracts);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> stub.loggedOut.contains(session) && offline(), 10000);
		assertFalse(main.contractDataPresent());
		assertEquals("", app.framework.userAppGetData(MainActivity.KEY_CONTRACTKEY));

		chooseContract();
		assertTrue(main.contractDataPresent());
		assertTrue(app.framework.getItentes().get("C-4711").getValid());
		// Choosing the contract again opens a new session, not the old one.
		assertFalse(session().equals(session));
	}

	@Test
	public void configurationIsLoadedFromTheServer() {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_NEW_USER);
		AppHost.idle();
		press(R.id.buttonWizzardFetchConfigurations);
		// Without a contract, loading configurations only shows this toast.
		assertEquals("Serverdienste sind nur\nmit gültigem Konto\nauf dem Servicecluster verfügbar.", toast());
		buyContract();
		chooseContract();
		press(R.id.buttonWizzardFetchConfigurations);
		assertEquals("Laden der Konfiguration", shadowOf(dialog()).getTitle().toString());
		AppHost.click(DialogInterface.BUTTON_NEGATIVE);

		// The lists come through the menu action, and the progress dialog closes when loading
		// ends.
		menu(R.id.action_load_lists);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> !main.dialogProgressBar.isShowing(), 30000);
		assertEquals(Arrays.asList("Alpspitz-Runde", "Forggensee-Ufer"), main.tours);
		assertEquals(Arrays.asList("Pistenraupe PB 600", "Quad 4x4"), main.cars);
		assertEquals("R", main.tourItems.get("Alpspitz-Runde").get("Sturzgefahr"));
		assertEquals(3, main.tourItems.get("Forggensee-Ufer").size());
		assertEquals(main.tours, app.framework.userAppGetData(MainActivity.KEY_TOURS));

		choose("Alpspitz-Runde", "Quad 4x4");
		press(R.id.buttonTourShowDetail);
		assertEquals("Loipenkontrolle rund um die Alpspitze", ((TextView) dialog().findViewById(R.id.textViewOrderDetail1)).getText().toString());
		assertEquals("Gemeinde Garmisch", ((TextView) dialog().findViewById(R.id.textViewOrderDetail2)).getText().toString());
		AppHost.click(DialogInterface.BUTTON_NEUTRAL);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent opens a geo URI at the tour's coordinates with zoom 18.
		assertEquals("geo:0,0?q=47.4911,11.0714&z=18", map.getData().toString());
	}

	@Test
	public void uploadSendsTheTrackWithItsPointsAndCloses() {
		buyContract();
		chooseContract();
		choose("Steingaden-Wies", "Dienst-Fahrzeug");
		startTrack();
		((android.widget.Switch) main.findViewById(R.id.switchBackgroundTracking)).setChecked(true);
		// Each fix waits for its own point before the next one is given, so the three fixes become
		// three separate points in order.
		double[][] fixes = { { 47.70, 10.80 }, { 47.71, 10.80 }, { 47.71, 10.81 } };
		for (int i = 0; i < fixes.length; i++) {
			fix(fixes[i][0], fixes[i][1]);
			final int points = i + 1;
			AppHost.waitFor(() -> main.managerCurrentTour.currentTrack.getPoints().size() == points, 10000);
		}
		stopTrack();
		sign();

		main.jumpToDrawer(MainActivity.INDEX_VIEW_TRACK_BOOK);
		AppHost.idle();
		ListView book = (ListView) main.findViewById(R.id.listViewBook);
		// A long click on the first book row's upload button, once confirmed, starts the upload.
		book.getAdapter().getView(0, null, book).findViewById(R.id.buttonBookItemUpload).performLongClick();
		AppHost.idle();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		// The upload is over once the track is closed and the book has no update running.
		AppHost.waitFor(() -> main.tracks.get(0).syncState() == GeoTrackControl.SYNC_STATE_CLOSED
				&& !main.managerBook.isRunningUpdate(), 30000);

		assertEquals(1, stub.tracks.size());
		ResponderStub.Track track = stub.tracks.values().iterator().next();
		assertTrue(track.closed);
		assertTrue(track.name.endsWith(" - Steingaden-Wies (anna)"));
		assertEquals("4D_control_track", track.type);
		JsonObject description = JsonParser.parseString(track.description).getAsJsonObject();
		assertEquals("Dienst-Fahrzeug", description.get("vehicle").getAsString());
		assertEquals(47.70, description.get("start_lat").getAsDouble(), 1e-9);
		assertEquals(fixes.length, track.points.size());
		for (int i = 0; i < fixes.length; i++) {
			assertEquals(fixes[i][0], track.points.get(i).get("latitude").getAsDouble(), 1e-9);
			assertEquals(fixes[i][1], track.points.get(i).get("longitude").getAsDouble(), 1e-9);
		}
		// A freshly built row shows the finished state: progress 100 and the server-ok icon.
		View row = book.getAdapter().getView(0, null, book);
		assertEquals(100, ((SeekBar) row.findViewById(R.id.progressBarBookItemUploadProgress)).getProgress());
		assertEquals(R.drawable.ic_server_up_ok, background(row.findViewById(R.id.buttonBookItemUpload)));
	}

	@Test
	public void frameworkScreenListsAndResetsTheContractAndLogsTheServerOutAndIn() {
		buyContract();
		chooseContract();
		String first = session();
		Activity screen = openFrameworkScreen();
		assertEquals(R.drawable.ic_contract_ok, background(screen.findViewById(R.id.buttonContract)));
		assertEquals(R.drawable.ic_server_ok, background(screen.findViewById(R.id.buttonServer)));
		screen.findViewById(R.id.buttonContract).performClick();
		AppHost.idle();
		// The contract button lists the chosen contract by name.
		assertEquals("Loipenvertrag Ost", dialog().getListView().getAdapter().getItem(0));
		AppHost.click(DialogInterface.BUTTON_POSITIVE);

		// Each press of the server button, once confirmed, toggles the login: it logs out the
		// first session, logs in a new one, then logs that one out.
		screen.findViewById(R.id.buttonServer).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> stub.loggedOut.contains(first) && offline(), 10000);
		screen.findViewById(R.id.buttonServer).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> app.framework.isFrameworkOn() && !session().equals(first), 10000);
		String second = session();
		screen.findViewById(R.id.buttonServer).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> stub.loggedOut.contains(second) && offline(), 10000);

		screen.findViewById(R.id.buttonContract).performClick();
		// Neutral and then positive reset the contract, which switches contracts off and empties
		// the identities.
		AppHost.click(DialogInterface.BUTTON_NEUTRAL);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(app.framework.isContractsOn());
		assertTrue(app.framework.getItentes().isEmpty());
	}

	@Test
	public void aContractTheServerNoLongerKnowsIsRefusedAtLogin() {
		buyContract();
		chooseContract();
		// Clearing the stub's contracts makes the next login fail: the identity turns invalid, the
		// contract stays on and the server icon shows an error.
		stub.contracts.clear();
		Activity screen = openFrameworkScreen();
		screen.findViewById(R.id.buttonServer).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(this::offline, 10000);
		screen.findViewById(R.id.buttonServer).performClick();
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> offline() && !app.framework.getItentes().get("C-4711").getValid(), 10000);
		assertTrue(app.framework.isContractsOn());
		assertEquals(R.drawable.ic_server_error, background(screen.findViewById(R.id.buttonServer)));
	}

	@Test
	public void theLoginCycleWaitsWhileTheNetworkIsGone() throws Exception {
		buyContract();
		chooseContract();
		// After this call and half a second of sleep, the live threads are searched for a
		// LoginMaintainanceRunner that is not off, and the last one found is kept.
		app.framework.reniceOnFramework(null, 100L, null);
		Thread.sleep(500);
		LoginMaintainanceRunner cycle = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof LoginMaintainanceRunner && !((LoginMaintainanceRunner) thread).isOff()) {
				cycle = (LoginMaintainanceRunner) thread;
			}
		}
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the cycle's CPU time over one second must stay under 200 ms (200
		// × 1 000 000 ns), so it waits rather than spins.
		shadowOf(network).setActiveNetworkInfo(null);
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		long before = cpu.getThreadCpuTime(cycle.getId());
		Thread.sleep(1000);
		long used = cpu.getThreadCpuTime(cycle.getId()) - before;
		// The network comes back before the asserts, so a failed check does not leave it removed.
		shadowOf(network).setActiveNetworkInfo(online);
		assertTrue("busy for " + used / 1000000 + " ms of 1000", used < 200 * 1000000L);
		assertTrue(app.framework.isFrameworkOn());
	}

	@Test
	public void loggingOutOfTheAppLogsTheSessionOutAtTheServer() {
		buyContract();
		chooseContract();
		String session = session();
		logout();
		AppHost.waitFor(() -> stub.loggedOut.contains(session), 10000);
		// The stub records exactly one logout, and it is this session's.
		assertEquals(new ArrayList<>(Arrays.asList(session)), stub.loggedOut);
	}
}
