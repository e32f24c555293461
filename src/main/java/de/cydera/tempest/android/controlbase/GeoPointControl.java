/*
 * Serializable track point with longitude, latitude and a creation timestamp in epoch milliseconds
 * taken when the object is built. It also carries a continuation flag and type, state and name
 * strings. The two-argument constructor leaves those last four null. Coordinates and timestamp
 * have no setters, so they stay fixed after construction.
 */
package de.cydera.tempest.android.controlbase;

import java.io.Serializable;
import java.util.Date;

public class GeoPointControl implements Serializable {

	public GeoPointControl(Double longitude, Double latitude, Boolean trackContinued, String state, String type, String name) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.cts_ts = (new Date()).getTime();
		this.traceContinued = trackContinued;
		this.type = type;
		this.state = state;
		this.name = name;
	}

	public GeoPointControl(Double longitude, Double latitude) {
		
		this.longitude = longitude;
		this.latitude = latitude;
		this.cts_ts = (new Date()).getTime();
		
	}	

	private static final long serialVersionUID = 1L;
	
	private Double longitude = 0.;
	private Double latitude = 0.;
	private Long cts_ts = null;
	private Boolean traceContinued;	
	private String type;
	private String state;
	private String name;
	
	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	/**
	 * getTrackContinued and getTraceContinued return the same field.
	 */
	public Boolean getTrackContinued() {
		return traceContinued;
	}
	
	public Long getCts_ts() {
		return cts_ts;
	}
	
	public Boolean getTraceContinued() {
		return traceContinued;
	}

	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public void setTraceContinued(Boolean traceContinued) {
		this.traceContinued = traceContinued;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
