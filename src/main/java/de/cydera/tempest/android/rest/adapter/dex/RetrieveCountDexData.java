/*
 * Asks DexAccess for an entry count with retrieveCountDexData, optionally narrowed by type and
 * tag, and stores the Integer it returns.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class RetrieveCountDexData extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    String type;
    String tag;

    Integer retrieveCountDexDataResult;

    public RetrieveCountDexData(String contract, String itoris, String type, String tag) {
        super.initAbstractAdapter(contract, itoris);

        this.type = type;
        this.tag = tag;
    }

    @Override
    protected boolean init() {
        setTarget("DexAccess");
        setCommand("retrieveCountDexData");

        // A null type or tag is left out of the request rather than sent, so each filter is
        // optional.
        if (type != null) {
            putParameter("type", type);
        }

        if (tag != null) {
            putParameter("tag", tag);
        }

        return true;
    }

    @Override
    protected void processResult() {
        retrieveCountDexDataResult = (Integer) getResult();
    }

    public Integer getRetrieveCountDexDataResult() {
        return retrieveCountDexDataResult;
    }
}
