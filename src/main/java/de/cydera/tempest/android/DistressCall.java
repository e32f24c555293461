/*
 * Callback contract for reporting a distress intent with a label, a runner state change, and a
 * user notification given as a type, a subtype and a data object.
 */
package de.cydera.tempest.android;

import android.content.Intent;

public interface DistressCall {
	
	/**
	 * State codes are plain ints; LoginMaintainanceRunner starts its stateRunner at STATE_IDLE and
	 * returns it from getRunnerState.
	 */
	public static final int STATE_ERROR = 0;
	public static final int STATE_SUSPENDED = 1;
	public static final int STATE_IDLE = 2;
	public static final int STATE_RUNNING = 3;
	public static final int STATE_STOPPED = 5;
	
	public static final int TYPE_SOUND = 0;
	public static final int TYPE_TOAST = 1;
	public static final int TYPE_INFO = 2;
	public static final int TYPE_LOG = 3;
	public static final int TYPE_AUDIO_RESOURCE = 4;
	
	public static final int SOUND_SYSTEM_NOTIFICATION = 0;
	public static final int SOUND_CYDERA_NOTIFICATION = 1;
	public static final int SOUND_CYDERA_ERROR = 2;
	
	public static final int INFO_RESET = 0;
	public static final int INFO_ALERT = 1;
	public static final int INFO_ALERT_AND_TEXT = 2;
	public static final int INFO_TEXT = 3;
		
	public void distressCall(Intent action, String label);
	
	public void stateChangedNotification(int state);
	
	public void userNotification(int func_type, int subtype, Object data);

}
