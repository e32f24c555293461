/*
 * Runs a logged-in user through tour edit, the drive with its documentation dialog, signing and
 * the book, with GPS fixes fed to Robolectric's location manager through AppTest.fix. The launch
 * shortens ManagerCurrentTour's default minimum time interval before the app starts, then
 * registers a user and opens tour edit. The app picks up fixes on its own threads, so the tests
 * wait with AppHost.waitFor for a latitude or a point count and do not rely on idling alone. The
 * helpers pick a documentation topic, click inside the latest dialog and build a book row from the
 * list's adapter.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.cydera.tempest.android.TimedLocationTracker;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.junit.Test;

/** Tour edit, drive, sign and book, on GPS fixes from the location service. */
public class DriveTest extends AppTest {

	@Override
	public void launch() throws Exception {
		// Set before super.launch, so the 100 ms interval is already in place while the app
		// starts.
		ManagerCurrentTour.DEFAULT_MINIMUM_TIME_INTERVAL = 100L;
		super.launch();
		// Every test thus begins logged in as anna, on the tour edit screen.
		register("anna", "geheim", "geheim");
		main.jumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
		AppHost.idle();
	}

	ManagerCurrentTour tour() {
		return main.managerCurrentTour;
	}

	void topic(String name) {
		Spinner topics = (Spinner) main.findViewById(R.id.spinnerControlItem);
		// The spinner position is the topic's index in controlItemArray; a name that is not there
		// gives -1.
		topics.setSelection(Arrays.asList(tour().controlItemArray).indexOf(name));
		AppHost.idle();
		// After choosing the topic, this opens its documentation dialog.
		press(R.id.buttonControlLaunchDocumentationDialog);
	}

	void pressInDialog(int viewId) {
		dialog().findViewById(viewId).performClick();
		AppHost.idle();
	}

	View bookRow(int position) {
		main.jumpToDrawer(MainActivity.INDEX_VIEW_TRACK_BOOK);
		AppHost.idle();
		ListView book = (ListView) main.findViewById(R.id.listViewBook);
		// A null convertView makes the adapter build a fresh row, so it shows the book's current
		// state.
		return book.getAdapter().getView(position, null, book);
	}

	static String text(View row, int viewId) {
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	@Test
	public void tourEditChoosesTourAndCarKeepsACommentAndDeletesTheTrack() {
		press(R.id.buttonTourShowDetail);
		// Details need a tour; with one chosen but nothing recorded, the toast below appears
		// instead.
		assertEquals("Bitte wählen Sie\nzuerst eine Tour!", toast());
		choose("Steingaden-Lechbruck", "Dienst-Fahrzeug");
		assertEquals("Steingaden-Lechbruck", text(R.id.textViewTourEditTourName));
		assertEquals("Dienst-Fahrzeug", text(R.id.textViewTourEditSnowcarName));
		// Choosing the tour swaps the select button's background for its done icon.
		assertEquals(R.drawable.ic_highway_ok, background(main.findViewById(R.id.buttonTourEditTourSelect)));
		assertEquals(R.drawable.ic_clock_col, background(main.findViewById(R.id.buttonTourEditStart)));

		press(R.id.buttonTourEditComment);
		type(R.id.editTextComment, "Neuschnee");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Neuschnee", tour().currentTrack.getComment());
		assertEquals(R.drawable.ic_edit_ok, background(main.findViewById(R.id.buttonTourEditComment)));

		press(R.id.buttonTourShowDetail);
		assertEquals("Keine Details\nverfügbar!", toast());

		longPress(R.id.buttonTourEditDelete);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		// Confirming the delete clears the track's tour and restores the no-tour label.
		assertNull(tour().currentTrack.getTour());
		assertEquals(main.getString(R.string.label_no_tour), text(R.id.textViewTourEditTourName));
	}

	@Test
	public void driveRecordsFixesAndDocumentationThenSignsIntoTheBook() throws Exception {
		choose("Steingaden-Wies", "Zu Fuss");
		startTrack();
		assertEquals(ManagerCurrentTour.STATE_TRACK_RUNNING, tour().tourState());
		fix(47.69, 10.80);
		AppHost.waitFor(() -> main.tempestLocation.getLatitude() == 47.69, 10000);
		// 0.01° of latitude gives 1.113 km here, i.e. 111.3 km per degree.
		assertEquals(1.113, main.tempestLocation.getCurrentDistanceToLocation(47.70, 10.80), 1e-9);
		// Three tracker intervals of 100 ms pass, yet with the switch off no point is stored.
		Thread.sleep(300);
		assertEquals("no points while no tracking switch is on", 0, tour().currentTrack.getPoints().size());

		((Switch) main.findViewById(R.id.switchControlTracking)).setChecked(true);
		fix(47.70, 10.80);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 1, 10000);
		topic("Kontrolle Strecke");
		type(R.id.editTextControlDetails, "Loipe");
		// Starting the geotrack and the next fix bring the count from 1 to 3; turning yellow,
		// stopping and one more fix bring it to 5.
		pressInDialog(R.id.buttonStartGeotrack);
		fix(47.71, 10.80);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 3, 10000);
		pressInDialog(R.id.radioControlYellow);
		pressInDialog(R.id.buttonStopGeotrack);
		fix(47.71, 10.81);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 5, 10000);
		topic("Schaden Einzeleintrag");
		type(R.id.editTextControlDetails, "");
		pressInDialog(R.id.buttonSetGeomark);
		// Setting a geomark closes the dialog.
		assertFalse(dialog().isShowing());

		// Per point: type, state and name; the fixes without a type record the plain track.
		String[][] expected = {
				{ null, "+n", null }, { "control", "+r", "Kontrolle Strecke [ Loipe ]" }, { null, "+r", null },
				{ "control_change", "+y", "Kontrolle Strecke [ Loipe ]" }, { null, "+n", null },
				{ "control", "+R", "Schaden Einzeleintrag" } };
		assertEquals(expected.length, tour().currentTrack.getPoints().size());
		for (int i = 0; i < expected.length; i++) {
			GeoPointControl point = tour().currentTrack.getPoints().get(i);
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(point.getType(), point.getState(), point.getName()));
		}
		// The geomark takes the position of the last fix.
		assertEquals(10.81, tour().currentTrack.getPoints().get(5).getLongitude(), 1e-9);

		stopTrack();
		// The 0.01° north gives 1.113 km; the 0.01° east, scaled by cos 47.71° ≈ 0.673, gives
		// about 0.749 km; together about 1.862 km.
		double km = 0.01 * 111.3 + 0.01 * 111.3 * Math.cos(Math.toRadians(47.71));
		String distance = new DecimalFormat("#.###").format(km);
		assertEquals("1.862", distance);
		assertEquals(distance + " km", text(R.id.textViewTourEditDistance));
		assertEquals("6", text(R.id.textViewTourEditCountPoints));

		// Signing moves the track into the book, where it becomes row 0.
		sign();
		View row = bookRow(0);
		assertTrue(text(row, R.id.textViewBookItemTitle).startsWith("Nr.: 1 Steingaden-Wies / "));
		assertEquals("anna/Zu Fuss", text(row, R.id.textViewBookItemSubtitle));
		assertEquals("Distanz: " + distance + " km", text(row, R.id.textViewBookItemDetailsDistance));
		// Only a few seconds pass, so duration and pauses both read under a minute.
		assertTrue(text(row, R.id.textViewBookItemDetailsDuration).startsWith("Dauer: 00:00:"));
		assertTrue(text(row, R.id.textViewBookItemDetailsPause).startsWith("Pausen: 00:00:"));
		assertEquals("Meßpkt.: 6", text(row, R.id.textViewBookItemDetailsCountpoints));
	}

	@Test
	public void aPauseAddsNoDistanceAndTheTrackerOutlivesAMissingLocationService() throws Exception {
		choose("Steingaden-Wies", "Zu Fuss");
		startTrack();
		Switch tracking = (Switch) main.findViewById(R.id.switchControlTracking);
		tracking.setChecked(true);
		fix(47.70, 10.80);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 1, 10000);
		fix(47.71, 10.80);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 2, 10000);
		tracking.setChecked(false);
		// Turning the switch off marks the track as pausing.
		assertTrue(tour().currentTrack.isPausing());
		fix(47.80, 10.80);
		AppHost.waitFor(() -> main.tempestLocation.getLatitude() == 47.80, 10000);
		// The tracker has a second to run during the pause, but the far fix adds no point.
		Thread.sleep(1000);
		tracking.setChecked(true);
		fix(47.81, 10.80);
		AppHost.waitFor(() -> tour().currentTrack.getPoints().size() == 3, 10000);
		// The 0.1° jump across the pause (about 11 km) adds nothing, so the distance stays 1.113
		// km.
		assertEquals(1.113, tour().currentTrack.getDistance(), 1e-9);

		// A tracker with nulls for several arguments and a listener that ignores fixes keeps
		// running: after 300 ms it reports runner state 3 and is then stopped at once.
		TimedLocationTracker withoutGps = new TimedLocationTracker(100L, null, null, location -> { }, main.tempest, null, null);
		withoutGps.start();
		Thread.sleep(300);
		assertEquals(3, withoutGps.getRunnerState());
		withoutGps.stopRunnerImmediately();
	}

	@Test
	public void signedTracksGoOnTopAndASixthIsRefused() {
		// Tours alternate, so each newly signed track must appear as "Nr.: 1" with its own tour.
		for (int i = 1; i <= 5; i++) {
			choose(i % 2 == 0 ? "Steingaden-Wies" : "Steingaden-Lechbruck", "Zu Fuss");
			startTrack();
			stopTrack();
			sign();
			assertTrue(text(bookRow(0), R.id.textViewBookItemTitle).startsWith("Nr.: 1 " + (i % 2 == 0 ? "Steingaden-Wies" : "Steingaden-Lechbruck")));
		}
		choose("Steingaden-Wies", "Zu Fuss");
		startTrack();
		stopTrack();
		longPress(R.id.buttonTourEditSignIn);
		// The sixth track is refused with a message dialog; the book keeps five and the track
		// stays stopped.
		assertEquals(main.getString(R.string.info_error_booksize_exeeded_message), shadowOf(dialog()).getMessage().toString());
		assertEquals(5, main.tracks.size());
		assertEquals(ManagerCurrentTour.STATE_TRACK_STOPPED, tour().tourState());
	}

	@Test
	public void bookEntryIsDeletedAfterItsConfirmation() {
		choose("Steingaden-Wies", "Privates Fahrzeug");
		startTrack();
		stopTrack();
		sign();
		View row = bookRow(0);
		row.findViewById(R.id.buttonBookItemDelete).performClick();
		// A short click only explains; the long click opens the confirmation.
		assertEquals(main.getString(R.string.info_track_delete_message), shadowOf(dialog()).getMessage().toString());
		row.findViewById(R.id.buttonBookItemDelete).performLongClick();
		AppHost.idle();
		// Kept, because the dialogs opened while signing the next track replace the latest dialog.
		AlertDialog confirmation = dialog();
		// A track signed while the confirmation shows goes on top; the confirmed entry still goes.
		choose("Steingaden-Lechbruck", "Zu Fuss");
		startTrack();
		stopTrack();
		sign();
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(1, main.tracks.size());
		// The entry confirmed earlier is removed even though it is no longer at the top; the newer
		// track remains.
		assertEquals("Steingaden-Lechbruck", main.tracks.get(0).getTour());
		assertEquals(1, ((ListView) main.findViewById(R.id.listViewBook)).getAdapter().getCount());

		// An open track that the server knows and that has no points yet
		GeoTrackControl open = new GeoTrackControl("Steingaden-Wies", "anna");
		// A request followed by a key leaves the track in SYNC_STATE_CREATED; its row shows zero
		// points.
		open.syncSetRequest();
		open.syncSetTrackKey("T-1");
		main.tracks.add(0, open);
		assertEquals(GeoTrackControl.SYNC_STATE_CREATED, open.syncState());
		assertEquals("Meßpkt.: 0", text(bookRow(0), R.id.textViewBookItemDetailsCountpoints));
	}
}
