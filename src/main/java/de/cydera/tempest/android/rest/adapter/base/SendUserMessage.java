/*
 * Sends one BaseMessage. init takes recipient, email address, full text and type from it, and
 * processResult keeps the server's Boolean reply.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class SendUserMessage extends AbstractTempestCallAdapter {
	
	private static final long serialVersionUID = 1L;
	Boolean sendResult;
	BaseMessage sendMessage;
	
	public SendUserMessage(String contract, String itoris, BaseMessage sendMessage) {
		super.initAbstractAdapter(contract, itoris);
		this.sendMessage = sendMessage;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_SEND_USER_MESSAGE);
		// Each address is optional on its own, but the return value is true only when at least one
		// is set; sendMessage must be non-null before init runs.
		if(sendMessage.getRecipient() != null)
			putParameter(BaseConstants.KEY_RECIPIENT, sendMessage.getRecipient());
		if(sendMessage.getEmailrecipient() != null)
			putParameter(BaseConstants.KEY_ADDRESS, sendMessage.getEmailrecipient());
		// Text and type are always sent. The text is the full messageText, which stays null unless
		// setMessageText was called, because the seven-argument constructor sets only the preview.
		putParameter(BaseConstants.KEY_USER_MESSAGE, sendMessage.getMessageText());
		putParameter(BaseConstants.KEY_USER_MESSAGE_TYPE, sendMessage.getMessageType());
		return (sendMessage.getRecipient() != null || sendMessage.getEmailrecipient() != null);
	}
	
	@Override
	protected void processResult() {
		sendResult = (Boolean)getResult();
	}

	public BaseMessage getSendMessage() {
		return sendMessage;
	}

	public Boolean getSendResult() {
		return sendResult;
	}

	public void setSendMessage(BaseMessage sendMessage) {
		this.sendMessage = sendMessage;
	}

	public void setSendResult(Boolean sendResult) {
		this.sendResult = sendResult;
	}
	
}
