package de.cydera.tempest.android.controlbase;

/**
 * Single-letter tokens: lowercase letters for line states, uppercase for point states, so
 * comparisons must keep case. GeoTrackControl defines the same letters as its VALUE_* tokens.
 */
public class ControlConstants {

	// control track state values:
	public static final String KEY_LINE_ON 	= "+";
	public static final String KEY_LINE_OFF = "-";
	public static final String KEY_LINE_GREEN 	= "g";
	public static final String KEY_LINE_YELLOW 	= "y";
	public static final String KEY_LINE_RED 	= "r";
	public static final String KEY_LINE_NEUTRAL = "n";
	
	// control track point state values:
	public static final String KEY_POINT_GREEN 	= "G";
	public static final String KEY_POINT_YELLOW = "Y";
	public static final String KEY_POINT_RED 	= "R";
	
	// control track type for general synchronization to distinguish between
	// geo track recording and control parts
	public static final String KEY_TRACK_CONTROL_TYPE = "4D_control_track";
	// control point type for general synchronization to flag control tour elements
	public static final String KEY_POINT_TYPE_COMMENT = "control";
	
}
