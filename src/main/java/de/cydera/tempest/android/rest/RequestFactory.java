/*
 * Builds a request string of the form {"target": service, "command": command, "parameter": {...}}
 * from a service, a command and a parameter map.
 */
package de.cydera.tempest.android.rest;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {
	public static final String KEY_TARGET_SERVICE = "target";
	public static final String KEY_COMMAND = "command";
	public static final String KEY_PARAMETER = "parameter";

	
	public static String generateJSONRequest (String service, String command, Map <String, Object> parameters) {
		JSONObject json = new JSONObject();
		JSONObject parameterjson = new JSONObject();
		String returnValue = null;
		try {
			json.put(KEY_TARGET_SERVICE, service);
			json.put(KEY_COMMAND, command);
			// Only a non-empty map produces a string; with null or no parameters, and on any
			// JSONException, the method returns null.
			if (parameters!=null && parameters.size()>0) {
				Set<String> keys = parameters.keySet();
				for (String key: keys) {
					parameterjson.put(key, parameters.get(key));
				}
				json.put(KEY_PARAMETER, parameterjson);
				returnValue = json.toString();
			}
		} catch (JSONException e) {}
		return returnValue;
	}
}
