/*
 * Fetches the text of one message by its key and keeps the reply as resultMessage.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class RetrieveUserMessage extends AbstractTempestCallAdapter {
	
	private static final long serialVersionUID = 1L;
	String resultMessage;
	String messageKey;
	
	public RetrieveUserMessage(String contract, String itoris, String messageKey) {
		super.initAbstractAdapter(contract, itoris);
		this.messageKey = messageKey;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_RETRIEVE_USER_MESSAGE);
		putParameter(BaseConstants.KEY, messageKey);
		// Reports false for a null or empty key.
		return (messageKey != null && !(messageKey.equals("")));
	}
	
	@Override
	protected void processResult() {
		// Expects a String reply; a null result yields null.
		resultMessage = (String)getResult();
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getMessageKey() {
		return messageKey;
	}
	
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	
}
