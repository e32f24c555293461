package de.cydera.tempest.android.rest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call can only be launched after initAbstractAdapter received a non-empty contract. executed()
 * turns true in done(), after the status and result were processed.
 */
public abstract class AbstractTempestCallAdapter 
		implements ITempestCall, IDoneNotification, Serializable {
	
	private static final long serialVersionUID = 1L;

	/** key to identify an itoris server call */
	public static final String KEY_ITORIS = "itoris";

	/** key to identify an itentis server call */
	public static final String KEY_ITENTIS = "itentis";

	/** Internal call identifier */
	protected String callKey = UUID.randomUUID().toString();

	/** command for the tempest servlet */
	protected String command;

	/** the keys and the parameters for this request */
	protected Map<String, Object> parameter = new HashMap<String, Object>();

	/** itentis that will be transmitted */
	protected String itentis = null;

	/** target of the tempest call */
	protected String target;

	/** contract and itoris address of the call */
	protected String contract = null;
	protected String itoris = null;

	/** result of the call as a deep JSONObject */
	protected Object result = null;

	/** the message that was set in the status */
	protected String message = null;

	/** the encapsulated future. It is set after posting this instance to the executor. */
	protected RestCallFuture    restCallFuture;

    /** marks if the call is ready to be launched */
    protected Boolean readyToLaunch = false;

    /** marks if the call has been executed; volatile, as runners poll it from other threads **/
    protected volatile Boolean readyToRead = false;

    /** marks that the call has been executed and everything has been fine **/
    protected Boolean status = false;

	/** pass the contract and the itoris address to the call. */
	protected void initAbstractAdapter(String contract, String itoris) {
		// A null or empty contract leaves readyToLaunch false, so getJSONCall returns null. itoris
		// may stay null.
		if (contract != null && !contract.isEmpty()) {
			this.contract = contract;
			this.itoris = itoris;
			this.readyToLaunch = true;
		}
	}
	
	/** returns the value of ready to launch flag */
	public Boolean isReadyToLaunch() {
		return this.readyToLaunch;
	}

	/**
	 * Getter for the contract of this call.
	 * 
	 * @return  The contract of this call.
	 */
	public String getContract() {
		return contract;
	}
	
	/**
	 * Getter for the itentis of the TempestCallAdapter.
	 * 
	 * @return  The internal itentis of the TempestCallAdapter.
	 */
	public String getItentis() {
		return itentis;
	}
	
	/**
	 * Getter for the target of the TempestCallAdapter.
	 * 
	 * @return  The internal target of the TempestCallAdapter.
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Getter for the result of the call.
	 *
	 * @return  The result of the call as a deep json-array-object.
	 */
	protected Object getResult() {
		return result;
	}

	/**
	 * Set the target of the call.
	 *
	 * @param target_str  The target of the call.
	 */
	protected void setTarget(String target_str) {
		target = target_str;
	}

	/**
	 * Set the command for the tempest servlet and with it the type of the call.
	 * 
	 * @param command_str  The command.
	 */
	protected void setCommand(String command_str) {
		command = command_str;
	}

	/**
	 * Puts a parameter of the call.
	 * 
	 * @param key  parameter key
	 * @param value  parameter value
     */
	protected void putParameter(String key, Object value) {
		parameter.put(key, value);
	}

	/**
	 * Returns a parameter of the call.
	 * 
	 * @param key  parameter key
	 */
	protected Object getParameter(String key) {
		return parameter.get(key);
	}

	/**
	 * Removes a parameter of the call.
	 * 
	 * @param key
	 *            parameter key
	 */
	protected void removeParameter(String key) {
		if (parameter.containsKey(key)) {
			parameter.remove(key);
		}
	}

	/** gets the internal callkey used for identification purposes */
	public String getCallKey() {
		return callKey;
	}

	/**
	 * Builds the JSON representation of the call.
	 * 
	 * @param itentis_str  the itentis to transmit
	 * 
	 * @return  the call as JSON string or null
	 */
	public String getJSONCall(String itentis_str) {
		// The itentis is stored even if the call is then rejected.
		this.itentis = itentis_str;
		// Check if the input is valid, the Calladapter has been correctly set,
		// if only then express myself as a JSONObject.
		if (itentis_str != null && !itentis_str.isEmpty() && readyToLaunch
				&& init()) {
			// itentis and itoris travel inside the "parameter" object. Repeated calls overwrite
			// these same keys in the map.
			this.parameter.put(KEY_ITENTIS, itentis);
			if (this.itoris != null) {
				this.parameter.put(KEY_ITORIS, itoris);
			}
			if (target != null && command != null && parameter != null) {
				// Result shape: {"target":...,"command":...,"parameter":{...}}.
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

	/** initialized the call, sets all the required parameters and etc */
	protected abstract boolean init();

	/** calls for the required transformations and supplies an object to the result */
	protected abstract void processResult();

	/** result is ready to be processed further **/
	@Override
	public boolean executed() {
		return this.readyToRead;
	}

	/** checks if the status of the call was ok **/
	@Override
	public boolean statusOk() {
		return this.status;
	}

	/** message from the status **/
	@Override
	public String getMessage() {
		return this.message;
	}

	/** cancellation method **/
	@Override
	public boolean cancel(boolean b) {
		// Only valid between registerFuture and done(); outside that window restCallFuture is
		// null.
		return restCallFuture.cancel(b);
	}

	/**
	 * INTERNAL function to be implemented so that responsible object (the future)
	 * is warned when a call is done.
	 * Never to be called from outside.
	 */
	@Override
	public void done() {
		// update internal status information.
		// fill the result object for the calling class
		processStatus();
		// Order matters here. processStatus reads the future before it is cleared, and readyToRead
		// is set last so that pollers never see executed() before the status and result are set.
		processResult();
		this.readyToRead = true;
		// unregister the future to prevent processed objects to be called back
		this.restCallFuture.setProcessed();
		this.restCallFuture = null;
	}

	/** private utility for dealing with status and processing errors that arrive from the server */
	private void processStatus() {
		try {
			// Any exception, such as unparsable JSON or a non-string message, leaves status false
			// and puts the exception message into message, which may be null.
			String responseString = restCallFuture.get();
			JSONObject jsonObject = new JSONObject(responseString);
			// Only the exact string "ok" counts as success. The result may be a JSON object, an
			// array or a plain value.
			if(jsonObject.has("status") && jsonObject.get("status").equals("ok")) {
				this.status = true;
				if(jsonObject.has("result")) {
					this.result = jsonObject.get("result");
				}
			} else {
				this.status = false;
				if(jsonObject.has("message")) {
					this.message = (String) jsonObject.get("message");
				} else {
					this.message = "";
				}
			}
		} catch (Exception e) {
            this.message = e.getMessage();
		}
	}

	/**
	 * INTERNAL function to be implemented so that responsible object (the future)
	 * is registered in the call.
     * Never to be called from outside.
	 * @param restCall
	 */
	@Override
	public void registerFuture(RestCallFuture restCall) {
		this.restCallFuture = restCall;
	}
}
