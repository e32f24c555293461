/*
 * Holds one data element of type "udo" and converts it to and from flat JSON under the key names
 * declared at the top. Its fields cover identity, tags, a data value, a position and a request.
 * The string constructor fills the fields from JSON text, reading the value and the request
 * choices according to their declared types, and records in parsedAndLocked whether parsing
 * succeeded. The no-argument constructor starts a new element with a random key, the current time
 * and the udo type. hasValidAttributes checks the fields a complete element needs, and toJSON
 * writes the non-null fields back under the same keys.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUdo implements Serializable {
	private static final long serialVersionUID = 1L;

	/*
	 * Keys
	 */
	public static final String KEY_ELEMENT_KEY = "elementKey";
	public static final String KEY_ELEMENT_TYPE = "elementType";
	public static final String KEY_ELEMENT_NAME = "elementName";
	public static final String KEY_ELEMENT_PARENTKEY = "elementParentKey";
	public static final String KEY_ELEMENT_INTENT = "elementIntent";

	public static final String KEY_ELEMENT_TAG = "elementTag";
	
	public static final String KEY_TAG_ORDER = "tagOrder";
	public static final String KEY_TAG_TASK = "tagTask";
	public static final String KEY_TAG_WORKER = "tagWorker";
	public static final String KEY_TAG_CUSTOMER = "tagCustomer";

	/**
	 * The data* keys describe the value itself; the JSON type read for dataValue depends on
	 * dataType.
	 */
	public static final String KEY_DATA_DESCRIPTION = "dataDescription";
	public static final String KEY_DATA_LABEL = "dataLabel";
	public static final String KEY_DATA_VALUE = "dataValue";
	public static final String KEY_DATA_TYPE = "dataType";

	public static final String KEY_DATA_LONGITUDE = "dataLongitude";
	public static final String KEY_DATA_LATITUDE = "dataLatitude";
	public static final String KEY_DATA_CTS = "dataCts";


	/**
	 * The request* keys are read and written as plain fields, except the select list, min and max,
	 * which the parser fills only for the select and range request types.
	 */
	public static final String KEY_REQUEST_LABEL = "requestLabel"; 
	public static final String KEY_REQUEST_DESCRIPTION = "requestDescription"; 
	public static final String KEY_REQUEST_KEY = "requestKey"; 
	public static final String KEY_REQUEST_TYPE = "requestType"; 
	public static final String KEY_REQUEST_LIFETIME = "requestLifetime";
	public static final String KEY_REQUEST_SELECT_LIST = "requestSelectList"; 
	public static final String KEY_REQUEST_SELECT_MIN = "requestSelectMin"; 
	public static final String KEY_REQUEST_SELECT_MAX = "requestSelectMax"; 
	public static final String KEY_REQUEST_LONGITUDE = "requestLongitude"; 
	public static final String KEY_REQUEST_LATITUDE = "requestLatitude"; 
	public static final String KEY_REQUEST_CTS = "requestCts"; 
	public static final String KEY_REQUEST_DUETS = "requestDueTs"; 

	/*
	 * Values
	 */
	public static final String VALUE_TYPE = "udo";

	/**
	 * hasValidAttributes accepts exactly these four intents.
	 */
	public static final String VALUE_INTENT_REQUEST = "request";
	public static final String VALUE_INTENT_RESPONSE = "response";
	public static final String VALUE_INTENT_RESPONSE_REQUEST = "responserequest";
	public static final String VALUE_INTENT_POSTING  = "posting";
	
	/**
	 * Each of the eleven value types from trafficLight to cost has its own reader in the string
	 * constructor; any other dataType leaves dataValue null.
	 */
	public static final String VALUE_TYPE_TRAFFICLIGHT = "trafficLight";
	/**
	 * Values a trafficLight element may carry; the parser reads them as plain strings without
	 * checking them.
	 */
	public static final String VALUE_TRAFFICLIGHT_GREEN = "green";
	public static final String VALUE_TRAFFICLIGHT_YELLOW = "yellow";
	public static final String VALUE_TRAFFICLIGHT_RED = "red";

	public static final String VALUE_TYPE_SCAN = "scan";
	public static final String VALUE_TYPE_RFID = "rfid";
	public static final String VALUE_TYPE_CYPHER = "cypher";
	public static final String	VALUE_TYPE_BOOLEAN = "boolean";
	public static final String VALUE_TYPE_TEXT = "text";
	public static final String VALUE_TYPE_URL_GRAPHIC = "graphicUrl";

	public static final String VALUE_TYPE_NUMBER = "number";
	public static final String VALUE_TYPE_DECIMAL = "decimal";
	public static final String VALUE_TYPE_PERCENT = "percent";
	public static final String VALUE_TYPE_COST = "cost";

	/**
	 * These hold the same strings as the VALUE_REQUEST_TYPE_* constants below, which are the ones
	 * the parser compares against.
	 */
	public static final String VALUE_TYPE_REQUEST_SELECT = "select";
	public static final String VALUE_TYPE_REQUEST_RANGE = "range";
	public static final String VALUE_TYPE_REQUEST_FREE = "free";
	
	public static final String VALUE_REQUEST_TYPE_SELECT = "select";
	public static final String VALUE_REQUEST_TYPE_RANGE = "range";
	public static final String VALUE_REQUEST_TYPE_FREE = "free";

	/*
	 * Attributes
	 */

	String elementKey;
	String elementType;
	String elementName;
	String elementIntent;
	String elementParentKey;

	String elementTag;

	String tagOrder;
	String tagTask;
	String tagWorker;
	String tagCustomer;

	String dataDescription;
	/**
	 * After parsing this is a Boolean, Double, Long or String chosen by dataType; through
	 * setDataValue it can be any object.
	 */
	Object dataValue;
	String dataLabel;
	String dataType;

	/**
	 * After parsing a text that lacks these keys they are NaN rather than null, because optDouble
	 * returns NaN for absent or non-numeric values.
	 */
	Double dataLongitude;
	Double dataLatitude;

	/**
	 * Set to the current time in milliseconds by the no-argument constructor; 0 after parsing a
	 * text that lacks dataCts.
	 */
	Long dataCts;

	String requestLabel; 
	String requestDescription; 
	String requestKey; 
	Long requestLifetime;
	String requestType; 

	/**
	 * After a select parse this is an ArrayList of strings; after a range parse min and max are
	 * Longs; for other request types all three stay null.
	 */
	Object requestSelectList; 
	Object requestSelectMin; 
	Object requestSelectMax; 

	Double requestLongitude; 
	Double requestLatitude; 

	Long requestCts; 
	Long requestDueTs; 

	/**
	 * true after a successful parse, false after a failed one, null for an element built with the
	 * no-argument constructor.
	 */
	Boolean parsedAndLocked;

	// Constructors
	public DataUdo(String udoString) {
		try {
			// If the text is not a JSON object this throws, the catch sets parsedAndLocked to
			// false, and every other field stays null.
			JSONObject udoJson = new JSONObject(udoString);

			// optString yields an empty string for a missing key, so these String fields end up
			// empty rather than null, and the null checks on dataType and requestType below always
			// pass.
			elementKey = udoJson.optString(KEY_ELEMENT_KEY);
			elementType = udoJson.optString(KEY_ELEMENT_TYPE);
			elementName = udoJson.optString(KEY_ELEMENT_NAME);
			elementIntent = udoJson.optString(KEY_ELEMENT_INTENT);
			elementParentKey = udoJson.optString(KEY_ELEMENT_PARENTKEY);

			elementTag = udoJson.optString(KEY_ELEMENT_TAG);

			tagOrder = udoJson.optString(KEY_TAG_ORDER);
			tagCustomer = udoJson.optString(KEY_TAG_CUSTOMER);
			tagWorker = udoJson.optString(KEY_TAG_WORKER);
			tagTask = udoJson.optString(KEY_TAG_TASK);

			dataDescription = udoJson.optString(KEY_DATA_DESCRIPTION);
			dataLabel = udoJson.optString(KEY_DATA_LABEL);
			dataType = udoJson.optString(KEY_DATA_TYPE);
			
			// the value is read according to the declared data type
			if (dataType!=null) { 
				// At most one check matches because the type strings differ. For example, type
				// "number" with value "12" gives Long 12. A missing value gives the type's
				// default: false, NaN, 0 or an empty string.
				if (dataType.equals(VALUE_TYPE_BOOLEAN)) dataValue = udoJson.optBoolean(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_COST)) dataValue = udoJson.optDouble(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_CYPHER)) dataValue = udoJson.optString(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_DECIMAL)) dataValue = udoJson.optDouble(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_NUMBER)) dataValue = udoJson.optLong(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_PERCENT)) dataValue = udoJson.optDouble(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_RFID)) dataValue = udoJson.optString(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_SCAN)) dataValue = udoJson.optString(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_TEXT)) dataValue = udoJson.optString(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_TRAFFICLIGHT)) dataValue = udoJson.optString(KEY_DATA_VALUE);
				if (dataType.equals(VALUE_TYPE_URL_GRAPHIC)) dataValue = udoJson.optString(KEY_DATA_VALUE);
			}

			dataLongitude = udoJson.optDouble(KEY_DATA_LONGITUDE);
			dataLatitude = udoJson.optDouble(KEY_DATA_LATITUDE);

			dataCts = udoJson.optLong(KEY_DATA_CTS);

			requestLabel = udoJson.optString(KEY_REQUEST_LABEL); 
			requestDescription = udoJson.optString(KEY_REQUEST_DESCRIPTION); 
			requestKey = udoJson.optString(KEY_REQUEST_KEY); 
			// The lifetime and the two timestamps below become 0 when absent.
			requestLifetime = udoJson.optLong(KEY_REQUEST_LIFETIME);
			requestType = udoJson.optString(KEY_REQUEST_TYPE); 
			
			if (requestType!=null) { 
				if (requestType.equals(VALUE_REQUEST_TYPE_SELECT)) { 
					ArrayList<String> list = new ArrayList<String>();
					// A missing or non-array list yields an empty list, not null. Each entry is
					// converted to a string, so [1,"a"] becomes ["1","a"].
					if (udoJson.optJSONArray(KEY_REQUEST_SELECT_LIST)!=null) { 
						for(int i=0;i< udoJson.optJSONArray(KEY_REQUEST_SELECT_LIST).length();i++)
							list.add(udoJson.optJSONArray(KEY_REQUEST_SELECT_LIST).optString(i));
					}
					requestSelectList = list;
				} 
				if (requestType.equals(VALUE_REQUEST_TYPE_RANGE)) { 
					// Bounds are read as longs, so a minimum of 2.7 becomes 2 and a missing bound
					// becomes 0.
					requestSelectMin = udoJson.optLong(KEY_REQUEST_SELECT_MIN);
					requestSelectMax = udoJson.optLong(KEY_REQUEST_SELECT_MAX);
				} 
			}

			requestLongitude = udoJson.optDouble(KEY_REQUEST_LONGITUDE); 
			requestLatitude = udoJson.optDouble(KEY_REQUEST_LATITUDE); 

			requestCts = udoJson.optLong(KEY_REQUEST_CTS); 
			requestDueTs = udoJson.optLong(KEY_REQUEST_DUETS); 

			parsedAndLocked = true;
			
		} catch (Exception e) {
			parsedAndLocked = false;
		}

	};

	public DataUdo() {
		// A fresh element satisfies three of the six checks in hasValidAttributes (key, type and
		// dataCts); name, intent and dataType must still be set.
		UUID uuid = UUID.randomUUID();
		this.elementKey = uuid.toString();
		this.dataCts = new Date().getTime();
		this.elementType = VALUE_TYPE;
	}

	/**
	 * True only when the key, type and name are non-empty, the intent is one of the four
	 * VALUE_INTENT_* values, dataType is non-empty and dataCts is non-null. A parsed element
	 * without elementIntent fails because its intent is an empty string. dataValue, the tags and
	 * the request fields are not checked.
	 */
	public boolean hasValidAttributes() {
		return 
				(elementKey != null && !elementKey.equals("")) &&
				(elementType != null && !elementType.equals("")) &&
				(elementName != null && !elementName.equals("")) &&
				(elementIntent != null && (elementIntent.equals(VALUE_INTENT_POSTING) || elementIntent.equals(VALUE_INTENT_REQUEST) ||
						elementIntent.equals(VALUE_INTENT_RESPONSE) || elementIntent.equals(VALUE_INTENT_RESPONSE_REQUEST) )) && 
				(dataType != null && !dataType.equals("")) &&
				(dataCts != null) ;
	}


	// Getters
	public String getElementKey() {
		return elementKey;
	}

	public String getElementType() {
		return elementType;
	}

	public String getElementName() {
		return elementName;
	}

	public String getElementIntent() {
		return elementIntent;
	}

	public String getElementParentKey() {
		return elementParentKey;
	}

	public String getElementTag() {
		return elementTag;
	}

	public String getTagOrder() {
		return tagOrder;
	}

	public String getTagCustomer() {
		return tagCustomer;
	}

	public String getTagWorker() {
		return tagWorker;
	}

	public String getTagTask() {
		return tagTask;
	}

	public String getDataDescription() {
		return dataDescription;
	}

	/**
	 * The runtime type follows dataType, so check dataType before casting.
	 */
	public Object getDataValue() {
		return dataValue;
	}

	public String getDataLabel() {
		return dataLabel;
	}

	public String getDataType() {
		return dataType;
	}

	public Double getDataLongitude() {
		return dataLongitude;
	}

	public Double getDataLatitude() {
		return dataLatitude;
	}

	public Long getDataCts() {
		return dataCts;
	}

	public String getRequestLabel() {
		return requestLabel;
	}

	public String getRequestDescription() {
		return requestDescription;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public Long getRequestLifetime() {
		return requestLifetime;
	}

	public String getRequestType() {
		return requestType;
	}

	/**
	 * An ArrayList<String> when parsed from a select request; otherwise whatever
	 * setRequestSelectList stored.
	 */
	public Object getRequestSelectList() {
		return requestSelectList;
	}

	public Object getRequestSelectMin() {
		return requestSelectMin;
	}

	public Object getRequestSelectMax() {
		return requestSelectMax;
	}

	public Double getRequestLongitude() {
		return requestLongitude;
	}

	public Double getRequestLatitude() {
		return requestLatitude;
	}

	public Long getRequestCts() {
		return requestCts;
	}

	public Long getRequestDueTs() {
		return requestDueTs;
	}

	public Boolean getParsedAndLocked() {
		return parsedAndLocked;
	}

	// Setters
	public void setElementKey(String elementKey) {
		// Setters store the value as given; none of them changes parsedAndLocked.
		this.elementKey = elementKey;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setElementIntent(String elementIntent) {
		this.elementIntent = elementIntent;
	}

	public void setElementParentKey(String elementParentKey) {
		this.elementParentKey = elementParentKey;
	}

	public void setElementTag(String elementTag) {
		this.elementTag = elementTag;
	}

	public void setTagOrder(String tagOrder) {
		this.tagOrder = tagOrder;
	}

	public void setTagCustomer(String tagCustomer) {
		this.tagCustomer = tagCustomer;
	}

	public void setTagWorker(String tagWorker) {
		this.tagWorker = tagWorker;
	}

	public void setTagTask(String tagTask) {
		this.tagTask = tagTask;
	}

	public void setDataDescription(String dataDescription) {
		this.dataDescription = dataDescription;
	}

	/**
	 * toJSON writes this object through putOpt, so a value the JSON library rejects is silently
	 * left out.
	 */
	public void setDataValue(Object dataValue) {
		this.dataValue = dataValue;
	}

	public void setDataLabel(String dataLabel) {
		this.dataLabel = dataLabel;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDataLongitude(Double dataLongitude) {
		this.dataLongitude = dataLongitude;
	}

	public void setDataLatitude(Double dataLatitude) {
		this.dataLatitude = dataLatitude;
	}

	public void setDataCts(Long dataCts) {
		this.dataCts = dataCts;
	}

	public void setRequestLabel(String requestLabel) {
		this.requestLabel = requestLabel;
	}

	public void setRequestDescription(String requestDescription) {
		this.requestDescription = requestDescription;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public void setRequestLifetime(Long requestLifetime) {
		this.requestLifetime = requestLifetime;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * toJSON wraps this object, so a Collection is written as a JSON array.
	 */
	public void setRequestSelectList(Object requestSelectList) {
		this.requestSelectList = requestSelectList;
	}

	public void setRequestSelectMin(Object requestSelectMin) {
		this.requestSelectMin = requestSelectMin;
	}

	public void setRequestSelectMax(Object requestSelectMax) {
		this.requestSelectMax = requestSelectMax;
	}

	public void setRequestLongitude(Double requestLongitude) {
		this.requestLongitude = requestLongitude;
	}

	public void setRequestLatitude(Double requestLatitude) {
		this.requestLatitude = requestLatitude;
	}

	public void setRequestCts(Long requestCts) {
		this.requestCts = requestCts;
	}

	public void setRequestDueTs(Long requestDueTs) {
		this.requestDueTs = requestDueTs;
	}

	
	/**
	 * Builds a new JSONObject from the fields and returns it as text, indented by indentFactor
	 * spaces per level when positive and compact otherwise.
	 */
	public String toJSON(int indentFactor) {
		JSONObject jsonObj = new JSONObject();

		// putOpt skips null values, so unset fields produce no key. Each put has its own catch, so
		// a rejected value loses only its own key.
		try { jsonObj.putOpt(KEY_ELEMENT_KEY, elementKey); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_ELEMENT_TYPE, elementType); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_ELEMENT_NAME, elementName); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_ELEMENT_INTENT, elementIntent); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_ELEMENT_PARENTKEY, elementParentKey); } catch (Exception e) {};

		try { jsonObj.putOpt(KEY_ELEMENT_TAG, elementTag); } catch (Exception e) {};

		try { jsonObj.putOpt(KEY_TAG_ORDER, tagOrder); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_TAG_CUSTOMER, tagCustomer); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_TAG_WORKER, tagWorker); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_TAG_TASK, tagTask); } catch (Exception e) {};

		try { jsonObj.putOpt(KEY_DATA_DESCRIPTION, dataDescription); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_DATA_VALUE, dataValue); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_DATA_LABEL, dataLabel); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_DATA_TYPE, dataType); } catch (Exception e) {};
		
		// The library rejects non-finite doubles, so a NaN coordinate from parsing throws here and
		// is dropped. A text without dataLongitude therefore parses to NaN and comes back out
		// without the key; a NaN dataValue is dropped the same way.
		try { jsonObj.putOpt(KEY_DATA_LONGITUDE, dataLongitude); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_DATA_LATITUDE, dataLatitude); } catch (Exception e) {};

		// A dataCts of 0 is still written, so a parsed element that lacked the key gains dataCts 0
		// on output.
		try { jsonObj.putOpt(KEY_DATA_CTS, dataCts); } catch (Exception e) {};

		try { jsonObj.putOpt(KEY_REQUEST_LABEL, requestLabel); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_DESCRIPTION, requestDescription); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_KEY, requestKey); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_LIFETIME, requestLifetime); } catch (Exception e) {};
		try { jsonObj.putOpt(KEY_REQUEST_TYPE, requestType); } catch (Exception e) {}; 
		
		// requestSelectList is written only when it is set, a list as a JSON array.
		try { if (requestSelectList!=null) jsonObj.put(KEY_REQUEST_SELECT_LIST, JSONObject.wrap(requestSelectList)); } catch (Exception e) {}; 
		// Written as the stored objects, which are Longs after a range parse; for other request
		// types they are null and omitted.
		try { jsonObj.putOpt(KEY_REQUEST_SELECT_MIN, requestSelectMin); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_SELECT_MAX, requestSelectMax); } catch (Exception e) {}; 

		try { jsonObj.putOpt(KEY_REQUEST_LONGITUDE, requestLongitude); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_LATITUDE, requestLatitude); } catch (Exception e) {}; 

		try { jsonObj.putOpt(KEY_REQUEST_CTS, requestCts); } catch (Exception e) {}; 
		try { jsonObj.putOpt(KEY_REQUEST_DUETS, requestDueTs); } catch (Exception e) {}; 

		// This stays the result if indented serialization throws.
		String result = "{}";
		
		try {
			// For example, 2 indents each nesting level by two more spaces, while 0 or a negative
			// value gives one-line output.
			if (indentFactor>0) result = jsonObj.toString(indentFactor);
			else result = jsonObj.toString();
		
		} catch (JSONException e) { }		

		return result;
		
		
	}
	
	
	
}
