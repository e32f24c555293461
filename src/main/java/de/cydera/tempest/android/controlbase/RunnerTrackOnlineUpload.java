/*
 * Declares only a public string key named for the track online upload runner.
 */
package de.cydera.tempest.android.controlbase;

public class RunnerTrackOnlineUpload {

    public final static String KEY_TRACK_ONLINE_UPLOAD_RUNNER = "track_online_upload_runner";

}
