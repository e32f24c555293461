package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * with the necessary parameters to retrieve the content
 * of a descript object by its key.
 * The result will be a string.
 *
 */
public class RetrieveDescriptObjectContentAsJson  extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;

    String descriptKey;

    String retrieveDescriptObjectContentAsJsonResult;

    public RetrieveDescriptObjectContentAsJson(String contract,
                                               String itoris,
                                               String descriptKey) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptKey = descriptKey;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_RETRIEVE_OBJECT_CONTENT_AS_JSON);
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        // The key is put even when it is null. Only a null key makes this return false.
        return (descriptKey != null);
    }

    @Override
    protected void processResult() {
        // toString() accepts any result type without a cast, for example a JSON object or array. A
        // null result, however, throws NullPointerException here.
        retrieveDescriptObjectContentAsJsonResult = this.getResult().toString();
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public String getRetrieveDescriptObjectContentAsJsonResult() {
        return retrieveDescriptObjectContentAsJsonResult;
    }
}
