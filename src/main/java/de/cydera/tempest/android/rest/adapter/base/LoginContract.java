/*
 * Builds the login request from user name, password, contract key and app data, and keeps the
 * server's String reply as the itentis value. Both constructors set readyToLaunch, but only the
 * one with coordinates sets locSet, which makes init add the two location parameters. After a
 * call, getItentis yields the reply or null.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;

public class LoginContract extends AbstractTempestLoginCallAdapter {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * True only when the constructor with longitude and latitude was used.
	 */
	boolean locSet=false;
	
	String userName, password, contractKey, itentis;
	String appInstallationId, appProductName;
	Long appLogonRuntime;
	/**
	 * fraudDectLo
	 */
	Double longitude;
	/**
	 * fraudDectLa
	 */
	Double latitude;
	
	public LoginContract(String username, String password, String contractKey, String appInstallationId, String appProductName, Long appLogonRuntime) {
		this.userName = username;
		this.password = password;
		this.contractKey = contractKey;
		this.appInstallationId = appInstallationId;
		this.appProductName = appProductName;
		this.appLogonRuntime = appLogonRuntime;
		
		readyToLaunch = true;
		
	}
	
	public LoginContract(String username, String password, String contractKey, String appInstallationId, String appProductName, Long appLogonRuntime, Double longitude, Double latitude) {
		this.userName = username;
		this.password = password;
		this.contractKey = contractKey;
		this.appInstallationId = appInstallationId;
		this.appProductName = appProductName;
		this.appLogonRuntime = appLogonRuntime;
		this.longitude = longitude;
		this.latitude = latitude;
		locSet = true;
		
		readyToLaunch = true;
		
	}

	@Override
	protected boolean init() {
	
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_LOGIN);
		putParameter(BaseConstants.KEY_USER_NAME, userName);
		putParameter(BaseConstants.KEY_PASSWORD, password);
		putParameter(BaseConstants.KEY_CONTRACT_KEY, contractKey);
		putParameter(BaseConstants.KEY_APP_INSTALL_ID, appInstallationId);
		putParameter(BaseConstants.KEY_APP_PRODUCT_NAME, appProductName);
		putParameter(BaseConstants.KEY_APP_LOGON_RUNTIME, appLogonRuntime);
		// Depends only on which constructor ran, not on whether the Double values are null.
		if(locSet){
			putParameter(BaseConstants.KEY_APP_FRAUD_LON, longitude);
			putParameter(BaseConstants.KEY_APP_FRAUD_LAT, latitude);
		}
		// Always reports true; no argument is checked here.
		return true;
	}
	
	@Override
	protected void processResult() {
		try {
			// Any result that is not a String, including null, leaves itentis null.
			if(getResult() instanceof String)
				itentis = (String)getResult();
			else
				itentis = null;
		} catch (Exception e) {
			itentis = null;
		}
	}
	
	/**
	 * Overrides the base getter so callers get the value read from this login's reply.
	 */
	@Override
	public String getItentis() {
		return itentis;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getContractKey() {
		return contractKey;
	}
	
	
	
}
