/*
 * Builds a server call that searches descript entries by name, with an optional search parameter,
 * and turns the JSON array reply into a list of strings.
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This class sends the rest call to server and evaluates the result.
 */
public class SearchDescriptEntry extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;

    String searchParameter;
    String descriptName;


    List<String> searchDescriptEntryResult;

    public SearchDescriptEntry(String contract,
                               String itoris,
                               String searchParameter,
                               String descriptName) {
        super.initAbstractAdapter(contract, itoris);
        this.searchParameter = searchParameter;
        this.descriptName = descriptName;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_SEARCH);
        // A null search parameter is left out entirely, while the name is put even when it is
        // null. The flag is true only for a non-null name.
        if (searchParameter != null) {
            putParameter(DescriptConstants.KEY_SEARCH_PARAMETER, searchParameter);
        }
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        return (descriptName != null);
    }

    @Override
    protected void processResult() {
        // The cast throws ClassCastException if the reply is not a JSONArray.
        JSONArray result = (JSONArray) getResult();
        List<String> resultList = new ArrayList<>();
        String resultItem;
        // processResult() always stores a list, and a null reply gives an empty one. A reply with
        // three elements gives a list of three, each converted to its string form by optString, so
        // numbers or objects are turned into text rather than rejected.
        if (result != null) {
            for (int i=0;i<result.length();i++) {
                resultItem = result.optString(i);
                resultList.add(resultItem);
            }
        }
        searchDescriptEntryResult = resultList;
    }

    public String getSearchParameter() {
        return searchParameter;
    }

    public String getDescriptName() {
        return descriptName;
    }

    public List<String> getSearchDescriptEntryResult() {
        return searchDescriptEntryResult;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
