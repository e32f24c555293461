package de.cydera.tempest.android.controlbase;

import de.cydera.tempest.android.BackgroundRunner;
import de.cydera.tempest.android.DistressCall;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.rest.adapter.geoposition.AppendBulkOfPoints;
import de.cydera.tempest.android.rest.adapter.geoposition.CloseTrack;
import de.cydera.tempest.android.rest.adapter.geoposition.CreateTrack;
import de.cydera.tempest.android.rest.adapter.geoposition.GeoPositionTrackPoint;
import de.cydera.tools.ConversionTools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Runner that uploads the tracks to the Itoris server.
 *
 */
public class RunnerTracksUpload extends Thread implements BackgroundRunner {

    /** Key for the start/stop runner in the SharedPreferences. */
    public static final String KEY_TRACK_UPLOAD_RUNNER = "track_upload_runner";

    /** Contract option passed to every Itoris call. */
    static final String itoris_contract = "{'option':'access_contract_data'}";

    /** Type of the created tracks. */
    static final String track_type = "4D_control_track";

    /** Wait time in ms of a single polling cycle. */
    long cyclesWaitMs = 200;

    /** Number of polling cycles while waiting for a call to be executed. */
    long cyclesRepeat = 40;

    /** Limit for the tries in case of Itoris server errors. */
    public static final int LIMIT_SERVER_ERRORS = 5;

    /**
     * Pause in ms after every upload step, whether or not it succeeded, and while the runner is
     * paused.
     */
    public final long DEFAULT_TIME_GAP = 500;

    long timeGapMs = DEFAULT_TIME_GAP;

    /**
     * Default number of points per append call, used when the constructor gets no bulk size.
     */
    public final int SIZE_BULK = 100;

    /** Maximum number of points sent in one bulk. */
    int bulkSize = SIZE_BULK;

    /**
     * Pause in ms after an exception in an upload step. It is also the initial pause after a
     * failed server call.
     */
    public final long PAUSE_FOR_RETRY = 15000;

    private long timeGapErrors = PAUSE_FOR_RETRY;

    MainActivity activity;

    /** State of the runner: 0 aborted, 1 paused, 3 running, 5 terminated. */
    volatile int state;

    Long timeOfInterruption;

    private int countErrors;

    /** Track that is currently being synchronized. */
    GeoTrackControl track;

    TempestFrameworkService tempest;

    /**
     * Constructor for this runner.
     *
     * @param tempest  the tempest framework service
     * @param activity  the main activity
     * @param bulkSize  optional bulk size
     * @param time_out  optional wait time of a polling cycle
     * @param repeats  optional number of polling cycles
     */
    public RunnerTracksUpload(TempestFrameworkService tempest,
                              MainActivity activity,
                              Integer bulkSize,
                              Long time_out,
                              Long repeats) {
        // A null argument keeps the default. With the defaults, each call is polled for up to 40 ×
        // 200 ms, about 8 s.
        super();
        this.tempest = tempest;
        this.activity = activity;
        if (bulkSize != null) {
            this.bulkSize = bulkSize;
        }
        if (time_out != null) {
            this.cyclesWaitMs = time_out;
        }
        if (repeats != null) {
            this.cyclesRepeat = repeats;
        }
    }

    /**
     * Run-method of the thread.
     */
    @Override
    public void run() {
        try {
            // The loop ends on state 0 or 5, or once countErrors reaches LIMIT_SERVER_ERRORS. That
            // is after the fifth failed call in a row, because each success resets the counter.
            state = DistressCall.STATE_RUNNING;
            countErrors = 0;
            while ((countErrors < LIMIT_SERVER_ERRORS) &&
                    (state != DistressCall.STATE_ERROR) &&
                    (state != DistressCall.STATE_STOPPED)) {
                if (state != DistressCall.STATE_SUSPENDED) {
                    boolean answer = performFinalUploadStep();
                    if (answer) {
                        // A true answer ends the runner. This happens when no track is left, and
                        // also right after a track was closed.
                        state = DistressCall.STATE_STOPPED;
                        pauseForMs(timeGapMs);
                    } else {
                        pauseForMs(timeGapMs);
                    }
                } else {
                    pauseForMs(timeGapMs);
                }
            }
        } catch (Exception e1) {
            // Any exception aborts the runner with state 0 and skips the final view update.
            state = DistressCall.STATE_ERROR;
            return;
        }

        try {
            activity.callAsyncUpdateViews();
        } catch (Exception e2) {
            // nothing
        }
    }

    /**
     * Performs the next synchronization step of the last closed, not yet synchronized track.
     *
     * @return  true if there is nothing left to upload
     */
    private boolean performFinalUploadStep() {
        try {
            activity.callAsyncUpdateViews();
        } catch (Exception e1) {
            // nothing
        }

        boolean failure = false;
        boolean completed;
        try {
            // The lock is held for the whole step, including polling and error pauses. Other code
            // synchronizing on it can wait up to the full call timeout plus 15 s.
            synchronized (tempest.USER_DATA_TRANSACTION) {
                // Reset so that the catch block can tell whether a track had been picked before
                // the exception.
                this.track = null;
                ArrayList<GeoTrackControl> tracks_control =
                        (ArrayList<GeoTrackControl>)tempest.userAppGetData(MainActivity.KEY_TRACKS);
                if (tracks_control != null) {
                    // Only closed tracks are considered, skipping sync states 0 and 4. The last
                    // match in list order wins. States 1, 2 and 3 select the create, append and
                    // close step.
                    for (GeoTrackControl track_c : tracks_control) {
                        // the new track control would be pushed to the end of list !!!
                        if (track_c.isClosed()
                                &&
                                (track_c.syncState() != GeoTrackControl.SYNC_STATE_WAIT)
                                &&
                                (track_c.syncState() != GeoTrackControl.SYNC_STATE_CLOSED)
                                ) {
                            track = track_c;
                        }
                    }
                    if (track != null) {
                        switch (track.syncState()) {
                            case GeoTrackControl.SYNC_STATE_IDLE :
                                completed = performCreateTrack(track);
                                break;
                            case GeoTrackControl.SYNC_STATE_CREATED :
                                completed = performAppendBulkOfPoints(track);
                                break;
                            case GeoTrackControl.SYNC_STATE_COMPLETE :
                                completed = performCloseTrack(track);
                                break;
                            default :
                                // failure is false, so an unknown sync state counts as not
                                // completed and the step is tried again after the time gap.
                                completed = failure;
                                break;
                        }
                        // The list is written back so that the changed sync data of the track is
                        // stored.
                        tempest.userAppPutData(MainActivity.KEY_TRACKS, tracks_control);
                    } else {
                        // means that we are finally done!
                        return true;
                    }
                } else {
                    // we are done!
                    return true;
                }
            }
        } catch (Exception e2) {
            // wait and try again
            pauseForMs(PAUSE_FOR_RETRY);
            // Returns true, and so ends the runner, only if the exception came before any track
            // was picked.
            return this.track == null;
        }
        return completed;
    }

    /**
     * Creates the track on the server.
     *
     * @param track_c  the track control
     *
     * @return  true if the upload has to be given up
     */
    private boolean performCreateTrack(GeoTrackControl track_c) {
        // Display name in the form "date - tour (driver)".
        String track_identification =
                ConversionTools.sortableDateWithDots(track_c.getCts_ts())
                + " - "
                + track_c.getTour()
                + " ("
                + track_c.getDriverName()
                + ")";
        // The JSON is built by hand. String values are escaped with JSONObject.quote, while
        // start_ts and the coordinates go in unquoted. Example: car "A1" and tour "T" give
        // {"vehicle":"A1","tour":"T",...}.
        String track_json_attributes;
        boolean with_comma;
        if (track_c.getCar() != null) {
            track_json_attributes = "{\"vehicle\":" + JSONObject.quote(String.valueOf(track_c.getCar()));
            with_comma = true;
        } else {
            track_json_attributes = "{";
            with_comma = false;
        }
        if (with_comma) {
            track_json_attributes += ",";
            with_comma = false;
        }
        if (track_c.getTour() != null) {
            track_json_attributes += "\"tour\":" + JSONObject.quote(String.valueOf(track_c.getTour()));
            with_comma = true;
        }
        if (with_comma) {
            track_json_attributes += ",";
            with_comma = false;
        }
        if (track_c.getDriverName() != null) {
            track_json_attributes += "\"login\":" + JSONObject.quote(String.valueOf(track_c.getDriverName()));
            with_comma = true;
        }
        if (with_comma) {
            track_json_attributes += ",";
            with_comma = false;
        }
        if (track_c.getStart_ts() != null) {
            track_json_attributes += "\"start_ts\":" + track_c.getStart_ts();
            with_comma = true;
        }
        if (with_comma) {
            track_json_attributes += ",";
            with_comma = false;
        }
        // The start position is the first recorded point of the track.
        if (track_c.points != null && track_c.points.size() > 0) {
            track_json_attributes += "\"start_lon\":" + track_c.points.get(0).getLongitude();
            with_comma = true;
            track_json_attributes += ",";
            track_json_attributes += "\"start_lat\":" + track_c.points.get(0).getLatitude();
            with_comma = false;
        }
        // A comma left after the last attribute is dropped.
        track_json_attributes = track_json_attributes.replaceAll(",$", "") + "}";

        CreateTrack create_track_call =
                new CreateTrack(
                        activity.keyContract,
                        itoris_contract,
                        track_identification,
                        track_type,
                        track_json_attributes,
                        null);
        // If the call is not accepted, nothing is waited for and no error is counted. The step is
        // simply tried again in the next round.
        boolean success = tempest.acceptCall(create_track_call);

        if (success) {
            int cycles = 0;
            while ((cycles < cyclesRepeat) && (!create_track_call.executed())) {
                cycles++;
                pauseForMs(cyclesWaitMs);
            }

            // check if the call was successful
            success = create_track_call.executed() && create_track_call.statusOk();
            if (!success) {
                // A timeout or a bad status counts one error and pauses timeGapErrors before
                // returning.
                return !isCountErrorsOkAndPause();
            } else {
                // we take the track key and write it to the track control
                String track_key = create_track_call.getCreateTrackResult();
                // The append and close calls address the track by this key.
                track_c.syncSetTrackKey(track_key);
                resetCountErrors();
            }
        }
        // everything is fine
        return false;
    }

    /**
     * Appends the next bulk of points to the track on the server.
     *
     * @param track_c  the track control
     *
     * @return  true if the upload has to be given up
     */
    private boolean performAppendBulkOfPoints(GeoTrackControl track_c) {
        // the index of the last point to be added in this bulk operation
        int last_index = bulkSize - 1;
        // the list that will be filled with the points to be send
        ArrayList<GeoPositionTrackPoint> bulk = new ArrayList<GeoPositionTrackPoint>();

        // build up - if we are not done!
        if (track_c.syncGetNextIndex() < track_c.points.size()) {
            // Example with 250 points and bulkSize 100: next index 0 gives last_index 99, and next
            // index 200 gives last_index 249 (50 points). If every point was already sent, the
            // bulk is empty and last_index stays bulkSize - 1.
            int current_index = track_c.syncGetNextIndex();
            // is the full bulksize reachable?
            if ((track_c.points.size() - current_index) > bulkSize) {
                last_index = bulkSize + current_index - 1;
            } else {
                last_index = track_c.points.size() - 1;
            }
            while (current_index <= last_index) {
                bulk.add(generatePoint(track_c.points.get(current_index)));
                current_index++;
            }
        }

        // the call of the append-deal
        AppendBulkOfPoints append_call = new AppendBulkOfPoints(
                activity.keyContract,
                itoris_contract,
                track_c.syncGetTrackKey(),
                bulk);
        // Unlike the create step, a call that is not accepted is counted as an error here.
        boolean success = tempest.acceptCall(append_call);

        if (success) {
            int cycles = 0;
            while (cycles < cyclesRepeat && !append_call.executed()) {
                cycles++;
                pauseForMs(cyclesWaitMs);
            }
        }

        // check if the call was successful
        success = append_call.executed();

        if (success) {
            success = append_call.statusOk();
        }

        if (!success) {
            return !isCountErrorsOkAndPause();
        } else {
            // update the next index and continue with next round
            track_c.syncSetNextIndex(last_index + 1);
            resetCountErrors();
        }
        // return false if everything is ok
        return false;
    }

    /**
     * Converts a point control into a track point for the server.
     *
     * @param track_point  the point control
     *
     * @return  the track point
     */
    GeoPositionTrackPoint generatePoint(GeoPointControl track_point) {
        // Only name, type, state, position, timestamp and trace flag come from the point. The
        // remaining arguments are fixed.
        return new GeoPositionTrackPoint(
                track_point.getName(),
                track_point.getType(),
                track_point.getState(),
                true,
                track_point.getLongitude(),
                track_point.getLatitude(),
                track_point.getCts_ts(),
                track_point.getTraceContinued(),
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Closes the track on the server.
     *
     * @param track_c  the track control
     *
     * @return  true if the track was closed or the upload has to be given up
     */
    private boolean performCloseTrack(GeoTrackControl track_c) {
        boolean success;

        // the close call
        CloseTrack close_call = new CloseTrack(
                activity.keyContract,
                itoris_contract,
                track_c.syncGetTrackKey());
        success = tempest.acceptCall(close_call);

        if (success) {
            int cycles = 0;
            while (cycles < cyclesRepeat && !close_call.executed()) {
                cycles++;
                pauseForMs(cyclesWaitMs);
            }
        }

        // check if the call was successful
        success = close_call.executed();

        if (success) {
            success = close_call.statusOk();
        }

        if (!success) {
            return !isCountErrorsOkAndPause();
        } else {
            // set the close entity to completed and continue
            track_c.syncSetCompleted();
            resetCountErrors();
        }
        // return true if everything is ok
        return success;
    }

    /**
     * Function for the functionality with the errors when uploading.
     *
     * @return  true if a further try is allowed
     */
    private boolean isCountErrorsOkAndPause() {
        // The counter stops at LIMIT_SERVER_ERRORS. At the limit it returns false at once, without
        // a pause.
        if (countErrors < LIMIT_SERVER_ERRORS) {
            countErrors++;
            // pause for some time before trying again.
            pauseForMs(timeGapErrors);
            return true;
        }
        return false;
    }

    /**
     * Function for the function with the errors when uploading.
     */
    private void resetCountErrors() {
        countErrors = 0;
    }

    @Override
    public boolean stopRunnerImmediately() {
        // Only a flag. The loop sees it after the current step and its pause have finished.
        state = DistressCall.STATE_STOPPED;
        return true;
    }

    @Override
    public void suspendRunner() {
        if (state == DistressCall.STATE_RUNNING) {
            state = DistressCall.STATE_SUSPENDED;
        }
    }

    @Override
    public void resumeRunner() {
        if (state == DistressCall.STATE_SUSPENDED) {
            state = DistressCall.STATE_RUNNING;
        }
    }

    @Override
    public void registerHelper(DistressCall helper){

    }

    @Override
    public int getRunnerState() {
        return state;
    }

    /**
     * Pause operation for a certain time Ms.
     *
     * @param pauseTime  pause in ms
     */
    private void pauseForMs(Long pauseTime) {
        // Sleeps in 100 ms slices until the wall-clock deadline, so a pause can overrun by up to
        // 100 ms. For example, 250 ms takes three sleeps, about 300 ms. An interrupt ends the
        // pause early.
        timeOfInterruption = new Date().getTime();
        boolean boolPause = true;
        while (boolPause && new Date().getTime() < (timeOfInterruption + pauseTime)) {
            try {
                Thread.sleep(100);
            } catch (Exception e1) {
                boolPause = false;
            }
        }
    }
}
