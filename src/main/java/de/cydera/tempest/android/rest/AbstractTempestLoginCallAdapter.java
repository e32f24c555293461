package de.cydera.tempest.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract "call" for the login.
 *
 */
public abstract class AbstractTempestLoginCallAdapter extends AbstractTempestCallAdapter {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Login calls carry no itentis, so this variant always throws. Use getJSONCall() instead.
	 */
	@Override
	public String getJSONCall(String itentis_str) {
		// A LOGIN call cannot be launched with an itentis, only without
		throw new RuntimeException("A login call cannot be launched with an itentis. ERROR!");
	}
	
	/**
	 * Return the json object to do the call.
	 * 
	 * @return  the call as JSON string or null
	 */
	public String getJSONCall() {
		// Check if the Calladapter has been correctly set,
		// if only then express myself as a JSONObject.
		if (readyToLaunch && init()) {
			// Same JSON as the base class, but without the itentis and itoris parameters.
			if (target != null && command != null && parameter != null) {
				JSONObject json_object = new JSONObject();
				try {
					json_object.put("target", target);
					json_object.put("command", command);
					json_object.put("parameter", new JSONObject(parameter));
				} catch (JSONException e) {
					return null;
				}
				return json_object.toString();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
