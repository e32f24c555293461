/*
 * Drives the tour-assistant panel of MainActivity. It wires the panel's sign image, advice text
 * and seven assistant buttons, works out the assistant state on every call, and redraws the
 * buttons to match. The state comes from the activity's login, the selected track, the assistants
 * map and the location trackers. Recording is a chain of long presses: record creates a
 * GeoTrackControl and starts a TimedLocationTracker background runner, the sign and the advice
 * dialog append the current position, and stop closes the track and files it under its tour in the
 * assistants map. The recording handlers exchange tracks with the activity through its states map,
 * fetching before and pushing after each change while holding the tempest USER_DATA_TRANSACTION
 * lock.
 */
package de.cydera.tempest.android.controlbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.cydera.tempest.android.DistressCall;
import de.cydera.tempest.android.TempestNotificationDescription;
import de.cydera.tempest.android.TimedLocationTracker;

public class ManagerTourAssistant implements DialogInterface.OnClickListener {

	/**
	 * The one instance handed out by createManager; it is replaced when a different activity asks.
	 */
	static ManagerTourAssistant manager;

	MainActivity activity;

	/**
	 * Assistant states 0 to 8, as returned by stateTourAssistent; updateViews picks one button
	 * scheme per value.
	 */
	static public final int STATE_OFF = 0;

	static public final int STATE_IDLE = STATE_OFF + 1;

	static public final int STATE_SELECTED = STATE_IDLE + 1;

	static public final int STATE_VALID = STATE_SELECTED + 1;

	static public final int STATE_REPLAY = STATE_VALID + 1;

	static public final int STATE_PAUSING = STATE_REPLAY + 1;

	static public final int STATE_RECORDING_RUNNING = STATE_PAUSING + 1;

	static public final int STATE_RECORDING_PAUSING = STATE_RECORDING_RUNNING + 1;

	static public final int STATE_RECORDING_FINISHED = STATE_RECORDING_PAUSING + 1;

	static public final String KEY_NAVIGATION_ASSISTANT_TRACKER = "navigation_tour_assistant";

	/**
	 * Background-runner key for the recording tracker. onButtonRecordLong registers the runner
	 * under it and onPerformStopRecording looks the runner up again by it, so stopping does not
	 * depend on the field.
	 */
	static public final String KEY_NAVIGATION_RECORDING_TRACKER = "navigation_tour_recorder";

	/**
	 * Keys into activity.states for the navigator and recording GeoTrackControl objects, read by
	 * the fetch methods and written by the push methods.
	 */
	public static final String KEY_CURRENT_NAVIGATOR_TRACK = "current_navigator_track";

	public static final String KEY_CURRENT_RECORDING_TRACK = "current_recording_track";

	/**
	 * Dialog intents reuse the numbers 0 to 6, so INTENT_ADVICE_INPUT equals
	 * STATE_RECORDING_RUNNING numerically; they are only compared against selectedIntent, never
	 * against a state.
	 */
	static public final int INTENT_ESCAPE = STATE_OFF;

	static public final int INTENT_TRACK_DELETE = STATE_IDLE;

	static public final int INTENT_TRACK_START = STATE_SELECTED;

	static public final int INTENT_TRACK_STOP = STATE_VALID;

	static public final int INTENT_TRACK_RECORD_START = STATE_REPLAY;

	static public final int INTENT_TRACK_RECORD_STOP = STATE_PAUSING;

	static public final int INTENT_ADVICE_INPUT = STATE_RECORDING_RUNNING;

	/**
	 * Tells the shared dialog listener onClick which action to perform; it is set before the
	 * dialog is shown and reset to INTENT_ESCAPE after every click.
	 */
	private int selectedIntent = INTENT_ESCAPE;

	GeoTrackControl currentAssistantTour = null;

	int currentPointEntering = 0;

	int currentPointLeaving = 0;

	GeoTrackControl currentRecordingTour = null;

	/**
	 * Defaults for the recording tracker: at least 5000 ms between fixes, at least 1.0 m of
	 * distance, and a limit of 5 for old GPS data. The instance fields below copy them, and
	 * onButtonRecordLong passes those fields to TimedLocationTracker.
	 */
	public static Long DEFAULT_MINIMUM_TIME_INTERVAL = 5000L;

	public static Double DEFAULT_MINIMUM_DISTANCE = 1.0;

	static public int DEFAULT_LIMIT_OLD_GPS_DATA = 5;

	Long minGPSTimeIntervalMs = DEFAULT_MINIMUM_TIME_INTERVAL;

	Double minGPSDistanceM = DEFAULT_MINIMUM_DISTANCE;

	int limitOldGPSData = DEFAULT_LIMIT_OLD_GPS_DATA;

	/**
	 * Its runner state decides between STATE_REPLAY and STATE_PAUSING; while it is null, a tour
	 * with an assistant reports STATE_VALID.
	 */
	TimedLocationTracker locationAssitantNavigator = null;

	/**
	 * Recording runner created in onButtonRecordLong; its RUNNING or SUSPENDED runner state yields
	 * the two recording states.
	 */
	TimedLocationTracker locationAssistantRecorder = null;

	/**
	 * Text shown in textViewNavigationAdvice; it is replaced by dialog input or by setAdviceText.
	 */
	String currentAdvice = "Keine Angabe";

	/**
	 * Sign codes 0 to 6 index the three parallel arrays below, so each array needs
	 * MAX_INDEX_SIGNS, that is seven, entries in the same order.
	 */
	static public final int SIGN_EMPTY = 0;

	static public final int SIGN_ATTENTION = SIGN_EMPTY + 1;

	static public final int SIGN_AHEAD = SIGN_ATTENTION + 1;

	static public final int SIGN_TURN_RIGHT = SIGN_AHEAD + 1;

	static public final int SIGN_TURN_LEFT = SIGN_TURN_RIGHT + 1;

	static public final int SIGN_U_TURN = SIGN_TURN_LEFT + 1;

	static public final int SIGN_FINISH = SIGN_U_TURN + 1;

	/**
	 * performToggleSign cycles through AHEAD, RIGHT, LEFT and U_TURN, codes 2 to 5.
	 */
	static final int TOGGLE_MIN = SIGN_AHEAD;

	static final int TOGGLE_MAX = SIGN_U_TURN;

	static final int MAX_INDEX_SIGNS = SIGN_FINISH + 1;

	int currentSign = SIGN_EMPTY;

	boolean isUp = false;

	TextView textViewNavigationAdvice;

	EditText textInputNavigationAdvice;

	Button buttonAssistantTour;

	Button buttonAssistantStop;

	Button buttonAssistantRecord;

	Button buttonAssistantReplay;

	Button buttonAssistantPause;

	Button buttonAssistantSave;

	Button buttonAssistantDelete;

	AlertDialog dialogEditNavigationAdvice;

	View viewEditNavigationAdvice;

	/**
	 * Drawable per sign code; index 0 draws the start icon for SIGN_EMPTY.
	 */
	static final int[] signGraphicResources = new int[] {
			R.drawable.ic_start_white, R.drawable.ic_turn_attention_col,
			R.drawable.ic_turn_ahead_white, R.drawable.ic_turn_right_white,
			R.drawable.ic_turn_left_white, R.drawable.ic_turn_u_white,
			R.drawable.ic_turn_finish_col };

	/**
	 * Sound per sign code; 0 marks no sound, so SIGN_EMPTY plays nothing in performSign.
	 */
	static final int[] signSoundResources = new int[] { 0,
			R.raw.audio_turn_attention, R.raw.audio_turn_ahead,
			R.raw.audio_turn_right, R.raw.audio_turn_left,
			R.raw.audio_turn_u, R.raw.audio_turn_finish };

	static final String[] signKeys = new String[] { "empty", "attention", "ahead",
			"right", "left", "u_turn", "finish" };

	ImageView imageTurnSign;

	/**
	 * No-GPS alert handed to the recording tracker; it is rebuilt on each recording start.
	 */
	TempestNotificationDescription ALERT_NOTIFICATION_DATA;

	/**
	 * Private, so instances come only from createManager.
	 */
	private ManagerTourAssistant(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Listener for both buttons of the advice dialog. With INTENT_ADVICE_INPUT and the positive
	 * button, the typed text becomes currentAdvice and onTrackAdvice records a point. The case
	 * then falls through to default, so any button, and any exception, leaves selectedIntent back
	 * at INTENT_ESCAPE.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (this.selectedIntent) {
			case INTENT_ADVICE_INPUT:
				if (which == DialogInterface.BUTTON_POSITIVE) {
					this.currentAdvice = this.textInputNavigationAdvice
							.getText().toString();
					this.onTrackAdvice();
				}
				// Escape
			default:
				this.selectedIntent = INTENT_ESCAPE;
				break;
			}
		} catch (Exception e) {
			this.selectedIntent = INTENT_ESCAPE;
		}
	}

	/**
	 * Determine User Tour Permission
	 * 
	 * @return the current state of the tour assistant
	 */
	public int stateTourAssistent() {

		// Checks run in a fixed order and the first match wins. No tempest, or no login, gives
		// STATE_OFF; a missing track, assistants map or tour gives STATE_IDLE. A tour with an
		// entry in assistants reports navigation states, and one without reports recording states,
		// so the recorder is only consulted while the tour has no assistant yet.
		if (this.activity.tempest == null || !this.activity.tempest.isLoggedIn()) {
			return STATE_OFF;
		} else if (this.activity.managerCurrentTour.currentTrack == null) {
			// A valid track context is necessary to create or follow tours!
			return STATE_IDLE;
		} else if (this.activity.assistants == null) {
			return STATE_IDLE;
		} else if (this.activity.managerCurrentTour.currentTrack.getTour() == null) {
			// A valid track context is necessary to create or follow tours!
			return STATE_IDLE;
		} else if (this.activity.assistants
				.containsKey(this.activity.managerCurrentTour.currentTrack
						.getTour())) {
			// A RUNNING navigator maps to STATE_REPLAY and a SUSPENDED one to STATE_PAUSING; any
			// other runner state, or no navigator, falls through to STATE_VALID.
			if (locationAssitantNavigator != null) {
				// runner state 3: running, 1: paused
				if (locationAssitantNavigator.getRunnerState() == DistressCall.STATE_RUNNING)
					return STATE_REPLAY;
				else if (locationAssitantNavigator.getRunnerState() == DistressCall.STATE_SUSPENDED)
					return STATE_PAUSING;
			}
			return STATE_VALID;
		} else {
			// Example: once onPerformStopRecording has put the tour into assistants, this branch
			// is no longer reached even though the recorder field is still set, so the state
			// becomes STATE_VALID or a replay state.
			if (locationAssistantRecorder != null) {
				int state = this.locationAssistantRecorder.getRunnerState();
				if (state == DistressCall.STATE_SUSPENDED) {
					return STATE_RECORDING_PAUSING;
				} else if (state == DistressCall.STATE_RUNNING) {
					return STATE_RECORDING_RUNNING;
				}
			}
			// A closed recording tour whose runner is neither running nor suspended gives
			// STATE_RECORDING_FINISHED; otherwise the tour is just selected and ready to record.
			if (this.currentRecordingTour != null) {
				if (currentRecordingTour.isClosed()) {
					return STATE_RECORDING_FINISHED;
				}
			}
			return STATE_SELECTED;
		}
	}

	// Clean
	public void resetData() {
		// Clears only the local references; activity.states keeps its entries until a push
		// overwrites them.
		this.currentAssistantTour = null;
		this.currentRecordingTour = null;
		this.currentAdvice = null;
		this.currentSign = SIGN_EMPTY;
	}

	// Fetch
	public void fetchAssitantData() {
		// Refreshes activity.states first. If the key is absent, the field keeps its old value
		// instead of becoming null.
		this.activity.fetchStates();

		// fetch current navigator track
		if (this.activity.states.containsKey(KEY_CURRENT_NAVIGATOR_TRACK))
			this.currentAssistantTour = (GeoTrackControl) this.activity.states
					.get(KEY_CURRENT_NAVIGATOR_TRACK);
	}

	/**
	 * The recording handlers call this inside the USER_DATA_TRANSACTION lock, so the states map is
	 * current before they change the tour and push it back.
	 */
	public void fetchRecordingData() {
		this.activity.fetchStates();

		// fetch current recording track
		if (this.activity.states.containsKey(KEY_CURRENT_RECORDING_TRACK))
			this.currentRecordingTour = (GeoTrackControl) this.activity.states
					.get(KEY_CURRENT_RECORDING_TRACK);
	}

	public void fetchData() {
		// Reloads the assistants map and the states map, then takes both tracks from the states.
		this.activity.fetchAssistants();
		this.activity.fetchStates();
		// fetch current navigator and recording tracks
		if (this.activity.states.containsKey(KEY_CURRENT_NAVIGATOR_TRACK))
			this.currentAssistantTour = (GeoTrackControl) this.activity.states
					.get(KEY_CURRENT_NAVIGATOR_TRACK);

		if (this.activity.states.containsKey(KEY_CURRENT_RECORDING_TRACK))
			this.currentRecordingTour = (GeoTrackControl) this.activity.states
					.get(KEY_CURRENT_RECORDING_TRACK);
	}

	// Push
	public void pushAssistantData() {
		// Stores the field under its key before pushStates, so the push carries this value.
		this.activity.states.put(KEY_CURRENT_NAVIGATOR_TRACK,
				this.currentAssistantTour);
		this.activity.pushStates();
	}

	public void pushRecordingData() {
		this.activity.states.put(KEY_CURRENT_RECORDING_TRACK,
				this.currentRecordingTour);
		this.activity.pushStates();
	}

	/**
	 * Pushes the states and then the assistants, the reverse of the order in fetchData.
	 */
	public void pushData() {
		this.activity.states.put(KEY_CURRENT_NAVIGATOR_TRACK,
				this.currentAssistantTour);
		this.activity.states.put(KEY_CURRENT_RECORDING_TRACK,
				this.currentRecordingTour);
		this.activity.pushStates();
		this.activity.pushAssistants();
	}

	private void performAdvice(String advice) {
		// Shows the advice text, then the attention sign, which also plays the attention sound.
		setAdviceText(advice);
		performSign(SIGN_ATTENTION);
	}

	private void resetAdvice() {
		setAdviceText(".........");
	}

	/**
	 * Sets the graphic, then plays the sign's sound only when tempest exists and the sound entry
	 * is not 0. A failing sound call is ignored, so the view update still happens.
	 */
	private void performSign(int sign) {
		setSignGraphic(sign);
		if (activity.tempest != null)
			if (signSoundResources[sign] != 0)
				try {
					activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE,
							signSoundResources[sign], null);
				} catch (Exception e) {
				}
		updateViews();
	}

	/**
	 * Example: currentSign 3 becomes 4. 5, the top of the cycle, and any code outside 2 to 4, such
	 * as 0 or 6, restart at 2.
	 */
	private void performToggleSign() {
		if (this.currentSign >= TOGGLE_MIN && this.currentSign < TOGGLE_MAX)
			this.currentSign++;
		else
			this.currentSign = TOGGLE_MIN;
		this.performSign(this.currentSign);
	}

	private void resetSign() {
		performSign(SIGN_EMPTY);
		updateViews();
	}

	/**
	 * Keeps currentAdvice and the text view in step; the view must already have been found by
	 * init.
	 */
	private void setAdviceText(String text) {
		this.currentAdvice = text;
		this.textViewNavigationAdvice.setText(this.currentAdvice);
	}

	/**
	 * The sign must be 0 to 6, or the array index fails.
	 */
	private void setSignGraphic(int sign) {
		this.currentSign = sign;
		this.imageTurnSign.setBackgroundResource(signGraphicResources[sign]);
	}

	private void onButtonRecordLong(View v) {
		// Start Recording
		if (stateTourAssistent() == STATE_SELECTED) {
			// STATE_SELECTED implies that tempest is set and logged in, so the tempest calls below
			// only run with a tempest present.
			activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE,
					R.raw.audio_track_recording, null);
			// Fetching first refreshes activity.states, so the push writes the new tour into
			// current data. Any earlier recording tour is replaced by a new GeoTrackControl for
			// the current tour and user.
			synchronized (activity.tempest.USER_DATA_TRANSACTION) {
				fetchRecordingData();
				this.currentRecordingTour = new GeoTrackControl(
						this.activity.managerCurrentTour.currentTrack.getTour(),
						this.activity.tempest.getCurrentUser());
				pushRecordingData();
			}
			this.ALERT_NOTIFICATION_DATA = new TempestNotificationDescription(
					"4Dgo Control - Warnung!", "Kein GPS Position verfügbar",
					"Kontrollieren Sie Ihre Einstellungen", null, true,
					R.drawable.ic_control_white, 0,
					MainActivity.KEY_ALERT_NOTIFICATION,
					MainActivity.VALUE_ALERT_NOTIFICATION, MainActivity.class, 1041);
			this.ALERT_NOTIFICATION_DATA.addSoundNotification(
					R.raw.audio_no_gps, true);
			// The tracker gets the interval, distance and old-data limit fields, an adapter around
			// tempest as its sink, the activity's location source and the no-GPS alert.
			this.locationAssistantRecorder = new TimedLocationTracker(
					minGPSTimeIntervalMs, minGPSDistanceM, limitOldGPSData,
					new NavigationTrackRecorderAdapter(this.activity.tempest),
					this.activity.tempest, activity.tempestLocation,
					ALERT_NOTIFICATION_DATA);
			// Registering before start lets onPerformStopRecording recover the runner by key even
			// if this field is lost.
			activity.tempest.putBackgroundRunner(
					KEY_NAVIGATION_RECORDING_TRACKER,
					this.locationAssistantRecorder);
			this.locationAssistantRecorder.start();
			activity.toast("STARTE AUFZEICHNUNG!");

		}
	}

	private void onButtonSign(View v) {
		// A short tap only cycles the sign display while recording; nothing is stored.
		if (stateTourAssistent() == STATE_RECORDING_RUNNING) {
			performToggleSign();
		}
	}

	private void onButtonSignLong(View v) {
		// A long press stores a point only while recording and with a location available;
		// otherwise it does nothing.
		if (stateTourAssistent() == STATE_RECORDING_RUNNING
				&& this.activity.tempestLocation != null
				&& this.activity.tempestLocation.canGetLocation()) {
			activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE,
					R.raw.audio_turn_recorded, null);
			synchronized (activity.tempest.USER_DATA_TRANSACTION) {
				fetchRecordingData();
				this.currentRecordingTour.getPoints().add(currentPositionPoint());
				pushRecordingData();
			}
		}
	}

	/** A point at the position the location service knows last. */
	private GeoPointControl currentPositionPoint() {
		return new GeoPointControl(this.activity.tempestLocation.getLongitude(),
				this.activity.tempestLocation.getLatitude());
	}

	/**
	 * The intent is marked before the dialog is shown, so the shared onClick reads the positive
	 * button as an advice entry.
	 */
	private void onButtonEnterNavigationAdvice(View v) {
		if (stateTourAssistent() == STATE_RECORDING_RUNNING) {
			this.selectedIntent = INTENT_ADVICE_INPUT;
			this.dialogEditNavigationAdvice.show();
		}
	}

	/**
	 * Runs after the dialog's positive button. The state and location are checked again because
	 * the dialog may stay open for any length of time; then the current position is appended under
	 * the lock. The entered text stays in currentAdvice.
	 */
	private void onTrackAdvice() {
		if (stateTourAssistent() == STATE_RECORDING_RUNNING
				&& this.activity.tempestLocation != null
				&& this.activity.tempestLocation.canGetLocation()) {
			activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE,
					R.raw.audio_turn_recorded, null);
			// Push point on GPS event
			synchronized (activity.tempest.USER_DATA_TRANSACTION) {
				fetchRecordingData();
				this.currentRecordingTour.getPoints().add(currentPositionPoint());
				pushRecordingData();
			}
		}
	}

	private void onButtonStopLong(View v) {
		try {
			// Only a running recording is stopped; replay just redraws, and every other state
			// shows a toast. Exceptions are dropped.
			switch (stateTourAssistent()) {
			case STATE_REPLAY:
				updateViews();
				break;
			case STATE_RECORDING_RUNNING:
				onPerformStopRecording();
				updateViews();
				break;
			default:
				activity.toast("Kein Assitent läuft!");
				break;
			}
		} catch (Exception e1) {
		}
	}

	private void onPerformStopRecording() {
		try {
			// Stopping needs a location for the final point; without one the method returns and
			// recording keeps running.
			if (stateTourAssistent() == STATE_RECORDING_RUNNING
					&& this.activity.tempestLocation != null
					&& this.activity.tempestLocation.canGetLocation()) {
				activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE,
						R.raw.audio_track_closed, null);
				// Push point on GPS event
				synchronized (activity.tempest.USER_DATA_TRANSACTION) {
					// fetchAllData and pushAllData bracket the whole update, so assistants, tracks
					// and states are saved together.
					activity.fetchAllData();
					currentRecordingTour.getPoints().add(currentPositionPoint());
					currentRecordingTour.closeTrack();
					// recorded tour is added as new one or replaces old one
					// tour
					activity.assistants.put(
							activity.managerCurrentTour.currentTrack.getTour(),
							this.currentRecordingTour);
					// The tour was just put under its key in assistants, so stateTourAssistent now
					// takes the navigation branch for it; the tour also becomes the navigator tour
					// and goes to the head of activity.tracks.
					this.currentAssistantTour = this.currentRecordingTour;
					activity.tracks.add(0, this.currentAssistantTour);
					// cleaning
					this.currentRecordingTour = null;
					activity.pushAllData();
				}
				// Stop location updates after recording
				this.locationAssistantRecorder = (TimedLocationTracker) activity.tempest
						.getBackgroundRunner(KEY_NAVIGATION_RECORDING_TRACKER); // recover
																				// runner
																				// from
																				// client
				this.locationAssistantRecorder.stopRunnerImmediately();
				// The runner is looked up by key from tempest rather than taken from the field,
				// then stopped and unregistered, so a later recording can register afresh.
				activity.tempest
						.removeBackgroundRunner(KEY_NAVIGATION_RECORDING_TRACKER);
			}

		}

		catch (Exception e) {
			// On any failure the runner, if registered, is still stopped and removed, so location
			// updates do not go on after a failed stop.
			this.locationAssistantRecorder = (TimedLocationTracker) activity.tempest
					.getBackgroundRunner(KEY_NAVIGATION_RECORDING_TRACKER); // recover
																			// runner
																			// from
																			// client
			if (this.locationAssistantRecorder != null) {
				this.locationAssistantRecorder.stopRunnerImmediately();
				activity.tempest
						.removeBackgroundRunner(KEY_NAVIGATION_RECORDING_TRACKER);
			}
		}
	}

	private void onButtonReplayLong(View v) {
		switch (stateTourAssistent()) {
		default:
			break;
		}
	}

	private void onButtonSaveLong(View v) {
		switch (stateTourAssistent()) {
		default:

			break;
		}
	}

	private void onButtonDeleteLong(View v) {
		switch (stateTourAssistent()) {
		default:

			break;
		}
	}

	private void onButtonPauseLong(View v) {
		switch (stateTourAssistent()) {
		default:

			break;
		}
	}

	/**
	 * The Thread object only serves as a Runnable. runOnUiThread calls its run on the UI thread
	 * and no new thread is started, which lets other threads trigger updateViews.
	 */
	public void callAsyncUpdateView() {
		Thread updateThread = new Thread() {
			@Override
			public void run() {
				updateViews();
			}
		};
		this.activity.runOnUiThread(updateThread);
	}

	public void updateViews() {
		try {
			// Does nothing before init; any exception, for example from a view that was not found,
			// is swallowed.
			if (isUp) {
				if (activity.tempest != null) {
					// Each case sets all seven button backgrounds, so no state leaves another
					// state's drawable behind; the advice text and sign are not touched here.
					switch (stateTourAssistent()) {
					case STATE_SELECTED:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_unknown);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record_white);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;

					case STATE_RECORDING_FINISHED:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_unknown);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop_col);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock_white);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash_white);

						break;
					case STATE_VALID:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_ok);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start_white);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash_white);

						break;
					case STATE_REPLAY:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_ok);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop_white);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start_col);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break_white);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;
					case STATE_PAUSING:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_ok);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop_white);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start_white);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break_col);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;
					case STATE_RECORDING_RUNNING:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_col);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop_white);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record_col);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break_white);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;
					case STATE_RECORDING_PAUSING:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_col);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop_white);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record_white);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break_col);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;

					case STATE_IDLE:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour_error);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);
						break;
					case STATE_OFF:
						buttonAssistantTour
								.setBackgroundResource(R.drawable.ic_tour);
						buttonAssistantStop
								.setBackgroundResource(R.drawable.ic_stop);
						buttonAssistantRecord
								.setBackgroundResource(R.drawable.ic_record);
						buttonAssistantReplay
								.setBackgroundResource(R.drawable.ic_start);
						buttonAssistantPause
								.setBackgroundResource(R.drawable.ic_break);
						buttonAssistantSave
								.setBackgroundResource(R.drawable.ic_lock);
						buttonAssistantDelete
								.setBackgroundResource(R.drawable.ic_trash);

						break;
					default:
						break;
					}
				} else {
					// Offline representation
					this.textViewNavigationAdvice
							.setText(this.currentAdvice);
					// Without tempest, the sign shows the stop drawable and the buttons get the
					// same plain drawables as STATE_OFF.
					this.imageTurnSign
							.setBackgroundResource(R.drawable.ic_stop_col);

					buttonAssistantTour.setBackgroundResource(R.drawable.ic_tour);
					buttonAssistantStop.setBackgroundResource(R.drawable.ic_stop);
					buttonAssistantRecord
							.setBackgroundResource(R.drawable.ic_record);
					buttonAssistantReplay
							.setBackgroundResource(R.drawable.ic_start);
					buttonAssistantPause.setBackgroundResource(R.drawable.ic_break);
					buttonAssistantSave.setBackgroundResource(R.drawable.ic_lock);
					buttonAssistantDelete
							.setBackgroundResource(R.drawable.ic_trash);
				}
				// Invalidates the panel's container so that the new backgrounds are drawn.
				activity.viewManual.invalidate();
			}
		} catch (Exception e) {
		}
	}

	public void init() {
		// The isUp guard makes init run once. isUp is set only at the end, so an exception partway
		// leaves it false and the next call starts over.
		if (!isUp) {
			LayoutInflater inflater = this.activity.getLayoutInflater();

			this.textViewNavigationAdvice = (TextView) activity.viewManual
					.findViewById(R.id.textViewNavigationAdvice);

			// Tapping the advice text opens the input dialog, but only while recording.
			this.textViewNavigationAdvice
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onButtonEnterNavigationAdvice(v);
						}
					});

			this.imageTurnSign = (ImageView) activity.viewManual
					.findViewById(R.id.imageViewTurnAdvice);

			// A tap cycles the sign; a long press records the current position.
			this.imageTurnSign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonSign(v);
				}
			});

			this.imageTurnSign
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonSignLong(v);
							return true;
						}
					});

			this.buttonAssistantTour = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantSelect);

			this.buttonAssistantStop = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantStop);

			// Every assistant button follows the same pattern: a short tap shows an info dialog
			// and a long press runs the action.
			this.buttonAssistantStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(
							R.string.info_assistant_stop_title,
							R.string.info_assistant_stop_message);
				}

			});

			this.buttonAssistantStop
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonStopLong(v);
							return true;
						}
					});

			this.buttonAssistantRecord = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantRecord);

			this.buttonAssistantRecord
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(
									R.string.info_assistant_record_title,
									R.string.info_assistant_record_message);
						}

					});

			this.buttonAssistantRecord
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonRecordLong(v);
							return true;
						}
					});

			this.buttonAssistantReplay = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantReplay);

			this.buttonAssistantReplay
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(
									R.string.info_assistant_replay_title,
									R.string.info_assistant_replay_message);
						}
					});

			this.buttonAssistantReplay
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonReplayLong(v);
							return true;
						}

					});

			this.buttonAssistantPause = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantPause);

			this.buttonAssistantPause
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(
									R.string.info_assistant_pause_title,
									R.string.info_assistant_pause_message);
						}
					});

			this.buttonAssistantPause
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onButtonPauseLong(v);
							return true;
						}
					});

			this.buttonAssistantSave = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantSave);

			this.buttonAssistantSave
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(
									R.string.info_assistant_save_title,
									R.string.info_assistant_save_message);
						}
					});

			this.buttonAssistantSave
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonSaveLong(v);
							return true;
						}
					});

			this.buttonAssistantDelete = (Button) activity.viewManual
					.findViewById(R.id.buttonAssistantTrash);

			this.buttonAssistantDelete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(
									R.string.info_assistant_delete_title,
									R.string.info_assistant_delete_message);
						}
					});

			this.buttonAssistantDelete
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							onButtonDeleteLong(v);
							return true;
						}
					});

			// The advice layout is inflated without a parent because the dialog hosts it.
			this.viewEditNavigationAdvice = inflater.inflate(
					R.layout.layout_advice_input, null);

			this.textInputNavigationAdvice = (EditText) viewEditNavigationAdvice
					.findViewById(R.id.editTextAdviceInput);

			// This manager listens to both dialog buttons, so selectedIntent must be set before
			// the dialog is shown.
			this.dialogEditNavigationAdvice = new AlertDialog.Builder(this.activity)
					.setTitle("Hinweis eingeben:")
					.setView(this.viewEditNavigationAdvice)
					.setPositiveButton("Eintragen", this)
					.setNegativeButton("Abbruch", this).create();

			isUp = true;
		}

	}

	// Generate singleton manager
	public static ManagerTourAssistant createManager(MainActivity activity) {
		// Later calls with the same activity return the existing manager; an activity created
		// anew, e.g. after a rotation, gets a new one.
		if (manager == null || manager.activity != activity)
			manager = new ManagerTourAssistant(activity);
		return manager;
	}

}
