/*
 * Callback that is handed each new Location.
 */
package de.cydera.tempest.android;

import android.location.Location;

public interface LocationUpdateListener {
	
	public void newLocationNotification(Location location);
 
}
