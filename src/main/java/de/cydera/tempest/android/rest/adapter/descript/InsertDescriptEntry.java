/*
 * Builds a server call that inserts one descript entry, described by a key, a name, optional type
 * flags, an array index and typed data values. The constructor only stores the values. init()
 * decides which of them become parameters: it fills in the two flags with false when they are null
 * and leaves out any other optional value that is null. processResult() keeps the Boolean reply
 * for getInsertDescriptEntryResult().
 */
package de.cydera.tempest.android.rest.adapter.descript;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

/**
 * This class sends a rest call to server
 * with the necessary parameters to insert the data
 * of a new descript entry.
 */
public class InsertDescriptEntry extends AbstractTempestCallAdapter {

    private static final long serialVersionUID = 1L;


    String descriptKey;
    String descriptName ;
    /**
     * The boxed types let null mean "not given". The getters return the stored values, so a null
     * flag reads back as null even though false was sent.
     */
    Boolean isObject ;
    Boolean isArray;
    Long descriptArrayIndex;
    String dataText;
    Long dataNumber;
    Double dataDecimal;
    Boolean dataBoolean;

    Boolean insertDescriptEntryResult;

    /**
     * Every value except contract and itoris may be null. Nulls are handled in init(),
     * not here.
     */
    public InsertDescriptEntry(String contract,
                               String itoris,
                               String descriptKey,
                               String descriptName ,
                               Boolean isObject ,
                               Boolean isArray,
                               Long descriptArrayIndex,
                               String dataText,
                               Long dataNumber,
                               Double dataDecimal,
                               Boolean dataBoolean) {
        super.initAbstractAdapter(contract, itoris);
        this.descriptKey = descriptKey;
        this.descriptName = descriptName;
        this.isObject = isObject;
        this.isArray = isArray;
        this.descriptArrayIndex = descriptArrayIndex;
        this.dataText = dataText;
        this.dataNumber = dataNumber;
        this.dataDecimal = dataDecimal;
        this.dataBoolean = dataBoolean;
    }

    @Override
    protected boolean init() {
        setTarget(DescriptConstants.TARGET);
        setCommand(DescriptConstants.COMMAND_DESCRIPT_ENTRY_INSERT);
        // Key and name are put unconditionally, before the check at the end, so they reach
        // putParameter even when they are null.
        putParameter(DescriptConstants.KEY_DESCRIPT_KEY, descriptKey);
        putParameter(DescriptConstants.KEY_DESCRIPT_NAME, descriptName);
        // A null isObject is sent as false, so this parameter is always present. For example,
        // isObject null and isArray true send isObject false and isArray true.
        if (isObject != null) {
            putParameter(DescriptConstants.KEY_IS_OBJECT, isObject);
        } else {
            putParameter(DescriptConstants.KEY_IS_OBJECT, false);
        }
        if (isArray != null) {
            putParameter(DescriptConstants.KEY_IS_ARRAY, isArray);
        } else {
            putParameter(DescriptConstants.KEY_IS_ARRAY, false);
        }
        // Unlike the flags, a null index or data value adds no parameter at all, so the request
        // carries only the data values that were given.
        if (descriptArrayIndex != null) {
            putParameter(DescriptConstants.KEY_DESCRIPT_ARRAY_INDEX, descriptArrayIndex);
        }
        if (dataText != null) {
            putParameter(DescriptConstants.KEY_DATA_TEXT, dataText);
        }
        if (dataNumber != null) {
            putParameter(DescriptConstants.KEY_DATA_NUMBER, dataNumber);
        }
        if (dataDecimal != null) {
            putParameter(DescriptConstants.KEY_DATA_DECIMAL, dataDecimal);
        }
        if (dataBoolean != null) {
            putParameter(DescriptConstants.KEY_DATA_BOOLEAN, dataBoolean);
        }
        // The flag is true only when the key and the name are both non-null; the optional values
        // never affect it.
        return (descriptKey != null && descriptName != null);
    }

    @Override
    protected void processResult() {
        // A null reply leaves the result null, and a reply that is not a Boolean throws
        // ClassCastException.
        insertDescriptEntryResult = (Boolean) getResult();
    }

    public String getDescriptKey() {
        return descriptKey;
    }

    public String getDescriptName() {
        return descriptName;
    }

    public Boolean getIsObject() {
        return isObject;
    }

    public Boolean getIsArray() {
        return isArray;
    }

    public Long getDescriptArrayIndex() {
        return descriptArrayIndex;
    }

    public String getDataText() {
        return dataText;
    }

    public Long getDataNumber() {
        return dataNumber;
    }

    public Double getDataDecimal() {
        return dataDecimal;
    }

    public Boolean getDataBoolean() {
        return dataBoolean;
    }

    public Boolean getInsertDescriptEntryResult() {
        return insertDescriptEntryResult;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
