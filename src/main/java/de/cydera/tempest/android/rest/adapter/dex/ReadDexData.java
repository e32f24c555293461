/*
 * Asks DexAccess for one entry with readDexData, sending its key, and stores the result as a
 * String.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class ReadDexData extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    String key;

    String readDexDataResult;

    public ReadDexData(String contract, String itoris, String key) {
        super.initAbstractAdapter(contract, itoris);

        this.key = key;
    }

    @Override
    protected boolean init() {
        setTarget("DexAccess");
        setCommand("readDexData");

        putParameter("key", key);

        return true;
    }

    @Override
    protected void processResult() {
        // A null result stays null; a non-String result throws ClassCastException.
        readDexDataResult = (String) getResult();
    }

    public String getReadDexDataResult() {
        return readDexDataResult;
    }
}
