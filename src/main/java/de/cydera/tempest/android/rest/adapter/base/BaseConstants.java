/*
 * String keys and names shared by the request adapters in this package. Each adapter's init passes
 * TARGET to setTarget, one COMMAND_ value to setCommand and KEY_ values to putParameter as
 * parameter names. Several KEY_ values also name the JSON fields read back in processResult. The
 * values are the literal strings exchanged with the server, so changing one changes what is sent
 * or read.
 */
package de.cydera.tempest.android.rest.adapter.base;

public class BaseConstants {

	/**
	 * Parameter name under which RetrieveUserMessage sends the message key. It is distinct from
	 * KEY_MESSAGE_KEY, which names the field read from each envelope in ListUserMessageEnvelopes.
	 */
	public static final String KEY = "key";
	
	/**
	 * KEY_ACCESS_KEY and KEY_ACCESS_NAME are read from each JSON object of the contract and
	 * product lists, and they become the two halves of a KeyNamePair.
	 */
	public static final String KEY_ACCESS_KEY = "accessKey";
	public static final String KEY_ACCESS_NAME = "accessName" ;
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_CONTRACT_KEY = "contractKey";
	public static final String KEY_CTS_TS = "cts_ts";
	public static final String KEY_ITENTIS = "itentis";
	public static final String KEY_KEY_PRODUCT = "keyProduct" ;
	public static final String KEY_MAX = "max" ;
	public static final String KEY_MESSAGE_KEY = "messageKey";
	public static final String KEY_MESSAGE_TYPE = "messageType" ;
	public static final String KEY_NAME_USER = "nameUser";
	public static final String KEY_NEW_PASSWORD = "newPassword" ;
	public static final String KEY_OFFSET = "offset";
	public static final String KEY_ORIGINATOR = "originator";
	public static final String KEY_PASSWORD = "password" ;
	public static final String KEY_READ_TS = "read_ts";
	public static final String KEY_RECIPIENT = "recipient";
	public static final String KEY_TIMESTAMP_SINCE = "sinceTimeStamp";
	public static final String KEY_USER_EMAIL = "userEmail";
	public static final String KEY_USER_MESSAGE_IS_UNREAD = "userMessageIsUnread";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_SHORT_MESSAGE = "shortMessage";


	
	
	
	/**
	 * These two use snake case, unlike the camel-case keys above; SendUserMessage sends the full
	 * message text and its type under them.
	 */
	public static final String KEY_USER_MESSAGE = "user_message";
	public static final String KEY_USER_MESSAGE_TYPE = "user_message_type";
	
	/**
	 * LoginContract sends these on every login, and RetrieveProductsByUser sends installation id
	 * and product name only when it was built with them.
	 */
	public static final String KEY_APP_INSTALL_ID = "appInstallationId";
	public static final String KEY_APP_LOGON_RUNTIME = "appLogonRuntime";
	public static final String KEY_APP_PRODUCT_NAME = "appProductName";
	
	/**
	 * Location keys, sent only when a caller supplied longitude and latitude; LON carries the
	 * longitude and LAT the latitude.
	 */
	public static final String KEY_APP_FRAUD_LAT = "fraudDectLa";
	public static final String KEY_APP_FRAUD_LON = "fraudDectLo";

	
	/**
	 * Every adapter in this package sends this same target; the command chosen below selects the
	 * operation.
	 */
	public static final String TARGET = "BaseAccess";
	
	/**
	 * Command names, one per operation; each adapter class here passes exactly one of these to
	 * setCommand.
	 */
	public static final String COMMAND_CHANGE_PASSWORD = "changePassword";
	public static final String COMMAND_LIST_USER_MESSAGE_ENVELOPES = "listUserMessageEnvelopes";
	public static final String COMMAND_LOGIN = "login";
	public static final String COMMAND_LOGOUT = "logout";
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_RETRIEVE_CONTRACTS_BY_USER_AND_PRODUCT_COMMAND = "retrieveContractsByUserAndProduct";
	public static final String COMMAND_RETRIEVE_COUNT_MESSAGE = "retrieveCountUserMessage";
	public static final String COMMAND_RETRIEVE_PRODUCTS_BY_USER = "retrieveProductsByUser";
	public static final String COMMAND_RETRIEVE_REMAINING_SESSION_TIME = "retrieveRemainingSessionTime";
	public static final String COMMAND_RETRIEVE_SESSION_EMAIL = "retrieveSessionEmail";
	public static final String COMMAND_RETRIEVE_SESSION_ROLE = "retrieveSessionRole";
	public static final String COMMAND_RETRIEVE_USER_MESSAGE = "retrieveUserMessage";
	public static final String COMMAND_RETRIEVE_USER_NAME_SESSION = "retrieveUserNameSession";
	public static final String COMMAND_SEND_USER_MESSAGE = "sendUserMessage";
	public static final String COMMAND_RETRIEVE_SERVICES_BY_ITENTIS = "retrieveServicesByItentis";

}
