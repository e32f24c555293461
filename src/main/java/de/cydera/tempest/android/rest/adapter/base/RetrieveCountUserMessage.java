/*
 * Asks the server how many messages match an unread flag and a since timestamp, and stores the
 * count as a Long.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class RetrieveCountUserMessage extends AbstractTempestCallAdapter {
	
	private static final long serialVersionUID = 1L;
	Long countMessagesResult;
	private Boolean userMessageIsUnread;
	private Long sinceTimeStamp;
	
	public RetrieveCountUserMessage(String contract, String itoris, Boolean userMessageIsUnread, Long sinceTimeStamp) {
		super.initAbstractAdapter(contract, itoris);
		this.userMessageIsUnread = userMessageIsUnread;
		this.sinceTimeStamp = sinceTimeStamp;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_RETRIEVE_COUNT_MESSAGE);
		putParameter(BaseConstants.KEY_USER_MESSAGE_IS_UNREAD, userMessageIsUnread);
		putParameter(BaseConstants.KEY_TIMESTAMP_SINCE, sinceTimeStamp);
		// Reports false when either value is null or the timestamp is negative, e.g. a
		// sinceTimeStamp of -1.
		return (userMessageIsUnread != null && sinceTimeStamp != null && sinceTimeStamp >= 0);
	}
	
	@Override
	protected void processResult() {
		// The reply may arrive as Long or Integer. An Integer 7 is widened to 7L, and any other
		// type, including null, gives 0, so a count of 0 cannot be told apart from an unusable
		// reply.
		if(getResult() instanceof Long)
			countMessagesResult = (Long)getResult();
		else if (getResult() instanceof Integer) {
			Long l = 0L;
			l = l + (Integer)getResult();
			countMessagesResult = l;
		} else 
			countMessagesResult = 0L;
	}

	public Long getCountMessagesResult() {
		return countMessagesResult;
	}
	
	public Boolean getUserMessageIsUnread() {
		return userMessageIsUnread;
	}
	
	public Long getSinceTimeStamp() {
		return sinceTimeStamp;
	}
	
	public void setUserMessageIsUnread(Boolean userMessageIsUnread) {
		this.userMessageIsUnread = userMessageIsUnread;
	}
	
	public void setSinceTimeStamp(Long sinceTimeStamp) {
		this.sinceTimeStamp = sinceTimeStamp;
	}
}
