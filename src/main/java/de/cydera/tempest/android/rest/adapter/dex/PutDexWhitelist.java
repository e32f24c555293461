/*
 * Sends a list of owner names to DexAccess with putDexWhitelist and keeps the Boolean the call
 * returns.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class PutDexWhitelist extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    ArrayList<String> owners;

    JSONArray ownersParam;

    Boolean putDexWhitelistResult;

    public PutDexWhitelist(String contract, String itoris, ArrayList<String> owners) {
        super.initAbstractAdapter(contract, itoris);

        this.owners = owners;
        // Copied once, in list order, when the adapter is built, so later changes to owners are
        // not sent; owners must not be null.
        ownersParam = new JSONArray();
        for (int i = 0; i < this.owners.size(); i++) {
            ownersParam.put(this.owners.get(i));
        }
    }

    @Override
    protected boolean init() {
        setTarget("DexAccess");
        setCommand("putDexWhitelist");

        putParameter("owners", ownersParam);

        return true;
    }

    @Override
    protected void processResult() {
        putDexWhitelistResult = (Boolean) getResult();
    }

    public Boolean getPutDexWhitelistResult() {
        return putDexWhitelistResult;
    }
}
