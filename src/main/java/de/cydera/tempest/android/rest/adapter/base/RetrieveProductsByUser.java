/*
 * Asks for the products a user can reach, sending user name and password and, depending on the
 * constructor, app installation data and coordinates. The JSON array reply becomes a list of
 * KeyNamePair entries. The constructor chosen sets monitoringIsSet and locSet, and init reads
 * those flags to decide which optional parameters to send. getProductList returns whatever
 * processResult stored, without checking the call status.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;
import de.cydera.tempest.android.rest.KeyNamePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveProductsByUser extends AbstractTempestLoginCallAdapter {
	
	private static final long serialVersionUID = 1L;
	
	private List<KeyNamePair> productList;
	/**
	 * monitoringIsSet is true for the four- and six-argument constructors, and locSet only for the
	 * six-argument one.
	 */
	boolean monitoringIsSet = false;
	boolean locSet = false;
	
	private String userName, password;
	String appInstallationId, appProductName;
	Double longitude, latitude;
	
	public RetrieveProductsByUser(String userName, String password) {
		this.userName = userName;
		this.password = password;
		readyToLaunch = true;
	}
	
	public RetrieveProductsByUser(String userName, String password, String appInstallationId, String appProductName) {
		this.userName = userName;
		this.password = password;
		this.appInstallationId = appInstallationId;
		this.appProductName = appProductName;
		monitoringIsSet = true;
		readyToLaunch = true;
	}
	
	public RetrieveProductsByUser(String userName, String password, String appInstallationId, String appProductName, Double longitude, Double latitude) {
		this.userName = userName;
		this.password = password;
		this.appInstallationId = appInstallationId;
		this.appProductName = appProductName;
		monitoringIsSet = true;
		this.longitude = longitude;
		this.latitude = latitude;
		locSet = true;
		readyToLaunch = true;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_RETRIEVE_PRODUCTS_BY_USER);
		putParameter(BaseConstants.KEY_USER_NAME, userName);
		putParameter(BaseConstants.KEY_PASSWORD, password);
		// Like the location block below, this depends on the flags alone, not on whether the
		// values are null.
		if(monitoringIsSet){
			putParameter(BaseConstants.KEY_APP_INSTALL_ID, appInstallationId);
			putParameter(BaseConstants.KEY_APP_PRODUCT_NAME, appProductName);
		}
		if(locSet){
			putParameter(BaseConstants.KEY_APP_FRAUD_LON, longitude);
			putParameter(BaseConstants.KEY_APP_FRAUD_LAT, latitude);
		}
		return true;
	}
	
	@Override
	protected void processResult() {
		// Same parsing as RetrieveContractsByUserAndProduct: a reply that is not an array, or an
		// empty one, gives an empty list, and the list is null only if an exception occurs while
		// parsing.
		List<KeyNamePair> localList = new ArrayList<KeyNamePair>();
		try {
			JSONArray jarray = null;
			if(getResult() instanceof JSONArray)
				jarray = (JSONArray)getResult();
			if(jarray != null && jarray.length() > 0) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.optJSONObject(i);
					if(obj != null) {
						String key = obj.optString(BaseConstants.KEY_ACCESS_KEY);
						String name = obj.optString(BaseConstants.KEY_ACCESS_NAME);
						KeyNamePair pair = new KeyNamePair(key, name);
						localList.add(pair);
					}
				}
			}
			productList = localList;
		} catch (Exception e) {
			productList = null;
		}
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * Unlike getContractList, this does not check executed() or statusOk(), and it is null before
	 * processResult runs.
	 */
	public List<KeyNamePair> getProductList() {
		return productList;
	}

}
