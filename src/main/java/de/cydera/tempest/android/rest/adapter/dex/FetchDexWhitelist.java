/*
 * Requests the whitelist from DexAccess with fetchDexWhitelist and no parameters, then turns the
 * JSON array result into a list of strings.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class FetchDexWhitelist extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    JSONArray ownersJson;

    ArrayList<String> fetchDexWhitelistResult;

    public FetchDexWhitelist(String contract, String itoris) {
        super.initAbstractAdapter(contract, itoris);
    }

    @Override
    protected boolean init() {
        setTarget("DexAccess");
        setCommand("fetchDexWhitelist");

        return true;
    }

    @Override
    protected void processResult() {
        // A null result yields an empty list; each element is copied with optString, so non-string
        // entries are stored in their string form.
        ownersJson = (JSONArray) getResult();

        fetchDexWhitelistResult = new ArrayList<String>();
        if (ownersJson != null) {
            for (int i = 0; i < ownersJson.length(); i++) {
                fetchDexWhitelistResult.add(ownersJson.optString(i));
            }
        }
    }

    public ArrayList<String> getFetchDexWhitelistResult() {
        return fetchDexWhitelistResult;
    }
}
