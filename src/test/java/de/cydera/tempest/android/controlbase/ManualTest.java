/*
 * Tests the manual screen, with anna registered and the drawer switched to the manual before each
 * test. One test steps through a chapter by buttons, text links, a tap and swipes. It identifies
 * each slide by the resource id its drawable was made from and checks the media progress bar and
 * the sound button. The other test records a walking tour with the assistant from three fixes and
 * checks the stored track's points and distance.
 */
package de.cydera.tempest.android.controlbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The manual screen: the slides with their sounds, and the tour assistant below them. */
public class ManualTest extends AppTest {

	@Override
	public void launch() throws Exception {
		// Set before the app launches; the waits below for 2 and then 5 recorded points depend on
		// this short interval.
		ManagerTourAssistant.DEFAULT_MINIMUM_TIME_INTERVAL = 100L;
		super.launch();
		register("anna", "geheim", "geheim");
		main.jumpToDrawer(MainActivity.INDEX_VIEW_MANUAL);
		AppHost.idle();
	}

	int slide() {
		// Compares slides by the raw resource id their drawable was created from, not by the image
		// itself.
		return shadowOf(((ImageView) main.findViewById(R.id.imageViewManualContent)).getDrawable()).getCreatedFromResId();
	}

	void swipe(View view, float fromX, float toX) {
		// Sends down, a move to the midpoint, and up within 40 ms, all at y 50; AppHost.idle then
		// lets the view act on the gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 50, 0));
		AppHost.idle();
	}

	@Test
	public void chaptersSlidesAndSoundsFollowTheControls() {
		((Spinner) main.findViewById(R.id.spinnerChapterChoice)).setSelection(1);
		// Selection 1 opens the chapter whose first slide is the workflow login slide.
		AppHost.idle();
		assertEquals(R.raw.slides_workflow_login, slide());
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.progressBarManualMedia);
		// Waits up to 10 s until the bar is visible, has a maximum of 3000 and shows some
		// progress.
		AppHost.waitFor(() -> progress.getMax() == 3000 && progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0, 10000);

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created from here on, so players.get(0) is the first
		// one made for the next slide.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		press(R.id.buttonManualRight);
		assertEquals(R.raw.slides_workflow_preparation, slide());
		// the slide's player, made to read the sound's length, is released; the sound plays on its own
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		press(R.id.textViewManualForward);
		assertEquals(R.raw.slides_workflow_start, slide());
		// Left and then the back link go two slides back, from start to login.
		press(R.id.buttonManualLeft);
		press(R.id.textViewManualBack);
		assertEquals(R.raw.slides_workflow_login, slide());
		press(R.id.buttonManualLeft);
		// On a chapter's first slide, going left only shows this toast.
		assertEquals("Anfang des Kapitels erreicht!", toast());
		// A tap on the slide image goes one slide forward.
		press(R.id.imageViewManualContent);
		assertEquals(R.raw.slides_workflow_preparation, slide());
		// A swipe from 280 to 20 goes forward; the one from 20 to 280 goes back.
		swipe(main.findViewById(R.id.imageViewManualContent), 280, 20);
		assertEquals(R.raw.slides_workflow_start, slide());
		swipe(main.findViewById(R.id.imageViewManualContent), 20, 280);
		assertEquals(R.raw.slides_workflow_preparation, slide());

		// A long press turns notification sound off; a short press then shows the sound button in
		// its error form.
		longPress(R.id.buttonManualSound);
		assertFalse(main.tempest.isOnNotificationSound());
		press(R.id.buttonManualSound);
		assertEquals(R.drawable.ic_sound_error, background(main.findViewById(R.id.buttonManualSound)));
	}

	@Test
	public void assistantRecordsANavigationTrackForTheTour() {
		// Chooses the tour and walking as the mode.
		choose("Steingaden-Wies", "Zu Fuss");
		main.jumpToDrawer(MainActivity.INDEX_VIEW_MANUAL);
		AppHost.idle();
		// Before any recording, each of these four buttons asks for confirmation in a dialog,
		// which is answered positive.
		for (int button : new int[] { R.id.buttonAssistantReplay, R.id.buttonAssistantPause, R.id.buttonAssistantSave, R.id.buttonAssistantTrash }) {
			press(button);
			assertTrue(dialog().isShowing());
			AppHost.click(DialogInterface.BUTTON_POSITIVE);
		}
		fix(47.70, 10.80);
		// The long press starts recording; the wait ends when the first fix has become the tour's
		// first point.
		longPress(R.id.buttonAssistantRecord);
		AppHost.waitFor(() -> main.managerAssistant.stateTourAssistent() == ManagerTourAssistant.STATE_RECORDING_RUNNING
				&& main.managerAssistant.currentRecordingTour.getPoints().size() == 1, 10000);
		fix(47.71, 10.80);
		AppHost.waitFor(() -> main.managerAssistant.currentRecordingTour.getPoints().size() == 2, 10000);

		// Each press moves to the next turn sign: ahead first, then right.
		press(R.id.imageViewTurnAdvice);
		assertEquals(ManagerTourAssistant.SIGN_AHEAD, main.managerAssistant.currentSign);
		assertEquals(R.drawable.ic_turn_ahead_white, background(main.findViewById(R.id.imageViewTurnAdvice)));
		press(R.id.imageViewTurnAdvice);
		assertEquals(R.drawable.ic_turn_right_white, background(main.findViewById(R.id.imageViewTurnAdvice)));
		longPress(R.id.imageViewTurnAdvice);
		press(R.id.textViewNavigationAdvice);
		// Advice text typed into the dialog becomes the assistant's current advice.
		type(R.id.editTextAdviceInput, "Brücke gesperrt");
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Brücke gesperrt", main.managerAssistant.currentAdvice);
		fix(47.71, 10.81);
		AppHost.waitFor(() -> main.managerAssistant.currentRecordingTour.getPoints().size() == 5, 10000);
		longPress(R.id.buttonAssistantStop);

		GeoTrackControl recorded = main.assistants.get("Steingaden-Wies");
		assertTrue(recorded.isClosed());
		assertEquals(recorded, main.tracks.get(0));
		// Repeated fixes are kept as separate points, six in all, one more than the last wait
		// asked for.
		double[][] positions = { { 47.70, 10.80 }, { 47.71, 10.80 }, { 47.71, 10.80 }, { 47.71, 10.80 }, { 47.71, 10.81 }, { 47.71, 10.81 } };
		assertEquals(positions.length, recorded.getPoints().size());
		for (int i = 0; i < positions.length; i++) {
			assertEquals(positions[i][0], recorded.getPoints().get(i).getLatitude(), 1e-9);
			assertEquals(positions[i][1], recorded.getPoints().get(i).getLongitude(), 1e-9);
		}
		// With 111.3 per degree, the 0.01° step north counts 1.113 and the 0.01° step east counts
		// 0.01 × 111.3 × cos(47.71°) ≈ 0.749, for a total of about 1.862.
		assertEquals(1.113 + 0.01 * 111.3 * Math.cos(Math.toRadians(47.71)), recorded.getDistance(), 1e-9);
		assertEquals(ManagerTourAssistant.STATE_VALID, main.managerAssistant.stateTourAssistent());
	}
}
