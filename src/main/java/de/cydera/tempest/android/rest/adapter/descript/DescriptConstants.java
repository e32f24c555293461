/*
 * Holds the string names shared by the descript call adapters: the single target that every
 * adapter here sends to, the command names that pick the server operation, and the parameter keys
 * under which values are put.
 */
package de.cydera.tempest.android.rest.adapter.descript;

/**
 * Keys for descript object access
 */
public class DescriptConstants {

    /**
     * Each adapter in this package passes TARGET to setTarget() in init(), so changing this value
     * changes the target of all of them at once.
     */
    public static final String TARGET="DescriptAccess";
    /**
     * Command values are handed to setCommand() as plain strings, so a typo here reaches the
     * server unchanged. For example, COMMAND_DESCRIPT_ENTRY_CREATE_OBJECT_AS_JSON is the command
     * CreateDescriptObjectAsJson sends.
     */
    public static final String COMMAND_DESCRIPT_ENTRY_CREATE="createDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_INSERT="insertDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_APPEND="appendDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_PUT="putDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_SEARCH="searchDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_DELETE="deleteDescriptEntry";
    public static final String COMMAND_DESCRIPT_ENTRY_IN_OBJECT_DELETE_BY_NAME="deleteDescriptObjectEntryByName";
    public static final String COMMAND_DESCRIPT_VALUES_UPDATE="updateDescriptValues";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_NAME="retrieveDescriptName";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_TEXT="retrieveDescriptTextData";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_NUMBER="retrieveDescriptNumberData";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_DECIMAL="retrieveDescriptDecimalData";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_BOOLEAN="retrieveDescriptBooleanData";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_KEY_FIRST_OCCURRENCE ="retrieveFirstKeyOccurrenceByName";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_OBJECT_CONTENT="retrieveDescriptObjectContent";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_ORDERED_OBJECT_CONTENT="retrieveDescriptOrderedObjectContent";
    public static final String COMMAND_DESCRIPT_ENTRY_RETRIEVE_OBJECT_CONTENT_AS_JSON="retrieveDescriptObjectContentAsJson";
    public static final String COMMAND_DESCRIPT_ENTRY_PUT_OBJECT_CONTENT_AS_JSON="putDescriptObjectContentAsJson";
    public static final String COMMAND_DESCRIPT_ENTRY_UPDATE_OBJECT_CONTENT_AS_JSON="updateDescriptObjectContentAsJson";
    public static final String COMMAND_DESCRIPT_ENTRY_CREATE_OBJECT_AS_JSON="createDescriptObjectAsJson";
    /**
     * parameter keys of descript attributes,
     * which will be processed by a specific command.
     */
    public static final String KEY_USER_NAME="userName";
    public static final String KEY_PASSWORD="password";
    public static final String KEY_KEY_PRODUCT="keyProduct";
    public static final String KEY_CONTRACT_KEY="contractKey";

    public static final String KEY_NAME_USER="nameUser";
    public static final String KEY_ITORIS="itoris";
    public static final String KEY_ITENTIS="itentis";
    public static final String KEY_IS_OBJECT="isObject";
    public static final String KEY_IS_ARRAY="isArray";
    /**
     * Several adapters here put KEY_DESCRIPT_KEY and KEY_DESCRIPT_NAME. InsertDescriptEntry also
     * uses the isObject, isArray, array index and data keys. It puts the two flags every time,
     * defaulting them to false, and puts each of the others only when its value is set.
     */
    public static final String KEY_DESCRIPT_KEY="descriptKey";
    public static final String KEY_DESCRIPT_NAME="descriptName";
    public static final String KEY_DESCRIPT_ARRAY_INDEX="descriptArrayIndex";
    public static final String KEY_DATA_TEXT="dataText";
    public static final String KEY_DATA_NUMBER="dataNumber";
    public static final String KEY_DATA_DECIMAL="dataDecimal";
    public static final String KEY_DATA_BOOLEAN="dataBoolean";
    /**
     * KEY_DATA_JSON carries the JSON text for the create, put and update-as-JSON calls.
     * SearchDescriptEntry puts the search parameter key below only when its value is not null.
     */
    public static final String KEY_DATA_JSON="dataJson";

    // Search parameter
    public static final String KEY_SEARCH_PARAMETER="searchParameter";



}
