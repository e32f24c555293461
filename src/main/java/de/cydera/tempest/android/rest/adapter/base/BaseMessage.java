/*
 * Holds one user message as a serializable value. ListUserMessageEnvelopes fills it from an
 * envelope through the seven-argument constructor, and SendUserMessage reads its recipient, email
 * recipient, text and type to build a send request. The full text and its short preview are
 * linked, since setMessageText always rewrites messageShort.
 */
package de.cydera.tempest.android.rest.adapter.base;

import java.io.Serializable;

public class BaseMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * emailrecipient is an alternative address; SendUserMessage sends it under KEY_ADDRESS and
	 * needs either it or recipient to be set.
	 */
	String messageKey, originator, recipient, messageType, messageShort, messageText, emailrecipient;
	Long cts_ts,read_ts;
	/**
	 * A client-side flag only, starting false in both constructors; nothing here sends it to the
	 * server.
	 */
	Boolean read_locally;

	public BaseMessage() {
		read_locally = false;
	}

	/**
	 * messageShort is stored as the short form, and messageText stays null until setMessageText is
	 * called.
	 */
	public BaseMessage(String messageKey, String originator, String recipient, String messageType, String messageShort, Long cts_ts, Long read_ts){
		this.messageKey = messageKey;
		this.originator = originator;
		this.recipient = recipient;
		this.messageType = messageType;
		this.messageShort = messageShort;
		this.cts_ts = cts_ts;
		this.read_ts = read_ts;
		read_locally = false;
	}
		
	public String getMessageKey() {
		return messageKey;
	}
	
	public String getOriginator() {
		return originator;
	}

	public String getRecipient() {
		return recipient;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public String getMessageShort() {
		return messageShort;
	}

	public String getMessageText() {
		return messageText;
	}
	
	public Long getCts_ts() {
		return cts_ts;
	}

	public Long getRead_ts() {
		return read_ts;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	
	/**
	 * Writes the originator field, which getOriginator returns.
	 */
	public void setSender(String from) {
		this.originator = from;
	}
	
	public void setRecipient(String to) {
		this.recipient = to;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Private, so outside this class the preview changes only through setMessageText or the
	 * constructor.
	 */
	private void setMessageShort(String messageText) {
		this.messageShort = messageText;
	}	
	
	/**
	 * Example: a 40-character text keeps characters 0 to 28 and becomes a 32-character preview,
	 * while a 10-character text is kept whole and becomes 13 characters, so "..." is added even
	 * when nothing was cut.
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
		// keep at most the first 29 characters and add "..."
		if(messageText.length() < 30)
			setMessageShort(messageText + "...");
		else
			setMessageShort(messageText.substring(0, 29) + "...");
	}

	public void setCts_ts(Long cts_ts) {
		this.cts_ts = cts_ts;
	}

	public void setRead_ts(Long read_ts) {
		this.read_ts = read_ts;
	}

	public String getEmailrecipient() {
		return emailrecipient;
	}

	public void setEmailrecipient(String emailrecipient) {
		this.emailrecipient = emailrecipient;
	}

	public Boolean getRead_locally() {
		return read_locally;
	}

	/**
	 * One-way setter: it takes no argument and only sets the flag to true.
	 */
	public void setRead_locally() {
		this.read_locally = true;
	}

}
