/*
 * Asks GeoPositionAccess to create a track from a name, type, description and vehicle with
 * createTrack, and keeps the String the call returns.
 */
package de.cydera.tempest.android.rest.adapter.geoposition;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class CreateTrack extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    String trackName;
    String trackType;
    String trackDescription;
    String vehicle;

    String createTrackResult;

    public CreateTrack(String contract, String itoris, String trackName, String trackType, String trackDescription, String vehicle) {
        super.initAbstractAdapter(contract, itoris);

        this.trackName = trackName;
        this.trackType = trackType;
        this.trackDescription = trackDescription;
        this.vehicle = vehicle;
    }

    @Override
    protected boolean init() {
        setTarget(GeoPositionConstants.TARGET);
        setCommand(GeoPositionConstants.COMMAND_CREATE_TRACK);

        // All four values are put even when null; init returns false only when trackName is null.
        putParameter(GeoPositionConstants.KEY_TRACK_NAME, trackName);
        putParameter(GeoPositionConstants.KEY_TRACK_TYPE, trackType);
        putParameter(GeoPositionConstants.KEY_TRACK_DESCRIPTION, trackDescription);
        putParameter(GeoPositionConstants.KEY_VEHICLE, vehicle);

        return trackName != null;
    }

    @Override
    protected void processResult() {
        createTrackResult = (String) getResult();
    }

    /**
     * These getters return the constructor's values; getCreateTrackResult stays null until
     * processResult runs.
     */
    public String getTrackName() {
        return trackName;
    }

    public String getTrackType() {
        return trackType;
    }

    public String getTrackDescription() {
        return trackDescription;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getCreateTrackResult() {
        return createTrackResult;
    }

}
