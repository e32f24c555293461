/*
 * Carries the values of one track point for AppendBulkOfPoints, which reads each getter and sends
 * only the non-null ones. Values are given once through the constructor and there are no setters.
 * Every field has a boxed type, so any of them may be null.
 */
package de.cydera.tempest.android.rest.adapter.geoposition;

public class GeoPositionTrackPoint {

    String pointName;
    String pointType;
    String pointState;
    Boolean createdOnline;
    Double longitude;
    Double latitude;
    Long cts_ts;
    Boolean traceContinued;
    Double altitude;
    Double bearing;
    Double velocity;
    String delegateKey;
    String delegateType;

    /**
     * Parameters come in field order, and several neighbours share a type, such as longitude and
     * latitude or altitude, bearing and velocity. Swapped arguments therefore compile without
     * error and are sent under the wrong keys.
     */
    public GeoPositionTrackPoint(String pointName, String pointType, String pointState, Boolean createdOnline, Double longitude, Double latitude, Long cts_ts,
            Boolean traceContinued, Double altitude, Double bearing, Double velocity, String delegateKey, String delegateType) {
        this.pointName = pointName;
        this.pointType = pointType;
        this.pointState = pointState;
        this.createdOnline = createdOnline;
        this.longitude = longitude;
        this.latitude = latitude;
        this.cts_ts = cts_ts;
        this.traceContinued = traceContinued;
        this.altitude = altitude;
        this.bearing = bearing;
        this.velocity = velocity;
        this.delegateKey = delegateKey;
        this.delegateType = delegateType;
    }

    public String getPointName() {
        return pointName;
    }

    public String getPointType() {
        return pointType;
    }

    public String getPointState() {
        return pointState;
    }

    public Boolean getCreatedOnline() {
        return createdOnline;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Long getCts_ts() {
        return cts_ts;
    }

    public Boolean getTraceContinued() {
        return traceContinued;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Double getBearing() {
        return bearing;
    }

    public Double getVelocity() {
        return velocity;
    }

    public String getDelegateKey() {
        return delegateKey;
    }
    
    public String getDelegateType() {
        return delegateType;
    }
}
