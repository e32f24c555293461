/*
 * Receives location updates as a listener but ignores every fix, keeping and changing no state.
 */
package de.cydera.tempest.android.controlbase;

import android.location.Location;

import de.cydera.tempest.android.LocationUpdateListener;

public class LocationNavigationAssistantAdapter implements LocationUpdateListener {

	@Override
	public void newLocationNotification(Location location) {
		// do nothing right now
	}

}
