/*
 * Builds one server call that creates a descript object from a JSON string. The constructor stores
 * the contract, itoris, name and JSON. init() turns them into the DescriptAccess target, the
 * create-as-JSON command and two parameters. processResult() keeps the reply as a string for the
 * getter.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * with the necessary parameters to create a descript object
 * using json input format.
 */
public class CreateDescriptObjectAsJson  extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;

    String descriptName;
    String dataJson;


    String createDescriptObjectAsJsonResult;

    public CreateDescriptObjectAsJson(String contract,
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
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_CREATE_OBJECT_AS_JSON);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        putParameter(DescriptConstants.KEY_DATA_JSON, dataJson);
        // Both parameters are put even when null. The returned flag is true only when the name and
        // the JSON are both non-null.
        return (descriptName != null && dataJson != null);
    }

    @Override
    protected void processResult() {
        // The cast throws ClassCastException if the reply is not a String, and a null reply leaves
        // the result null.
        createDescriptObjectAsJsonResult = (String) this.getResult();
    }

    public String getDescriptName() {
        return descriptName;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getCreateDescriptObjectAsJsonResult() {
        return createDescriptObjectAsJsonResult;
    }
}
