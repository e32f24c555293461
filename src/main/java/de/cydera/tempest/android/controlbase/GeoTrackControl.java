/*
 * Serializable record of one tour with driver, car, tour name, timestamps, distance, pause time
 * and a list of GeoPointControl points. Lifecycle: startTrack sets start_ts, closeTrack sets
 * close_ts, and isRunning is true between the two. Pauses are timed through statePausingOn and
 * accumulated into pauseTimeMs. A pause starts when both background tracking modes are off, or
 * when a line control type is reset, and ends when tracking starts or a line type is selected.
 * Upload progress lives in three sync fields that syncState condenses into one of five SYNC_STATE
 * values, which BookItemAdapter displays.
 */
package de.cydera.tempest.android.controlbase;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GeoTrackControl implements Serializable {

	private static final long serialVersionUID = 1L;

	// Sync state values
	public static final int SYNC_STATE_WAIT = 0;
	/**
	 * These states are never stored; syncState derives them on every call.
	 */
	public static final int SYNC_STATE_IDLE = 1;
	public static final int SYNC_STATE_CREATED = 2;
	public static final int SYNC_STATE_COMPLETE = 3;
	public static final int SYNC_STATE_CLOSED = 4;

	// Value Tokens in view
	public static final String VALUE_CONTROL_ON = "+";
	/**
	 * _currentPointState joins an on/off token with currentControlItemType, e.g. "+g" while
	 * control tracking with the green line type selected.
	 */
	public static final String VALUE_CONTROL_OFF = "-";
	public static final String VALUE_GEOTRACK_GREEN = "g";
	public static final String VALUE_GEOTRACK_YELLOW = "y";
	public static final String VALUE_GEOTRACK_RED = "r";
	public static final String VALUE_GEOTRACK_NEUTRAL = "n";
	public static final String VALUE_GEOMARK_GREEN = "G";
	public static final String VALUE_GEOMARK_YELLOW = "Y";
	public static final String VALUE_GEOMARK_RED = "R";

	// Observer persistent token values for structures
	static final String VALUE_TYPE_CONTROL_COLOR_CHANGE = "control_change";
	static final String VALUE_TYPE_CONTROL_ENTRY = "control";

	Location lastLocation;

	public String driver = null;
	public String tour = null;
	public String car = null;
	public String comment = null;
	public Long cts_ts = 0L;
	public Long start_ts = null;
	public Long close_ts = null;
	public Long pauseTimeMs = 0L;
	public Double distance = 0.;
	/**
	 * Start of the open pause in epoch ms, or null when not pausing; pauseTimeMs holds only pauses
	 * that have already ended.
	 */
	public Long statePausingOn = null;
	String currentControlItemType = VALUE_GEOTRACK_NEUTRAL;
	public Boolean onBackgroundControlTracking = false;
	public Boolean onBackgroundTracking = false;

	public ArrayList<GeoPointControl> points;

	/**
	 * Sync fields: synchronizeNextIndex null means sync was never requested, and
	 * synchronizeTrackKey null means no remote track key has been set yet.
	 */
	String synchronizeTrackKey;
	Integer synchronizeNextIndex;
	Boolean synchronizeTrackClosed;

	/**
	 * start_ts stays null here, so startTrack can start the track later and canStart turns true
	 * once driver, car and tour are set.
	 */
	public GeoTrackControl() {
		super();

		this.cts_ts = (new Date()).getTime();
		this.driver = null;
		this.tour = null;
		this.car = null;
		this.start_ts = null;
		this.close_ts = null;
		this.pauseTimeMs = 0L;
		this.distance = 0.;
		this.points = new ArrayList<GeoPointControl>();
		this.statePausingOn = null;

		// internal variables for synchronization state
		this.synchronizeTrackKey = null;
		this.synchronizeNextIndex = null;
		this.synchronizeTrackClosed = false;

		onBackgroundControlTracking = false;

	}

    // constructor used to create a new track
	public GeoTrackControl(String tourName, String driverName) {
		super();

		this.cts_ts = (new Date()).getTime();
		this.driver = driverName;
		this.tour = tourName;
		this.car = null;
		// The track counts as running at once, so startTrack returns false and canStart is false
		// for tracks built this way.
		this.start_ts = (new Date()).getTime();
		this.close_ts = null;
		this.pauseTimeMs = 0L;
		this.distance = 0.;
		this.points = new ArrayList<GeoPointControl>();
		this.statePausingOn = null;

		// internal variables for synchronization state
		this.synchronizeTrackKey = null;
		this.synchronizeNextIndex = null;
		this.synchronizeTrackClosed = false;

		onBackgroundControlTracking = false;
	}

	/**
	 * E.g. "-y" when control tracking is off and the yellow line type is selected.
	 */
	public String _currentPointState() {
		String result;

		if (onBackgroundControlTracking)
			result = new String(VALUE_CONTROL_ON);
		else
			result = new String(VALUE_CONTROL_OFF);
		
		result += this.currentControlItemType;
		
		return result;
	}
	
	/**
	 * Starting either tracking mode ends an open pause and adds its length to pauseTimeMs.
	 */
	public void startBackgroundTracking() {

		onBackgroundTracking = true;
		_pauseStop();
	}

	public void startBackgroundControlTracking() {

		onBackgroundControlTracking = true;
		_pauseStop();
	}

	/**
	 * A pause begins only when both tracking modes are off.
	 */
	public void stopBackgroundTracking() {

		onBackgroundTracking = false;
		if (!this.onBackgroundControlTracking)
			_pauseStart();
	}

	public void stopBackgroundControlTracking() {

		onBackgroundControlTracking = false;
		if (!this.onBackgroundTracking)
			_pauseStart();
	}
	
	public boolean isOnBackgroundControlTracking() {
		return onBackgroundControlTracking;
	}

	public boolean isOnBackgroundTracking() {
		return onBackgroundTracking;
	}
	
	/**
	 * If a pause is already open, its original start is kept.
	 */
	private void _pauseStart() {

		// set start
		if (this.statePausingOn == null)
			this.statePausingOn = (new Date()).getTime();
	}
	private void _pauseStop() {

		// set stop and update pause time
		if (this.statePausingOn != null) {
			// E.g. a pause opened at 1000 and stopped at 4000, with 500 already counted, gives
			// pauseTimeMs 3500.
			this.pauseTimeMs = this.pauseTimeMs + (new Date()).getTime() - this.statePausingOn;
			this.statePausingOn = null;
		}
	}
	public boolean isPausing() {

		return (this.statePausingOn != null);
	}

	/**
	 * Line types (r, y, g) end an open pause before being selected; mark types (R, Y, G) only
	 * replace the type; any other value is ignored.
	 */
	public void setSelectedControItemType(String controlItemType) {

		if (controlItemType.equals(VALUE_GEOTRACK_RED) ||
			controlItemType.equals(VALUE_GEOTRACK_YELLOW) ||
			controlItemType.equals(VALUE_GEOTRACK_GREEN)) {
			if (this.isPausing())
				_pauseStop();
			this.currentControlItemType = controlItemType;
		}
		if (controlItemType.equals(VALUE_GEOMARK_RED) ||
				controlItemType.equals(VALUE_GEOMARK_YELLOW) ||
				controlItemType.equals(VALUE_GEOMARK_GREEN)) {
			this.currentControlItemType = controlItemType;
		}
	}

	public void resetControItemType() {

		// Resetting from a line type opens a pause only if neither tracking mode is active;
		// resetting from a mark type never does.
		if ((currentControlItemType.equals(VALUE_GEOTRACK_RED) ||
				currentControlItemType.equals(VALUE_GEOTRACK_YELLOW) ||
				currentControlItemType.equals(VALUE_GEOTRACK_GREEN)) &&
				!this.isOnBackgroundControlTracking() && !this.isOnBackgroundTracking()) {
			_pauseStart();
		}
		this.currentControlItemType = "n";
	}

	/**
	 * Checks run in order: no index gives WAIT, no key gives IDLE, a track still open or with
	 * points left gives CREATED, otherwise it is COMPLETE until syncSetCompleted sets the closed
	 * flag, which gives CLOSED. E.g. index 5, key set, closed track with 5 points and flag false
	 * gives COMPLETE.
	 */
	public int syncState() {

		int result = SYNC_STATE_WAIT;

		if (this.synchronizeNextIndex == null) {
			result = SYNC_STATE_WAIT;
		} else {
			if (this.synchronizeTrackKey == null) {
				result = SYNC_STATE_IDLE;
			} else if (!isClosed() || this.synchronizeNextIndex < this.points.size()) {
				result = SYNC_STATE_CREATED;
			} else if (!this.synchronizeTrackClosed) {
				result = SYNC_STATE_COMPLETE;
			} else {
				result = SYNC_STATE_CLOSED;
			}
		}

		return result;
	}

	/**
	 * Only the first request sets the index to 0; later calls keep the progress made so far.
	 */
	public void syncSetRequest() {

		if (this.synchronizeNextIndex == null)
			this.synchronizeNextIndex = 0;
	}

	public void syncSetTrackKey(String trackKey) {
		this.synchronizeTrackKey = trackKey;
	}

	public String syncGetTrackKey() {
		return this.synchronizeTrackKey;
	}

	public void syncSetNextIndex(int index) {

		// Accepts only 1 to points.size() while not CLOSED; 0 and out-of-range values are ignored
		// without error, so the index cannot be set back to 0 here.
		if (this.syncState() != SYNC_STATE_CLOSED && index > 0 && index <= this.points.size()) {
			this.synchronizeNextIndex = index;
		}
	}

	/**
	 * Returns -1 until syncSetRequest has been called.
	 */
	public int syncGetNextIndex() {

		if (this.synchronizeNextIndex != null)
			return this.synchronizeNextIndex;
		else
			return -1;
	}

	public boolean syncSetCompleted() {

		// Succeeds only for a closed track whose points have all been synced; the Integer index is
		// unboxed for the comparison with size().
		if (isClosed() && this.synchronizeNextIndex == this.points.size()) {
			this.synchronizeTrackClosed = true;
			return true;
		}
		return false;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Double getDistance() {
		return this.distance;
	}

	public void addDistance(Double distance) {
		this.distance = this.distance + distance;
	}

	public boolean startTrack() {
		boolean result = false;

		// Only the first start counts; cts_ts is moved to the start moment as well.
		if (this.start_ts == null) {
			this.cts_ts = (new Date()).getTime();
			this.start_ts = this.cts_ts;
			result = true;
		}
		return result;
	}

	public boolean isRunning() {
		return ((this.close_ts == null) && (this.start_ts != null));
	}

	public boolean closeTrack() {

		// Only a started, not yet closed track can be closed; otherwise nothing changes and false
		// is returned.
		if ((this.start_ts != null) && (this.close_ts == null)) {
			this.close_ts = (new Date()).getTime();
			return true;
		}
		return false;
	}

	public Long getStart_ts() {
		return this.start_ts;
	}

	/**
	 * An open track is measured up to now and a never-started track gives 0; pause time is not
	 * subtracted.
	 */
	public Long getDurationMs() {

		if (this.start_ts != null) {
			if (this.close_ts != null) {
				return this.close_ts - this.start_ts;
			} else {
				return new Date().getTime() - this.start_ts;
			}
		}
		return 0L;
	}

	public Long getClose_ts() {
		return close_ts;
	}

	public boolean isClosed() {
		return !(close_ts == null);
	}

	public String getDriverName() {
		return driver;
	}

	public String getTour() {
		return tour;
	}

	public String getCar() {
		return car;
	}

	public Long getCts_ts() {
		return cts_ts;
	}

	public Long getPauseTimeMs() {
		return pauseTimeMs;
	}

	public ArrayList<GeoPointControl> getPoints() {
		return points;
	}

	public void setDriverName(String driver) {
		this.driver = driver;
	}

	public void setTour(String tour) {
		this.tour = tour;
	}

	public void setCar(String car) {
		this.car = car;
	}

	/**
	 * @param points
	 *            the points to set
	 */
	public void setPoints(ArrayList<GeoPointControl> points) {
		// Replaces the list reference; the sync index is not adjusted to the new list.
		this.points = points;
	}

	/**
	 * True only for a track with driver, car and tour set that has not been started yet.
	 */
	public boolean canStart() {
		return ((this.driver != null &&
				this.car != null && this.tour != null) &&
				(this.start_ts == null));
	}
}
