/*
 * Sends a delete-data call that names one Dex entry by key: init sets the Dex target and delete
 * command, with the key as the only parameter.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class DeleteDexData extends AbstractTempestCallAdapter {

	private static final long serialVersionUID = 1L;
	
	String key;
	
	Boolean deleteDexDataResult;
	
	public DeleteDexData(String contract, String itoris, String key) {
		super.initAbstractAdapter(contract, itoris);
		this.key = key;
	}

	@Override
	protected boolean init() {

		setTarget(DexConstants.TARGET);
		setCommand(DexConstants.COMMAND_DEX_DATA_DELETE);
		
		putParameter(DexConstants.KEY_KEY, key);
		
		return true;
	}

	@Override
	protected void processResult() {
		// Null until processResult runs; a non-Boolean result makes this cast throw.
		deleteDexDataResult = (Boolean) getResult();		
	}
	
	public Boolean getDeleteDexDataResult() {
		return deleteDexDataResult;
	}

}
