/*
 * Builds a server call that asks for a key by name, sending both a descript key and a descript
 * name and keeping the string reply.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This rest call sends the rest call to the server
 * to retrieve the first key
 * to find an entry, which is a descript object and has
 * the name "descriptName".
 */
public class RetrieveFirstKeyOccurrenceByName  extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;

    String descriptName;
    String descriptKey;

    String retrieveFirstKeyOccurrenceByNameResult;

    /**
     * The key comes before the name here. Both are Strings, so swapping the arguments still
     * compiles but sends each value under the other's parameter key.
     */
    public RetrieveFirstKeyOccurrenceByName(
            String contract,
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
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_RETRIEVE_KEY_FIRST_OCCURRENCE);
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        // Both parameters are put before this check. The flag is true only when the name and the
        // key are both non-null.
        return (descriptName != null && descriptKey != null);
    }

    @Override
    protected void processResult() {
        // The cast keeps a null reply as null and throws ClassCastException for a reply that is
        // not a String.
        retrieveFirstKeyOccurrenceByNameResult = (String) getResult();
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public String getDescriptName() {
        return descriptName;
    }

    public String getRetrieveFirstKeyOccurrenceByNameResult() {
        return retrieveFirstKeyOccurrenceByNameResult;
    }
}
