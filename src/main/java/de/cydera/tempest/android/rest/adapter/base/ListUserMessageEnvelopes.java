/*
 * Requests one page of message envelopes and turns the JSON array reply into BaseMessage objects.
 * The constructor stores the contract, itoris and paging values, and init sends the paging values
 * as offset and max. processResult then fills envelopeList, which getEnvelopeList returns.
 */
package de.cydera.tempest.android.rest.adapter.base;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListUserMessageEnvelopes extends AbstractTempestCallAdapter {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Paging values are sent unchanged, and init reports false when either is null.
	 */
	private Long offset, max;
	private ArrayList<BaseMessage> envelopeList;
	
	public ListUserMessageEnvelopes(String contract, String itoris, Long offset, Long max) {
		super.initAbstractAdapter(contract, itoris);
		this.offset = offset;
		this.max = max;
	}

	@Override
	protected boolean init() {
		setTarget(BaseConstants.TARGET);
		setCommand(BaseConstants.COMMAND_LIST_USER_MESSAGE_ENVELOPES);
		putParameter(BaseConstants.KEY_OFFSET, offset);
		putParameter(BaseConstants.KEY_MAX, max);
		return (offset != null && max != null);
	}
	
	@Override
	protected void processResult() {
		// A fresh list is made on each call, so earlier results are dropped. If the result is not
		// a JSONArray, the cast throws, the exception is caught and the list stays empty. An
		// exception part-way through keeps the entries added so far.
		envelopeList = new ArrayList<BaseMessage>();
		try {
			JSONArray jarray = (JSONArray)this.getResult();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.optJSONObject(i);
					// Array entries that are not JSON objects are skipped. Missing fields take
					// org.json defaults, so an absent timestamp becomes 0.
					if(obj != null)  {
						String cts_ts = "cts_ts", read_ts = "read_ts";
						BaseMessage msg = new BaseMessage(
								obj.optString(BaseConstants.KEY_MESSAGE_KEY), 
								obj.optString(BaseConstants.KEY_ORIGINATOR), 
								obj.optString(BaseConstants.KEY_RECIPIENT), 
								obj.optString(BaseConstants.KEY_MESSAGE_TYPE), 
								obj.optString(BaseConstants.KEY_SHORT_MESSAGE), 
								obj.optLong(cts_ts), 
								obj.optLong(read_ts)
						);
						envelopeList.add(msg);
					}
				}
		} catch (Exception e) {

		}
	}

	public ArrayList<BaseMessage> getEnvelopeList() {
		return envelopeList;
	}

	public Long getOffset() {
		return offset;
	}
	
	public Long getMax() {
		return max;
	}
	
	public void setOffset(Long offset) {
		this.offset = offset;
	}
	
	public void setMax(Long max) {
		this.max = max;
	}
}
