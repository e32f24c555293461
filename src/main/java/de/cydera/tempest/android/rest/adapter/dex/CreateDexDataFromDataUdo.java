/*
 * Sends a create-data call for one DexData element. init names the Dex target and create command
 * and copies the element's fields into call parameters. processResult keeps the call's result,
 * cast to Boolean, for getCreateDexDataResult.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class CreateDexDataFromDataUdo extends AbstractTempestCallAdapter {

	private static final long serialVersionUID = 1L;
	DexData dataElement;
	Boolean createDexDataResult;
	
	public CreateDexDataFromDataUdo(String contract, String itoris, DexData dexData) {
		super.initAbstractAdapter(contract, itoris);
		this.dataElement=dexData;
	}

	@Override
	protected boolean init() {

		setTarget(DexConstants.TARGET);
		setCommand(DexConstants.COMMAND_DEX_DATA_CREATE);
		
		putParameter(DexConstants.KEY_KEY, dataElement.getKey());
		putParameter(DexConstants.KEY_NAME, dataElement.getName());
		putParameter(DexConstants.KEY_TARGET, dataElement.getTarget());
		putParameter(DexConstants.KEY_TYPE, dataElement.getType());
		putParameter(DexConstants.KEY_TAG, dataElement.getTag());
		// The payload is sent as JSON text with an indent factor of 2, so getData must not return
		// null here or init throws.
		putParameter(DexConstants.KEY_DATA, dataElement.getData().toJSON(2));

		putParameter(DexConstants.KEY_VALTS, dataElement.getVal_ts());

		return true;
	}

	@Override
	protected void processResult() {
		// A result that is neither Boolean nor null makes this cast throw ClassCastException.
		createDexDataResult = (Boolean) getResult();		
	}
	
	public Boolean getCreateDexDataResult() {
		return createDexDataResult;
	}

}
