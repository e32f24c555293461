/*
 * Runs the app's main screen: a navigation drawer that swaps between six views inflated once, plus
 * a chain of alert dialogs for login, registration, license, contract assignment and editing the
 * car and tour lists. Every dialog that uses this activity as its listener reports to the shared
 * onClick, which acts according to the selectedIntent field, so each show call must be paired with
 * setting selectedIntent to the matching step. Per-user data (states, contract keys, cars, tours,
 * tour items and descriptions, tracks, assistants) sits in fields and moves to and from
 * TempestFrameworkService through the push and fetch methods while a user is logged in. The
 * service bindings made in onResume fill tempest and tempestLocation. Background tasks and runner
 * threads reach the widgets only through the callAsync helpers and toast, which post to the UI
 * thread.
 */
package de.cydera.tempest.android.controlbase;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.cydera.tempest.android.FrameworkChangeNotification;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestLocationService;
import de.cydera.tempest.android.rest.KeyNamePair;
import de.cydera.tools.SortTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the drawer's item callback, as the click listener of its dialogs and as the
 * framework's change listener, whose changeNotification only schedules a view refresh.
 */
public class MainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks, DialogInterface.OnClickListener, FrameworkChangeNotification {

	/**
	 * Passed to onMenuCallSelectCars and onMenuCallSelectTours: SELECT_MODE opens the plain chain,
	 * where a pick goes to the current tour; EDIT_MODE opens the edit chain, where a pick leads to
	 * the delete dialog.
	 */
	static final boolean SELECT_MODE = true;
	static final boolean EDIT_MODE = false;
	
	public static final String PRODUCT_NAME = "4D_Control";
	public static final String PERSISTENCE_SUB_DIR = "pd_4d_control";
	public static final int MAX_BOOK_SIZE = 5;
	
	/**
	 * Drawer positions. Each one equals the index of its view in viewSet as init fills it: login
	 * wizard 0, edit 1, drive 2, book 3, register wizard 4, manual 5. jumpToDrawer hands them
	 * straight to the drawer list, so the two orders must change together. INDEX_VIEW_MAX is the
	 * inclusive upper bound checked by setDownKeyToDrawer.
	 */
	public static final int INDEX_VIEW_LOGIN = 0;
	public static final int INDEX_VIEW_TRACK_EDIT = 1;
	public static final int INDEX_VIEW_TRACK_DRIVE = 2;
	public static final int INDEX_VIEW_TRACK_BOOK = 3;
	public static final int INDEX_VIEW_NEW_USER = 4;
	public static final int INDEX_VIEW_MANUAL = 5;
	public static final int INDEX_VIEW_MAX = 5;

	/**
	 * Dialog steps held in selectedIntent. onClick reads the step to tell which dialog a button or
	 * list item belongs to. INTENT_ESCAPE means that no step is pending and a click is ignored.
	 */
	private static final int INTENT_ESCAPE = 0;
	private static final int INTENT_CONFIRM_SHUTDOWN = 1;
	private static final int INTENT_REGISTER = 2;
	private static final int INTENT_LOGIN = 3;
	private static final int INTENT_LOGOUT = 4;
	private static final int INTENT_ASSIGN_CONTRACT = 5;
	private static final int INTENT_CONFIRM_ASSIGN_CONTRACT = 6;
	private static final int INTENT_SELECT_FROM_LIST = 7;
	private static final int INTENT_INSERT_NEW_ITEM_INTO_LIST = 8;
	private static final int INTENT_REMOVE_FROM_LIST_WHILE_EDIT = 9;
	private static final int INTENT_SELECT_FROM_LIST_WHILE_EDIT = 10;
	private static final int INTENT_INSERT_NEW_ITEM_INTO_LIST_WHILE_EDIT = 11;
	private static final int INTENT_FETCH_CONFIGURATIONS = 12;
	private static final int INTENT_USER = 13;
	private static final int INTENT_LICENSE_ACCEPT = 14;

	public static final int NOTIFICATION_CODE = 1040;
	public static final String KEY_ALERT_NOTIFICATION = "key_alert_notification";
	public static final String VALUE_ALERT_NOTIFICATION = "4Dgo_alert_notification";
	
	/**
	 * Keys under which values are stored in the framework's per-user app data by userAppPutData
	 * and read back by userAppGetData. If a string changes, the fetch methods no longer find data
	 * saved under the old one.
	 */
	public static final String KEY_PRODUCTKEY = "key_product";
	public static final String KEY_CONTRACTKEY = "key_contract";
	public static final String KEY_CONTRACTNAME = "name_contract";

	public static final String KEY_TRACKS = "tracks"; 
	public static final String KEY_STATES = "states";
	/**
	 * Key in the states map whose Boolean value restoreSoundState applies to the service's
	 * notification sound.
	 */
	public static String KEY_SOUND_STATE = "is_sound_on";
	
	public static final String KEY_CARS = "cars";
	public static final String KEY_TOURS = "tours";
	public static final String KEY_TOUR_DECRIPTIONS = "tour_desriptions";
	public static final String KEY_TOUR_ITEMS = "tour_items";
	
	public static final String KEY_ASSISTANTS = "assistants";

	
	/**
	 * Operation codes for onProcessListItemSelection. ACTION_SELECT matches neither of its cases,
	 * so passing it changes no list.
	 */
	private static final int ACTION_INSERT = 1;
	private static final int ACTION_SELECT = 2;
	private static final int ACTION_DELETE = 3;

	/**
	 * onCreate joins TARGET_SECURE_PROTOCOL, TARGET_SUBDOMAIN, TARGET_DOMAIN and TARGET_RESTPORT,
	 * in that order, into the default responder URL that is handed to the framework service.
	 */
	static final String TARGET_PROTOCOL = "http:";
	static final String TARGET_SECURE_PROTOCOL = "https:";
	static final String TARGET_SUBDOMAIN = "//responder.";
	static final String TARGET_TEST_SUBDOMAIN = "//192.168.";
	static final String TARGET_DOMAIN = "backend.example";
	static final String TARGET_TEST_DOMAIN = "2.8";
	static final String TARGET_RESTPORT = "/ALTempestAccess/json/dispatchCall";
	
	/**
	 * Field names read from each tour's JSON object in inflateTourDescriptions. They are also used
	 * as keys of that tour's map inside tourDescriptions.
	 */
	static final String TOURLAT = "tourStartLat";
	static final String TOURLON = "tourStartLon";
	static final String TOURDESC = "tourDesc";
	static final String TOURCUSTOMERNAME = "tourCustomerInternName";
	static final String TOURCUSTOMERDESC = "tourCustomerDesc";
	
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	EditText inputUsernameText;
	EditText inputPasswordText;
	EditText inputListItemText;
	EditText inputRegisterUsernameText;
	EditText inputRegisterPassword1Text;
	EditText inputRegisterPassword2Text;
	
	AlertDialog dialogOptions;
	View viewOptionsDialog;
	View viewListItemEditDialog;
	View viewLoginDialog;
	View viewRegisterDialog;
	
	TextView textOptionSound;
	Button buttonOptionSound;
	
	/**
	 * busyDialog is built once in init. LoginTask and LogOutTask show and dismiss it through
	 * startBusySpinner and stopBusySpinner.
	 */
	Thread busySpinner;
	ProgressDialog busyDialog;

	/**
	 * Progress dialog with a SeekBar whose maximum init sets to 100. Callers set the public
	 * progress and progressMessage fields, then call callAsyncUpdateProgress to draw them.
	 */
	public Dialog dialogProgressBar;
	View viewProgressBarLayout;
	SeekBar progressBar;
	TextView progressText;
	public int progress;
	public String progressMessage;

	private Button buttonWork;
	private Button buttonStartWork;
	private Button buttonLogin;
	private Button buttonRegister;
	private Button buttonSelectContract;
	private Button buttonFetchConfigurations;
	
	private Button buttonBookContract;
	private Button buttonWorkDownload;
	private Button buttonWorkUpload;
	
	private CheckBox checkBoxEULA;
	
	/**
	 * State of the list dialogs. selectedEditList is the cars or tours list chosen by
	 * onMenuCallSelectCars or onMenuCallSelectTours. selectedListItemType names that list by
	 * KEY_CARS or KEY_TOURS. selectedListItem is the entry picked or typed.
	 * onProcessListItemSelection does nothing while the type or the item is null.
	 */
	private ArrayList<String> selectedEditList = null;

	private String selectedListItem = null;
	private HashMap<String,String> selectedTourItemList = null;
	private String selectedDialogHeadline = null;
	private String selectedListItemType = null;
	
	/**
	 * Current dialog step, one of the INTENT constants. It is set before each dialog is shown and
	 * reset to INTENT_ESCAPE when a chain ends or when any exception leaves an onClick branch.
	 */
	private int selectedIntent;
	
	/**
	 * Starts at INDEX_VIEW_TRACK_DRIVE, the same as the fallback in setDownKeyToDrawer.
	 */
	int backToDrawer = INDEX_VIEW_TRACK_DRIVE;

	View viewLicenseDialog;
	private TextView textViewBrowseToLicense;
	
	/**
	 * init creates these managers anew on every call. updateDisplayState calls updateViews on each
	 * of them, so init must have run before the first refresh.
	 */
	ManagerCurrentTour managerCurrentTour = null;
	ManagerBook managerBook = null;
	ManagerTourAssistant managerAssistant = null;
	ManagerManual managerManual = null;
	
	View viewLoginWizzard = null;
	View viewTrackEdit = null;
	View viewTrackDrive = null;
	View viewTrackBook = null;
	View viewManual = null;
	View viewRegisterWizzard = null;
	
	private ImageView imageArrowPreLogin;
	private ImageView imageArrowPreStartWork;
	private ImageView imageArrowPreLogout;
	private ImageView imageArrowPreWorkDownload;
	private ImageView imageArrowPreWorkUpload;
	private ImageView imageArrowPreWork;
	private ImageView imageArrowPreFetchContract;
	private ImageView imageArrowPreFetchConfigurations;
	
	/**
	 * Views handed to PlaceholderFragment, in drawer order. init fills the list only while isUp is
	 * false.
	 */
	ArrayList<View> viewSet = new ArrayList<View>();
	
	/**
	 * isUp turns true once init has inflated every view and wired every widget; updateViews
	 * touches widgets only while it is set.
	 */
	boolean isUp = false;
	boolean busyRunning = false;
	
	/**
	 * Per-user data mirrored from the framework store. resetAllData gives each field an empty
	 * container. A fetch overwrites only the fields whose key the store holds, and a push writes
	 * the fields back.
	 */
	public HashMap<String,Object> states = null;
	
	public ArrayList<String> cars = null;
	public ArrayList<String> tours = null;
	public HashMap<String,HashMap<String,Object>> tourDescriptions = null;
	public HashMap<String,HashMap<String, String>> tourItems = null;
	public HashMap<String, GeoTrackControl> assistants = null;
	public ArrayList<GeoTrackControl> tracks;
	
	String keyProduct;
	String keyContract;
	String nameContract;
	
	/**
	 * showContractSelectDialog builds contractNames and contractKeys from contracts as parallel
	 * lists, so a dialog item index picks the same position in both. The temporary pair holds a
	 * pick until the confirmation step copies it into keyContract and nameContract.
	 */
	List<KeyNamePair> contracts;
	String temporaryContractKey;
	String temporaryContractName;
	ArrayList<String> contractNames;
	ArrayList<String> contractKeys;
	
	private String responderUrl = null;
	/**
	 * Interval and distance thresholds passed unchanged to connectWithGPS by
	 * reniceLocationService.
	 */
	private long timeGapOfGPSUpdates = 1000l;
	private float distanceGapOfGPSUpdates = 0.2f;
	
	/**
	 * Set by initFramework so that the information texts and the data load happen once per cycle.
	 * onDestroy and the shutdown confirmation clear it again.
	 */
	public boolean isUpFramework = false;
	
	TempestFrameworkService tempest = null;
	/**
	 * Fills tempest when onResume binds the service. On connect it starts the framework, runs
	 * initFramework (which does its work only once while isUpFramework is set) and then refreshes
	 * every view.
	 */
	private ServiceConnection tempestConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			tempest = ((TempestFrameworkService.TempestFrameworkServiceBinder)service).getService();
			tempest.startFramework();
			initFramework();
			updateDisplayState();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			tempest = null; 
		}
		
	};
	
	TempestLocationService tempestLocation = null;
	/**
	 * On connect, asks for GPS updates only when the location service reports that it cannot yet
	 * get a location.
	 */
	private ServiceConnection tlsConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			tempestLocation = ((TempestLocationService.TempestLocationServiceBinder)service).getService();
			if (tempestLocation != null){
				reniceLocationService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			tempestLocation = null;
		}
		
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (selectedIntent) {
			case INTENT_ESCAPE:
				break;
			case INTENT_CONFIRM_SHUTDOWN:
				// Shutdown is refused while a user is logged in. Otherwise the service stops
				// itself, the flags are cleared and System.exit ends the process, so no code after
				// it runs.
				selectedIntent = INTENT_ESCAPE;
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					if (tempest != null){
						if (tempest.isLoggedIn()){
							toast("Sie sind noch eingeloggt.\nBitte loggen Sie sich aus,\nbevor Sie das Framework\nherunterfahren!");
						}else {
							if (tempest != null){ tempest.stopSelf(); }
							tempest = null;
							isUpFramework = false;
							isUp = false;
							MainActivity.this.finish();
							System.exit(0);
						}
					}else {
						if (tempest != null){ tempest.stopSelf(); }
						tempest = null;
						isUpFramework = false;
						isUp = false;
						MainActivity.this.finish();
						System.exit(0);
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					toast("Abgebrochen.");
					break;
				}
				break;
			case INTENT_REGISTER:
				// The two password fields must match. On a mismatch the step goes back to
				// INTENT_REGISTER and showRegisterDialog inflates new views, so the user starts
				// again with empty fields.
				selectedIntent = INTENT_ESCAPE;
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					if (tempest != null){
						if (!tempest.isLoggedIn()){
							String username = inputRegisterUsernameText.getText().toString();
							String password1 = inputRegisterPassword1Text.getText().toString();
							String password2 = inputRegisterPassword2Text.getText().toString();
							if (password1.equals(password2)){
								onRegister(username, password1);
								updateDisplayState();
							}else {
								this.toast("Beide Passwörter stimmen\nnicht überein!");
								selectedIntent = MainActivity.INTENT_REGISTER;
								showRegisterDialog();
							}
						}else {
							toast("Loggen Sie sich\nbitte zuerst aus!");
						}
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					toast("Abgebrochen.");
					break;
				}
				break;
			case INTENT_LOGIN:
				selectedIntent = INTENT_ESCAPE;
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					// Login runs in LoginTask, off the UI thread. The task reads the name and
					// password from the fields that showLoginDialog filled.
					new LoginTask().execute("");
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					toast("Abgebrochen.");
					break;
				}
				break;
			case INTENT_LOGOUT:
				selectedIntent = INTENT_ESCAPE;
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					new LogOutTask().execute("");
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					toast("Abgebrochen.");
					break;
				}
				break;
			case INTENT_ASSIGN_CONTRACT:
				// which indexes contractNames and contractKeys. The negative button or an index
				// out of range ends the chain. A valid pick is only held in the temporary fields
				// until the user confirms it.
				if (which != DialogInterface.BUTTON_NEGATIVE){
					if (which >=0 && which < contractNames.size()){
						selectedIntent = INTENT_CONFIRM_ASSIGN_CONTRACT;
						this.temporaryContractKey = contractKeys.get(which);
						this.temporaryContractName = contractNames.get(which);
						showContractAssignmentConfirmationDialog();
					}else {
						selectedIntent = INTENT_ESCAPE;
					}
				}else {
					selectedIntent = INTENT_ESCAPE;
				}
				break;
			case INTENT_CONFIRM_ASSIGN_CONTRACT:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					selectedIntent = INTENT_ESCAPE;
					// Only on confirmation are the key and name copied over, persisted by pushKeys
					// and used by onLoginServer, which switches the framework on or renices it.
					keyContract = temporaryContractKey;
					nameContract = temporaryContractName;
					pushKeys();
					this.onLoginServer();
					updateDisplayState();
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					selectedIntent = INTENT_ESCAPE;
					toast("Abgebrochen!");
					break;
				}
				break;
				
			case INTENT_SELECT_FROM_LIST:
				switch (which){
				// The positive button opens the insert dialog in place of this list. The list
				// stays as it was and is shown again after saving or going back.
				case AlertDialog.BUTTON_POSITIVE: // create new item
					selectedIntent = INTENT_INSERT_NEW_ITEM_INTO_LIST;
					selectedListItem = null;
					showListItemInsertDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE: // escape
					selectedListItem = null;
					selectedListItemType = null;
					selectedIntent = INTENT_ESCAPE;
					break;
				default: // some list item selected!
					// which indexes selectedEditList, the same list whose array
					// showListItemSelectDialog displayed.
					if (which >= 0 && which < selectedEditList.size()){
						selectedListItem = selectedEditList.get(which);
						selectedIntent = INTENT_ESCAPE;
						// The ACTION_SELECT call changes no list. The pick reaches the current
						// tour through managerCurrentTour.setSelection, keyed by the list type.
						onProcessListItemSelection(ACTION_SELECT);
						this.managerCurrentTour.setSelection(selectedListItemType, selectedListItem);
						updateDisplayState();
					}else {
						toast("Auswahlfehler.");
						selectedListItem = null;
						selectedListItemType = null;
						selectedIntent = INTENT_ESCAPE;
					}
				}
				break;
			case INTENT_INSERT_NEW_ITEM_INTO_LIST:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE: // Save
					// Looks the field up in the inflated dialog view when inputListItemText is
					// still null.
					if (this.inputListItemText == null){
						this.inputListItemText = (EditText) viewListItemEditDialog.findViewById(R.id.editTextListItemInput); 
					}
					this.selectedListItem = this.inputListItemText.getText().toString();
					// An empty entry is refused with a toast. In either case the list dialog opens
					// again with the step back at INTENT_SELECT_FROM_LIST, so the user can add
					// more.
					if (selectedListItem != null && !selectedListItem.equals("")){
						onProcessListItemSelection(ACTION_INSERT);
						pushLists(); // save to persistence!
					}else {
						this.toast("Unzureichende Eingabe.");
					}
					selectedListItem = null;
					selectedIntent = INTENT_SELECT_FROM_LIST;
					showListItemSelectDialog();
					break;
				// Going back keeps selectedListItemType, so the same list is shown again.
				case AlertDialog.BUTTON_NEUTRAL: // Back
					selectedIntent = INTENT_SELECT_FROM_LIST;
					showListItemSelectDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE: // escape
					selectedIntent = INTENT_ESCAPE;
					selectedListItem = null;
					selectedListItemType = null;
					break;
				}
				break;
			// Works like INTENT_SELECT_FROM_LIST, but a picked item leads to the delete dialog
			// instead of going to the current tour.
			case INTENT_SELECT_FROM_LIST_WHILE_EDIT:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE: // create new item
					selectedIntent = INTENT_INSERT_NEW_ITEM_INTO_LIST_WHILE_EDIT;
					selectedListItem = null;
					showListItemInsertDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE: // escape
					selectedIntent = INTENT_ESCAPE;
					selectedListItem = null;
					selectedListItemType = null;
					break;
				default: // some list item selected!
					if (which >= 0 && which < selectedEditList.size()){
						selectedListItem = selectedEditList.get(which);
						selectedIntent = INTENT_REMOVE_FROM_LIST_WHILE_EDIT;
						onProcessListItemSelection(ACTION_SELECT);
						showListItemDeleteDialog();
					}else {
						toast("Auswahlfehler.");
						selectedListItem = null;
						selectedListItemType = null;
						selectedIntent = INTENT_ESCAPE;
					}
				}
				break;
			case INTENT_REMOVE_FROM_LIST_WHILE_EDIT: 
				switch (which){
				// Deletes the picked entry (for a tour also its description and items) and then
				// shows the list again for further edits.
				case AlertDialog.BUTTON_POSITIVE: // Delete
					onProcessListItemSelection(ACTION_DELETE);
					selectedIntent = INTENT_SELECT_FROM_LIST_WHILE_EDIT;
					selectedListItem = null;
					showListItemSelectDialog();
					break;
				case AlertDialog.BUTTON_NEUTRAL: // Back
					selectedIntent = INTENT_SELECT_FROM_LIST_WHILE_EDIT;
					selectedListItem = null;
					showListItemSelectDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE: // escape
					selectedListItem = null;
					selectedListItemType = null;
					selectedIntent = INTENT_ESCAPE;
					break;
				}
				break;
			// Mirrors INTENT_INSERT_NEW_ITEM_INTO_LIST, but returns to the edit-mode list so the
			// next pick offers deletion.
			case INTENT_INSERT_NEW_ITEM_INTO_LIST_WHILE_EDIT:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE: // Save
					if (this.inputListItemText == null){
						this.inputListItemText = (EditText) viewListItemEditDialog.findViewById(R.id.editTextListItemInput); 
					}
					this.selectedListItem = this.inputListItemText.getText().toString();
					if (selectedListItem != null && !selectedListItem.equals("")){
						onProcessListItemSelection(ACTION_INSERT);
						pushLists(); // save to persistence!
					}else {
						this.toast("Unzureichende Eingabe.");
					}
					selectedListItem = null;
					selectedIntent = INTENT_SELECT_FROM_LIST_WHILE_EDIT;
					showListItemSelectDialog();
					break;
				case AlertDialog.BUTTON_NEUTRAL: // Back
					selectedIntent = INTENT_SELECT_FROM_LIST_WHILE_EDIT;
					showListItemSelectDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE: // escape
					selectedIntent = INTENT_ESCAPE;
					selectedListItem = null;
					selectedListItemType = null;
					break;
				}
				break;
			case INTENT_FETCH_CONFIGURATIONS:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					// Shows the progress dialog and starts RunnerFetchDexData. The step ends at
					// once, so this handler sees no result of the fetch.
					showProgressDialog();
					new RunnerFetchDexData(MainActivity.this, 500l).start();
					selectedIntent = INTENT_ESCAPE;
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					selectedIntent = INTENT_ESCAPE;
				}
				break;
			// The positive button, for a new user, opens the license dialog and moves the drawer
			// to the register wizard. A list index picks from getUserAccountList, the same array
			// showSelectUserDialog displayed, and opens a login dialog filled with that name. The
			// admin account is turned away here, as it is in onLogin.
			case INTENT_USER:
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:
					this.selectedIntent = INTENT_LICENSE_ACCEPT;
					this.showLicenseDialog();
					this.jumpToDrawer(INDEX_VIEW_NEW_USER);
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					this.toast("Abgebrochen.");
					selectedIntent = INTENT_ESCAPE;
					break;
				default: // set selection to user selected at index which
					if (which >= 0 && tempest.getUserAccountList().length > which){
						selectedIntent = INTENT_LOGIN;
						String usr = tempest.getUserAccountList()[which];
						if (usr.equals(TempestFrameworkService.USERNAME_ADMIN)){
							selectedIntent = INTENT_ESCAPE;
							this.toast("Als Admin können Sie sich\nnur im Framework einloggen!");
						}else {
							this.showLoginDialog(usr);
						}
					}else {
						this.toast("Falscher Index!");
					}
				}
				break;
			case INTENT_LICENSE_ACCEPT:
				switch (which){
				// Accepting the license leads on to the register dialog; declining ends the chain.
				case AlertDialog.BUTTON_POSITIVE:
					selectedIntent = INTENT_REGISTER;
					this.showRegisterDialog();
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					this.toast("Abgebrochen.");
					selectedIntent = INTENT_ESCAPE;
					break;
				}
				break;
			default:
				selectedIntent = INTENT_ESCAPE;
				break;
			}			
		}catch (Exception e){ selectedIntent = INTENT_ESCAPE; }
	}

	private void showInfoDialog() {
		// Refreshes the views first, then picks the online or offline text by login state.
		updateDisplayState();		
		if (tempest != null && tempest.isLoggedIn()){
			showInfoOnlineDialog();
		}else {
			showInfoOfflineDialog();
		}
	}

	public void onShutdownRequest(){
		// Refused while a user is logged in. Otherwise the step is set and the user confirms in
		// showConfirmationDialog.
		if (tempest != null && tempest.isLoggedIn()){
			toast("Dazu müssen Sie\nausgeloggt sein!");
		}else {
			selectedIntent = INTENT_CONFIRM_SHUTDOWN;
			showConfirmationDialog("Framework herunterfahren\nund App stoppen?");
		}
	}

	/**
	 * Holds tempest.USER_DATA_TRANSACTION while it reloads the lists from the store, changes them
	 * and writes them back, so other holders of that lock cannot interleave with it. tempest must
	 * be non-null. Inserting tour "A" adds "A" to tours and gives it its own map of the five
	 * default items. A name added twice appears twice, and a delete removes only its first
	 * occurrence.
	 */
	public void onProcessListItemSelection(int type){
		if (selectedListItemType != null && selectedListItem != null){
			switch (type){
			case ACTION_INSERT:
				synchronized (tempest.USER_DATA_TRANSACTION) {
					fetchLists();
					if (this.selectedListItemType.equals(MainActivity.KEY_CARS)){
						cars.add(selectedListItem);
					}
					if (this.selectedListItemType.equals(MainActivity.KEY_TOURS)){
						tours.add(selectedListItem);
						tourItems.put(selectedListItem, _generateDefaultItemList());
					}
					pushLists();
				}
				break;
			case ACTION_DELETE:
				synchronized (tempest.USER_DATA_TRANSACTION) {
					fetchLists();
					if (this.selectedListItemType.equals(MainActivity.KEY_CARS)){
						cars.remove(selectedListItem);
					}
					if (this.selectedListItemType.equals(MainActivity.KEY_TOURS)){
						tours.remove(selectedListItem);
						tourDescriptions.remove(selectedListItem);
						tourItems.remove(selectedListItem);
					}
					pushLists();
				}
				break;
			}
		}
	}
	
	public void onMenuCallSelectCars(boolean mode){
		// Sets the headline, list, type and step together, since the dialog builders and onClick
		// read all four of them.
		if (tempest != null && tempest.isLoggedIn()){
			selectedDialogHeadline = "Fahrzeuge";
			selectedEditList = cars;
			selectedListItemType = MainActivity.KEY_CARS;
			if (mode == MainActivity.SELECT_MODE){
				selectedIntent = MainActivity.INTENT_SELECT_FROM_LIST; 
			}else {
				selectedIntent = MainActivity.INTENT_SELECT_FROM_LIST_WHILE_EDIT; 
			}
			showListItemSelectDialog();
		}else {
			toast("Die sind derzeit\nnicht eingeloggt!");
		}
	}
	
	public void onMenuCallSelectTours(boolean mode){
		if (tempest != null && tempest.isLoggedIn()){
			selectedDialogHeadline = "Touren";
			selectedEditList = tours;
			selectedListItemType = MainActivity.KEY_TOURS;
			if (mode == MainActivity.SELECT_MODE){
				selectedIntent = MainActivity.INTENT_SELECT_FROM_LIST; 
			}else {
				selectedIntent = MainActivity.INTENT_SELECT_FROM_LIST_WHILE_EDIT; 
			}
			showListItemSelectDialog();
		}else {
			toast("Die sind derzeit\nnicht eingeloggt!");
		}
	}
	
	public void onMenuCallLogin(){
		// While logged in it offers logout, unless a track is running. Logged out, it brings the
		// framework to the foreground and lists the accounts to choose from.
		if (tempest != null){
			if (tempest.isLoggedIn()){
				// a drive is currently running
				if (managerCurrentTour.tourState() != ManagerCurrentTour.STATE_TRACK_RUNNING){
					selectedIntent = INTENT_LOGOUT;
					this.showLogoutDialog();
				}else {
					this.toast("Beenden Sie zuerst\nIhre laufende Fahrt.");
				}
			}else {
				selectedIntent = INTENT_USER;
				this.restartFrameworkForeground();
				this.showSelectUserDialog();
			}
		}else {
			toast("Framework derzeit\nnicht verfügbar.");
		}
	}
	
	public void onMenuCallRegister(){
		if (tempest != null && !tempest.isLoggedIn()){
			this.selectedIntent = INTENT_LICENSE_ACCEPT;
			this.showLicenseDialog();
		}else {
			if (tempest != null){
				toast("Sie sind eingeloggt als\n>  "+tempest.getCurrentUser()+"  <\nLoggen Sie sich zuerst aus!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");
			}
		}
	}

	public void onMenuCallFetchConfiguration(){
		if (tempest != null && tempest.isLoggedIn()){
			if (tempest.isContractsOn()){
				this.selectedIntent = INTENT_FETCH_CONFIGURATIONS;
				showFetchConfigurationsDialog();
			}else {
				this.toast("Serverdienste sind nur\nmit gültigem Konto\nauf dem Servicecluster verfügbar.");
			}
		}else {
			if (tempest != null){
				toast("Sie sind nicht eingeloggt!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");
			}
		}
	}
	
	/**
	 * resetAllData must come first, because setupDefaultData adds to the existing cars and tours
	 * lists. pushAllData then stores the defaults for the new user.
	 */
	public void onRegister(String username, String password){
		if (tempest.registerAndLoginLocal(username, password)){
			resetAllData();
			setupDefaultData();
			pushAllData();			
			toast("Willkommen bei\n4Dgo ControlBase\nIhr Konto wurde\nerfolgreich erstellt!");
		}else {
			toast("Registrierung\nfehlgeschlagen!");
		}
	}
	
	/**
	 * Runs on the LoginTask thread, so it reaches the UI only through toast and
	 * callAsyncUpdateViews. resetAllData runs before loginLocal, so even a failed attempt leaves
	 * empty data. After a successful login the data is loaded, the sound state applied and, when
	 * contract keys are stored, the server login started. Null input or a user already logged in
	 * make it a no-op.
	 */
	public void onLogin(String username, String password){
		if (tempest != null){
			if (username != null && password != null){
				if (!tempest.isLoggedIn()){
					if (username.equals(TempestFrameworkService.USERNAME_ADMIN)){
						this.toast("Melden Sie sich als Admin bitte nur im Framework an.");
					}else {
						resetAllData();
						if (tempest.loginLocal(username, password)){
							toast("Sie wurden eingeloggt!");
							fetchAllData();
							restoreAllStates();// default state for default pref.
							if (contractDataPresent()){
								onLoginServer();
								toast("Vertragsauswahl vorhanden.\nLogin am Server folgt...");
							}else {
								toast("Keine Vertragsdaten vorhanden\nBitte prüfen Sie Ihr Konto!");
							}
							callAsyncUpdateViews();
						}else {
							toast("Login fehlgeschlagen.\nName oder Passwort falsch?");
						}
					}
				}
			}
		}
	}

	/**
	 * The first call switches the framework on with one product key and one contract key. Once the
	 * framework is on, reniceOnFramework is called instead. Both pass this activity, a
	 * FrameworkChangeNotification, as the last argument.
	 */
	public void onLoginServer(){
		if (!tempest.isFrameworkOn()){
			Set<String> productSet = new HashSet<String>();
			productSet.add(keyProduct);
			Set<String> contractSet = new HashSet<String>();
			contractSet.add(keyContract);
			tempest.switchOnFramework(productSet, contractSet, null, null, this);
		}else{
			tempest.reniceOnFramework(null, null, this);
		}
	}
	
	/**
	 * Called from LogOutTask off the UI thread, hence the async toast and the async view update.
	 * The framework is switched off only if contract keys exist. Data is reset only when the local
	 * logout succeeds. Views are refreshed in every case. The server logout runs in the background
	 * and needs the local login, so the local logout waits until the framework has left the off
	 * request (LogoutCallRunner leaves it when done, on its own timeout at the latest).
	 */
	public void onLogout(){
		if (tempest != null && tempest.isLoggedIn()){
			if (this.contractDataPresent()){
				tempest.switchOffFramework();
				try {
					// Polls every 50 ms. An interrupt ends the wait early and the local logout
					// runs anyway.
					while (TempestFrameworkService.STATE_OFF_REQUEST.equals(tempest.getStateFramework())){
						Thread.sleep(50l);
					}
				}catch (InterruptedException e){}
			}
			if (tempest.logoutLocal()){
				callAsyncToast("Sie wurden ausgeloggt!");
				this.resetAllData();
			}
		}
		// Views are refreshed even when no user was logged in.
		callAsyncUpdateViews();
	}
	
	private void showListItemSelectDialog(){ 
		// The dialog shows an array copy of selectedEditList. onClick later indexes the list
		// itself, so the two match only while the list does not change as the dialog is open.
		String[] result = selectedEditList.toArray(new String[0]);
		selectedListItem = null;// Clean up
		new AlertDialog.Builder(this)
			.setTitle(selectedDialogHeadline+":")
			.setItems(result, this)
			.setNegativeButton("Abbruch", this)
			.setPositiveButton("Neuer Eintrag", this)
			.create().show();
	}

	private void showListItemDeleteDialog(){ 
		new AlertDialog.Builder(this)
			.setTitle("Eintrag ("+selectedDialogHeadline+") löschen:")
			.setMessage(selectedListItem)
			.setPositiveButton("Löschen", this)
			.setNegativeButton("Abbruch", this)
			.setNeutralButton("Zurück", this).create().show();
	}
	
	private void showListItemInsertDialog(){
		// Inflates a new input layout each time, so the field starts empty for every new entry.
		LayoutInflater inflater = getLayoutInflater();		
		viewListItemEditDialog = inflater.inflate(R.layout.layout_list_item_input, null);
		inputListItemText = (EditText)findViewById(R.id.editTextListItemInput);
		new AlertDialog.Builder(this)
		.setTitle("Neuer Eintrag ("+selectedDialogHeadline+"):")
		.setView(viewListItemEditDialog)
		.setPositiveButton("Speichern", this)
		.setNegativeButton("Abbruch", this)
		.setNeutralButton("Zurück", this).create().show();
	}
	
	private void showInfoOnlineDialog(){ 
		new AlertDialog.Builder(this)
			.setTitle("Information:")
			.setMessage(getString(R.string.online_info))
			.setNegativeButton("Fertig", this).create().show();
	}	

	private void showInfoOfflineDialog(){ 
		new AlertDialog.Builder(this)
			.setTitle("Information:")
			.setMessage(getString(R.string.offline_info))
			.setNegativeButton("Fertig", this)
			.create().show();
	}	

	public void showConfirmationDialog(String msg){
		new AlertDialog.Builder(this)
			.setTitle("Bitte bestätigen Sie:")
			.setMessage(msg)
			.setNegativeButton("Abbruch", this)
			.setPositiveButton("Ja, Ausführen!", this)
			.create().show();
	}
	
	private void showLogoutDialog() {
		// The dialog cannot be cancelled, so the INTENT_LOGOUT step always ends through one of its
		// buttons.
		if (tempest != null && tempest.isLoggedIn()){
			new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("Logout:")
				.setMessage("Sie sind eingeloggt als:\n>"+tempest.getCurrentUser()+"<")
				.setPositiveButton("Ausloggen", this)
				.setNegativeButton("Abbruch", this)
				.create().show();
		}
	}
	
	private void showSelectUserDialog(){
		// Item indexes match getUserAccountList, which onClick calls again to resolve the tap.
		if (tempest != null && !tempest.isLoggedIn()){
			String[] result = tempest.getUserAccountList();
			new AlertDialog.Builder(this)
				.setTitle("Verfügbare Nutzer")
				.setItems(result, this)
				.setNegativeButton("Abbruch", this)
				.setPositiveButton("Neuer Nutzer", this)
				.create().show();
		}else {
			toast("Loggen sie sich\nbitte zuerst aus!");
		}
	}
	
	private void showLoginDialog(String username){
		// Inflates a new layout on each call, so inputUsernameText and inputPasswordText always
		// point at the dialog now on screen, which LoginTask reads.
		viewLoginDialog = getLayoutInflater().inflate(R.layout.dialog_login, null);
		inputUsernameText = (EditText) viewLoginDialog.findViewById(R.id.editUsername);
		inputUsernameText.setText(username);
		inputPasswordText = (EditText) viewLoginDialog.findViewById(R.id.editPassword);
		new AlertDialog.Builder(this)
			.setTitle("Login:")
			.setView(viewLoginDialog)
			.setCancelable(false)
			.setNegativeButton("Abbruch", this)
			.setPositiveButton("Einloggen", this)
			.create().show();
	}

	private void showFetchConfigurationsDialog(){
		new AlertDialog.Builder(this)
			.setTitle("Laden der Konfiguration")
			.setMessage("Laden der Konfiguration überschreibt alle alten Werte!")
			.setCancelable(false)
			.setNegativeButton("Abbruch", this)
			.setPositiveButton("Laden", this)
			.create().show();
	}
	
	private void showLicenseDialog(){
		this.viewLicenseDialog = getLayoutInflater().inflate(R.layout.dialog_license, null);
		textViewBrowseToLicense = (TextView) viewLicenseDialog.findViewById(R.id.textViewLicense);
		textViewBrowseToLicense.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MainActivity.this.buttonClickedBrowseToLicense(v);
			}
		});
		
		new AlertDialog.Builder(this)
			.setTitle("Nutzerlizenz")
			.setView(viewLicenseDialog)
			.setCancelable(false)
			.setNegativeButton("Ablehnen", this)
			.setPositiveButton("Lizenz akzeptieren", this)
			.create().show();
	}
	
	private void showRegisterDialog(){
		viewRegisterDialog = getLayoutInflater().inflate(R.layout.dialog_register, null);
		inputRegisterUsernameText = (EditText) viewRegisterDialog.findViewById(R.id.editTextNutzernameRegister);
		inputRegisterPassword1Text = (EditText) viewRegisterDialog.findViewById(R.id.editTextRegisterPasswort1);
		inputRegisterPassword2Text = (EditText) viewRegisterDialog.findViewById(R.id.editTextRegisterPasswort2);
		new AlertDialog.Builder(this)
			.setTitle("Neues Nutzerkonto:")
			.setView(viewRegisterDialog)
			.setCancelable(false)
			.setNegativeButton("Abbruch", this)
			.setPositiveButton("Neues Konto anlegen!", this)
			.create().show();
	}
	
	private void showContractSelectDialog(){
		// Sets its own step, so callers need not. contracts [(k1,"A"), (k2,"B")] lists A and B,
		// and a tap on B (which = 1) selects k2.
		this.selectedIntent = INTENT_ASSIGN_CONTRACT;
		contractNames = new ArrayList<String>();
		contractKeys = new ArrayList<String>();
		for (KeyNamePair pair : contracts){
			contractKeys.add(pair.getAccessKey());
			contractNames.add(pair.getAccessName());
		}
		String[] result = contractNames.toArray(new String[0]);		
		new AlertDialog.Builder(this)
			.setTitle("Verknüpfen Sie Ihr Konto mit Ihrem Vertrag:")
			.setItems(result, this)
			.setCancelable(false)
			.setNegativeButton("Abbrechen!", this)
			.create().show();			
	}
	
	private void showContractAssignmentConfirmationDialog(){
		new AlertDialog.Builder(this)
			.setTitle("Vertrag >"+temporaryContractName+"< auswählen:")
			.setMessage(getString(R.string.contract_assignment_info))
			.setCancelable(false)	
			.setNegativeButton("Abbrechen.", this)
			.setPositiveButton("Ja, zuordnen!", this)
			.create().show();
	}

	public void showProgressDialog(){
		// Does nothing until init has created dialogProgressBar.
		if (dialogProgressBar != null){
			dialogProgressBar.show();
		}
	}
	
	public void showElementInfoDialog(int titleID, int messageID){ 
		new AlertDialog.Builder(this)
			.setTitle(titleID)
			.setMessage(messageID)
			.setPositiveButton("OK", this).create().show();
	}

	public void showOptionsDialog(){
		this.dialogOptions.show();
	}
	
	public void setDownKeyToDrawer(int index){
		// Indexes outside 0..INDEX_VIEW_MAX fall back to the drive view: 7 gives 2.
		if (index >= 0 && index <= MainActivity.INDEX_VIEW_MAX){
			this.backToDrawer = index;
		}else {
			this.backToDrawer = INDEX_VIEW_TRACK_DRIVE;	
		}
	}
	
	public void jumpToDrawer(int index){
		// Simulates a click on drawer position index so that the drawer's own item handling runs,
		// then starts RunnerDrawerDelay. It must run on the UI thread; callAsyncJumpToDrawer does
		// the same work from other threads.
		mNavigationDrawerFragment.getmDrawerListView().performItemClick(mNavigationDrawerFragment.getView(), index, 0);
		new RunnerDrawerDelay(this).start();
	}

	public void externalInvalidateOptionsMenu() {
		// For callers on other threads: posts the menu rebuild and the view invalidation to the UI
		// thread.
		runOnUiThread (new Runnable() {
			public void run() {
				MainActivity.this.invalidateOptionsMenu();
				invalidateViews();
			}
		});
	}

	public void invalidateViews(){
		// postInvalidate may be called from any thread. The manual view is not among the five
		// invalidated here.
		viewLoginWizzard.postInvalidate();
		viewRegisterWizzard.postInvalidate();
		viewTrackDrive.postInvalidate();
		viewTrackBook.postInvalidate();
		viewTrackEdit.postInvalidate();
	}

	public void toast(final String msg){
		// Callable from any thread: runOnUiThread runs the Runnable at once when already on the UI
		// thread and posts it otherwise.
		runOnUiThread (new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void toastErrorLog(String msg){
		// With the service bound, the message goes only to the runtime protocol, stamped with the
		// current date; without the service the user sees a toast.
		if (tempest != null){
			tempest.addRuntimeProtocolEntry("ERROR:"+msg+" at: "+new Date().toString());
		}else {
			toast(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tempest != null){
			if (tempest.isLoggedIn()){
				// a drive is currently running
				if (managerCurrentTour.tourState() != ManagerCurrentTour.STATE_TRACK_RUNNING){
					backToDrawer = INDEX_VIEW_TRACK_EDIT;
				}else {
					backToDrawer = INDEX_VIEW_TRACK_DRIVE;
				}			
			}else {
				if (tempest.getCountUsers() > 0){
					backToDrawer = INDEX_VIEW_LOGIN;
				}else {
					backToDrawer = INDEX_VIEW_NEW_USER;
				}
			}
		}
		this.jumpToDrawer(backToDrawer);
		return true;
	}
	
	public void buttonClickedInfo(View v){
		if (tempest != null){
			if (tempest.isLoggedIn()){
				showInfoOnlineDialog();
			}else {
				showInfoOfflineDialog();
			}
		}
	}

	public void buttonClickedUser(View v){
		// Like onMenuCallLogin, but it offers logout even while a track is running.
		if (tempest != null){
			if (tempest.isLoggedIn()){
				selectedIntent = INTENT_LOGOUT;
				this.showLogoutDialog();
			}else {
				selectedIntent = INTENT_USER;
				this.restartFrameworkForeground();
				this.showSelectUserDialog();
			}
		}
	}

	public void buttonClickedRegister(View v){
		if (tempest != null && !tempest.isLoggedIn()){
			this.selectedIntent = INTENT_LICENSE_ACCEPT;
			this.showLicenseDialog();
		}else {
			if (tempest != null){
				toast("Sie sind eingeloggt als\n>  "+tempest.getCurrentUser()+"  <\nLoggen Sie sich zuerst aus!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");
			}
		}
	}

	public void buttonClickedBrowseToLicense(View v){
		// Any failure, such as no app that handles the view intent, is reported by two toasts
		// instead of an exception.
		try {
			Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse("http://www.vendor.example/rechtliches.shtml"));  
			toast("Start Browser...");
			startActivity(browserIntent);
		}catch (Exception e){
			toast("Keine Applikation zum Öffnen einer URL installiert, oder Befehl fehlerhaft.");
			toast("Besuchen Sie:\nhttp://www.vendor.example/rechtliches.shtml\nmanuell...");
		}
	}

	public void buttonClickedBookContract(View v){
		try {
			Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse("http://www.product.example"));  
			startActivity(browserIntent);
		}catch (Exception e){
			toast("Keine Applikation zum Öffnen einer URL installiert, oder Befehl fehlerhaft.");
			toast("Besuchen Sie:\nhttp://www.product.example\nmanuell...");
		}
	}
	
	public void buttonClickedContract(View v){
		// When contract keys are stored it only shows the contract name. Otherwise it shows the
		// progress dialog and starts RunnerFetchContracts with the service's wait gap and repeat
		// count.
		if (tempest != null && tempest.isLoggedIn()){
			if (contractDataPresent()){
				toast("Vertragsauswahl:\n"+nameContract);
			}else {
				this.showProgressDialog();
				new RunnerFetchContracts(this, TempestFrameworkService.REQUEST_WAIT_CYCLES_GAP_MS, TempestFrameworkService.REQUEST_WAIT_CYCLES_REPEAT_TIMES).start();
			}
		}else {
			if (tempest != null){
				toast("Sie sind nicht eingeloggt!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");				
			}
		}		
	}

	private void buttonClickedRemoveContract(View v){
		// Reached by a long press on the contract button. The dialog has its own listeners, so it
		// bypasses onClick and leaves selectedIntent as it was.
		if (tempest != null && tempest.isLoggedIn()){
			new AlertDialog.Builder(this)
				.setTitle("WARNUNG:")
				.setMessage("Wollen Sie wirklich die Vertragsbindung aufheben?")
				.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("Trennen", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this._forceResetContractSelection();
					}
				})
				.create().show();
		}		
	}

	public void buttonFetchConfigurations(View v){
		// Same checks and dialog as onMenuCallFetchConfiguration, reached from the wizard button
		// and its label.
		if (tempest != null && tempest.isLoggedIn()){
			if (tempest.isContractsOn()){
				this.selectedIntent = INTENT_FETCH_CONFIGURATIONS;
				showFetchConfigurationsDialog();
			}else {
				this.toast("Serverdienste sind nur\nmit gültigem Konto\nauf dem Servicecluster verfügbar.");
			}
		}else {
			if (tempest != null){
				toast("Sie sind nicht eingeloggt!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");				
			}
		}
		
	}
	
	public void buttonStartWork(View v){
		if (tempest != null && tempest.isLoggedIn()){
			this.jumpToDrawer(INDEX_VIEW_TRACK_EDIT);
		}else {
			if (tempest != null){
				toast("Sie sind nicht eingeloggt!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");				
			}
		}
	}

	public void buttonLogin(View v){
		this.onMenuCallLogin();
	}

	public void buttonWorkUpload(View v){
		// Needs an active contract (isContractsOn), not just stored keys, before it opens the book
		// view.
		if (tempest != null && tempest.isLoggedIn()){
			if (tempest.isContractsOn()){
				this.jumpToDrawer(INDEX_VIEW_TRACK_BOOK); 
			}else {
				this.toast("Serverdienste sind nur\nmit gültigem Konto\nauf dem Servicecluster verfügbar.");
			}
		}else {
			if (tempest != null){
				toast("Sie sind nicht eingeloggt!");
			}else {
				toast("Tempest Framework\nnicht verfügbar.");				
			}
		}
	}

	public boolean restoreSoundState(){
		// Sound stays on unless states holds Boolean.FALSE under KEY_SOUND_STATE; null states, a
		// missing key or a non-Boolean value all mean on. tempest must be non-null. The method
		// returns true in every case, so restoreAllStates never reports a failure.
		if (states != null && states.containsKey(MainActivity.KEY_SOUND_STATE) &&
				states.get(MainActivity.KEY_SOUND_STATE) instanceof Boolean &&
				states.get(MainActivity.KEY_SOUND_STATE).equals(Boolean.FALSE)){
			tempest.setNotificationSound(false);
		}else {
			tempest.setNotificationSound(true);
		}
		this.callAsyncUpdateViews();
		return true;
	}
	
	public void buttonOptionSound(View v){
		// Toggles the sound: it stores the opposite of the service's current flag, persists states
		// and applies the value. With the sound on, false is stored and restoreSoundState switches
		// it off, then refreshes the views.
		if (tempest != null && tempest.isLoggedIn()){
			if (states == null){
				this.states = new HashMap<String, Object>();
			}
			states.put(MainActivity.KEY_SOUND_STATE, !this.tempest.isOnNotificationSound());
			this.pushStates();
			restoreSoundState();
		}else {
			toast("Sie sind nicht eingeloggt.");
		}
	}

	public void startBusySpinner(String msg, String headline){
		// The Thread objects passed to runOnUiThread are used only as Runnables and are never
		// started; their run executes on the UI thread.
		busyDialog.setTitle(msg);
		busyDialog.setMessage(headline);
		runOnUiThread (new Thread(){
			public void run(){
				MainActivity.this.busyDialog.show();
			}
		});
	}

	public void stopBusySpinner(){
		runOnUiThread (new Thread(){
			public void run(){
				MainActivity.this.busyDialog.dismiss();
			}
		});
	}
	
	public void updateDisplayState(){
		// Must run on the UI thread, as it touches widgets; other threads use
		// callAsyncUpdateViews. The managers must already exist, which init ensures. They refresh
		// first, then this activity's wizard buttons.
		managerCurrentTour.updateViews();
		managerBook.updateViews();
		managerManual.updateViews();
		managerAssistant.updateViews();
		updateViews();
	}

	public void updateViews(){		
		// Logged in, the icons follow one of three cases: contracts active, keys stored but
		// contracts not active, or no keys. Logged out resets the plain icons. With no bound
		// service, only the contract button changes.
		if (isUp){
			if (tempest != null){
				if (tempest.isLoggedIn()){
					if (tempest.isOnNotificationSound()){
						buttonOptionSound.setBackgroundResource(R.drawable.ic_sound_ok);
					}else {
						buttonOptionSound.setBackgroundResource(R.drawable.ic_sound_error);
					}
					buttonRegister.setBackgroundResource(R.drawable.ic_group);
					imageArrowPreStartWork.setImageResource(R.drawable.ic_down_col);  
					buttonStartWork.setBackgroundResource(R.drawable.ic_car_col);
					imageArrowPreLogin.setImageResource(R.drawable.ic_right_col);  
					buttonLogin.setBackgroundResource(R.drawable.ic_user_ok);  
					imageArrowPreLogout.setImageResource(R.drawable.ic_left_col);  
					imageArrowPreWork.setImageResource(R.drawable.ic_down_col); 
					buttonWork.setBackgroundResource(R.drawable.ic_car_col);
					if (tempest.isContractsOn()){
						imageArrowPreFetchContract.setImageResource(R.drawable.ic_down);  
						buttonSelectContract.setBackgroundResource(R.drawable.ic_contract_ok);  
						imageArrowPreFetchConfigurations.setImageResource(R.drawable.ic_down_col);  
						buttonFetchConfigurations.setBackgroundResource(R.drawable.ic_tools_in_col);
						imageArrowPreWorkUpload.setImageResource(R.drawable.ic_down_col);  
						buttonWorkUpload.setBackgroundResource(R.drawable.ic_repository_out_col);
					}else if (contractDataPresent()){
						imageArrowPreFetchContract.setImageResource(R.drawable.ic_down);  
						buttonSelectContract.setBackgroundResource(R.drawable.ic_contract_ok);  
						imageArrowPreFetchConfigurations.setImageResource(R.drawable.ic_down_col);  
						buttonFetchConfigurations.setBackgroundResource(R.drawable.ic_tools_in_col);
						imageArrowPreWorkUpload.setImageResource(R.drawable.ic_down);  
						buttonWorkUpload.setBackgroundResource(R.drawable.ic_repository_out_error);
					}else {
						imageArrowPreFetchContract.setImageResource(R.drawable.ic_down_col);  
						buttonSelectContract.setBackgroundResource(R.drawable.ic_contract_unknown); 
						imageArrowPreFetchConfigurations.setImageResource(R.drawable.ic_down);  
						buttonFetchConfigurations.setBackgroundResource(R.drawable.ic_tools_in);
						imageArrowPreWorkUpload.setImageResource(R.drawable.ic_down);  
						buttonWorkUpload.setBackgroundResource(R.drawable.ic_repository_out);
					}
				}else {
					buttonOptionSound.setBackgroundResource(R.drawable.ic_sound);
					buttonRegister.setBackgroundResource(R.drawable.ic_group_col);
					imageArrowPreFetchContract.setImageResource(R.drawable.ic_down);
					buttonSelectContract.setBackgroundResource(R.drawable.ic_contract);
					imageArrowPreStartWork.setImageResource(R.drawable.ic_down); 
					buttonStartWork.setBackgroundResource(R.drawable.ic_car);
					imageArrowPreFetchConfigurations.setImageResource(R.drawable.ic_down);  
					buttonFetchConfigurations.setBackgroundResource(R.drawable.ic_tools_in);
					imageArrowPreLogin.setImageResource(R.drawable.ic_right_col);
					buttonLogin.setBackgroundResource(R.drawable.ic_user_col);
					imageArrowPreWork.setImageResource(R.drawable.ic_down);
					buttonWork.setBackgroundResource(R.drawable.ic_car);
					imageArrowPreWorkUpload.setImageResource(R.drawable.ic_down);
					buttonWorkUpload.setBackgroundResource(R.drawable.ic_repository_out);
					imageArrowPreLogout.setImageResource(R.drawable.ic_left); 					
				}
			}else {
				buttonSelectContract.setBackgroundResource(R.drawable.ic_contract_error);  
			}
		}else {
			toast("ERROR!:\nFailed to start\nApp UI-Ressorces.");
		}
	}

	public void callAsyncJumpToDrawer(final int index){
		// UI-thread version of jumpToDrawer for callers on other threads.
		runOnUiThread (new Thread() {
			public void run() {
				mNavigationDrawerFragment.getmDrawerListView().performItemClick(mNavigationDrawerFragment.getView(), index, 0);
				new RunnerDrawerDelay(MainActivity.this).start();
			}
		});
	}

	public void callAsyncLaunchContractSelectDialog(){
		// Wraps showContractSelectDialog for callers on other threads; the wrapping Thread is
		// never started.
		runOnUiThread (new Thread (new Runnable() {
			public void run() {
				showContractSelectDialog();
			}
		}));
	}

	public void callAsyncUpdateViews(){
		// Lets background threads and framework callbacks trigger updateDisplayState on the UI
		// thread.
		runOnUiThread (new Thread (new Runnable() {
			public void run() {
				updateDisplayState();
			}
		}));
	}

	public void callAsyncUpdateProgress(){
		// Posts updateProgressBar to the UI thread after a caller has set progress and
		// progressMessage.
		runOnUiThread (new Thread (new Runnable() {
			public void run() {
				updateProgressBar();
			}
		}));
	}

	public void callAsyncToast(final String msg){
		// Runs toast from the UI thread; toast itself also posts, so the message shows either way.
		runOnUiThread (new Thread (new Runnable() {
			public void run() {
				toast(msg);
			}
		}));
	}

	public void updateProgressBar(){
		// UI thread only. Values of progress beyond the bar's maximum of 100 are clamped by the
		// SeekBar.
		progressBar.setProgress(progress);
		progressText.setText(progressMessage);
	}
	
	private void init(){		
		// Builds the dialogs and inflates the six views only while isUp is false. A failure leaves
		// isUp false, so updateViews later only shows an error toast. The four managers are
		// created and initialised on every call, even when the UI part was skipped or failed.
		if (isUp == false){
			try {
				// setup busy spinner
				busyDialog = new ProgressDialog(MainActivity.this,0);
				busyDialog.setMax(9);
				busyDialog.setProgress(0);
				busyDialog.setCancelable(false);
				busyDialog.setTitle("Framework arbeitet...");
				busyDialog.setMessage("Bitte warten!");
				
				LayoutInflater inflater = getLayoutInflater();
				// setup options dialog and sound controls
				viewOptionsDialog = inflater.inflate(R.layout.dialog_options, null);
				textOptionSound = (TextView) viewOptionsDialog.findViewById(R.id.textViewOptionsSound);
				textOptionSound.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonOptionSound(v);
					}
				});
				buttonOptionSound = (Button) viewOptionsDialog.findViewById(R.id.buttonOptionsSound);
				buttonOptionSound.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonOptionSound(v);
					}
				});
				this.dialogOptions = new AlertDialog.Builder(this)
					.setTitle("App-Optionen")
					.setView(viewOptionsDialog)
					.setPositiveButton("OK", this)
					.create(); 
				// setup progress data bar dialog
				viewProgressBarLayout = inflater.inflate(R.layout.progress_dialog, null);
				progressBar = (SeekBar) viewProgressBarLayout.findViewById(R.id.progresskBarProgressServerCommunication);
				progressText = (TextView) viewProgressBarLayout.findViewById(R.id.textProgressDialog);
				progressBar.setMax(100);
				dialogProgressBar = new AlertDialog.Builder(this)
					.setTitle("Serveranfrage:")
					.setView(viewProgressBarLayout)
					.create();				
				// fetch Views and setup interaction
				viewRegisterWizzard = inflater.inflate(R.layout.view_wizzard_register, null);
				buttonRegister = (Button) viewRegisterWizzard.findViewById(R.id.buttonWizzardRegister);
				buttonRegister.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonClickedRegister(v);
					}
				});
				((TextView) viewRegisterWizzard.findViewById(R.id.textViewWizzardRegister)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonClickedRegister(v);
					}
				});
				this.buttonBookContract = (Button) viewRegisterWizzard.findViewById(R.id.buttonWizzardBookContract);
				buttonBookContract.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonClickedBookContract(v);
					}
				});
				buttonSelectContract = (Button) viewRegisterWizzard.findViewById(R.id.buttonWizzardFetchContracts);
				buttonSelectContract.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonClickedContract(v);
					}
				});
				// A long press opens the unbinding warning. Returning true consumes the event, so
				// the plain click handler does not also fire.
				buttonSelectContract.setOnLongClickListener(new View.OnLongClickListener() {					
					@Override
					public boolean onLongClick(View v) {
						MainActivity.this.buttonClickedRemoveContract(v);
						return true;
					}
				});
				((TextView) viewRegisterWizzard.findViewById(R.id.textViewWizzardFetchContracts)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonClickedContract(v);
					}
				});						
				buttonFetchConfigurations = (Button) viewRegisterWizzard.findViewById(R.id.buttonWizzardFetchConfigurations);
				buttonFetchConfigurations.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonFetchConfigurations(v);
					}
				});				
				((TextView) viewRegisterWizzard.findViewById(R.id.textViewWizzardFetchConfigurations)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonFetchConfigurations(v);
					}
				});						
				buttonStartWork = (Button) viewRegisterWizzard.findViewById(R.id.buttonWizzardStartWork);
				buttonStartWork.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonStartWork(v);
					}
				});
				((TextView) viewRegisterWizzard.findViewById(R.id.textViewWizzardStartWork)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonStartWork(v);
					}
				});						
				imageArrowPreFetchContract = (ImageView) viewRegisterWizzard.findViewById(R.id.imageRegisterArrowPreFetchContracts);
				imageArrowPreFetchConfigurations = (ImageView) viewRegisterWizzard.findViewById(R.id.imageRegisterArrowPreFetchConfigurations);
				imageArrowPreStartWork = (ImageView) viewRegisterWizzard.findViewById(R.id.imageRegisterArrowPreWork);
				viewLoginWizzard = inflater.inflate(R.layout.view_wizzard_start, null);
				imageArrowPreLogin = (ImageView) viewLoginWizzard.findViewById(R.id.imageArrowPreLogin);
				this.buttonLogin = (Button) viewLoginWizzard.findViewById(R.id.buttonWizzardLogin);
				buttonLogin.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonLogin(v);
					}
				});
				((TextView) viewLoginWizzard.findViewById(R.id.textViewWizzardLogin)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonLogin(v);
					}
				});				
				imageArrowPreWork = (ImageView) viewLoginWizzard.findViewById(R.id.imageViewArrowPreWork);
				buttonWork = (Button) viewLoginWizzard.findViewById(R.id.buttonWizzardWork);
				buttonWork.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonStartWork(v);
					}
				});
				((TextView) viewLoginWizzard.findViewById(R.id.textViewWizzardWork)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonStartWork(v);
					}
				});				
				imageArrowPreWorkUpload = (ImageView) viewLoginWizzard.findViewById(R.id.imageArrowPreWorkUpload);
				buttonWorkUpload = (Button) viewLoginWizzard.findViewById(R.id.buttonWizzardWorkUpload);
				buttonWorkUpload.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonWorkUpload(v);
					}
				});
				((TextView) viewLoginWizzard.findViewById(R.id.textViewWizzardWorkUpload)).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.buttonWorkUpload(v);
					}
				});				
				imageArrowPreLogout = (ImageView) viewLoginWizzard.findViewById(R.id.imageArrowPreLogout);
				viewTrackEdit = inflater.inflate(R.layout.layout_tour_edit, null);
				viewTrackDrive = inflater.inflate(R.layout.layout_tour_drive, null);
				viewTrackBook = inflater.inflate(R.layout.layout_book, null);
				viewManual = inflater.inflate(R.layout.view_manual, null);
				// This order fixes the drawer positions named by the INDEX_VIEW constants.
				viewSet.add(viewLoginWizzard);
				viewSet.add(viewTrackEdit);
				viewSet.add(viewTrackDrive);
				viewSet.add(viewTrackBook);
				viewSet.add(viewRegisterWizzard);
				viewSet.add(viewManual);
				isUp = true;
			}catch (Exception e){
				if (tempest != null){
					toastErrorLog("Error initilizing UI!");
				}
				toast("ERROR initializing UI.");
				isUp = false;
			}
		}
		managerCurrentTour = ManagerCurrentTour.createManager(MainActivity.this);
		managerCurrentTour.init();
		managerBook = ManagerBook.createManager(MainActivity.this);
		managerBook.init();
		managerManual = ManagerManual.createManager(this);
		managerManual.init();
		managerAssistant = ManagerTourAssistant.createManager(this);
		managerAssistant.init();
	}
	
	/**
	 * Parses a JSON object whose keys are the entries. For tours each value is that tour's
	 * description object, for cars only the keys count, and for tour items each value is a JSON
	 * string of item-to-code pairs. An empty tours or cars object gets one placeholder entry
	 * before SortTool.sortAlphabetically is called. Any parse error shows a toast and returns
	 * false. A type that matches no key changes nothing and returns true.
	 */
	public boolean inflateConfigData(String type, String data){
		boolean result = true;
		try {
			JSONObject jsonData = new JSONObject(data);
			if (type.equals(KEY_TOURS)){
				// Tours and their descriptions are replaced together; tourItems stays as it was.
				this.tours = new ArrayList<String>();
				this.tourDescriptions = new HashMap<String,HashMap<String,Object>>();
				Iterator<String> keys = jsonData.keys();
				String currentKey;
				while (keys.hasNext()){
					currentKey = keys.next();
					tours.add(currentKey);
					inflateTourDescriptions(currentKey, jsonData.optJSONObject(currentKey));
				}
				if (tours.size() == 0){
					tours.add("Leerfahrt");
				}
				SortTool.sortAlphabetically(tours);
			}
			if (type.equals(KEY_CARS)){
				this.cars = new ArrayList<String>();
				Iterator<String> keys = jsonData.keys();
				while (keys.hasNext()){
					cars.add(keys.next());
				}
				if (cars.size() == 0){
					cars.add("Standardfahrzeug");
				}
				SortTool.sortAlphabetically(cars);
			}
			if (type.equals(KEY_TOUR_ITEMS)){
				this.tourItems = new HashMap<String, HashMap<String,String>>();
				Iterator<String> keys = jsonData.keys();
				String currentKey;
				while (keys.hasNext()){
					currentKey = keys.next();
					inflateTourItems(currentKey, jsonData.optString(currentKey));
				}
			}
		} catch (Exception e) {
			this.toast("Error parsing configuration data.");
			result = false;
		}
		return result;
	}
	
	/**
	 * optString returns a non-null default for a missing field, so the three text fields are
	 * always put. The coordinates are put only when present, as doubles. A null object or name
	 * adds nothing.
	 */
	private void inflateTourDescriptions(String tourName, JSONObject jsonData){
		if (jsonData != null && tourName != null){
			try {
				HashMap<String,Object> data = new HashMap<String,Object>();
				if (jsonData.optString(MainActivity.TOURDESC) != null){
					data.put(MainActivity.TOURDESC, jsonData.optString(MainActivity.TOURDESC));
				}
				if (jsonData.has(MainActivity.TOURLON)){
					data.put(MainActivity.TOURLON, jsonData.optDouble(MainActivity.TOURLON));
				}
				if (jsonData.has(MainActivity.TOURLAT)){
					data.put(MainActivity.TOURLAT, jsonData.optDouble(MainActivity.TOURLAT));
				}
				if (jsonData.optString(MainActivity.TOURCUSTOMERNAME) != null){
					data.put(MainActivity.TOURCUSTOMERNAME, jsonData.optString(MainActivity.TOURCUSTOMERNAME));
				}
				if (jsonData.optString(MainActivity.TOURCUSTOMERDESC) != null){
					data.put(MainActivity.TOURCUSTOMERDESC, jsonData.optString(MainActivity.TOURCUSTOMERDESC));
				}					
				if (tourDescriptions == null){
					tourDescriptions = new HashMap<>();
				}
				if (data.size() > 0){
					tourDescriptions.put(tourName, data);
				}
			}catch (Exception e){
				this.toast("ERROR: Parsing tour descriptions.");
			}
		}
	}
	
	/**
	 * tourItems must be non-null, which inflateConfigData ensures. A bad item string shows a toast
	 * and skips only that tour, because the exception is caught here. The string {"Bemerkung":"Y"}
	 * becomes the map Bemerkung → Y.
	 */
	private void inflateTourItems(String tourName, String jsonItems){
		try {
			if (jsonItems != null && !jsonItems.equals("") && tourName != null){
				HashMap<String, String> items = new HashMap<String, String>(); 
				JSONObject obj = new JSONObject(jsonItems);
				if (obj != null){
					Iterator<String> keys = obj.keys();
					String currentKey;
					while (keys.hasNext()){
						currentKey = keys.next();
						items.put(currentKey, obj.optString(currentKey));
					}
					tourItems.put(tourName, items);
				}
			}
		}catch (Exception e){
			this.toast("ERROR: Parsing tour items.");
		}
	}
	
	/**
	 * cars and tours must be non-null, as after resetAllData. tourItems is replaced, and each
	 * default tour gets its own copy of the default items.
	 */
	public void setupDefaultData(){
		this.cars.add("Privates Fahrzeug");
		this.cars.add("Dienst-Fahrzeug");
		this.cars.add("Zu Fuss");
		this.tourItems = new HashMap<String, HashMap<String,String>>();		
		this.tours.add("Steingaden-Wies");
		this.tourItems.put("Steingaden-Wies", this._generateDefaultItemList());
		this.tours.add("Steingaden-Lechbruck");
		this.tourItems.put("Steingaden-Lechbruck", this._generateDefaultItemList());
	}

	/**
	 * Returns a new map on each call, so tours never share one and an edit to one tour's items
	 * stays with that tour.
	 */
	private HashMap<String, String> _generateDefaultItemList(){
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Kontrolle Strecke", "r");
		result.put("Streckenprüfung", "g");
		result.put("Schaden Einzeleintrag", "R");
		result.put("Kontrolle Reparatur", "G");
		result.put("Bemerkung", "Y");
		return result;
	}
	
	public boolean pushTracks(){
		// Each push returns false instead of throwing, whether the store refuses the write or
		// tempest is null.
		try {
			return tempest.userAppPutData(KEY_TRACKS, this.tracks); 
		}catch (Exception e){
			return false;
		}
	}

	public boolean pushStates(){
		try {
			return tempest.userAppPutData(KEY_STATES, this.states); 
		}catch (Exception e){
			return false;
		}
	}
	
	public boolean pushKeys(){
		// Stops at the first failed write, so the keys after it keep whatever the store held
		// before.
		try {
			if (tempest.userAppPutData(KEY_PRODUCTKEY, this.keyProduct)){
				if (tempest.userAppPutData(KEY_CONTRACTKEY, this.keyContract)){
					if (tempest.userAppPutData(KEY_CONTRACTNAME, this.nameContract)){
						return true;
					}
				}
			}
			return false;
		}catch (Exception e){
			return false;
		}
	}
	
	public boolean pushLists(){
		// Writes cars, tours, items and descriptions in that order and stops at the first failure.
		try {
			if(tempest.userAppPutData(KEY_CARS, cars)){
				if (tempest.userAppPutData(KEY_TOURS, tours)){
					if (tempest.userAppPutData(KEY_TOUR_ITEMS, this.tourItems)){
						if (tempest.userAppPutData(KEY_TOUR_DECRIPTIONS, this.tourDescriptions)){
							return true;
						}
					}
				}
			}
			return false;
		}catch (Exception e){
			return false;
		}
	}
	
	public boolean pushAssistants(){
		try {
			return tempest.userAppPutData(KEY_ASSISTANTS, assistants); 
		}catch (Exception e){
			return false;
		}
	}

	public boolean pushAllData(){
		// Short-circuits: after the first failure the remaining groups are not written. Order:
		// states, keys, lists, tracks, assistants.
		boolean res = pushStates();
		res = res && pushKeys();
		res = res && pushLists();
		res = res && pushTracks();
		res = res && pushAssistants();
		return res;
	}

	@SuppressWarnings("unchecked")
	public boolean fetchTracks() {
		try {
			if (tempest.userAppContainsKey(KEY_TRACKS)){
				this.tracks = (ArrayList<GeoTrackControl>) tempest.userAppGetData(KEY_TRACKS);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean fetchStates() {
		try {
			if (tempest.userAppContainsKey(KEY_STATES)){
				this.states = (HashMap<String,Object>) tempest.userAppGetData(KEY_STATES);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Each key is read only if present, so a missing contract name leaves the previous
	 * nameContract in place.
	 */
	public boolean fetchKeys(){
		try {
			if (tempest.userAppContainsKey(KEY_PRODUCTKEY)){
				this.keyProduct = (String) tempest.userAppGetData(KEY_PRODUCTKEY);
			}
			if (tempest.userAppContainsKey(KEY_CONTRACTKEY)){
				this.keyContract = (String) tempest.userAppGetData(KEY_CONTRACTKEY);
			}
			if (tempest.userAppContainsKey(KEY_CONTRACTNAME)){
				this.nameContract = (String) tempest.userAppGetData(KEY_CONTRACTNAME);	
			}
			return true;
		}catch (Exception e){
			return false; 
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean fetchLists(){
		try {
			if (tempest.userAppContainsKey(KEY_CARS)){
				this.cars = (ArrayList<String>) tempest.userAppGetData(KEY_CARS);
			}
			if (tempest.userAppContainsKey(KEY_TOURS)){
				this.tours = (ArrayList<String>) tempest.userAppGetData(KEY_TOURS);
			}
			if (tempest.userAppContainsKey(KEY_TOUR_ITEMS)){
				this.tourItems = (HashMap<String, HashMap<String, String>>) tempest.userAppGetData(KEY_TOUR_ITEMS);
			}
			if (tempest.userAppContainsKey(KEY_TOUR_DECRIPTIONS)){
				this.tourDescriptions = (HashMap<String, HashMap<String, Object>>) tempest.userAppGetData(KEY_TOUR_DECRIPTIONS);
			}
			return true;
		}catch (Exception e){
			return false; 
		}
	}

	@SuppressWarnings("unchecked")
	public boolean fetchAssistants() {
		try {
			if (tempest.userAppContainsKey(KEY_ASSISTANTS)){
				this.assistants = (HashMap<String, GeoTrackControl>) tempest.userAppGetData(KEY_ASSISTANTS);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Short-circuits in the same order as pushAllData: after the first failed group, the rest keep
	 * their in-memory values.
	 */
	public boolean fetchAllData(){
		boolean res = fetchStates();
		res = res && fetchKeys();
		res = res && fetchLists();
		res = res && fetchTracks();
		res = res && fetchAssistants();
		return res;
	}

	public boolean restoreAllStates(){
		// Only the sound state is restored at present, so the result is always true.
		return this.restoreSoundState();								
	}
	
	private void resetAllData(){
		// Emptying keyContract and keyProduct makes contractDataPresent false. Every list and map
		// gets a new empty container, which later add and put calls rely on.
		keyContract = "";
		keyProduct = "";
		this.states = new HashMap<String,Object>();
		this.cars = new ArrayList<String>();
		this.tours = new ArrayList<String>();
		this.tracks = new ArrayList<GeoTrackControl>();
		this.tourDescriptions = new HashMap<String, HashMap<String,Object>>();
		this.tourItems = new HashMap<String, HashMap<String, String>>();
		this.assistants = new HashMap<String, GeoTrackControl>();
	}

	public boolean contractDataPresent(){
		// Both keys must be non-null and non-empty; nameContract is not checked.
		if (keyContract != null && !keyContract.equals("") && keyProduct != null && !keyProduct.equals("")){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Switches the framework off, its login cycle included, and persists empty keys, so
	 * contractDataPresent becomes false and a contract chosen later logs in again.
	 */
	private void _forceResetContractSelection(){
		// Switches the framework off, clears the keys and the name, persists them and refreshes
		// the views. Afterwards the contract button fetches contracts again.
		if (tempest != null && tempest.isLoggedIn()){
			this.tempest.switchOffFramework();
			this.keyContract = "";
			this.keyProduct = "";
			this.nameContract = "";
			this.pushKeys();
			updateViews();
		}
	}
	
	private void restartFrameworkForeground(){
		// Acts only when the framework is not in the foreground: it registers the information
		// texts again, then starts foreground mode.
		if (tempest != null && !tempest.isFrameworkInForeground()){
			tempest.addInformationText("Version", getString(R.string.version));
			tempest.addInformationText("Author", getString(R.string.author));
			tempest.addInformationText("Kompatibilität", getString(R.string.compatibility));
			tempest.addInformationText("Lizenz/Nutzungsbedingung", getString(R.string.license));
			tempest.addInformationText("Lizenzen (fremd)", getString(R.string.license_others));
			tempest.addInformationText("U.S.-Exportklassifikation", "ECCN 5D002, gemäß License Exception ENC (740.17)");
			tempest.addInformationText("Datenschutzerklärung", getString(R.string.datenschutz));
			tempest.addInformationText("Bedienungsanleitung", getString(R.string.manual));
			tempest.addInformationText("Länderfreigabe", getString(R.string.countryclearance));
			tempest.startFrameworkForeground();
		}
	}

	private void initFramework(){
		// Reached from the service connection. It runs once while isUpFramework is false. With a
		// user already logged in, the data is reloaded from scratch.
		if (!isUpFramework && tempest != null){
			tempest.addInformationText("Version", getString(R.string.version));
			tempest.addInformationText("Author", getString(R.string.author));
			tempest.addInformationText("Kompatibilität", getString(R.string.compatibility));
			tempest.addInformationText("Lizenz/Nutzungsbedingung", getString(R.string.license));
			tempest.addInformationText("Lizenzen (fremd)", getString(R.string.license_others));
			tempest.addInformationText("U.S.-Exportklassifikation", "ECCN 5D002, gemäß License Exception ENC (740.17)");
			tempest.addInformationText("Datenschutzerklärung", getString(R.string.datenschutz));
			tempest.addInformationText("Bedienungsanleitung", getString(R.string.manual));
			tempest.addInformationText("Länderfreigabe", getString(R.string.countryclearance));
			tempest.startFrameworkForeground();
			if (tempest.isLoggedIn()){
				resetAllData();
				fetchAllData();
				restoreAllStates(); // default state for default pref.
			}
			isUpFramework = true;
		}
	}
	
	public void reniceLocationService(){
		// Connects GPS only when no location is available yet, so repeated binds do not reconnect.
		if (tempestLocation != null && !tempestLocation.canGetLocation()){
			tempestLocation.connectWithGPS(timeGapOfGPSUpdates, distanceGapOfGPSUpdates);
		}
	}
	
	@Override
	public void changeNotification(String sessionID) {
		callAsyncUpdateViews();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		Intent tempestIntent = new Intent(this, TempestFrameworkService.class);
		// Joined in order: protocol, subdomain, domain, REST path.
		this.responderUrl = MainActivity.TARGET_SECURE_PROTOCOL;
		this.responderUrl += MainActivity.TARGET_SUBDOMAIN;
		this.responderUrl += MainActivity.TARGET_DOMAIN;
		this.responderUrl += MainActivity.TARGET_RESTPORT;
		// The launch intent may name another server; the built URL stays the default.
		String launchResponderUrl = getIntent().getStringExtra(TempestFrameworkService.KEY_RESPONDER_URL);
		if (launchResponderUrl != null) {
			this.responderUrl = launchResponderUrl;
		}

		tempestIntent.putExtra(TempestFrameworkService.KEY_RESPONDER_URL, this.responderUrl);
		tempestIntent.putExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_REQUEST_CODE, MainActivity.NOTIFICATION_CODE);
		tempestIntent.putExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TITLE, this.getString(R.string.application_short_name));
		tempestIntent.putExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_TEXT, "Vendor Framework Management");
		tempestIntent.putExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_PERSISTENCE_DIR, MainActivity.PERSISTENCE_SUB_DIR);
		
		startService(tempestIntent);
		startService(new Intent(this, TempestLocationService.class));

		// init runs last. tempest is still null here, since binding happens in onResume, so init's
		// error path only shows a toast.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (tempest != null && tempest.isLoggedIn()){
			fetchAllData();
			restoreAllStates();
		}else {
			resetAllData();
		}
		if (tempest != null && tempest.isLoggedIn()){
			backToDrawer = INDEX_VIEW_TRACK_DRIVE;
		}else {
			backToDrawer = INDEX_VIEW_LOGIN;
		}

		// Flag 1 is Context.BIND_AUTO_CREATE.
		bindService(new Intent(this, TempestFrameworkService.class), tempestConnection, 1);		
		bindService(new Intent(this, TempestLocationService.class), tlsConnection, 1);		
		restartFrameworkForeground();
	}
	
	@Override
	protected void onPause() {
		// Unbinding does not call onServiceDisconnected, so tempest and tempestLocation keep their
		// references until the next bind replaces them.
		super.onPause();		
		unbindService(tempestConnection);
		unbindService(tlsConnection);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tempest != null){ tempest.stopSelf(); }
		tempest = null;
		isUpFramework = false;
		isUp = false;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		getFragmentManager().beginTransaction()
		.replace(R.id.container, PlaceholderFragment.newInstance(position + 1, viewSet))
		.commit();
	}

	/**
	 * Section numbers are 1-based (drawer position + 1). Any other number leaves the title
	 * unchanged.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		case 4:
			mTitle = getString(R.string.title_section4);
			break;
		case 5:
			mTitle = getString(R.string.title_section5);
			break;
		case 6:
			mTitle = getString(R.string.title_section6);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_info) {
			showInfoDialog();
			return true;
		}else if (id == R.id.action_off) {
			onShutdownRequest();
			return true;
		}else if (id == R.id.action_login) {
			onMenuCallLogin();
			return true;
		}else if (id == R.id.action_register) {
			onMenuCallRegister();
			return true;
		}else if (id == R.id.action_load_lists) {
			onMenuCallFetchConfiguration();
			return true;
		}else if (id == R.id.action_edit_cars) {
			onMenuCallSelectCars(MainActivity.EDIT_MODE);
			return true;
		}else if (id == R.id.action_edit_tours) {
			onMenuCallSelectTours(MainActivity.EDIT_MODE);
			return true;
		}else if (id == R.id.action_settings_menu) {
			showOptionsDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows one of the shared views from viewSet for section n, using viewSet[n-1]. A section
	 * number larger than the list falls back to a generic layout that shows the number. The views
	 * are handed over through newInstance and are not stored in the argument bundle; a fragment
	 * that the system recreates takes them from its activity.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";
		private ArrayList<View> views;
		public static PlaceholderFragment newInstance(int sectionNumber, ArrayList<View> viewSet) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setViews(viewSet);
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public void setViews(ArrayList<View> views) { this.views = views; }
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (views == null) views = ((MainActivity) getActivity()).viewSet;
			if (getArguments().getInt(ARG_SECTION_NUMBER) <= views.size()){
				return views.get(getArguments().getInt(ARG_SECTION_NUMBER) - 1);
			}else {
				View rootView = inflater.inflate(R.layout.fragment_main, container, false);
				TextView textView = (TextView) rootView.findViewById(R.id.section_label);
				textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
				return rootView;
			}
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Saves all data and then logs out, both in doInBackground, so onLogout's blocking wait stays
	 * off the UI thread. onPostExecute closes the spinner on the UI thread.
	 */
	private class LogOutTask extends AsyncTask<String, Void, String> {

       @Override
       protected void onPostExecute(String result) {
    	   MainActivity.this.stopBusySpinner();
       }

       @Override
       protected String doInBackground(String... params) {
            MainActivity.this.startBusySpinner("Logout", "Bitte warten Sie, Ihre Daten werden gespeichert...");
			try {
				if (tempest != null && tempest.isLoggedIn()){
					MainActivity.this.pushAllData();
					MainActivity.this.onLogout();
				}
			} catch (Exception e) {
				MainActivity.this.toast("Fehler: "+e.getMessage());
			}
			return "Executed";
       }
	}

	/**
	 * Reads the login fields on the background thread after the dialog has closed, then calls
	 * onLogin. onPostExecute closes the spinner on the UI thread.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

       @Override
       protected void onPostExecute(String result) {
    	   MainActivity.this.stopBusySpinner();
       }

       @Override
       protected String doInBackground(String... params) {
            MainActivity.this.startBusySpinner("Login", "Bitte warten Sie, Ihre Daten werden entsperrt...");
			try {
				if (tempest != null && !tempest.isLoggedIn()){
					String name = inputUsernameText.getText().toString();
					String pw = inputPasswordText.getText().toString();
					MainActivity.this.onLogin(name, pw);
				}
			} catch (Exception e) {
				MainActivity.this.toast("Fehler: "+e.getMessage());
			}
			return "Executed";
       }
	}

}
