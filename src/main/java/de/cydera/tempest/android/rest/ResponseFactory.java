/*
 * Parses a server response and exposes its status, message and result fields; text that is not a
 * JSON object leaves job null, and every accessor then reports false or null.
 */
package de.cydera.tempest.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFactory {

	final static String KEY_RESPONSE_STATE   = "status";
	final static String KEY_RESPONSE_MESSAGE = "message";
	final static String KEY_RESPONSE_RESULT  = "result";
	final static String VALUE_RESPONSE_SUCCESS  = "ok";
	final static String VALUE_RESPONSE_FAILURE  = "failed";

	JSONObject job;
	
	public ResponseFactory(String jsonResponse) {
		super();
		try {
			job = new JSONObject(jsonResponse);
		} catch (JSONException e) {
			job = null;
		}
	}
	
	public boolean isValid() {
		try {
			// Success means the status field is exactly "ok"; any other value, including "failed",
			// counts as invalid.
			if ((job!=null) && job.has(KEY_RESPONSE_STATE) && job.getString(KEY_RESPONSE_STATE).equals(VALUE_RESPONSE_SUCCESS)) {
				return true;
			}
		} catch (JSONException e) {}
		return false;
	}

	public String getMessage() {
		if ((job!=null) && job.has(KEY_RESPONSE_MESSAGE)) {
			try {
				return job.getString(KEY_RESPONSE_MESSAGE);
			} catch (JSONException e) {}
		}
		return null;
	}

	public Object getResult() {
		if ((job!=null) && job.has(KEY_RESPONSE_RESULT)) {
			try {
				// Returns the raw value, which may be a nested object, array, string or number
				// depending on the response.
				return job.get(KEY_RESPONSE_RESULT);
			} catch (JSONException e) {}
		}
		return null;
	}
}
