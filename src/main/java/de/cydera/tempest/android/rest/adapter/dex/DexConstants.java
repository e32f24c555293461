/*
 * Collects the target name, command names and parameter keys for the Dex call adapters. The create
 * and delete adapters take TARGET, their command, and the key, name, target, type, tag, data and
 * val_ts parameter keys from here.
 */
package de.cydera.tempest.android.rest.adapter.dex;

public class DexConstants {

	/**
	 * Both adapters set this as the call target before their command and parameters.
	 */
	public static final String TARGET = "DexAccess";
		
	public static final String KEY_KEY = "key";
	public static final String KEY_NAME = "name";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DATA = "data";
	public static final String KEY_VALTS = "val_ts";
	public static final String KEY_CTS_TS = "cts_ts";
	public static final String KEY_OWNER = "owner";
	public static final String KEY_ITENTIS = "itentis";
	public static final String KEY_CONTRACT_KEY = "contractKey";
	public static final String KEY_ISSOURCE = "isSource";
	public static final String KEY_ISTARGET = "isTarget";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_PASSWORD = "password";
	
	public static final String KEY_OWNERS = "owners";
	public static final String KEY_NAME_USER = "nameUser";
	public static final String KEY_KEY_PRODUCT = "keyProduct";
	
	/**
	 * The string values, not the constant names, go into the call parameters, so changing a value
	 * changes what the call carries.
	 */
	public static final String COMMAND_DEX_FETCH_WITHELIST = "fetchDexWhitelist";
	public static final String KEY_TARGET = "target";
	public static final String KEY_TAG = "tag";
	public static final String COMMAND_DEX_PUT_WITHELIST = "putDexWhitelist";
	
	public static final String KEY_ITORIS = "itoris";
	public static final String COMMAND_DEX_DATA_LIST = "listDexData";
	public static final String COMMAND_DEX_DATA_CREATE = "createDexData";
	public static final String COMMAND_DEX_DATA_DELETE = "deleteDexData";
	public static final String COMMAND_DEX_DATA_READ = "readDexData";
	public static final String KEY_READ = "read";
	public static final String COMMAND_DEX_DATA_COUNT_RETRIEVE = "retrieveCountDexData";
	
	/**
	 * Same string as DataUdo.VALUE_TYPE, the element type a new DataUdo receives.
	 */
	public static final String VALUE_ELEMENT_TYPE_UDO = "udo";
	public static final String KEY_ITEMS_OFFSET = "offsetItems";
	public static final String KEY_ITEMS_MAX = "maxItems";
}
