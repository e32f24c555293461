package de.cydera.tempest.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.cydera.tempest.android.gui.FrameworkManagementActivity;
import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;
import de.cydera.tempest.android.rest.AbstractTempestLoginCallAdapter;
import de.cydera.tempest.android.rest.CallDispatcher;
import de.cydera.tempest.android.rest.ContractCallRunner;
import de.cydera.tempest.android.rest.IDoneNotification;
import de.cydera.tempest.android.rest.LoginCallRunner;
import de.cydera.tempest.android.rest.LogoutCallRunner;
import de.cydera.tempest.android.rest.RestCallFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * <h1>Android framework service</h1>
 * This framework provides basic services to an application via a service.
 * <h1>Basic services</h1>
 * <h2>Important basic functions are:</h2>
 * <ul>
 * <li>Persistent data storage</li>
 * <li>Local user login and password management</li>
 * <li>Identifier per installation</li>
 * <li>json-object-rest interface to the responder</li>
 * <li>Tempest user login maintainance</li>
 * </ul>
 */
public class TempestFrameworkService extends Service implements IDoneNotification, DistressCall {

    public final static boolean DEBUG = true;

    public final static String KEY_INTENT_PARAMETER_REQUEST_CODE = "nofification_request_code";
    public final static String KEY_INTENT_PARAMETER_TITLE = "notification_title";
    public final static String KEY_INTENT_PARAMETER_TEXT = "notification_text";
    public final static String KEY_RESPONDER_URL = "responder_url";
    public final static String KEY_INTENT_PARAMETER_PERSISTENCE_DIR = "repository_dir";

    final static String VALUE_COMMAND_LOGIN = "login";
    final static String VALUE_COMMAND_LOGOUT = "logout";
    final static String VALUE_COMMAND_TIMEVALID = "retrieveRemainingSessionTime";
    final static String VALUE_TARGET_SERVICE_LOGIN = "CyderaBaseAccessor";


    public final static String NOTIFY_FRAMEWORK_ON = "f_is_on";
    public final static String NOTIFY_FRAMEWORK_OFF = "f_is_off";
    public final static String NOTIFY_CONTRACTS_REQUESTED = "f_request_contracts";
    public final static String NOTIFY_FRAMEWORK_ERROR = "f_error";

    public final static String USERNAME_ADMIN = "admin";
    public final static String USERNAME_SYSTEM = "examplevendor";
    final static String INITPASSWD_SYSTEM = "INITIAL_ADMIN_PASSWORD";

    final static String KEY_PASSWORD = "password";
    final static String KEY_USERNAME = "username";

    final static String KEY_STATE_FRAMEWORK = "stateFramework";
    final static String KEY_STATE_CONTRACTS = "stateContracts";
    final static String KEY_CACHED_DATA = "cacheData";
    final static String KEY_USER_RUNTIME = "userRuntime";

    public static long REQUEST_WAIT_CYCLES_GAP_MS = 100;
    public static long REQUEST_WAIT_CYCLES_REPEAT_TIMES = 100;

    final static String KEY_PARAMETER_PRODUCT = "product";
    final static String KEY_PARAMETER_USER = "user";
    final static String KEY_PARAMETER_PASSWD = "passwd";
    final static String KEY_PARAMETER_ITORIS = "itoris";
    final static String KEY_PARAMETER_ITENTIS = "itentis";
    final static String KEY_PARAMETER_CONTRACT = "contract";

    final static String KEY_USER_TABLE = "userTable";
    final static String KEY_USER_APP_DATA = "userAppData";
    final static String KEY_APP_INSTALL_ID = "appInstallId";
    final static String KEY_LOGGED_IN = "loggedIn";
    final static String KEY_LOGIN_TS = "login_ts";
    final static String KEY_ITENTES = "itentes";
    final static String KEY_CALLS = "userCalls";

    public final static String STATE_OFFLINE = "off";
    public final static String STATE_ONLINE = "on";
    public final static String STATE_ON_REQUEST = "onReq";
    public final static String STATE_OFF_REQUEST = "offReq";
    public final static String STATE_OFF_CACHE_CHANGED = "cacheStateChanged";
    public final static String STATE_NETWORK_STATE_CHANGED = "networkStateChanged";

    public final static String STATE_CONTRACTS_OFF = "Coff";
    public final static String STATE_CONTRACTS_UI = "Cui";
    public final static String STATE_CONTRACTS_ON = "Con";
    public final static String STATE_CONTRACTS_UNSELECTED = "Cunselected";

    public final static long   ITENTIS_VALID_TIME_MS = 1000*60*60;



    final static long MAX_LOCATION_AGE_MS=1000*60*10;

    final static String PERSISTENCE_FILE_EXTENSION = "_data";
    final static String PERSISTENCE_APP_FILE_EXTENSION = "_app_data";
    final static String PERSISTENCE_BACKUP_EXTENSION = "_bak";
    final static String PERSISTENCE_APP_DATA_FILE = "cydera_app_cfg";

    final static String TARGET_PROTOCOL = "http:";
    final static String TARGET_SECURE_PROTOCOL = "https:";
    final static String TARGET_SUBDOMAIN = "//responder.";
    final static String TARGET_DOMAIN = "backend.example";
    final static String TARGET_RESTPORT = "/ALTempestAccess/json/dispatchCall";
    final static String TARGET_TEST_SUBDOMAIN = "//192.168.";
    final static String TARGET_TEST_DOMAIN = "2.8";

    final public Object USER_DATA_TRANSACTION = new Object();



    boolean up = false;

    String url = "https://responder.backend.example/ALTempestAccess/json/dispatchCall";

    int notificationRequestCode = 1;
    String appProductName = "Example Framework";
    String notificationText="Einstellungen zu App & Server";
    String PERSISTENCE_DIR="cydera";

    /* Security Layer --> Hook for SSL Encrypted Communication */
    boolean ssl=true;

    Long loginTimeout=10000L;
    Long logoutTimeout=10000L;

/* Binding and communinication with framework service */

    public class TempestFrameworkServiceBinder extends Binder {
        public TempestFrameworkService getService() {
            return TempestFrameworkService.this;
        }
    }

    private final IBinder bind = new TempestFrameworkServiceBinder();



/* Optional location data */

    Double optLon=0.0;
    Double optLat=0.0;
    long optLocationUpdateTs=0;

    TempestLocationService tempestLocationService;
    private HashMap<String, Object> appData;
    private HashMap<String, Object> userData_array;

    private HashMap<String, String> userTable;
    private Boolean loggedIn = false;
    private String user = null;
    private String password = null;
    private Long login_ts=0L;
    private HashMap<String, TempestItentis> itentes;
    /**
     * Setup for data only available for a user
     */
    private HashMap<String, Object> userApp_array;
    private Integer percentageCachedData=0;
    private String stateFramework = STATE_OFFLINE;
    private String stateContracts = STATE_CONTRACTS_OFF;
    private Long userRuntime = 0L;
    private boolean frameworkInForeground = false;
    private Boolean onNotificationSound = true;
    private Ringtone ringtone=null;
    private ArrayList<String> runtimeProtocol = new ArrayList<String>();
    private final int protocolLength=100;
    private HashMap<String, String> informationTexts=new HashMap<String, String>();
    private String appInstallId;


    public Object userInteraction=new Object();
    public Object backgroundAction = new Object();
    // wird von jedem, der benutzerspezifische persistente Informationen speichert, auf true gesetzt
    // wird nach einer Persistierung wieder auf false gesetzt
    public Boolean dirtyUserData = false;

    private LoginMaintainanceRunner loginRunner =null;
    Notification foregroundNotification;
    private Set<FrameworkChangeNotification> frameworkStateSubscribers;
    private Set<FrameworkChangeNotification> appStateSubscribers;
    private Map<String,BackgroundRunner> backgroundRunners;

    private boolean frameworkSwitchOn = false;

    private Long userRuntimeLastIncrement = 0L;
    private BroadcastReceiver netConnReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            notifyFrameworkStateSubscribers(STATE_NETWORK_STATE_CHANGED);

        }
    };



    /**
     * Registers a new local user and logs it in.
     * Fails if a user is already logged in or the user name is taken or reserved.
     *
     * @param user String unique user name
     * @param password internal password of user
     * @return true, if login succssfully done
     */
    public boolean registerAndLoginLocal(String user, String password){
        synchronized (USER_DATA_TRANSACTION) {
            if (!up) return false;
            if (isLoggedIn()) return false;
            if (user == null) return false;
            if (password == null) return false;
            if (user.equals("")) return false;
            if (password.equals("")) return false;
            if (userTable.containsKey(user)) return false;
            if (user.equals(USERNAME_ADMIN)) return false;
            if (user.equals(USERNAME_SYSTEM)) return false;
            userTable.put(user, PasswordTool.encryptSHA(password));
            itentes = new HashMap<String, TempestItentis>();
            userData_array = new HashMap<String, Object>();
            userApp_array = new HashMap<String, Object>();
            unpackUserData();
            this.user = user;
            this.password = password;
            this.login_ts= System.currentTimeMillis();
            loggedIn = true;
            commitChanges();
            return true;
        }
    }


    /**
     * Logs in a registered local user if no user is logged in and the
     * SHA hash of the password matches the stored one.
     *
     * @param user  unique user name
     * @param password  password of the user
     * @return true, if the app data could be stored after login
     */

    public boolean loginLocal(String user, String password){
        synchronized (USER_DATA_TRANSACTION) {
            if (!up) return false;
            if (isLoggedIn()) return false;
            if (!userTable.containsKey(user)) return false;
            if (!userTable.get(user).equals(PasswordTool.encryptSHA(password))) return false;
            this.user = user;
            this.login_ts= System.currentTimeMillis();
            loggedIn = true;
            this.password = password;
            restore();
            return commitAppData();
        }
    }

    public boolean logoutLocal(){
        synchronized (USER_DATA_TRANSACTION) {
            if (!up) return true;
            if (!loggedIn) return true;
            if (stateContracts.equals(STATE_CONTRACTS_UI)) setStateContracts(STATE_CONTRACTS_OFF);
            if ( stateFramework.equals(STATE_ON_REQUEST) || stateFramework.equals(STATE_OFF_REQUEST))
                setStateFramework(STATE_OFFLINE);
            boolean ok1 = commitUserData();
            callTerminateAllBackgroundRunners();
            user = null;
            this.login_ts= 0L;
            this.password = null;
            loggedIn = false;
            itentes = new HashMap<String, TempestItentis>();
            // The user's data leaves memory with the user.
            userData_array = null;
            userApp_array = null;
            setStateContracts(STATE_CONTRACTS_OFF);
            setStateFramework(STATE_OFFLINE);
            boolean ok2 = commitAppData();

            if (!ok1 || !ok2) return false;
            return true;

        }
    }


    /**
     * only if user is or has been authenticated
     * @param oldPassword
     * @param newPassword
     * @return  false if change password failed
     */
    public boolean changePassword(String oldPassword, String newPassword){
        synchronized (USER_DATA_TRANSACTION)
        {
            if (!up)  return false;
            if(!isLoggedIn())  return false;
            if (oldPassword==null)  return false;
            if (newPassword==null)  return false;
            if (newPassword.equals("")) return false;
            if (!this.password.equals(oldPassword)) return false;
            userTable.put(user, PasswordTool.encryptSHA(newPassword));
            this.password=newPassword;
            commitChanges();
            return true;
        }
    }

    /**
     * @return HashMap with contract keys and their itentes
     */
    public HashMap<String,TempestItentis> getItentes() {
        return itentes;
    }



    /**
     * Starts a login maintainance runner for the expected contracts.
     * Set of contracts with at least one contract key must be passed.
     *
     * @param expectedContracts
     * @param selectedContracts
     * @param reqTimeout
     * @param workTimeout
     * @param notification
     * @return true if the runner has been started
     */
    public boolean switchOnFramework(Set<String> expectedContracts, Set<String> selectedContracts,
                                     Long reqTimeout, Long workTimeout, FrameworkChangeNotification notification) {

        try {
            if (!frameworkSwitchOn) {
                if (expectedContracts != null) {
                    if (expectedContracts.size() > 0) {
                        if (!isFrameworkOn()) {
                            frameworkSwitchOn = true;
                            if (loginRunner != null){
                                if (!loginRunner.isOff()){
                                    loginRunner.shutdown();
                                }
                            }
                            loginRunner = new LoginMaintainanceRunner(this,expectedContracts,reqTimeout,workTimeout);
                            // set select contracts
                            if(selectedContracts != null) {
                                loginRunner.setSelectedContractKeys(selectedContracts);
                            }
                            // set optional notification receiver for state change
                            if (notification != null) subscribeAppFrameworkState(notification);
                            // start login / logout cycle
                            loginRunner.start();
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Restarts the login maintainance cycle with the already selected contracts
     * while the framework is on.
     *
     * @param reqTimeout  timeout to renice the login after
     * @param workTimeout timeout to renice logout after
     * @param reNiceNotify optional receiver of framework state changes
     * @return true for successful login switch
     */
    public boolean reniceOnFramework(Long reqTimeout, Long workTimeout, FrameworkChangeNotification reNiceNotify) {
        try {
            if (isFrameworkOn()) {
                frameworkSwitchOn = true;
                // halt current login cycle
                if (loginRunner != null){
                    if (!loginRunner.isOff()){
                        loginRunner.shutdown();
                    }
                }

                // start new login / logout cycle with already selected contracts
                loginRunner = new LoginMaintainanceRunner(this,null,reqTimeout, workTimeout);

                // set optional notification receiver for state change
                if (reNiceNotify != null) subscribeAppFrameworkState(reNiceNotify);
                // start login or logout cycle
                loginRunner.start();

                return true;
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * The list of final contract keys can be committed to a running login runner
     * that does not currently expect a contract selection.
     *
     * @param contractKeys
     * @return false if contract commitment failed
     */
    public boolean commitContracts(Set<String> contractKeys)  {
        try {
            if (contractKeys != null) {
                if (contractKeys.size() > 0) {
                    if (loginRunner != null){
                        if (!loginRunner.isOff()){
                            // if select contract waitings invoked, call fails
                            if (!loginRunner.selectContractsExpected()) {
                                loginRunner.setSelectedContractKeys(contractKeys);
                                return true;
                            }
                        }
                    }

                }
            }
        } catch (Exception e){
            return  false;
        }
        return false;
    }

    /**
     *  Logout from the framework for the current user.
     *  Stops the login runner and requests the framework off.
     */
    public boolean switchOffFramework() {
        frameworkSwitchOn = false;
        if (loginRunner != null) loginRunner.shutdown();
        return startFrameworkOffRequest();
    }


    public boolean switchOffFrameworkAndForeground(){
        if (switchOffFramework()) {
            stopFrameworkForeground();
            return true;
        }
        return false;
    }

    /**
     * Sets the responder url.
     * @param optURL  url to use, or null for the default url:
     *                https:  + subdomain + domain + fixed rest port
     *
     */
    public void setResponderUrl(String optURL){
        if (optURL != null) {
            url=optURL;
        } else {
                /* Create standard url */

                url = TARGET_SECURE_PROTOCOL;

                    url = url + TARGET_SUBDOMAIN + TARGET_DOMAIN;

                url = url + TARGET_RESTPORT;


        }
    }

    /**
     * Check for a login
     * @return true if a user has been loged in
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * If a user has been logged in, the login string will be taken from the currently
     * login data
     * @return the current login name in the framework or "null"
     */
    public String getCurrentUser() {
        return user;
    }

    /**
     * Get number of local registered users
     *
     *
     * @return
     */
    public int getCountUsers(){
        if (userTable!=null && userTable.size()>0) return userTable.size()-1; else return 0;
    }

     /**
     * Get array with local registered users
     *
     *
     * @return
     *
     */
    public String[] getUserAccountList(){
        return userTable.keySet().toArray(new String[0]);
    }

    /**
     * If logged in with a user, get the login time in the internal java milliseconds
     * representation
     * @return 0 if there is no user logged in, otherwise the login time
     */
    public Long getLoginTimeStamp() {
        return login_ts;
    }

    /**
     * @return true if the framework state is on
     */
    public boolean isFrameworkOn(){
        if (stateFramework.equals(STATE_ONLINE)) return true;
        return false;
    }

    /**
     * Check if both framework is on and a valid online work environment is present for user work
     */
    public boolean isReachableServer(){
        if (isFrameworkOn () && onNet()) return true;
        return false;
    }

    /**
     * @return true if contract commitment has been achieved and no further contract changes shall occur
     * until framework and contract log out
     */
    public boolean initializedContracts(){
        if (stateContracts.equals(STATE_CONTRACTS_ON) ) return true;
        return false;
    }

    /**
     * Starts the contract request for the expected contracts, if a user is logged in,
     * contracts and framework are off and the device is online.
     * Sets the contract state to UI while the request runs.
     */
    public boolean startRequestContractsSelect(Set<String> expectedContracts, Long reqTimeout){
        synchronized (userInteraction)
        {
            boolean ok=false;
            if (isLoggedIn() && stateContracts.equals(STATE_CONTRACTS_OFF) && stateFramework.equals(STATE_OFFLINE) && onNet() && expectedContracts!=null) {
                if (expectedContracts.size()>0) {
                    // Start Runner for contract requestion
                    setStateContracts(STATE_CONTRACTS_UI);
                    new ContractCallRunner(this, expectedContracts, reqTimeout).start();
                ok=true;}
            }
            return ok;
        }
    }


    /**
     * If contracts have been selected and are present, the state of contracts is set to on.
     * If no contracts are present, the state of contracts is set to off.
     *
     * @return false if contracts could not be set on
     */

    public boolean setContractsOn(){
        synchronized (USER_DATA_TRANSACTION) {
            if (isLoggedIn() && getStateFramework().equals(STATE_OFFLINE)
                    && getStateContracts().equals(STATE_CONTRACTS_UNSELECTED)
                    && getItentes()!=null && getItentes().size()>0) {
                setStateContracts(TempestFrameworkService.STATE_CONTRACTS_ON);
                commitChanges();
                return true;
            }
            if (getItentes()==null || getItentes().size()==0) {
                setStateContracts(TempestFrameworkService.STATE_CONTRACTS_OFF);
                commitChanges();
            }
            return false;
        }
    }

    /**
     * Removes the contracts and sets the state of contracts to off
     * @return false if no user is logged in, the framework is not off or contracts are in ui state
     */

    public boolean setContractsOff(){
        synchronized (USER_DATA_TRANSACTION) {
            if (!isLoggedIn() || !getStateFramework().equals(STATE_OFFLINE) || getStateContracts().equals(STATE_CONTRACTS_UI))
                return false;
            removeContracts();
            setStateContracts(STATE_CONTRACTS_OFF);
            commitChanges();
            return true;
        }
    }

    /**
     * Removes any contracts forced, in case that mismatch has occured due to programm error
     */

    public void forceContractsOff(){
        synchronized (USER_DATA_TRANSACTION) {
            removeContracts();
            setStateContracts(STATE_CONTRACTS_OFF);
            commitChanges();
        }
    }


    /**
     * Removes the contracts,
     * regardless what is the state of the framework and contract selection process
     *
     * @return false if no user is logged in
     */
    private boolean removeContracts(){
        synchronized (USER_DATA_TRANSACTION) {
            if (!isLoggedIn()) return false;
            itentes = new HashMap<String, TempestItentis>();
            commitChanges();
            return true;
        }
    }

    /**
     * If contracts or framework are on, checks that all itentes are valid
     * and not expired. Otherwise the framework will be set to off.
     *
     * @return true if all itentes are valid
     */
    public boolean  validItentes(){
        if (!isLoggedIn()) return false;
        if (!getStateContracts().equals(STATE_CONTRACTS_ON) && !getStateFramework().equals(STATE_ONLINE)) return false;
        boolean ok=true;
        if (itentes==null) ok=false;
        else {
            for (String key : itentes.keySet()) {
                TempestItentis i = itentes.get(key);
                if (i.getValid() == null || !i.getValid()) {
                    ok = false;
                    continue;
                }
                if (i.getExpirationTimeStamp() == null || i.getExpirationTimeStamp() < System.currentTimeMillis()) {
                    ok = false;
                }
            }
            if (!ok){
                setStateFramework(TempestFrameworkService.STATE_OFFLINE);
            }
        }
        return ok;
    }

    public boolean startFrameworkOnRequest(){
        // check contract state. Only when contracts are on and framework is off or on, start framework on
        if (!isLoggedIn()) return false;
        if (!getStateContracts().equals(STATE_CONTRACTS_ON) ||
                (!getStateFramework().equals(STATE_OFFLINE) && !getStateFramework().equals(STATE_ONLINE))) return false;
        if (!onNet()) return false;
        setStateFramework(TempestFrameworkService.STATE_ON_REQUEST);
        new LoginCallRunner(this,loginTimeout).start();
        return true;
    }


    public boolean startFrameworkOffRequest(){
        //  do nothing if framework is not on or a logout is in process
        synchronized (USER_DATA_TRANSACTION)
        {
            if(!isLoggedIn()) return false;
            if (!getStateContracts().equals(STATE_CONTRACTS_ON) || !getStateFramework().equals(STATE_ONLINE))
                return false;
            if (onNet()) {
                // LogoutCallRunner logs out the valid sessions and then marks them invalid
                setStateFramework(TempestFrameworkService.STATE_OFF_REQUEST);
                commitChanges();
                new LogoutCallRunner(this,logoutTimeout).start();
                return true;
            } else {
                for (String key : getItentes().keySet()) {
                    getItentes().get(key).setValid(false);
                }
                setStateFramework(TempestFrameworkService.STATE_OFFLINE);
                commitChanges();
                return true;
            }
        }
    }

    /**
     * Returns true if contract state is selected and user has no selections
     * @return true if contract state is selected and user has no selections
     */
    public boolean isContractSelectionRequired(){
        if (stateContracts.equals(STATE_CONTRACTS_UNSELECTED)) {
             return true;
        }
        return false;
    }

    public boolean isContractsOn(){
        if (stateContracts.equals(STATE_CONTRACTS_ON)) return true;
        return false;
    }

    public boolean itentisPresent(String key){
        if (!isLoggedIn() || key==null || itentes==null || !itentes.containsKey(key)) return false;
        return true;
    }

    public boolean anyItentesPresent(){
        if (!isLoggedIn() || itentes==null || itentes.size()==0 ) return false;
        return true;
    }


    /**
     * Determines if the current app environment is connected to (any) data service communication
     * (this method cannot determine if the service is reachable!)
     * @return true if the environment is currently set to a connection mode
     */
    public boolean onNet() {
        ConnectivityManager connManager = (ConnectivityManager)this.
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info =  connManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns true if the tempest framework runs and a valid, not expired itentis is present
     * for the contract. If the itentis is present but not valid, a framework on request is started
     * and false will be returned.
     * @param contract
     * @return true if it has a valid login and framework on
     */
    public boolean hasValidTempestLogin(String contract){
        TempestItentis itentis=null;
        if (isLoggedIn() && isFrameworkOn() && itentes.containsKey(contract)) itentis=itentes.get(contract);
        if (itentis!=null && itentis.expirationTimeStamp!=null){
            if (itentis.getExpirationTimeStamp() > System.currentTimeMillis() && itentis.getValid()) return true;
            else {
                startFrameworkOnRequest();
                return false;
            }
        }
        return false;
    }

    public Double getOptLon() {
        if (optLocationUpdateTs + MAX_LOCATION_AGE_MS < (new Date()).getTime()) return 0.0; else return optLon;
    }

    public Double getOptLat() {
        if (optLocationUpdateTs + MAX_LOCATION_AGE_MS < (new Date()).getTime()) return 0.0; else return optLat;
    }

    public boolean hasValidOptLocation(){
        return (optLocationUpdateTs + MAX_LOCATION_AGE_MS >= (new Date()).getTime());
    }

    public void setLocation(Double lon, Double lat) {
        optLon=lon;
        optLat=lat;
        optLocationUpdateTs=(new Date()).getTime();
    }


    /**
     * Starts the framework: creates the dispatcher, restores the app config and,
     * if a user is logged in, the user data.
     */

    public void startFramework() {
        synchronized (USER_DATA_TRANSACTION) {
            // catch second execution
            if (!up) {
                if (frameworkStateSubscribers == null) frameworkStateSubscribers = new HashSet<FrameworkChangeNotification>();
                // create dispatch object
                if (dispatch == null)
                    dispatch = CallDispatcher.getDefaultCallDispatcher(this);
                // Restore app config and user data only if present
                restoreAppData();
                if (loggedIn) restore();
                resetRuntimeProtocol();
                addRuntimeProtocolEntry("App started");
                informationTexts.put("App-Name",appProductName);
                // mark framework as up
                up = true;
            }

        }
    }
    /**
     *  Brings the service to the foreground with a notification that opens
     *  the framework management activity.
     */
    public void startFrameworkForeground(){
        Intent notificationIntent = new Intent(this, FrameworkManagementActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent=PendingIntent.getActivity(this,notificationRequestCode,notificationIntent,0);
        foregroundNotification=new Notification.Builder(this)
                    .setContentTitle(appProductName)
                    .setContentText(notificationText)
                    .setSmallIcon(R.drawable.ic_stat_cydera)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
        startForeground(notificationRequestCode,foregroundNotification);
        frameworkInForeground=true;
    }


    public void stopFrameworkForeground(){
        stopForeground(true);
        frameworkInForeground=false;
    }

    public boolean isFrameworkInForeground(){
        return frameworkInForeground;
    }

    /**
     * Stops the current framework (dispatched Runner calls will be gone) and high priority framework
     * notifications / access terminated
     *
     */

    public void stopFramework()
    {
        synchronized (USER_DATA_TRANSACTION)
        {
            commitChanges();
            if (frameworkInForeground) stopFrameworkForeground();
            if (dispatch != null) dispatch.shutdown();
            dispatch=null;
            // Stop remaining runners. Dont check for the result, anyway framework shuts down now
            callTerminateAllBackgroundRunners();
            if (loginRunner!=null) loginRunner.stopRunnerImmediately();
            up = false;
        }

    }

    /**
     *
     * @param percentageMemSize percentage of cached data for the current user (0 to 100)
     */
    public void setCacheSize(Integer percentageMemSize){
        synchronized (USER_DATA_TRANSACTION)
        {
            if (isLoggedIn()) {
                if (percentageMemSize != null && percentageMemSize>=0 && percentageMemSize<=100) {
                    percentageCachedData = percentageMemSize;
                } else if (percentageCachedData==null) percentageCachedData=0;
                commitChanges();
            }
        }
    }

    public Integer getSizeOfCachedData(){
        if (isLoggedIn()) return percentageCachedData; else return 0;
    }



    /**
     *
     * @param notifyFrameworkState Add a Framework Change Notification object in the set.
     * @return whether the notifyFrameworkState was added in the list
     */
    public boolean subscribeFrameworkState(FrameworkChangeNotification notifyFrameworkState){
        if (frameworkStateSubscribers == null) frameworkStateSubscribers = new HashSet<FrameworkChangeNotification>();
        if (notifyFrameworkState != null){
            return frameworkStateSubscribers.add(notifyFrameworkState);
        } else return false;
    }

    public boolean unsubscribe(FrameworkChangeNotification notifyFrameworkState){
        if (frameworkStateSubscribers != null) return frameworkStateSubscribers.remove(notifyFrameworkState);
        else return false;
    }

    /**
     * Informs all framework state subscribers about a framework state change.
     */
    private void notifyFrameworkStateSubscribers(String change){
        if (frameworkStateSubscribers != null){
            for (FrameworkChangeNotification changeNotification: frameworkStateSubscribers){
                changeNotification.changeNotification(change);
            }
        }
    }

    /**
     * Informs all app framework state subscribers about an app framework state change.
     */
    public void notifyAppFrameworkStateSubscribers(String change){
        if (appStateSubscribers != null){
            for (FrameworkChangeNotification changeNotification: appStateSubscribers){
                changeNotification.changeNotification(change);
            }
        }
    }

    /**
     * Adds a set listener for framework connection start notification
     * @param notifyAppFrameworkState
     */
    public boolean subscribeAppFrameworkState(FrameworkChangeNotification notifyAppFrameworkState){
        if (appStateSubscribers==null) appStateSubscribers = new HashSet<FrameworkChangeNotification>();
        if (notifyAppFrameworkState != null){
            return appStateSubscribers.add(notifyAppFrameworkState);
        }else return false;
    }

    /**
     * Remove a set listener for framework connection start notification
     * @param notifyAppFrameworkState
     */
    public boolean unsubscribeApp(FrameworkChangeNotification notifyAppFrameworkState){
        if (appStateSubscribers!= null) return  appStateSubscribers.remove(notifyAppFrameworkState);
        else return false;
    }

    /**
     *
     * @return
     * Access to the location service
     */

    public TempestLocationService getLocationService(){
        return tempestLocationService;
    }

    /**
     * Check for key in the app data of the current user.
     * @param key to look up data
     * @return true, if data for the key is present.
     */

    public boolean userAppContainsKey(String key){
        if (userApp_array==null) return false;
        return userApp_array.containsKey(key);
    }

    /**
     * Stores a value in the app data of the current user and persists it.
     * @param key under which value will retrievable
     * @param value payload Object designed to be persisted
     */
    public boolean userAppPutData(String key,Object value){
        synchronized (USER_DATA_TRANSACTION)
        {
            if (userApp_array == null || key.equals(TempestFrameworkService.KEY_ITENTES)) return false;
            try {
                userApp_array.put(key, value);
                return commitChanges();
            } catch (Exception e) {
                return false;
            }

        }
    }

    /**
     * Reads a value from the app data of the current user.
     * @param key by which value will be identified in future
     * @return value associated with key a not KEY_ITENTES for
     *          the reason of security
     */
    public Object userAppGetData(String key){
        synchronized (USER_DATA_TRANSACTION) {
            if (userApp_array==null || key.equals(TempestFrameworkService.KEY_ITENTES)) return null;
            return userApp_array.get(key);
        }
    }

    /**
     * Removes a value from the app data of the current user and persists it.
     * @param key value will be removed associated to key
     * @return the status of commiting the persistent data to file
     */
    public boolean userAppRemoveData(String key){
        synchronized (USER_DATA_TRANSACTION) {
            if (!(userApp_array == null || key.equals(TempestFrameworkService.KEY_ITENTES))) {
                userApp_array.remove(key);
                return commitChanges();
            } else return false;
        }
    }

    /**
     * Use this when permanently storing object is important or required to the extent
     * of the direct interface function to the stored user and applied data
     */
    private boolean commitUserData(){
        if (!isLoggedIn()) return false;
        if (user!=null){
            try {
                File dataDir = getTempestAppDir();

                File f = new File(dataDir, user + PERSISTENCE_FILE_EXTENSION);
                if (!f.exists()) {
                    f.setReadable(true, true);
                    f.setWritable(true, true);
                } else {
                    if (f.delete()) {
                        f.setReadable(true, true);
                        f.setWritable(true, true);
                    }
                }
                if (f.createNewFile() && packUserData()) {
                    FileOutputStream fos = new FileOutputStream(f);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(userData_array);
                    os.flush();
                    fos.flush();
                    os.close();
                    fos.close();
                } else return false;

            } catch (Exception e) {
                e.getMessage();
                return false;
            }
            return true;
        } else return false;
    }


    /**
     * Use when updating data or changing password
     * @return
     */
    public boolean commitChanges(){
        return commitUserData() && commitAppData();
    }

    /**
     * Use only for permanently storing application config and base
     * user data.
     *
     */
    private boolean commitAppData() {
        try {
            File dataDir = getTempestAppDir();
            File f = new File(dataDir, PERSISTENCE_APP_DATA_FILE);
            if (!f.exists()) {
                f.setReadable(true, true);
                f.setWritable(true, true);
            } else {
                if (f.delete()) {
                    f.setReadable(true, true);
                    f.setWritable(true, true);
                }
            }
            if (f.createNewFile() && packAppData()) {
                FileOutputStream fos = new FileOutputStream(f);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(appData);
                os.flush();
                os.close();
                fos.close();
                dirtyUserData = false;
            } else return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean packUserData() {
        try {
            if (itentes!=null) userData_array.put(KEY_ITENTES, itentes);
            else userData_array.put(KEY_ITENTES, new HashMap<String,TempestItentis>());

            if (userApp_array!=null) userData_array.put(KEY_USER_APP_DATA, userApp_array);
            else userData_array.put(KEY_USER_APP_DATA, new HashMap<String,Object>());
            userData_array.put(KEY_STATE_CONTRACTS,stateContracts);
            userData_array.put(KEY_STATE_FRAMEWORK, stateFramework);
            userData_array.put(KEY_CACHED_DATA,percentageCachedData);
            userData_array.put(KEY_USER_RUNTIME,userRuntime());
        } catch (Exception e){
            return false;
        }
        return true;
    }

    private boolean packAppData() {
        try {
            appData.put(KEY_APP_INSTALL_ID,appInstallId);
            appData.put(KEY_LOGGED_IN, loggedIn);
            appData.put(KEY_LOGIN_TS, login_ts);
            appData.put(KEY_USERNAME, user);
            // The password stays in memory only; a file written before keeps none either.
            appData.remove(KEY_PASSWORD);
            appData.put(KEY_USER_TABLE, userTable);
        } catch (Exception e){
            return false;

        }
        return true;

    }

    private boolean unpackUserData(){
        try {
            if (userData_array.containsKey(KEY_ITENTES)) setItentes((HashMap<String,TempestItentis>)userData_array.get(KEY_ITENTES));
                else setItentes(new HashMap<String,TempestItentis>());

            if (userData_array.containsKey(KEY_USER_APP_DATA)) userApp_array =(HashMap<String,Object>)userData_array.get(KEY_USER_APP_DATA);
               else userApp_array = new HashMap<String,Object>();

            if (userData_array.containsKey(KEY_STATE_CONTRACTS)) setStateContracts((String)userData_array.get(KEY_STATE_CONTRACTS));
                else setStateContracts(STATE_CONTRACTS_OFF);

            if (userData_array.containsKey((KEY_STATE_FRAMEWORK))) setStateFramework((String)userData_array.get(KEY_STATE_FRAMEWORK));
                else setStateFramework(STATE_OFFLINE);
            if (userData_array.containsKey((KEY_CACHED_DATA))) setCacheSize((Integer)userData_array.get(KEY_CACHED_DATA));else
            setCacheSize(0);

            if (userData_array.containsKey(KEY_USER_RUNTIME)) userRuntimeRestore((Long)userData_array.get(KEY_USER_RUNTIME));
            else userRuntimeReset();
        } catch (Exception e){
            initUserData();
            loggedIn=false;

            return false;
        }
        return true;
    }

    /**
     * Reads the app configuration fields from the app data map
     * @return false if the app data could not be read and has been initialized
     */
    private boolean unpackAppData(){
        try {
            appInstallId = (String) appData.get(KEY_APP_INSTALL_ID);
            if (appInstallId==null) appInstallId=UUID.randomUUID().toString();
            loggedIn = (Boolean) appData.get(KEY_LOGGED_IN);
            login_ts = (Long) appData.get(KEY_LOGIN_TS);
            user = (String) appData.get(KEY_USERNAME);
            password = (String) appData.get(KEY_PASSWORD);
            userTable = (HashMap<String, String>) appData.get(KEY_USER_TABLE);
            // Without its password a session is not restored: the user logs in again.
            if (password == null) {
                loggedIn = false;
                user = null;
                login_ts = 0L;
            }
        } catch (Exception e)
        {
            initAppData();
            return  false;

        }
        return true;
    }


    /**
     * Restores the user data of the logged in user from file,
     * or creates and stores new user data if no file is present.
     * @return if restore sucessfull
     */
    private boolean restore(){
        synchronized (USER_DATA_TRANSACTION)
        {
            boolean ok=false;
            if (!isLoggedIn() || user==null) return false;
            try {
                File dataDir = getTempestAppDir();
                File f = new File(dataDir, user + PERSISTENCE_FILE_EXTENSION);
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(f);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    userData_array = (HashMap<String, Object>) ois.readObject();
                    ois.close();
                    fis.close();
                    ok=unpackUserData();
                } else if (initUserData()) {
                         ok=unpackUserData();
                         if(ok) ok=commitUserData();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return ok;
        }
    }

    private boolean initUserData(){
        Boolean ok=false;
        try {
            HashMap<String, Object> newUserData = new HashMap<String, Object>();
            HashMap<String, Object> newUserAppData = new HashMap<String, Object>();
            userRuntimeReset();

            HashMap<String, TempestItentis> newItentes = new HashMap<String, TempestItentis>();
            newUserData.put(KEY_ITENTES, newItentes);
            newUserData.put(KEY_USER_APP_DATA, newUserAppData);
            newUserData.put(KEY_STATE_CONTRACTS, STATE_CONTRACTS_OFF);
            newUserData.put(KEY_STATE_FRAMEWORK,STATE_OFFLINE);
            newUserData.put(KEY_CACHED_DATA, 0);
            newUserData.put(KEY_USER_RUNTIME, userRuntime);
            userData_array = newUserData;
            setItentes(newItentes);
            userApp_array = newUserAppData;
            ok=true;
        } catch (Exception e) {

        }
        return ok;
    }

    private boolean restoreAppData(){
        synchronized (USER_DATA_TRANSACTION)
        {
            try {
                File dataDir = getTempestAppDir();
                File f = new File(dataDir, PERSISTENCE_APP_DATA_FILE);
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(f);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    appData = (HashMap<String, Object>) ois.readObject();
                    ois.close();
                    fis.close();
                } else initAppData();
            } catch (Exception e) {
                initAppData();
                return false;
            }
            return unpackAppData();
        }
    }

    /**
     * Creates new app data with a fresh installation id and the admin account.
     * @return true
     */
    private boolean initAppData(){
        HashMap<String, Object> newAppData = new HashMap<String, Object>();
        HashMap<String, String> newUserTable = new HashMap<String, String>();
        newUserTable.put(TempestFrameworkService.USERNAME_ADMIN, PasswordTool.encryptSHA(TempestFrameworkService.INITPASSWD_SYSTEM));
        newAppData.put(KEY_APP_INSTALL_ID,UUID.randomUUID().toString());
        newAppData.put(KEY_LOGGED_IN, false);
        newAppData.put(KEY_LOGIN_TS, 0L);
        newAppData.put(KEY_USER_TABLE,newUserTable);
        appData= newAppData;
        userTable = newUserTable;
        return true;
    }

    /**
     * Reads notification, responder url and persistence settings from the intent
     * and binds the location service.
     *
     * @param i        start intent
     * @param flags    start flags
     * @param startId  start id
     * @return         START_NOT_STICKY
     */


    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        notificationRequestCode=i.getIntExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_REQUEST_CODE,1);

        /* Create the url object */
        // url
        if (i.getStringExtra(TempestFrameworkService.KEY_RESPONDER_URL)!=null)
        {
            url =  i.getStringExtra(TempestFrameworkService.KEY_RESPONDER_URL);
        }
        else {
            url =TARGET_SECURE_PROTOCOL;

                url = url + TARGET_SUBDOMAIN + TARGET_DOMAIN;
            url+=TARGET_RESTPORT;
        }
        // title
        if (i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TITLE)!=null)
        {
            appProductName = i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TITLE);
        }
        // text
        if (i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TEXT)!=null)
        {
            notificationText = i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TEXT);
        }
        // persistent framework file directory
        if (i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_PERSISTENCE_DIR)!=null)
        {
            PERSISTENCE_DIR = i.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_PERSISTENCE_DIR);
        }


        Intent serviceIntent = new Intent(this,TempestLocationService.class);
        bindService(serviceIntent,tempestLocationConnection, BIND_AUTO_CREATE);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return bind;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(netConnReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Start the location service along with the framework service
        Intent intent = new Intent(this,TempestLocationService.class);
        startService(intent);
    }

    /**
     * Keeps the reference to the bound location service.
     */
    private ServiceConnection tempestLocationConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            tempestLocationService=((TempestLocationService.TempestLocationServiceBinder)iBinder).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            tempestLocationService=null;
        }
    };

    private void startAlertNotification(){
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netConnReceiver);
        unbindService(tempestLocationConnection);
        stopFramework();
    }

    /**************************
     * USER Notification stuff
     */


    /**
     * Play send callback duty with notification sounds and texts.
     *
     *
     * @param to   0 notification sound, 1 toast, 2 app notification, 3 runtime protocol, 4 resource sound
     * @param level sound level or resource id of a sound
     * @param textOrSound   text for toast or protocol, or notification description
     */
    @Override
    public void userNotification(int to, int level, Object textOrSound) {
        String text;
        try {
            switch (to) {
                case TYPE_SOUND:
                    if (onNotificationSound) playNotificationSound(level);
                    break;
                case TYPE_TOAST:
                    text = (String)textOrSound;
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    break;
                case TYPE_INFO:
                    TempestNotificationDescription nd = (TempestNotificationDescription)textOrSound;
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(nd.smallIcon)
                                    .setContentTitle(nd.getTitle())
                                    .setContentText(nd.getText())
                                    .setContentInfo(nd.getInfo())
                                    .setSubText(nd.getSubText())
                                    .setAutoCancel(nd.getAutoCancel());


                    Intent resultIntent = new Intent(this,nd.getTargetClass());
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    // add param to intent
                    resultIntent.putExtra(nd.getKeyParamTarget(),nd.getValueParamTarget());

                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    this,
                                    0,
                                    resultIntent,
                                    PendingIntent.FLAG_ONE_SHOT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    notificationManager.notify(nd.getNotificationId(), mBuilder.build());
                    break;
                case TYPE_LOG:
                    addRuntimeProtocolEntry("Hintergrundprozess:\n"+textOrSound);
                    break;
                case TYPE_AUDIO_RESOURCE:
                    if (onNotificationSound) playResourceSound(level);
                    break;
            }

        } catch (Exception e) {
            // System is not stopping for Notification
        }
    }

    public void setNotificationSound(boolean sound) {
        onNotificationSound=sound;
        if (!onNotificationSound) stopAnySound();
    }

    public boolean isOnNotificationSound(){
        return onNotificationSound;
    }

    /**
     * Sets the icon of the foreground notification
     * @param level
     *        1 => failure severe level, alert icon
     *        2 => failure, alert icon
     *        3 => runtime information, unchanged
     *        otherwise standard icon
     */
    public void setNotificationInfo(int level, String plainText) {
        if (foregroundNotification == null) return;
        switch (level) {
            case INFO_ALERT:
                foregroundNotification.icon= R.drawable.ic_stat_cydera_alert;
                break;
            case INFO_ALERT_AND_TEXT:
                foregroundNotification.icon= R.drawable.ic_stat_cydera_alert;
                break;
            case INFO_TEXT:
                break;
            default: foregroundNotification.icon=R.drawable.ic_stat_cydera;

        }
        // posted again, so the changed icon shows
        if (frameworkInForeground) startForeground(notificationRequestCode, foregroundNotification);
    }

    public void playNotificationSound(int level){
        if (onNotificationSound) {
            Context context = getApplicationContext();
            switch (level){
                case SOUND_CYDERA_NOTIFICATION:
                    Uri notify = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cydera_standard);
                    ringtone = RingtoneManager.getRingtone(context, notify);
                    ringtone.play();
                    break;
                case SOUND_CYDERA_ERROR:
                    notify = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cydera_error);
                    ringtone = RingtoneManager.getRingtone(context, notify);
                    ringtone.play();
                    break;
                default:
                    notify = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(context, notify);
                    ringtone.play();
            }
        }
    }

    public void playResourceSound(int id){
        if (onNotificationSound) {
            Context context = getApplicationContext();
            try {
                Uri notify = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
                ringtone = RingtoneManager.getRingtone(context, notify);
            } catch (Exception e) {
                Uri notify = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(context, notify);
            }
            ringtone.play();
        }
    }

    public void stopAnySound(){
        if (ringtone!=null) ringtone.stop();
    }

    public void addRuntimeProtocolEntry(String text){
        if (runtimeProtocol != null && text!=null) {
            if (runtimeProtocol.size() > protocolLength) runtimeProtocol.remove(0);
            runtimeProtocol.add(text + "\n\n" + (new Date()).toString() + '\n');
        }
    }

    public String[] getRuntimeProtocolMessages(){
        String[] list=new String[0];
        if (runtimeProtocol != null) list = runtimeProtocol.toArray(list);
        return list;
    }

    public void resetRuntimeProtocol() {
        runtimeProtocol = new ArrayList<String>();
        runtimeProtocol.add("--> Protocol Anfang:");
    }

    /**
     * Add an information entry on a topic key.
     *
     * @param key    topic
     * @param text   information text
     */
    public void addInformationText(String key,String text){
        if (key!=null && text!=null) {
           informationTexts.put(key,text);
        }
    }

    public HashMap<String,String> getInformationTexts(){
        return informationTexts;
    }


    /**
     * Asks all background runners registered in the map to stop immediately.
     *
     * @return true if all runners stopped. If any runner claimed
     *              for delay or do not stop, false will be returned.
     */
    private boolean callTerminateAllBackgroundRunners(){
        boolean ok=true;
        if (backgroundRunners!=null) {
            for (String key : backgroundRunners.keySet()) {
                if (backgroundRunners.get(key) != null) {
                    if (!backgroundRunners.get(key).stopRunnerImmediately()) ok = false;
                }
            }
            return ok;
        } else return true;
    }

    /**
     * Register a new background runner in the map. Otherwise replace a background runner with key.
     * If the runner object is not null, the Helper setting object is called with a reference
     * to the framework service.
     *
     * @param key key to register background runner
     * @param bgRunner background variable to key or null if background runner is voided
     */
    public void putBackgroundRunner(String key,BackgroundRunner bgRunner)
    {
        if (backgroundRunners==null) backgroundRunners=new HashMap<String,BackgroundRunner>();
        if (bgRunner!=null) bgRunner.registerHelper(this);
        backgroundRunners.put(key,bgRunner);
    }

    public BackgroundRunner getBackgroundRunner(String key)
    {
        if (backgroundRunners!=null){
            return backgroundRunners.get(key);
        } else return null;
    }

    public void removeBackgroundRunner(String key)
    {
        if (key!=null){
            if (backgroundRunners!=null) backgroundRunners.remove(key);
        }
    }

    private File getTempestAppDir(){
        File appDataDir=getFilesDir();
        String subdir=appDataDir.getAbsolutePath()+PERSISTENCE_DIR;
        File dataDir = new File(subdir);
        if (!dataDir.exists()){
            dataDir.setReadable(true,true);
            dataDir.setWritable(true,true);
            dataDir.mkdir();
        }
        return dataDir;
    }


    /* ------------------------------------------------------------------------------------------------------
        ***************************
        APP PUSHED ADMIN FUNCTIONS
        ***************************
     */

    /**
     * The admin may change any password, a user only his own.
     *
     *@param userName user, for which the password shall be changed
     * @param newPassword new password
     * @return true, if the password has been successfully changed
     */
    public boolean forceNewUserPassword(String userName, String newPassword){
        synchronized (USER_DATA_TRANSACTION)
        {
            if (!up)  return false;
            if(!isLoggedIn())  return false;
            if (userName==null)  return false;
            if (newPassword==null)  return false;
            if (!(user.equals(USERNAME_ADMIN) || user.equals(userName))) return false;
            if (newPassword.equals("")) return false;
            if (userTable.containsKey(userName)) {
                userTable.put(userName, PasswordTool.encryptSHA(newPassword));
                commitChanges();
                return true;
            } else return false;
        }
    }

    /**
     * Returns a list of strings of registered users if
     * the logged in user is admin
     * @return
     */
    public Set<String> retrieveLocalUsers(){
        if (!up) return null;
        if (!isLoggedIn()) return null;
        if (user.equals(USERNAME_ADMIN)) return userTable.keySet(); else return null;
    }

    /**
     * Returns true if the currently logged in user is admin
     * @return
     */
    public boolean isLoggedInAdmin(){
        return (isLoggedIn() && user.equals(USERNAME_ADMIN));
    }

    /**
     * Removes a user account. The admin account cannot be removed.
     *
     * @param userName
     * @return true if the user data file has been deleted
     */
    public boolean eraseUserAccount(String userName){
        synchronized (USER_DATA_TRANSACTION)
        {
            if (!up)  return false;
            if(!isLoggedIn())  return false;
            if (!(user.equals(USERNAME_ADMIN) || user.equals(userName))) return false;
            if (userName==null)  return false;
            if (userName.equals(USERNAME_ADMIN)) return false;

            if (userTable.containsKey(userName)) {
                userTable.remove(userName);
                commitChanges();
                return eraseUserData(userName);
            } else return false;
        }
    }

    /**
     * Deletes the data file of a user; only while the admin or that user is logged in.
     * @param username
     * @return true if the file has been deleted
     */
    private boolean eraseUserData(String username){
        if (!(isLoggedIn()&& (user.equals(USERNAME_ADMIN) || user.equals(username))) || username.equals(USERNAME_ADMIN)) return false;
        File dataDir = getTempestAppDir();
        File f = new File(dataDir, username + PERSISTENCE_FILE_EXTENSION);
        if (f.exists()){
            if (f.delete()) return true; else return false;
        }
        return false;
    }


/* ------------------------------------------------------------------------------------------------------
    ***************************
    APP CALLS
    ***************************
 */

    CallDispatcher dispatch;

    /**
     * Dispatches a call with the itentis of its contract.
     *
     * @param call containing the JSON String and the access to the framework settings based on the
     *             user
     * @return true, only if valid login
     */
    public boolean acceptCall(AbstractTempestCallAdapter call){
        if (dispatch == null)
            dispatch = CallDispatcher.getDefaultCallDispatcher(this);
        if (!up) return false;
        if (!isLoggedIn() || dispatch == null || !onNet() || !isFrameworkOn()) return false;
        if (call ==null || !call.isReadyToLaunch()) return false;
        if (!hasValidTempestLogin(call.getContract())) return false;
        if (!dispatch.freeSpaceInQueue()) return false;
        String command = call.getJSONCall(itentes.get(call.getContract()).getItentis());
        call.registerFuture(dispatch.call(this, url, command, ssl, call).getFuture());

        return true;
    }

    /**
     * Call only if the call has a valid JSON command, a valid class listener reference to
     * handle the server return values and receive distress information
     *
     * @param call LoginCall Adapter
     * @return true, if the call has been dispatched
     */
    public boolean acceptLoginCall(AbstractTempestLoginCallAdapter call){
        if (dispatch == null)
            dispatch = CallDispatcher.getDefaultCallDispatcher(this);
        if (!up) return false;
        if (dispatch == null || !isLoggedIn() || !onNet() ) return false;
        if (!call.isReadyToLaunch()) return false;
        String command = call.getJSONCall();
        call.registerFuture(dispatch.call(this, url, command, ssl, call).getFuture());

        return true;
    }

    public boolean emptyDispatchQueue(){
        if (dispatch == null)
            dispatch = CallDispatcher.getDefaultCallDispatcher(this);
        if (up && dispatch != null) return dispatch.emptyQueue(); else return false;
    }

    public Boolean dirtyPersistentDataFlag(){
        dirtyUserData=true;
        return dirtyUserData;
    }


    public String getPassword() {
        return password;
    }

    public void setItentes(HashMap<String,TempestItentis> itentes) {
        synchronized (USER_DATA_TRANSACTION) {
            this.itentes = itentes;
        }
    }

    public String getStateContracts() {
        return stateContracts;
    }

    public void setStateContracts(String stateContracts) {
        synchronized (USER_DATA_TRANSACTION){
            this.stateContracts = stateContracts;
        }
        notifyFrameworkStateSubscribers(stateContracts);
    }

    public String getStateFramework() {
        return stateFramework;
    }

    public void setStateFramework(String stateFramework) {
        synchronized (USER_DATA_TRANSACTION){
            this.stateFramework = stateFramework;
        }
        notifyFrameworkStateSubscribers(stateFramework);
    }

    /**
     * Set user runtime to 0 at login
     */
    public void userRuntimeReset(){
        userRuntime=0L;
        userRuntimeLastIncrement=new Date().getTime();
    }

    /**
     * Set user runtime value and timestamp from persistence
     * @param restore
     */
    public void userRuntimeRestore(Long restore){
        userRuntime=restore;
        userRuntimeLastIncrement=new Date().getTime();
    }

    /**
     * If actually counting time has been passed, increase user runtime by system milliseconds passed.
     * @return
     */
    public Long userRuntime(){
        userRuntimeCalculate();
        return userRuntime;
    }

    private void userRuntimeCalculate(){
        Long now;
        if (userRuntimeLastIncrement>0) {
            now=new Date().getTime();
            userRuntime=userRuntime+(now-userRuntimeLastIncrement);
            userRuntimeLastIncrement=now;
        }
    }

    public String getInstallationId(){
        return appInstallId;
    }

    public String getAppProductName(){
        return appProductName;
    }

    public String getAbsoluteAppDataPath(){
        return getTempestAppDir().getAbsolutePath();
    }

    @Override
    public void distressCall(Intent intent, String message) {
    }

    @Override
    public void done() {
    }

    @Override
    public void registerFuture(RestCallFuture future) {
    }

    @Override
    public void stateChangedNotification(int state) {
    }

}
