package de.cydera.tempest.android.controlbase;

import android.location.Location;

import de.cydera.tempest.android.LocationUpdateListener;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tools.GisTool;

import java.util.HashMap;

/**
 * Adds each fix as a point to the recording track stored under
 * ManagerTourAssistant.KEY_CURRENT_RECORDING_TRACK, and counts its distance, while that track is
 * running and not paused.
 */
public class NavigationTrackRecorderAdapter implements LocationUpdateListener {

	public static final String KEY_NAVIGATION_TRACK_RECORDER = "4Dgo_winter_navigation_track_recorder";
	TempestFrameworkService tempest;
	Location lastLocation = null;

    public NavigationTrackRecorderAdapter(TempestFrameworkService tempest) {
        this.tempest = tempest;
    }

    @Override
	public void newLocationNotification(Location location) {
        synchronized (tempest.USER_DATA_TRANSACTION) {
			HashMap<String, Object> currentStates = (HashMap<String, Object>) tempest.userAppGetData(MainActivity.KEY_STATES);
            if ((currentStates != null) && (currentStates.containsKey(ManagerTourAssistant.KEY_CURRENT_RECORDING_TRACK))) {
                GeoTrackControl currentTour = (GeoTrackControl) currentStates.get(ManagerTourAssistant.KEY_CURRENT_RECORDING_TRACK);
                if ((currentTour != null) && (currentTour.isRunning()) && (!currentTour.isPausing()) && (location != null)) {
					// One point is added per fix, at the position of the fix.
					currentTour.points.add(new GeoPointControl(location.getLongitude(), location.getLatitude()));
                    // The first fix, or the first after a reset, adds 0 km because it is measured
                    // against itself.
                    if (lastLocation == null) {
                        lastLocation = location;
                    }
                    // add distance if not pausing
                    if (!currentTour.isPausing()) {
                        double distance = GisTool.getDistanceKilometer(lastLocation, location);
						currentTour.addDistance(distance);
						lastLocation = location;
					} else {
						lastLocation = null;
					}
				} else {
					// A pause, or a track that is not running, drops the last fix.
					lastLocation = null;
				}
			}
            // Written back under the same lock as the read, even if nothing changed.
            tempest.userAppPutData(MainActivity.KEY_STATES, currentStates);
		}
	}

}
