/*
 * Builds a server call that puts JSON content into the descript object found by key and name.
 * init() adds all three values as parameters, and processResult() keeps the reply as a string.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * with the necessary parameters to put the data
 * from json into a descript object using
 * the object key.
 */
public class PutDescriptObjectContentAsJson  extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;


    String descriptKey;
    String descriptName;
    String dataJson;

    String putDescriptObjectContentAsJsonResult;

    /**
     * All five values are stored as given. The contract and itoris go to initAbstractAdapter
     * before the fields are set.
     */
    public PutDescriptObjectContentAsJson(String contract,
                                          String itoris,
                                          String descriptKey,
                                          String descriptName,
                                          String dataJson) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptKey = descriptKey;
        this.descriptName = descriptName;
        this.dataJson = dataJson;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_PUT_OBJECT_CONTENT_AS_JSON);
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        putParameter(DescriptConstants.KEY_DATA_JSON, dataJson);
        // The three parameters are put even when null. The flag is true only when the key, the
        // name and the JSON are all non-null; for example, a null name gives false.
        return (descriptKey != null && descriptName != null && dataJson != null);
    }

    @Override
    protected void processResult() {
        // Unlike the toString() in RetrieveDescriptObjectContentAsJson, this cast throws
        // ClassCastException for a reply that is not a String, and it keeps a null reply as null.
        putDescriptObjectContentAsJsonResult = (String) this.getResult();
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public String getDescriptName() {
        return descriptName;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getPutDescriptObjectContentAsJsonResult() {
        return putDescriptObjectContentAsJsonResult;
    }
}
