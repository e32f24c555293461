/*
 * Sends a batch of GeoPositionTrackPoint values to a track with appendBulkOfPoints. init converts
 * the points into a JSON array with generateBulkOfPoints and sends it along with the track key.
 * processResult stores the Boolean result.
 */
package de.cydera.tempest.android.rest.adapter.geoposition;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppendBulkOfPoints extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    String trackKey;
    ArrayList<GeoPositionTrackPoint> pointData;

    Boolean appendBulkOfPointsResult;

    public AppendBulkOfPoints(String contract, String itoris, String trackKey, ArrayList<GeoPositionTrackPoint> pointData) {
        super.initAbstractAdapter(contract, itoris);

        this.trackKey = trackKey;
        this.pointData = pointData;
    }

    /**
     * Each point becomes one JSON object holding only its non-null fields, named by the
     * GeoPositionConstants keys, at the same index as in the list.
     */
    private JSONArray generateBulkOfPoints() {
        JSONArray localReturn = new JSONArray();

        int i = 0;
        // The try spans the whole loop, so the first exception ends the conversion and the objects
        // built so far are returned. A null point at index 2 gives an array of two objects, and a
        // null pointData gives an empty one.
        try {
            for (; i < pointData.size(); i++) {

                GeoPositionTrackPoint point = pointData.get(i);
                Map<String, Object> jsonMap = new HashMap<String, Object>();

                if (point.getPointName() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_POINT_NAME, point.getPointName());
                }
                if (point.getPointType() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_POINT_TYPE, point.getPointType());
                }
                if (point.getPointState() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_POINT_STATE, point.getPointState());
                }
                if (point.getCreatedOnline() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_CREATED_ONLINE, point.getCreatedOnline());
                }
                if (point.getLongitude() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_LONGITUDE, point.getLongitude());
                }
                if (point.getLatitude() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_LATITUDE, point.getLatitude());
                }
                if (point.getCts_ts() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_CTS_TS, point.getCts_ts());
                }
                if (point.getTraceContinued() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_TRACE_CONTINUED, point.getTraceContinued());
                }
                if (point.getAltitude() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_ALTITUDE, point.getAltitude());
                }
                if (point.getBearing() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_BEARING, point.getBearing());
                }
                if (point.getVelocity() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_VELOCITY, point.getVelocity());
                }
                if (point.getDelegateKey() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_DELEGATE_KEY, point.getDelegateKey());
                }
                if (point.getDelegateType() != null) {
                    jsonMap.put(GeoPositionConstants.KEY_DELEGATE_TYPE, point.getDelegateType());
                }

                localReturn.put(i, new JSONObject(jsonMap));
            }

        } catch (Exception e) {

        }

        return localReturn;
    }

    @Override
    protected boolean init() {
        setTarget(GeoPositionConstants.TARGET);
        setCommand(GeoPositionConstants.COMMAND_APPEND_BULK_OF_POINTS);

        putParameter(GeoPositionConstants.KEY_TRACK_KEY, trackKey);
        // The points are converted when init runs, and pointData is the caller's own list, so
        // points added before then are sent too.
        putParameter(GeoPositionConstants.KEY_BULK_OF_POINTS, generateBulkOfPoints());

        // Returns false when no track key is given, after both parameters have already been put.
        return trackKey != null;
    }

    @Override
    protected void processResult() {
        appendBulkOfPointsResult = (Boolean) getResult();
    }
}
