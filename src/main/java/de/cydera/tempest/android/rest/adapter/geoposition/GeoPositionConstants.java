/*
 * Collects the string names the geoposition adapters send: the remote target, the three track
 * commands and the parameter and point field keys.
 */
package de.cydera.tempest.android.rest.adapter.geoposition;

public class GeoPositionConstants {

    /**
     * Passed to setTarget by CreateTrack, AppendBulkOfPoints and CloseTrack.
     */
    public static final String TARGET = "GeoPositionAccess";
    
    /**
     * Command names; each track adapter sets one of these.
     */
    public static final String COMMAND_CREATE_TRACK = "createTrack";
    public static final String COMMAND_APPEND_BULK_OF_POINTS = "appendBulkOfPoints";
    public static final String COMMAND_CLOSE_TRACK = "closeTrack";

    public static final String KEY_ITENTIS = "itentis";
    public static final String KEY_ITORIS = "itoris";
    public static final String KEY_KEY_PRODUCT = "keyProduct";

    /**
     * CreateTrack sends the first four of these keys as its parameters.
     */
    public static final String KEY_TRACK_NAME = "trackName";
    public static final String KEY_TRACK_TYPE = "trackType";
    public static final String KEY_TRACK_DESCRIPTION = "trackDescription";
    public static final String KEY_VEHICLE = "vehicle";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CONTRACT_KEY = "contractKey";
    public static final String KEY_NAME_USER = "nameUser";

    /**
     * bulkOfPoints names the array parameter; the keys after it name fields inside each point
     * object built by AppendBulkOfPoints, where a null value leaves its key out.
     */
    public static final String KEY_BULK_OF_POINTS = "bulkOfPoints";
    public static final String KEY_POINT_NAME = "pointName";
    public static final String KEY_POINT_TYPE = "pointType";
    public static final String KEY_POINT_STATE = "pointState";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_CREATED_ONLINE = "createdOnline";
    public static final String KEY_CTS_TS = "cts_ts";
    public static final String KEY_TRACE_CONTINUED = "traceContinued";
    public static final String KEY_ALTITUDE = "altitude";
    public static final String KEY_BEARING = "bearing";
    public static final String KEY_VELOCITY = "velocity";
    public static final String KEY_DELEGATE_KEY = "delegateKey";
    public static final String KEY_DELEGATE_TYPE = "delegateType";

    /**
     * Sent by both AppendBulkOfPoints and CloseTrack to name the track.
     */
    public static final String KEY_TRACK_KEY = "trackKey";

}
