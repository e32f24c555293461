/*
 * Asks for the contracts a user holds for one product, sending user name, password and product
 * key, and turns the JSON array reply into KeyNamePair entries. processResult builds the list, and
 * getContractList hands it out only after a successful call.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;
import de.cydera.tempest.android.rest.KeyNamePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveContractsByUserAndProduct extends AbstractTempestLoginCallAdapter {
	
	private static final long serialVersionUID = 1L;
	
	
	private List<KeyNamePair> contractList;
	private String userName, password, productKey;
	
	public RetrieveContractsByUserAndProduct(String userName, String password, String productKey) {
		this.userName = userName;
		this.password = password;
		this.productKey = productKey;
		super.readyToLaunch = true;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_RETRIEVE_CONTRACTS_BY_USER_AND_PRODUCT_COMMAND);
		putParameter(BaseConstants.KEY_NAME_USER, userName);
		putParameter(BaseConstants.KEY_PASSWORD, password);
		putParameter(BaseConstants.KEY_KEY_PRODUCT, productKey);
		return true;
	}
	
	@Override
	protected void processResult() {
		// Built locally and assigned only after the loop, so contractList is never seen half
		// filled. A result that is not a JSONArray, or an empty array, gives an empty list rather
		// than null.
		List<KeyNamePair> localList = new ArrayList<KeyNamePair>();
		try {
			JSONArray jarray = null;
			if(getResult() instanceof JSONArray)
				jarray = (JSONArray)getResult();
			if(jarray != null && jarray.length() > 0) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.optJSONObject(i);
					// Entries that are not objects are skipped; each object gives one pair from
					// its accessKey and accessName fields.
					if(obj != null) {
						String key = obj.optString(BaseConstants.KEY_ACCESS_KEY);
						String name = obj.optString(BaseConstants.KEY_ACCESS_NAME);
						KeyNamePair pair = new KeyNamePair(key, name);
						localList.add(pair);
					}
				}
			}
			contractList = localList;
		} catch (Exception e) {
			contractList = null;
		}
	}

	public List<KeyNamePair> getContractList() {
		// Returns null unless executed() and statusOk() both report true, so a failed call does
		// not expose an older list.
		if(executed() && statusOk()) {
			return contractList;
		} else {
			return null;
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getProductKey() {
		return productKey;
	}
	
}
