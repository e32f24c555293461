/*
 * Appends each GPS fix as a point to the tour stored as "currentTour" in the shared state map and
 * adds the distance covered since the previous fix. The map is read, changed and written back
 * under the service's user data lock. A pause, a missing tour or a null fix clears the remembered
 * previous fix, so the distance restarts at the next fix instead of spanning the gap.
 */
package de.cydera.tempest.android.controlbase;

import android.location.Location;

import de.cydera.tempest.android.LocationUpdateListener;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tools.GisTool;

import java.util.HashMap;

public class LocationTrackAdapter implements LocationUpdateListener {

	public static final String KEY_LOCATION_TRACKER = "4Dgo_control_location_tracker";
	TempestFrameworkService tempest;
	/**
	 * Start point of the next distance step; null means the next fix starts a new run of steps.
	 */
	Location lastLocation = null;

    public LocationTrackAdapter(TempestFrameworkService tempest) {
        this.tempest = tempest;
    }

    @Override
	public void newLocationNotification(Location location) {
        synchronized (tempest.USER_DATA_TRANSACTION) {
			HashMap<String, Object> currentStates = (HashMap<String, Object>) tempest.userAppGetData(MainActivity.KEY_STATES);
            if ((currentStates != null) && (currentStates.containsKey("currentTour"))) {
                GeoTrackControl currentTour = (GeoTrackControl) currentStates.get("currentTour");
                if ((currentTour != null) && (!currentTour.isPausing()) && (location != null)) { // add point to tour always if no pause
                    synchronized(currentTour) {
						GeoPointControl currentPoint = new GeoPointControl(Double.valueOf(location.getLongitude()), Double.valueOf(location.getLatitude()), true, currentTour._currentPointState(), null, null);
                        currentTour.points.add(currentPoint);
                        // After a reset the first fix becomes its own start, so it adds the
                        // distance from the fix to itself rather than a jump from a position
                        // before the pause.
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
					}
				} else {
					// A pause, or no tour, drops the last fix as well.
					lastLocation = null;
				}
			}
            // Writing the map back stores the added point and distance.
            tempest.userAppPutData(MainActivity.KEY_STATES, currentStates);
		}
	}

}
