/*
 * Builds a server call that deletes the descript entry identified by a key, and keeps the Boolean
 * reply once processResult() runs.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * to delete the descript entry with the descriptKey.
 */
public class DeleteDescriptEntry extends AbstractTempestCallAdapter {


    private static final long serialVersionUID = 1L;
    String descriptKey;

    Boolean deleteDescriptEntryResult;

    public DeleteDescriptEntry(String contract,
                             String itoris,
                             String descriptKey) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptKey = descriptKey;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_DELETE);
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        // The key parameter is put even when it is null. The returned flag is true only for a
        // non-null key.
        return (descriptKey != null);
    }

    @Override
    protected void processResult() {
        // A null reply leaves the result null rather than false, so callers of
        // getDeleteDescriptEntryResult() must check for null before unboxing it.
        deleteDescriptEntryResult = (Boolean) getResult();
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public Boolean getDeleteDescriptEntryResult() {
        return deleteDescriptEntryResult;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
