/*
 * Builds a server call that deletes an entry by name inside the descript object given by the key.
 * init() fills in the target, the command and both parameters, and processResult() stores the
 * Boolean reply.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * to delete the descript object content entry with the entry key and an entry Name
 */
public class DeleteDescriptObjectEntryByName extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;
    String descriptKey;
    String descriptName;

    Boolean deleteResult;



    public DeleteDescriptObjectEntryByName(String contract,
                                           String itoris,
                                           String descriptKey,
                                           String descriptName) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptKey = descriptKey;
        this.descriptName = descriptName;

    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_IN_OBJECT_DELETE_BY_NAME);
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        // Both parameters are put before this check, so a null value still reaches putParameter.
        // The flag is true only when the key and the name are both set.
        return (descriptKey != null && descriptName != null);
    }

    @Override
    protected void processResult() {
        // A null reply stays null, and a reply that is not a Boolean throws ClassCastException.
        deleteResult = (Boolean) getResult();
    }

    public Boolean getDeleteDescriptObjectEntryByNameResult() {
        return deleteResult;
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public String getDescriptName() {
        return descriptName;
    }
}
