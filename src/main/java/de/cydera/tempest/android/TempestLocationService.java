/*
 * Android bound service that registers itself as a LocationListener, keeps the newest Location and
 * reduces it to one of three state strings (current, aged, none), which it pushes to subscribed
 * FrameworkChangeNotification objects. A client binds, gets the instance through the binder, then
 * calls connectWithCriteria or connectWithGPS. Each of these stores the intervals, registers for
 * updates, seeds the location from the last known fix and recomputes the state. onLocationChanged,
 * disconnect and the expiry check all derive the state through checkCanGetLocation, which compares
 * lastFixGps against minTimeForUpdate times EXPIRATION_FACTOR. The coordinate and motion getters
 * return 0 when no usable location is held.
 */
package de.cydera.tempest.android;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import de.cydera.tools.GisTool;

import java.util.HashSet;
import java.util.Iterator;

public class TempestLocationService extends Service implements LocationListener {

    /**
     * These strings are handed to subscribers and returned by getStateLocationService, and
     * checkCanGetLocation picks exactly one of them on each call.
     */
    public final static String STATE_CURRENT_LOCATION_AVAILABLE = "canGetCurrentLocation";
    public final static String STATE_AGED_LOCATION_AVAILABLE = "canGetAgedLocation";
    public final static String STATE_NO_LOCATION_AVAILABLE = "canNotGetLocation";

    boolean isGPSEnabled = false;
    boolean isGPSStarted = false;
    /**
     * Holds the wall-clock millis of the last fix; 0 means no fix and makes locationExpired report
     * expired.
     */
    Long lastFixGps = 0L;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    boolean canGetAdditionalValues = false;
    /**
     * Incremented on each onLocationChanged, so a caller can compare two readings of getVersion to
     * see whether a new fix arrived.
     */
    long version = 0;
    /**
     * These are defaults; connectWithCriteria overwrites each one only with an argument inside its
     * accepted range.
     */
    int accuracy = Criteria.ACCURACY_LOW;
    int additionalAccuracy = Criteria.ACCURACY_HIGH;
    int power = Criteria.POWER_HIGH;

    Location location;

    /**
     * Both values are passed to requestLocationUpdates, and minTimeForUpdate also scales the
     * expiry threshold: 1000 ms times EXPIRATION_FACTOR 10 gives 10000 ms before a fix counts as
     * aged.
     */
    Long minTimeForUpdate = 1000L;//milliseconds
    float minDistanceForUpdate = 0.5f; // 0.5 meter

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * Null until initUpdateThread first runs; disconnect terminates the runner but keeps the
     * reference.
     */
    LocationUpdateRunner updateThread = null;
    /**
     * Starts at no-location and is changed only by checkCanGetLocation.
     */
    private String stateLocationService = STATE_NO_LOCATION_AVAILABLE;
    //still in tolerance, expiration multiplicand will check timestamp
    final static long EXPIRATION_FACTOR = 10;
    /**
     * Created lazily on the first subscribe; because it is a HashSet, the same subscriber is held
     * once and notified once per call.
     */
    private HashSet<FrameworkChangeNotification> locationStateSubcribers;
    
    boolean updateRun;

    /**
     * Applies the requested intervals and accuracies when they are in range and builds a Criteria
     * from them. It then registers this service for updates from the provider that best matches,
     * seeds location from the last known GPS or network fix and returns canGetLocation. The ranges
     * follow the Criteria constants: accuracy 1..2 (FINE, COARSE), additional accuracy 1..3
     * (LOW..HIGH) and power 1..3 (LOW..HIGH). Out-of-range or non-positive values keep the
     * previous setting. Any exception, such as a SecurityException without location permission,
     * recomputes the state and returns false.
     */
    public boolean connectWithCriteria(
            // milliseconds
            Long timeInterval,
            // METER
            float distanceInterval,
            // POWER_LOW/POWER_MEDIUM/POWER_HIGH
            int powerRequirement,
            // 1..2 == ACCURACY_FINE/ACCURACY_COARSE
            int accuracy,
            // e.g. speed and direction
            boolean additionalValues,
            // 1..3
            int additionalValuesAccuracy) {

        if (timeInterval > 0) {
            minTimeForUpdate = timeInterval;
        }
        if (distanceInterval > 0) {
            minDistanceForUpdate = distanceInterval;
        }
        if (accuracy <= 2 && accuracy >= 1) {
            this.accuracy = accuracy;
        }
        if (additionalValuesAccuracy <= 3 && additionalValuesAccuracy >= 1) {
            this.additionalAccuracy = additionalValuesAccuracy;
        }

        if (powerRequirement >= 1 && powerRequirement <= 3) {
            this.power = powerRequirement;
        }

        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            Criteria requestedAccuracy = new Criteria();

            // The 1 or 2 means ACCURACY_FINE or ACCURACY_COARSE. The horizontal and vertical
            // setters take ACCURACY_HIGH for fine and ACCURACY_LOW for coarse, as setAccuracy does.
            int positionAccuracy = this.accuracy == Criteria.ACCURACY_FINE ? Criteria.ACCURACY_HIGH : Criteria.ACCURACY_LOW;
            requestedAccuracy.setAccuracy(this.accuracy);
            requestedAccuracy.setHorizontalAccuracy(positionAccuracy);
            requestedAccuracy.setVerticalAccuracy(positionAccuracy);

            // When speed and direction are wanted, altitude, bearing and speed are all required,
            // and bearing and speed use the additional accuracy; canGetAdditionalValues records
            // which branch ran.
            if (additionalValues) {
                requestedAccuracy.setAltitudeRequired(true);
                requestedAccuracy.setBearingRequired(true);
                requestedAccuracy.setBearingAccuracy(additionalAccuracy);
                requestedAccuracy.setSpeedRequired(true);
                requestedAccuracy.setSpeedAccuracy(additionalAccuracy);
                canGetAdditionalValues = true;
            } else {
                requestedAccuracy.setAltitudeRequired(false);
                requestedAccuracy.setBearingRequired(false);
                requestedAccuracy.setSpeedRequired(false);
                canGetAdditionalValues = false;
            }
            // Excludes providers that may incur monetary cost.
            requestedAccuracy.setCostAllowed(false);
            //POWER_LOW/POWER_MEDIUM/POWER_HIGH
            requestedAccuracy.setPowerRequirement(this.power);

            // start requested location service
            locationManager.requestLocationUpdates(
                    minTimeForUpdate,
                    minDistanceForUpdate,
                    requestedAccuracy,
                    this,
                    null);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If both providers are enabled, the network fix is read second and replaces the GPS
            // one. lastFixGps is not set here, so on a fresh service it stays 0 and a seeded
            // location is reported as aged rather than current.
            if (locationManager != null) {// Getting location
                if (isGPSEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (isNetworkEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

            // Derives canGetLocation and the state from the seeded location and notifies
            // subscribers before the result is returned.
            checkCanGetLocation();

            return canGetLocation;

        } catch (Exception ex) {// Error
            checkCanGetLocation();
            return false;
        }
    }

    /**
     * Method to request GPS and network location updates
     *
     * @param minTimeBetweenUpdates            minimum interval between updates in milliseconds
     * @param minimalDistanceForLocationUpdate minimal distance change for location update in
     *                                         meters
     * @return true: gps service is enabled false: gps service is disabled
     */
    public boolean connectWithGPS(long minTimeBetweenUpdates, float minimalDistanceForLocationUpdate) {
        try {
            if (minTimeBetweenUpdates > 0) {
                minTimeForUpdate = minTimeBetweenUpdates;
            }
            if (minimalDistanceForLocationUpdate > 0) {
                minDistanceForUpdate = minimalDistanceForLocationUpdate;
            }

            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            if (locationManager != null) {// getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // The GPS and network providers are both registered with the same intervals. If
                // the network provider cannot be used this throws, and the method returns false
                // without starting the runner.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        minTimeForUpdate,
                        minDistanceForUpdate,
                        this);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeForUpdate, minDistanceForUpdate, this);
                // The state is recomputed here only when GPS is enabled; otherwise location and
                // state stay as they were until the first onLocationChanged.
                if (isGPSEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // The cached fix counts from the time it was taken, so an old one is aged.
                    lastFixGps = location != null ? location.getTime() : 0L;
                    checkCanGetLocation();
                }
                // The runner is started whether or not GPS is enabled, and the return value is a
                // fresh GPS enablement check, not whether a location is held.
                initUpdateThread();
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else {
                return false;
            }

        } catch (Exception ex) {// Error
            checkCanGetLocation();
            return false;
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    public String getStateLocationService() {
        return this.stateLocationService;
    }

    /**
     * Expired means there is no fix yet or more than minTimeForUpdate times EXPIRATION_FACTOR has
     * passed since the last one. With the 1000 ms default, a fix 12000 ms old exceeds 10000 ms and
     * is expired, while one 8000 ms old is not.
     */
    public boolean locationExpired() {
        if (lastFixGps == 0) {
            return true;
        }
        if (minTimeForUpdate * EXPIRATION_FACTOR < this.getMsSinceLastFix()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is the single place that derives canGetLocation and stateLocationService. A null
     * location gives none and resets lastFixGps, an expired fix gives aged, and anything else
     * gives current. Subscribers are notified on every call, even when the state is unchanged.
     */
    private void checkCanGetLocation() {
        if (location == null) {
            canGetLocation = false;
            lastFixGps = 0L;
            stateLocationService = STATE_NO_LOCATION_AVAILABLE;
        } else if (locationExpired()) {
            canGetLocation = true;
            stateLocationService = STATE_AGED_LOCATION_AVAILABLE;
        } else {
            canGetLocation = true;
            stateLocationService = STATE_CURRENT_LOCATION_AVAILABLE;
        }
        notifyAllFrameworkStateSubscribers(stateLocationService);
    }

    /**
     * Start location update thread
     */
    public void initUpdateThread() {
        // Terminates the previous runner before replacing it, so only the newest one is
        // referenced; the new runner gets the same expiry span that locationExpired uses.
        if (updateThread != null) {
            updateThread.terminate();
        }
        updateThread = new LocationUpdateRunner(this, minTimeForUpdate * EXPIRATION_FACTOR);
        updateThread.start();
    }

    /**
     * check if known location is still valid
     */
    public void checkForExpiredLocation() {
        // Nothing happens while canGetLocation is false, since only a held location can age. The
        // threshold is the same one locationExpired uses. When it is passed, checkCanGetLocation
        // re-derives the state and notifies, and the following call then notifies the same state
        // once more.
        if (this.canGetLocation) {
            if (lastFixGps + minTimeForUpdate * EXPIRATION_FACTOR < System.currentTimeMillis()) {
                checkCanGetLocation();
                notifyAllFrameworkStateSubscribers(stateLocationService);
            }
        }
    }

    /**
     * @param lat1 destination
     * @param lon1 destination
     * @return distance to destination in kilometer!
     */
    public Double getCurrentDistanceToLocation(Double lat1, Double lon1) {
        // The arguments are latitude then longitude, but GisTool receives longitude-first pairs
        // with the current position first. This returns null rather than 0 when there is no
        // location, so callers must check before unboxing.
        if (this.canGetLocation()) {
            return GisTool.getDistanceKilometer(this.getLongitude(), this.getLatitude(), lon1, lat1);
        } else {
            return null;
        }
    }

    public boolean canGetAdditionalValues() {
        return canGetAdditionalValues;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // 0 is also a real coordinate, so callers need canGetLocation to tell a missing location
        // from the equator or prime meridian.
        if (canGetLocation && location != null) {
            return location.getLatitude();
        } else {
            return 0;
        }
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (canGetLocation && location != null) {
            return location.getLongitude();
        } else {
            return 0;
        }
    }

    /**
     * function to get altitude in m
     */
    public double getAltitude() {
        // Checks location for null instead of canGetLocation, so an altitude is returned whenever
        // the held location carries one.
        if (location != null && location.hasAltitude()) {
            return location.getAltitude();
        } else {
            return 0;
        }
    }

    /**
     * get speed in m/s
     */
    public float getSpeed() {
        // Relies on canGetLocation being true only after checkCanGetLocation saw a non-null
        // location. Speed is present only when the provider supplied it, which connectWithCriteria
        // requests when additional values are on.
        if (canGetLocation && location.hasSpeed()) {
            return location.getSpeed();
        } else {
            return 0f;
        }
    }

    /**
     * get bearing
     *
     * @return bearing in degrees
     */
    public float getBearing() {
        // Uses the same gating as getSpeed; 0 is returned both when there is no location and when
        // the fix carries no bearing.
        if (canGetLocation && location.hasBearing()) {
            return location.getBearing();
        } else {
            return 0f;
        }
    }

    /**
     * get last gps location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * get milliseconds since last gps fix
     *
     * @return milliseconds
     */
    public long getMsSinceLastFix() {
        // With lastFixGps at 0 this yields the whole epoch time, which is why locationExpired
        // tests for 0 first.
        return System.currentTimeMillis() - lastFixGps;
    }

    public long getVersion() {
        return version;
    }

    /**
     * disconnect from gps service
     */
    public void disconnect() {
        // Stops updates and the runner, then re-derives the state. Location itself is kept, so
        // afterwards the state reads aged or current rather than none.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (updateThread != null) {
            updateThread.terminate();//stop thread gracefully
        }
        checkCanGetLocation();
    }

    /**
     * Returns false when the subscriber is already registered.
     */
    public boolean subscribeFrameworkState(FrameworkChangeNotification object) {
        if (locationStateSubcribers == null) {
            locationStateSubcribers = new HashSet<FrameworkChangeNotification>();
        }
        return locationStateSubcribers.add(object);
    }

    /**
     * Returns false when nothing was ever subscribed or the object is not registered.
     */
    public boolean unsubscribe(FrameworkChangeNotification object) {
        if (locationStateSubcribers != null) {
            return locationStateSubcribers.remove(object);
        }
        return false;
    }

    /**
     * Runs on whichever thread called checkCanGetLocation. Subscribers must not subscribe or
     * unsubscribe from inside changeNotification, because the HashSet iterator is fail-fast.
     */
    private void notifyAllFrameworkStateSubscribers(String state) {
        if (locationStateSubcribers != null) {
            Iterator<FrameworkChangeNotification> iterate = locationStateSubcribers.iterator();
            while (iterate.hasNext()) {
                FrameworkChangeNotification subscriber = iterate.next();
                subscriber.changeNotification(state);
            }
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // lastFixGps is set from the device clock on arrival, not from location.getTime() as
        // connectWithGPS does, so a delivered non-null fix starts as current.
        this.location = location;
        this.version++;
        this.lastFixGps = System.currentTimeMillis();
        checkCanGetLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the flags change here; state and location are left alone until the next fix or
        // recheck.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = false;
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            isNetworkEnabled = false;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only GPS is handled; the network flag is restored only by onStatusChanged or a new
        // connect call.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            isGPSEnabled = true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
        // Any status other than AVAILABLE, such as OUT_OF_SERVICE or TEMPORARILY_UNAVAILABLE,
        // clears that provider's flag.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (status == LocationProvider.AVAILABLE) {
                isGPSEnabled = true;
            } else {
                isGPSEnabled = false;
            }
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (status == LocationProvider.AVAILABLE) {
                isNetworkEnabled = true;
            } else {
                isNetworkEnabled = false;
            }
        }
    }

    /*
     * Binder to connect android services with each other.
     */
    private final IBinder bind = new TempestLocationServiceBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client receives the same binder instance.
        return bind;
    }

    /*
     * Binder to attach a local service to an activity.
     * We do not need IPC as we have a local service.
     * Therefore we implement a simple binder.
     */
    public class TempestLocationServiceBinder extends Binder {

        /**
         * This works only for clients in the same process, which cast the IBinder received on
         * connection to this class.
         */
        public TempestLocationService getService() {
            // Return this instance of LocalService so clients can call public methods
            return TempestLocationService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed
        return START_NOT_STICKY;
    }

}
