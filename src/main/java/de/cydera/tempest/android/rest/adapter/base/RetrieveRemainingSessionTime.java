/*
 * Asks how much session time remains for an itentis value and stores the answer as a Long.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;

public class RetrieveRemainingSessionTime extends AbstractTempestLoginCallAdapter {
	
	private static final long serialVersionUID = 1L;
	Long remainingSessionTime;
	String itentisResult;
	
	public RetrieveRemainingSessionTime(String itentis) {
		itentisResult = itentis;
		super.readyToLaunch = true;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_RETRIEVE_REMAINING_SESSION_TIME);
		putParameter(BaseConstants.KEY_ITENTIS, itentisResult);
		return true;
	}
	
	@Override
	protected void processResult() {
		try {
			// A Long is taken as is and an Integer is widened, e.g. 120 becomes 120L. A null or
			// other-typed result leaves remainingSessionTime as it was, which is null on a fresh
			// object.
			if(result != null) {
				if (result instanceof Long)
					remainingSessionTime = (Long) result;
				if (result instanceof Integer) {
					Long l = 0L;
					l = l + (Integer) result;
					remainingSessionTime = l;
				}
			} 
		} catch (Exception e) {
			remainingSessionTime = null;
		}
	}

	public Long getRemainingSessionTime() {
		return remainingSessionTime;
	}

	/**
	 * Returns the value passed to the constructor, not one read from the reply.
	 */
	@Override
	public String getItentis() {
		return itentisResult;
	}
	
}
