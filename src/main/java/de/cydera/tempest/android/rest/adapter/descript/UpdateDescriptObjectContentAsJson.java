/*
 * Builds a server call that updates a descript object's content from JSON. It sends only the name
 * and the JSON text and keeps the Boolean reply.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server to update
 * the content of a descript object.
 * The parameters are descriptName (descript object name) and
 * dataJson (the new content as json).
 *
 */
public class UpdateDescriptObjectContentAsJson extends AbstractTempestCallAdapter {


    private static final long serialVersionUID = 1L;


    String descriptName;
    String dataJson;


    Boolean updateDescriptObjectContentAsJsonResult;

    /**
     * No descript key is taken, so only the name identifies the object in the request.
     * PutDescriptObjectContentAsJson, by contrast, also sends a key.
     */
    public UpdateDescriptObjectContentAsJson(String contract,
                                              String itoris,
                                              String descriptName,
                                              String dataJson) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptName = descriptName;
        this.dataJson = dataJson;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_UPDATE_OBJECT_CONTENT_AS_JSON);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        putParameter(DescriptConstants.KEY_DATA_JSON, dataJson);
        // Both parameters are put even when null. The flag is true only when the name and the JSON
        // are both non-null.
        return (descriptName != null && dataJson != null);
    }

    @Override
    protected void processResult() {
        // This reply is cast to Boolean, while the create and put JSON adapters cast theirs to
        // String. A reply of the wrong type throws ClassCastException.
        updateDescriptObjectContentAsJsonResult = (Boolean) this.getResult();
    }

    public String getDescriptName() {
        return descriptName;
    }

    public String getDataJson() {
        return dataJson;
    }

    public Boolean getUpdateDescriptObjectContentAsJsonResult() {
        return updateDescriptObjectContentAsJsonResult;
    }
}
