/*
 * Fetches entries from DexAccess with listDexData, passing the isTarget and isSource filters and
 * the offsetItems and maxItems paging values, and converts each returned JSON object into a
 * DexData.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDexData extends AbstractTempestCallAdapter {
    private static final long serialVersionUID = 1L;

    Boolean isTarget;
    Boolean isSource;
    Long offsetItems;
    Long maxItems;

    ArrayList<DexData> listDexDataResult;

    public ListDexData(String contract, String itoris, Boolean isTarget, Boolean isSource, Long offsetItems, Long maxItems) {
        super.initAbstractAdapter(contract, itoris);

        this.isTarget = isTarget;
        this.isSource = isSource;
        this.offsetItems = offsetItems;
        this.maxItems = maxItems;
    }

    @Override
    protected boolean init() {
        setTarget("DexAccess");
        setCommand("listDexData");

        putParameter("isTarget", isTarget);
        putParameter("isSource", isSource);
        putParameter("offsetItems", offsetItems);
        putParameter("maxItems", maxItems);

        return true;
    }

    /**
     * Entries come from the no-argument DexData constructor, so they stay unlocked with null data,
     * and editState reports NEW_DATA for them.
     */
    @Override
    protected void processResult() {
        try {
            JSONArray returnJSON = (JSONArray) getResult();

            // The list is filled in a temporary variable and assigned only after the loop, so a
            // failure never leaves it partly filled. Any exception yields an empty list, while a
            // null result leaves the previous value, at first null.
            ArrayList<DexData> listDexDataResultTemp = new ArrayList<DexData>();
            if (returnJSON != null) {
                for (int i = 0; i < returnJSON.length(); i++) {
                    // Elements that are not JSON objects are skipped.
                    if (returnJSON.optJSONObject(i) != null) {
                        JSONObject tempObj = returnJSON.optJSONObject(i);
                        DexData dexData = new DexData();
                        // A missing key gets a fresh random UUID; missing name, type, tag and
                        // owner become empty strings, read becomes false and both timestamps 0.
                        dexData.setKey(tempObj.optString("key", UUID.randomUUID().toString()));
                        dexData.setName(tempObj.optString("name"));
                        dexData.setType(tempObj.optString("type"));
                        dexData.setTag(tempObj.optString("tag"));
                        dexData.setOwner(tempObj.optString("owner"));
                        // A missing target stays null.
                        dexData.setTarget(tempObj.optString("target", null));
                        dexData.setRead(tempObj.optBoolean("read"));
                        dexData.setCts_ts(tempObj.optLong("cts_ts"));
                        dexData.setVal_ts(tempObj.optLong("val_ts"));
                        listDexDataResultTemp.add(dexData);
                    }
                }
                listDexDataResult = listDexDataResultTemp;
            }
        } catch (Exception e) {
            listDexDataResult = new ArrayList<DexData>();
        }
    }

    public ArrayList<DexData> getListDexDataResult() {
        return listDexDataResult;
    }
}
