/*
 * Sends a logout request for the given itentis value and records the server's Boolean reply in
 * loggedOut.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;

public class LogoutContract extends AbstractTempestLoginCallAdapter {
	
	private static final long serialVersionUID = 1L;
	
	
	String itentisParam;
	/**
	 * Null until processResult runs, and null afterwards when the result is missing or not a
	 * Boolean; true or false come straight from the reply.
	 */
	Boolean loggedOut;
	
	public LogoutContract(String itentis) {
		itentisParam = itentis;
		readyToLaunch = true;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_LOGOUT);
		putParameter(BaseConstants.KEY_ITENTIS, itentisParam);
		return true;
	}

	
	@Override
	protected void processResult() {
		try {
			if (result!=null && result instanceof Boolean) {
				loggedOut = (Boolean) result;
			} else {
				loggedOut = null;
			}
		} catch (Exception e) {
			loggedOut = null;
		}
	}

	public Boolean getLoggedOut() {
		return loggedOut;
	}

	public String getItentisParam() {
		return itentisParam;
	}
	
}
