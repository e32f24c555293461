package de.cydera.tempest.android;

import android.location.Location;

import java.util.Date;

/**
 *
 * Background runner that periodically requests the current location from the
 * location service and passes it to the registered location update listener
 * if it is far enough away from the previously passed location.
 *
 * If no location is available, an optional alert notification is raised.
 *
 */
public class TimedLocationTracker extends Thread implements BackgroundRunner {

    // start time of the current pause
    Long timeOfInterruption;

    // the defaults: 5 s. and 2 m.
    public final long DEFAULT_MIN_TIME_GAP = 5000;
    /**
     * These defaults apply only when the constructor receives null for the matching argument.
     */
    public final double DEFAULT_MIN_DISTANCE_GAP = 2.;

    long minTimeGapMs;
    double minDistGapM;

    // previouisly returned location
    Location lastLocation;

    // the listener that collects the gps data: must be registered from outside
    LocationUpdateListener locationListener;

    // the gps provider: should be registered
    TempestLocationService locationService;

    // to support notifications if the gps information is no longer available
    TempestFrameworkService tempest;
    TempestNotificationDescription optionalAlertNotification;
    /**
     * Poll interval while not in state 3, so a resumed or stopped runner is noticed within about
     * half a second.
     */
    long checkForSuspendGapMs = 500;
    int countOldGPSData = 0;
    /**
     * Reads the static default when the object is created. Changing
     * DEFAULT_LIMIT_COUNT_TIMES_OLD_GPS_DATA later affects only trackers created afterwards.
     */
    int limitTimesOldGPSData = DEFAULT_LIMIT_COUNT_TIMES_OLD_GPS_DATA;

    public static int DEFAULT_LIMIT_COUNT_TIMES_OLD_GPS_DATA = 10;
    public static final String KEY_TIMED_LOCATION_TRACKER = "timed_location_tracker";

    /**
     * The initial runner state. In state 3 a running location is assumed.
     */
    volatile int state = DistressCall.STATE_IDLE;

    /**
     *
     * @param minTimeGap			the time gap between two GPS requests
     * @param minDistGap			the distance gap to the last location object
     * @param limitCountOldGPSData	how many expired locations in a row are accepted (0: no limit)
     * @param locationListener		the listener that collects / save the track
     * @param tempest				the framework service used for alert notifications
     * @param locationService		the data provider
     * @param optionalAlertNotification	the alert raised if no location is available
     */
    public TimedLocationTracker(Long minTimeGap, Double minDistGap, Integer limitCountOldGPSData,
                                LocationUpdateListener locationListener,
                                TempestFrameworkService tempest,
                                TempestLocationService locationService,
                                TempestNotificationDescription optionalAlertNotification) {
        if (minTimeGap != null)
            minTimeGapMs = minTimeGap;
        else
            minTimeGapMs = DEFAULT_MIN_TIME_GAP;

        if (minDistGap != null)
            minDistGapM = minDistGap;
        else
            minDistGapM = DEFAULT_MIN_DISTANCE_GAP;

        if (limitCountOldGPSData != null)
            limitTimesOldGPSData = limitCountOldGPSData;

        this.locationListener = locationListener;
        this.locationService = locationService;

        this.tempest = tempest;
        this.optionalAlertNotification = optionalAlertNotification;
    }


    /**
     * The loop is only left if the runner state is transformed into 0 (error) or into 5 (immediate stop).
     * If the state cannot transformed by the run method itself, an exception leads to state 0.
     */
    @Override
    public void run() {
        try {

            // run overwrites any earlier state, so a stopRunnerImmediately made before start does
            // not keep the thread from running.
            state = DistressCall.STATE_RUNNING;

            // Only 0 and 5 end the loop. In state 1 the thread stays alive and keeps polling.
            while (state != DistressCall.STATE_ERROR && state != DistressCall.STATE_STOPPED) {

                if (state == DistressCall.STATE_RUNNING) {

                    // Without a listener the loop only sleeps. setLocationListener can attach one
                    // later.
                    if (locationListener != null) {

                        // The alert path is taken when no location can be obtained or when too
                        // many expired readings came in a row. A limit of 0 disables the count
                        // check. With limit 10, ten expired readings in a row send the next pass
                        // here, and it repeats every pass until a fresh reading resets the count.
                        if (locationService == null || !locationService.canGetLocation() ||
                                (limitTimesOldGPSData != 0 && countOldGPSData >= limitTimesOldGPSData)) {
                            // if location listener exists assume missing data as user relevant failure:
                            if (locationService != null && locationService.locationExpired() == false)
                                countOldGPSData = 0;
                            // Each alert part is raised by its own call, and the alert is raised
                            // again on every pass while the condition holds.
                            if (tempest != null && optionalAlertNotification != null) {
                                if (optionalAlertNotification.isNotification())
                                    tempest.userNotification(DistressCall.TYPE_INFO, 0, optionalAlertNotification);
                                if (optionalAlertNotification.isCustomSound())
                                    tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, optionalAlertNotification.getResourceId(), null);
                                if (optionalAlertNotification.isSystemSound())
                                    tempest.userNotification(DistressCall.TYPE_SOUND, optionalAlertNotification.getResourceId(), null);

                            }
                        }
                        else {

                            // we have a location: gps configured and location is available
                            Location location = locationService.getLocation();
                            // count locations that were already expired when requested

                            if (locationService.locationExpired()) {
                                // Counts consecutive expired readings; a fresh reading restarts at
                                // zero.
                                countOldGPSData++;
                            }
                            else
                                countOldGPSData = 0;


                            // The first location is always passed on. Later ones are compared with
                            // the last location passed on, not the last one read, so slow drift
                            // adds up until it exceeds minDistGapM.
                            if (lastLocation == null || location.distanceTo(lastLocation) > minDistGapM) {
                                lastLocation = location;
                                // notify observer at most every
                                // "minTimeGap" milliseconds, about
                                // "minDistGap" meters distance change
                                synchronized(tempest.USER_DATA_TRANSACTION) {
                                    // Delivered under tempest.USER_DATA_TRANSACTION so it does not
                                    // interleave with other holders of that lock.
                                    locationListener.newLocationNotification(location);
                                }
                            }
                        }
                    }

                    // The pause starts after the work, so one cycle lasts minTimeGapMs plus the
                    // processing time.
                    pauseForMs(minTimeGapMs);
                }

                else
                    pauseForMs(checkForSuspendGapMs);
            }

        }
        // any exception leads to stop the runner
        catch (Exception e) {
            // Any exception, including one thrown by the listener, ends the thread in state 0.
            // Nothing here restarts it.
            state = DistressCall.STATE_ERROR;
        }
    }

    /**
     *
     * @return the current count of milliseconds between two successive locations
     */
    public long getMinTimeGapMs() {
        return minTimeGapMs;
    }

    /**
     *
     * @return the current minimum distance in meters between two successive locations
     */
    public double getMinDistGapM() {
        return minDistGapM;
    }

    /**
     *
     * @param minTimeGapMs the count of milliseconds between two successive locations
     */
    public void setMinTimeGapMs(long minTimeGapMs) {
        // Takes effect from the next pause; a pause already running keeps its old length.
        this.minTimeGapMs = minTimeGapMs;
    }

    /**
     *
     * @param minDistGapM the minimum distance in meters between two successive locations
     */
    public void setMinDistGapM(double minDistGapM) {
        this.minDistGapM = minDistGapM;
    }

    /**
     *
     * @param theListener the observer for this location tracker: is notified on location data update
     */
    public void setLocationListener(LocationUpdateListener theListener) {
        locationListener = theListener;
    }

    /**
     * Allow immediately stopping the runner state. Always returns {@code true}
     * @return true if the current run is to be stopped immediately by setting the runner state to 5.
     */
    @Override
    public boolean stopRunnerImmediately() {
        // Only takes effect at the next loop check, so a running pause of up to minTimeGapMs still
        // finishes first.
        this.state = DistressCall.STATE_STOPPED;
        return true;
    }


    /**
     * Setting the runner to state 1 is used to suspend it temporarily from outside the process.
     */
    @Override
    public void suspendRunner() {
        // Only a running tracker can be suspended; other states stay unchanged.
        if (this.state == DistressCall.STATE_RUNNING)
            this.state = DistressCall.STATE_SUSPENDED;
    }

    /**
     * Re-activate a suspended runner again by setting state from 1 to 3 from outside the process.
     */
    @Override
    public void resumeRunner() {
        if (this.state == DistressCall.STATE_SUSPENDED)
            this.state = DistressCall.STATE_RUNNING;
    }

    /**
     * State 0 (stopped with exception), 1 (standby), 2 (initialized), 3 running, 5 (stopped)
     * @return the current runner state.
     */
    @Override
    public int getRunnerState() {
        return this.state;
    }

    /**
     * Sleeps in 100 ms steps against the wall clock until durationMs has passed. An interrupt ends
     * only this pause, because the caught exception clears the interrupt flag and the loop goes
     * on. Setting the clock back lengthens the pause.
     */
    private void pauseForMs(Long durationMs) {

        // wait the time interval and stop waiting early if the thread is interrupted
        timeOfInterruption = (new Date()).getTime();

        boolean nextInCharge = true;
        while (nextInCharge && (new Date()).getTime() < timeOfInterruption + durationMs) {
            // wait a while
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                nextInCharge = false;
            }
        }

    }

    @Override
    public void registerHelper(DistressCall distressHelper) {

    }
}
