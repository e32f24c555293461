/*
 * Runs the current control tour: it wires the track-edit view, the drive view and a documentation
 * dialog, turns button presses into confirmation dialogs, and carries out the confirmed action in
 * onClick according to selectedIntent. The tour is a GeoTrackControl held in currentTrack.
 * fetchStates reads it from the activity's shared states map and pushStates writes it back, mostly
 * inside a block synchronized on the activity's USER_DATA_TRANSACTION object. tourState derives
 * one of five states from the track's car, tour, start and close timestamps, and updateViews
 * redraws the icons from that state. Starting a track registers a TimedLocationTracker as a named
 * background runner that stopping removes again, and start, stop and sign finish in AsyncTasks.
 * init must run before any method that touches a view.
 */
package de.cydera.tempest.android.controlbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.cydera.tempest.android.DistressCall;
import de.cydera.tempest.android.TempestNotificationDescription;
import de.cydera.tempest.android.TimedLocationTracker;
import de.cydera.tools.ConversionTools;
import de.cydera.tools.SortTool;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every confirmation dialog built here passes this object as its button listener, so the single
 * onClick below answers all of them and uses selectedIntent to tell which dialog the press belongs
 * to.
 */
public class ManagerCurrentTour implements DialogInterface.OnClickListener {

	// Selection des letzten intents fuer einen CallAsync...
    public static final int INTENT_ESCAPE = 0;
    /**
     * Each on...() entry point stores one of these values in selectedIntent just before it shows
     * its dialog. onClick dispatches on the value and sets it back to INTENT_ESCAPE once the
     * action is handled.
     */
    public static final int INTENT_TRACK_DELETE = 1;
    public static final int INTENT_TRACK_START = 2;
    public static final int INTENT_TRACK_STOP = 3;
    public static final int INTENT_TRACK_SIGN = 4;
    public static final int INTENT_EDIT_COMMENT =5;
    public static final int INTENT_SHOW_TOUR_DETAIL = 6;
    public static final int INTENT_SHOW_TOUR_LOCATION = 7;
	public static final int INTENT_LAUNCH_CONTROL_DIALOG = 8;
    /**
     * Holds the intent of the dialog that was opened last. Any dialog answer is read under this
     * value, so it has to be set before the matching dialog is shown.
     */
    private int selectedIntent = INTENT_ESCAPE;
    
	/**
	 * The single instance handed out by createManager. It is replaced whenever a different
	 * activity asks for a manager.
	 */
	static ManagerCurrentTour manager;
    /**
     * Owning activity. It supplies the tempest session, the shared states map, the tour maps, both
     * content views and the toast and dialog helpers that every method here relies on.
     */
    MainActivity activity;
    
    //......................................................................................
    // Initialisierungsdaten
    
	static final String VALUE_TRACK_STARTPOINT = "Startpunkt";

	/**
	 * Defaults copied into the per-instance fields below and passed to the TimedLocationTracker
	 * when a track starts. The interval is in milliseconds, so 5000L means at least 5 seconds
	 * between fixes.
	 */
	public static Long DEFAULT_MINIMUM_TIME_INTERVAL = 5000L;
	public static Double DEFAULT_MINIMUM_DISTANCE = 3.0; // in Meters
	/**
	 * Passed unchanged as the third constructor argument of TimedLocationTracker.
	 */
	public static int DEFAULT_LIMIT_OLD_GPS_DATA = 12;

	
	/**
	 * Result values of tourState(). updateViews and the button handlers switch on them to decide
	 * what a press does and which icons are shown.
	 */
	public static final int STATE_TRACK_EMPTY = 0;
	public static final int STATE_TRACK_NEW = 1;
	public static final int STATE_TRACK_VALID = 2;
	public static final int STATE_TRACK_RUNNING = 3;
	public static final int STATE_TRACK_STOPPED = 4;

	// FARBCODE roter Mark
	static int COLOR_RED = Color.parseColor("#ff8888");
	// FARBCODE gelber Mark
	static int COLOR_YELLOW = Color.parseColor("#ffff88");
	// FARBCODE grüner Mark
	static int COLOR_GREEN = Color.parseColor("#88ff88");
	// FARBCODE blauer Mark
	static int COLOR_BACKGROUND_BLUE = Color.parseColor("#4455ff");
	// FARBCODE grauer Mark
	static int COLOR_BACKGROUND_GREY = Color.parseColor("#888888");
	
	//......................................................................................
	// Zustandsinformationen
	
	// Objekt statesCurrentTour
	static final String KEY_STATES_OF_CURRENT_TOUR = "stateCurrentTour";
	
	// Objekt CurrentTour
	static final String KEY_CURRENT_TOUR = "currentTour";
	
	// Zustand (aktuelle bzw. abgefragte GeoTrackControl)
	GeoTrackControl currentTrack = null;
	
	/**
	 * Start coordinates of the tour whose details were shown last. onButtonTourShowDetails fills
	 * them, and the neutral "map" button of the tour detail dialog reads them. Null means the tour
	 * description has no coordinates.
	 */
	Double currentTourLongitude = null;
	Double currentTourLatitude = null;

	/**
	 * Per-instance tracker settings, seeded from the defaults above and used only when a new
	 * TimedLocationTracker is built in the start branch of onClick.
	 */
	Long minGPSTimeIntervalMs = DEFAULT_MINIMUM_TIME_INTERVAL;
	Double minGPSDistanceM = DEFAULT_MINIMUM_DISTANCE;
	int limitOldGPSData = DEFAULT_LIMIT_OLD_GPS_DATA;
	
	// Zustandsdaten
	HashMap<String, Object> statesCurrentTour = null;

	/**
	 * Alphabetically sorted documentation topics of the current tour. Positions match the spinner
	 * positions, so onControlItemSelected can index this array with the spinner position.
	 */
	String[] controlItemArray = new String[0];
	/**
	 * Spinner position of the selected topic. It is reset to 0 when a track is stopped.
	 */
	int selectedControlItemIndex=0;
	/**
	 * Name of the selected topic. It is set to null when the track stops or the spinner reports no
	 * selection, and onLauchDocumentationControlDialog refuses to open the dialog while it is
	 * null.
	 */
	String selectedControlItem = VALUE_TRACK_STARTPOINT;
	/**
	 * Type letter looked up in the tour's item map for the selected topic. The radio handlers
	 * switch between the lower-case r/y/g and between the upper-case R/Y/G.
	 * updateControlDialogState treats the geotrack constants as track types and any other non-null
	 * value as a single geomark type.
	 */
	String selectedControlItemType = null;
	/**
	 * Detail text for the selected topic.
	 */
	String selectedDetailInformation = null;
	
	/**
	 * True between onButtonStartGeotrack and the stop of that colored geotrack. While it is set, a
	 * colour change on the radio buttons records a colour-change point instead of only changing
	 * the letter.
	 */
	boolean onTrackingWithDistinctColor = false;
	
	/**
	 * Derived from selectedControlItemType by updateControlDialogState. Both are false for a null
	 * type, otherwise exactly one of them is true.
	 */
	boolean isGeomarkType = false;
	/**
	 * See isGeomarkType: set together with it by updateControlDialogState.
	 */
	boolean isGeotrackType = false;
	
	//......................................................................................
	// Allgemeine Instaensformationen
	
	TempestNotificationDescription ALERT_NOTIFICATION_DATA;
	
	//......................................................................................
	// FLAGS
	
	boolean isUp=false;

	
	//......................................................................................
	// Methoden
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	// Any exception thrown while handling a dialog answer is swallowed here and only resets
    	// selectedIntent, so a failed action leaves no pending intent behind.
    	try {
			switch (selectedIntent) {
				// Presses that arrive with no pending intent, or with an unknown intent value,
				// only clear the intent.
				case INTENT_ESCAPE:
				default:
		    		selectedIntent = INTENT_ESCAPE;
					break;
				case INTENT_EDIT_COMMENT:
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE :
					    	selectedIntent = INTENT_ESCAPE;
							// The text is read before the transaction. fetchStates then reloads
							// currentTrack from the shared states, the comment is set on that
							// fresh object and pushStates writes it back. Setting the comment on a
							// stale object could let a later push overwrite newer shared data.
							String comment = textComment.getText().toString();
							synchronized (this.activity.tempest.USER_DATA_TRANSACTION) {
								this.fetchStates();
								currentTrack.setComment(comment);
								this.pushStates();
							}
							// Refreshes the activity display after the state change.
							activity.updateDisplayState();
							break;
						case DialogInterface.BUTTON_NEGATIVE :
						default:
					    	selectedIntent = INTENT_ESCAPE;
							break;
					}			
					break;
					// Positive ("Fertig") only closes the dialog. Neutral opens the tour start in
					// a map app and keeps selectedIntent at this value.
					case INTENT_SHOW_TOUR_DETAIL:
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE :
					    	selectedIntent = INTENT_ESCAPE;
							break;
						case DialogInterface.BUTTON_NEUTRAL :
							// Both coordinates are needed. If either one is missing, the press
							// ends with a toast and no map is opened.
							if (this.currentTourLatitude == null || this.currentTourLongitude == null) {
								selectedIntent = INTENT_ESCAPE;
								activity.toast ("Keine Geodaten vorhanden!");							
								break;
							}
							
							// Zeige den Startpunkt der Tour in der Karten-App an...
							try {
								// geo URI with a query of latitude and longitude. A start point of
								// 47.1, 11.2 gives "geo:0,0?q=47.1,11.2&z=18". Any failure to
								// start the activity is shown as a missing map app.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+this.currentTourLatitude.toString()+","+this.currentTourLongitude.toString()+"&z=18"));
								this.activity.startActivity(intent);
							} catch (Exception e) {
								activity.toast ("Keine App zur Anzeige von Kartendaten installiert?");							
							}
							break;
					}			
					break;
				// Starts recording only for a positive answer and only when the track itself
				// reports canStart(). Every other answer falls through to the reset below.
				case INTENT_TRACK_START:
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (currentTrack.canStart()) {
							if (currentTrack.getTour() != null) {
								// tourItems maps a tour to its topics (topic name to type letter).
								// For example, keys {"b","a"} become the spinner entries
								// ["a","b"]. If the tour has no entry, the spinner keeps its
								// previous adapter.
								Map<String,String> items = this.activity.tourItems.get(currentTrack.getTour());
								if (items != null) {
									Set<String> itemSet = items.keySet();
									String[] sortedItems = SortTool.sortAlphabetically(itemSet.toArray(new String[0]));
									controlItemArray = sortedItems;

									// Bereite Spinner für die Auswahl der Dokumentationsthemen vor
							        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, controlItemArray);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									this.spinnerControlItem.setAdapter(adapter);
									// Asks the spinner to redraw on the next frame so the new
									// entries appear.
									this.spinnerControlItem.postInvalidate();

									// Clears the detail text for the new topic list.
									textControlDetail.setText("");
    							}
							}

							// Both switches are cleared before the start. Unchecking a checked
							// switch calls its listener with false, and both background modes of
							// the track are also stopped directly, so a new track never starts
							// with a background mode left on.
							switchBackgroundControlTracking.setChecked(false);
							switchBackgroundTracking.setChecked(false);
							this.spinnerBackgroundStop();
							currentTrack.stopBackgroundTracking();
							currentTrack.stopBackgroundControlTracking();

							// The track is started before the location tracker exists, so the
							// first fixes already belong to a running track.
							currentTrack.startTrack();

							// Initialisiere Alarminformation und instanziiere Positionsdienste...
							ALERT_NOTIFICATION_DATA = new TempestNotificationDescription(
								"4Dgo Control - Warnung!",
								"Kein GPS Position verfügbar",
								"Kontrollieren Sie Ihre Einstellungen",
								null,
								true,
								R.drawable.ic_control_white,
								0,
								MainActivity.KEY_ALERT_NOTIFICATION,
								MainActivity.VALUE_ALERT_NOTIFICATION,
								MainActivity.class,
								1041);
							// Attaches a sound to the no-GPS alert that the tracker receives
							// below.
							ALERT_NOTIFICATION_DATA.addSoundNotification(R.raw.audio_no_gps, true);

							// Builds the tracker from this instance's interval, distance and age
							// settings. It is given a LocationTrackAdapter around the tempest
							// session, the session itself, the activity's location source and the
							// alert description.
							this.locationTracker = new TimedLocationTracker(
							                                                this.minGPSTimeIntervalMs,
							                                                this.minGPSDistanceM,
							                                                this.limitOldGPSData,
							                                                new LocationTrackAdapter(this.activity.tempest),
							                                                this.activity.tempest,
                                                                            this.activity.tempestLocation,
							                                                this.ALERT_NOTIFICATION_DATA
					                                                        );
							// Der aktuelle Positionsdienst wird als BackgroundRunner registriert
							this.activity.tempest.putBackgroundRunner("4Dgo_control_location_tracker", this.locationTracker);
							// Started only after it is registered, so the stop branch and loadTour
							// can find it by name through getBackgroundRunner even after this
							// manager is replaced.
							this.locationTracker.start();

							// Redraws at once. StartTrackTask then pushes the started track to the
							// shared states off the UI thread.
							activity.updateDisplayState();

							// Starte TrackStart-Task...
							new StartTrackTask().execute("");
						}
					}
					// Cleared for every answer, including the negative one.
					selectedIntent = INTENT_ESCAPE;
					break;
				// Stops only a track that is running and not yet closed. A positive answer for any
				// other track gives an error toast.
				case INTENT_TRACK_STOP:
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (currentTrack.isRunning() && !currentTrack.isClosed()) {
							// Stoppe Positionsdienst...
							// Zugriff auf Positionsdienst...
							if (this.locationTracker == null) {
								// A freshly created manager, for example after the activity was
								// recreated, has no tracker in its field, so the running one is
								// looked up by its registry name.
								this.locationTracker = (TimedLocationTracker) this.activity.tempest.getBackgroundRunner("4Dgo_control_location_tracker");
							}
							if (this.locationTracker != null) {
									// The tracker is stopped before it is removed from the
									// registry, so no further fixes arrive once the entry is gone.
									this.locationTracker.stopRunnerImmediately();
									this.activity.tempest.removeBackgroundRunner("4Dgo_control_location_tracker");
							}

								// An empty map gives a zero-length array, so the adapter built
								// below leaves the documentation spinner with no entries.
								Map<String,String> items = new HashMap <String,String>();
								Set<String> itemSet = items.keySet();
								String[] sortedItems = itemSet.toArray(new String[0]);
								controlItemArray = sortedItems;

								
								// Leere den Spinner der Dokumentationsthemen
						        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, controlItemArray);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								this.spinnerControlItem.setAdapter(adapter);

								textControlDetail.setText("");

							// Clears the topic selection so the documentation dialog cannot be
							// opened for a stopped track.
							selectedControlItem = null; // je nach SpinnerSelectionId
		                    selectedControlItemIndex = 0; // je nach SpinnerSelectionId
							selectedControlItemType = null;
							// As in the start branch, both background modes are switched off in
							// the UI and on the track before StopTrackTask closes the track.
							this.switchBackgroundControlTracking.setChecked(false);
							this.switchBackgroundTracking.setChecked(false);
							this.spinnerBackgroundStop();
							this.currentTrack.stopBackgroundTracking();
							this.currentTrack.stopBackgroundControlTracking();

							// Starte TrackStop-Task...
							new StopTrackTask().execute("");
							
						} else {
							// Reached when the track is not running or is already closed.
							activity.toast("Fehler: Track bereits geschlossen!");
						}
					}
					selectedIntent = INTENT_ESCAPE;
					break;
				// The sign dialog is only opened by onSignIn after the book-size check. A positive
				// answer hands the work to SignTask.
				case INTENT_TRACK_SIGN:
					if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Starte Sign-Task
                        new SignTask().execute("");
                    }
					selectedIntent = INTENT_ESCAPE;
					break;
				// A neutral press (the default case) leaves the intent set. Only positive or
				// negative clears it.
				case INTENT_TRACK_DELETE:
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE :
					    	selectedIntent = INTENT_ESCAPE;
					    	// A running track cannot be deleted. The press is refused with a toast
					    	// and the shared states stay untouched.
					    	if (this.tourState() == STATE_TRACK_RUNNING) {
					    		activity.toast("Stoppen Sie zunächst die\nlaufende Aufzeichnung.");
					    		break;
					    	}
							synchronized (this.activity.tempest.USER_DATA_TRANSACTION) {
								this.fetchStates();
								// Replaces the whole track with an empty one and clears the
								// comment field, so the next updateViews does not show the old
								// comment.
								currentTrack = new GeoTrackControl();
								this.textComment.setText(null);
								this.pushStates();
							}
							activity.updateDisplayState();
							break;
						case DialogInterface.BUTTON_NEGATIVE :
					    	selectedIntent = INTENT_ESCAPE;
							break;
						default:
							break;
					}
					break;
				// The documentation dialog's only button. If a colored geotrack is being recorded,
				// that recording is ended here before the dialog closes.
				case INTENT_LAUNCH_CONTROL_DIALOG:
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE :
					    	selectedIntent = INTENT_ESCAPE;
					    	if (this.onTrackingWithDistinctColor) {
				    	    	// Locks the same track monitor that the geomark and radio handlers
				    	    	// in this class use, so the type reset and the flag change happen
				    	    	// together.
				    	    	synchronized(this.currentTrack) {
					    	    	// Wechselpunktmarkierung stoppen...
				    	    		this.currentTrack.resetControItemType();
				    	    		this.onTrackingWithDistinctColor = false;
				    	    	}
								this.spinnerStop();
								this.activity.toast("Aufzeichnung gestoppt.");
					    	}
							activity.updateDisplayState();
							break;
						case DialogInterface.BUTTON_NEGATIVE :
						default:
					    	selectedIntent = INTENT_ESCAPE;
							break;
					}
					break;
			}
    	
    	} catch (Exception e) {
	    	selectedIntent = INTENT_ESCAPE;
    	}
	}
	
	
	
	/**
	 * Opens the device's current position in a map app with zoom 18. For example, 47.1 and 11.2
	 * give "geo:47.1,11.2?z=18". Unlike the tour detail map, the coordinates go into the geo part,
	 * not into a query.
	 */
	public void onButtonSatellite(View view) {
        if (activity.tempestLocation != null && activity.tempestLocation.canGetLocation()) {
        	// Zeige dazugehörigen Standort in Standardzuständiger Karten-App an...
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+this.activity.tempestLocation.getLatitude()+","+this.activity.tempestLocation.getLongitude()+"?z=18"));
				this.activity.startActivity(intent);
			} catch (Exception e) {
				activity.toast ("Keine App zur Anzeige von Kartendaten installiert?");							
			}
        } else {
        
        	activity.toast("Derzeit keine Geodaten\nverfügbar.");
        }
	}
	
	/**
	 * Only a stopped track can be signed. A running track and any incomplete or empty track are
	 * refused with different toasts.
	 */
	public void onButtonSignIn(View view) {
		// Signiere Track und trage in Protokoll ein (onSign())
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
			switch (this.tourState()) {
				case STATE_TRACK_RUNNING:
					activity.toast("Die Aufzeichnung läuft noch!");
					break;
				case STATE_TRACK_STOPPED:
					this.onSignIn();
					break;
				case STATE_TRACK_NEW:
				case STATE_TRACK_EMPTY:
				default:
					activity.toast("Eine unvollständige Tour\nkann nicht ins Protokollbuch\neingetragen werden.");
					break;
			}
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }
	}
	
	
	
	/**
	 * Collects the description, customer name and customer notes of the selected tour and shows
	 * them in the tour detail dialog. It also stores the tour start for that dialog's map button.
	 */
	public void onButtonTourShowDetails(View view) {
		if (this.currentTrack.getTour() == null) {
			activity.toast("Bitte wählen Sie\nzuerst eine Tour!");
		} else {
		    Map<String,Object> current = this.activity.tourDescriptions.get(this.currentTrack.getTour());
		    if (current == null || current.size() == 0) {
    			activity.toast("Keine Details\nverfügbar!");
		    	return;
		    }
            // Set before the dialog is built so its buttons are handled as tour detail presses.
            selectedIntent = INTENT_SHOW_TOUR_DETAIL;
            try {
                // Each missing key is replaced by a fixed notice. A value that is not a String
                // throws ClassCastException, which the catch below turns into a "description
                // faulty" toast.
                String tourDesc = current.containsKey(MainActivity.TOURDESC) ? (String) current.get(MainActivity.TOURDESC) : "Keine Tourdetails vorhanden!";
                String customerName = current.containsKey(MainActivity.TOURCUSTOMERNAME) ? (String) current.get(MainActivity.TOURCUSTOMERNAME) : "Keine persönlichen Angaben zum Kunden vorhanden!";
                String customerDesc = current.containsKey(MainActivity.TOURCUSTOMERDESC) ? (String) current.get(MainActivity.TOURCUSTOMERDESC) : "Keine zusätzlichen Angaben zum Kunden vorhanden!";

                // Coordinates missing from this tour are cleared, so no earlier tour's start shows.
                if (current.containsKey(MainActivity.TOURLON)) {
                	this.currentTourLongitude = (Double) current.get(MainActivity.TOURLON);
                } else {
                	this.currentTourLongitude = null;
                }
                if (current.containsKey(MainActivity.TOURLAT)) {
                	this.currentTourLatitude = (Double) current.get(MainActivity.TOURLAT);
                } else {
                	this.currentTourLatitude = null;
                }
                
                // The tour name becomes the dialog title.
                showTourDetailsDialog(this.currentTrack.getTour(), tourDesc, customerName, customerDesc);
            } catch (Exception e) {
    			activity.toast("Tourbeschreibung\nfehlerhaft!");
            }
        }
	}


	/**
	 * Long press on the start control acts as a toggle. A running track opens the stop dialog and
	 * a complete unstarted track opens the start dialog. Incomplete, empty and stopped tracks only
	 * give feedback.
	 */
	public void onButtonStartTrack(View view) {
		// Starte Track!
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
			switch (this.tourState()) {
				case STATE_TRACK_RUNNING:
					this.onStopTrack();
					break;
				case STATE_TRACK_NEW:
					activity.toast("Tourdaten nicht vollständig.");
					break;
				case STATE_TRACK_EMPTY:
					activity.toast("Keine Tour festgelegt.");
					break;
				case STATE_TRACK_VALID:
					this.onStartTrack();
					break;
				case STATE_TRACK_STOPPED:
					// Sets the start intent although only the activity's info dialog is shown
					// here.
					this.selectedIntent = INTENT_TRACK_START;
					activity.showElementInfoDialog(R.string.info_track_error_already_stopped_title, R.string.info_track_error_already_stopped_message);
					break;
				default:
					break;
            }
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }
	}


	/**
	 * Deleting only asks for confirmation. The running-track check happens in onClick after the
	 * positive answer.
	 */
	public void onButtonDeleteTrack(View view) {
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
				this.onDeleteTrack();
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }
	}
	
	
	
	/**
	 * Tour, vehicle and comment can be changed only before the track starts. Once it is running or
	 * closed they are fixed.
	 */
	public void onButtonTourSelect(View view) {
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
			if (this.currentTrack.isRunning() || this.currentTrack.isClosed()) {
				activity.toast("Die Tour ist bereits angelegt!\nKeine Änderungen mehr möglich.");
			} else {
				// Borge Onlineselektionsmenu...
				activity.onMenuCallSelectTours(true);
			}
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }
	}
	

	/**
	 * Same rule as onButtonTourSelect, for the vehicle list.
	 */
	public void onButtonCarSelect(View view) {
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
			if (this.currentTrack.isRunning() || this.currentTrack.isClosed()) {
				activity.toast("Die Tour ist bereits angelegt!\nKeine Änderungen mehr möglich.");
			} else {
				// Borge Onlineselektionsmenu...
				activity.onMenuCallSelectCars(true);
			}
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }	
	}
	
	
	
	/**
	 * Same rule as onButtonTourSelect, for the comment dialog.
	 */
	public void onButtonEditComment(View view) {
        if (activity.tempest != null && activity.tempest.isLoggedIn()) {
			if (this.currentTrack.isRunning() || this.currentTrack.isClosed()) {
				activity.toast("Die Tour ist bereits angelegt!\nKeine Änderungen mehr möglich.");
			} else {
				// Borge Kommentarfunktion...
				this.onEditComment();
			}
        } else {
        	activity.toast("Sie sind nicht eingeloggt.");
        }
        
	}
	
	
	//......................................................................................
	// Callbacks fuer mögliche Interaktionen zur Taskgesteuerten Oberflächeninteraktion in Driverview

	public void onControlItemSelected(int id) {
		// Setze selektiertes ControlItem und zeige es direkt im View an...
		if (id >= 0 && this.controlItemArray != null && this.controlItemArray.length > id) {
	    	// Reached only for a position inside controlItemArray. The type letter is then looked
	    	// up in the current tour's item map under the chosen name.
	    	selectedControlItem  =this.controlItemArray[id];
	    	selectedControlItemIndex = id;
			selectedControlItemType = activity.tourItems.get(currentTrack.getTour()).get(selectedControlItem);
	    	
			textControlItem.setText(selectedControlItem);
		} else {
			// Out-of-range positions, including -1, clear only the name and keep the previous
			// index and type.
			this.selectedControlItem = null; // je nach SpinnerSelectionId
		}
    	
	}

	
	/**
	 * Opens the documentation dialog only for a logged-in user with a running track and a selected
	 * topic. Before showing it, the derived type flags and then the dialog widgets are refreshed,
	 * in that order, because the widgets depend on the flags.
	 */
	public void onLauchDocumentationControlDialog(View view) {
		// Erlaubt auswählen eines Kontrollpunktes...
        if (
        	activity.tempest != null && activity.tempest.isLoggedIn() && 
        	tourState() == STATE_TRACK_RUNNING && 
        	this.selectedControlItem != null
        	) {
            selectedIntent = INTENT_LAUNCH_CONTROL_DIALOG;
			updateControlDialogState();
			updateViewControlItemDialog();
			dialogDocumentation.show();
        } else {
        	activity.toast("Sie müssen eingeloggt sein, eine Tour angelegt und gestartet haben, bevor Sie den Dokumentationsdialog" +
        			" aufrufen können. Möglicherweise weist Ihre Tour auch keine Dokumentationsthemen auf?");
        }
		
	}

	
	/**
	 * OnCheckedChange
	 *
	 * @param isChecked
	 */
	public void onSwitchBackgroundTrackingChanged(boolean isChecked) {
		// Hintergrund-Tracking ein- bzw. ausschalten...
		if (this.currentTrack != null && this.currentTrack.isRunning()) {
			// Plain background tracking uses a grey indicator, shown only when control tracking is
			// off, because the blue control indicator takes its place while that switch is on.
			if (isChecked) {
				this.currentTrack.startBackgroundTracking();
				if (!this.switchBackgroundControlTracking.isChecked()) {
					this.spinnerBackgroundColor(COLOR_BACKGROUND_GREY);
					this.spinnerBackgroundStart();
				}
				
				this.activity.toast("Tracking gestartet!");
			} else {
				// The shared background indicator is hidden only if control tracking does not
				// still need it.
				if (!this.switchBackgroundControlTracking.isChecked()) {
					this.spinnerBackgroundStop();
				}
				// Stoppe aktives Background-Tracking falls läuft...
				this.currentTrack.stopBackgroundTracking();
				
				this.activity.toast("Tracking gestoppt!");
			}
		} else {
			// Without a running track, both switches are forced off. Unchecking a checked switch
			// calls these handlers again with false, which land here again and toast once more.
			this.switchBackgroundTracking.setChecked(false);
			this.switchBackgroundControlTracking.setChecked(false);
			this.spinnerBackgroundStop();
			activity.toast("Keine Tour aktiv!");
		}
		// Every path ends with a refresh of the activity display.
		activity.updateDisplayState();
	}

	/**
	 * OnCheckedChange
	 *
	 * @param isChecked
	 */
	public void onSwitchBackgroundControlTrackingChanged(boolean isChecked) {
		// Nun ein "Control-Tracking" zum Dokumentieren...
		if (this.currentTrack != null && this.currentTrack.isRunning()) {
			// Control tracking always shows the indicator in blue, whatever the plain tracking
			// switch is set to.
			if (isChecked) {
				this.currentTrack.startBackgroundControlTracking();
				this.spinnerBackgroundStart();
				this.spinnerBackgroundColor(COLOR_BACKGROUND_BLUE);
				this.activity.toast("Aktiver Kontroll-Track gestartet!");
			} else {
				// Stoppe aktives Background-Control-Tracking falls läuft...
				if (this.switchBackgroundTracking.isChecked()) {
					this.spinnerBackgroundColor(COLOR_BACKGROUND_GREY);
				} else {
					this.spinnerBackgroundStop();
				}
				this.currentTrack.stopBackgroundControlTracking();
				this.activity.toast("Aktiver Kontroll-Track gestoppt!");
			}
		} else {
			// Same reset as in onSwitchBackgroundTrackingChanged.
			this.switchBackgroundTracking.setChecked(false);
			this.switchBackgroundControlTracking.setChecked(false);
			this.spinnerBackgroundStop();
			this.activity.toast("Keine Tour aktiv!");
		}
		activity.updateDisplayState();
	}

	
	// Setzt den selectedControlItemType
    public void onRadioRedClicked(View v) {
		// Lower-case types switch among r, y and g. While a colored geotrack is recording, each
		// switch also writes a colour-change point at the current position and recolours the
		// indicator. For example, type "g" with recording on becomes "r", one colour-change point
		// is added and the indicator turns red. The call throws if no type is set.
		if (this.selectedControlItemType.equals("y") || this.selectedControlItemType.equals("g")) {
			this.selectedControlItemType = "r";
			if (this.onTrackingWithDistinctColor) {
		    	// Setze Wechselpunktmarkierung...
		    	synchronized(this.currentTrack) {
		    		this.currentTrack.setSelectedControItemType(this.selectedControlItemType);
					this._setGeomark(true);
					this.spinnerColor(COLOR_RED);
					this.activity.toast("Wechselpunkt gesetzt:\nRote Streckenmarkierung.");
		    	}
			}
		}

		// Upper-case types only change their letter and record nothing. This test runs after the
		// first one, whose result is always lower-case, so at most one of the two applies. For
		// example, "G" becomes "R".
		if (this.selectedControlItemType.equals("Y") || this.selectedControlItemType.equals("G")) {
    		this.selectedControlItemType = "R";
    	}
    }
	
	// Setzt den selectedControlItemType
    public void onRadioYellowClicked(View v) {
		// Yellow counterpart of onRadioRedClicked. A lower-case r or g becomes "y" and records a
		// colour-change point while recording is on.
		if (this.selectedControlItemType.equals("r") || this.selectedControlItemType.equals("g")) {
			this.selectedControlItemType = "y";
			if (this.onTrackingWithDistinctColor) {
		    	// Setze Wechselpunktmarkierung...
		    	synchronized(this.currentTrack) {
		    		this.currentTrack.setSelectedControItemType(this.selectedControlItemType);
		    		this._setGeomark(true);
					this.spinnerColor(COLOR_YELLOW);
					this.activity.toast("Wechselpunkt gesetzt:\nGelbe Streckenmarkierung.");
		    	}
			}
		}
		
		// Upper-case R or G becomes "Y" without recording a point.
		if (this.selectedControlItemType.equals("R") || this.selectedControlItemType.equals("G"))
    		this.selectedControlItemType = "Y";

    }

    
	// Setzt den selectedControlItemType
    public void onRadioGreenClicked(View v) {
		// Green counterpart. A lower-case y or r becomes "g" and records a colour-change point
		// while recording is on.
		if (this.selectedControlItemType.equals("y") || this.selectedControlItemType.equals("r")) {
			this.selectedControlItemType = "g";
			if (this.onTrackingWithDistinctColor) {
		    	// Setze Wechselpunktmarkierung...
	    		synchronized(this.currentTrack) {
		    		this.currentTrack.setSelectedControItemType(this.selectedControlItemType);
					this._setGeomark(true);
					this.spinnerColor(COLOR_GREEN);
					this.activity.toast("Wechselpunkt gesetzt:\nGrüne Streckenmarkierung.");
	    		}
			}
		}
		
		// Upper-case Y or R becomes "G" without recording a point.
		if (this.selectedControlItemType.equals("Y") || this.selectedControlItemType.equals("R"))
			this.selectedControlItemType = "G";
    }

    

    /**
     * Writes one entry point for the selected topic with the current type. For a single-mark type
     * the track's item type is reset and the dialog hidden after the one mark. For geotrack types
     * the dialog stays open. The toast appears even when no position was available and no point
     * was written.
     */
    public void onButtonSetGeomark(View view) {
		// Setze einzelnen GeoMark...
		if (this.isGeomarkType || this.isGeotrackType) {
	    	synchronized(this.currentTrack) {
	    		this.currentTrack.setSelectedControItemType(this.selectedControlItemType);
				this._setGeomark(false);
				if (this.isGeomarkType) {
		    		this.currentTrack.resetControItemType();
		    		this.dialogDocumentation.hide();
				}
	    	}
	    	this.activity.toast("Geomarke gesetzt!");
		}
	}
    
    /**
     * Begins a colored geotrack by writing an entry point and raising the recording flag. It does
     * nothing for non-track types or while a recording is already running.
     */
    public void onButtonStartGeotrack(View view) {
		// Starte geographischen Control Track...
		if (this.isGeotrackType && !onTrackingWithDistinctColor) {
	    	synchronized(this.currentTrack) {
        		this.currentTrack.setSelectedControItemType(this.selectedControlItemType);
				this._setGeomark(false);
				this.onTrackingWithDistinctColor = true;
	    	}
			this.spinnerStart();
			updateControlDialogState();
			updateViewControlItemDialog();
	    	this.activity.toast("Aufzeichnung gestartet.");
		}
	}
    
    
    /**
     * Ends the colored geotrack by resetting the track's item type and clearing the flag, then
     * hides the dialog and refreshes its state.
     */
    public void onButtonStopGeotrack(View view) {
		// Stoppe geographischen Control Track...
		if (this.isGeotrackType && this.onTrackingWithDistinctColor) {
	    	synchronized(this.currentTrack) {
	    		this.currentTrack.resetControItemType();
	    		this.onTrackingWithDistinctColor = false;
	    	}
			this.spinnerStop();
			dialogDocumentation.hide();
			updateControlDialogState();
			updateViewControlItemDialog();
	    	this.activity.toast("Aufzeichnung gestoppt.");
		}
	}
    
    /**
     * Appends one control point at the current device position. Without a usable location nothing
     * is recorded and no message is shown. A transition point is typed as a colour change, any
     * other point as an entry.
     */
    private void _setGeomark(boolean onTransition) {
		if (this.activity.tempestLocation != null && this.activity.tempestLocation.canGetLocation()) {
			String pointType = onTransition ? GeoTrackControl.VALUE_TYPE_CONTROL_COLOR_CHANGE : GeoTrackControl.VALUE_TYPE_CONTROL_ENTRY;
			String detail = this.textControlDetail.getText().toString();
			// The detail text is appended in brackets when present. For example, item "Bridge"
			// with detail "north side" gives "Bridge [ north side ]", and an empty detail gives
			// just "Bridge".
			String itemName = (detail == null || detail.equals("")) ? this.selectedControlItem : this.selectedControlItem +" [ "+detail+" ]";
			
	        // The point is marked active only while the track is not pausing, and it takes its
	        // state from the track's current point state.
	        GeoPointControl point = new GeoPointControl(
	        	this.activity.tempestLocation.getLongitude(), 
	        	this.activity.tempestLocation.getLatitude(), 
	        	!this.currentTrack.isPausing(),
	        	this.currentTrack._currentPointState(),
	        	pointType,
	        	itemName
			);
	        
	        // Added straight to the track's point list. Callers hold the track's monitor while
	        // doing this.
	        this.currentTrack.points.add(point);  
		}

    }
    
    

//......................................................................................
// Kommentar: Dialog

	AlertDialog dialogEditComment;
    /**
     * Comment dialog content. It is inflated in init before textComment is looked up in it.
     */
    View viewEditComment;
	TextView textComment;

    /**
     * The dialog is built once in init and reused, so it keeps the text last entered.
     */
    public void showEditCommentDialog () {
    	this.dialogEditComment.show();
    }
	
    
//......................................................................................
// Signierbestätigung: Dialog

    public void showSignConfirmationDialog () {
        // Built fresh on each call with this object as the listener. onSignIn sets
        // INTENT_TRACK_SIGN before calling it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Eintragen und signieren:")
                .setMessage("Wollen Sie den Datensatz dieser Kontrolltour signieren und ins Protokollbuch eintragen?")
                .setNegativeButton("Abbruch", this)
                .setPositiveButton("Abschliessen und signieren", this).create();
        dialog.show();
    }
	
	
//......................................................................................
// Tourbeschreibung

	AlertDialog dialogTourDetails;
    View viewTourDetail;
	TextView textTourDetailDesc;
	TextView textTourDetailCustomerName;
	TextView textTourDetailCustomerDesc;

    /**
     * The texts are set before showing because the dialog reuses one content view. It is created
     * once and later only retitled, so viewTourDetail is attached to a single dialog.
     */
    public void showTourDetailsDialog(String title, String tourDesc, String customerName, String customerDesc) {
		
		textTourDetailDesc.setText(tourDesc);
		textTourDetailCustomerName.setText(customerName);
		textTourDetailCustomerDesc.setText(customerDesc);
		if (this.dialogTourDetails == null) {
	        AlertDialog dialog = new AlertDialog.Builder(activity)
	                .setTitle(title)
	                .setView(this.viewTourDetail)
	                .setNeutralButton("Zeige Landkarte", this)
	                .setPositiveButton("Fertig", this).create();
            
            
	        this.dialogTourDetails = dialog;
		} else {
            this.dialogTourDetails.setTitle(title);
		}

    	this.dialogTourDetails.show();
    }
	
//......................................................................................
// Loeschbestätigung: Dialog

    public void showDeleteConfirmationDialog () {
        // Built fresh on each call. The positive button leads to the delete branch of onClick.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Warnung:")
                .setMessage("Wollen Sie den Datensatz dieser Kontrolltour wirklich löschen?\nAlle aufgezeichneten Daten gehen damit unwiederbringlich verloren!")
                .setNegativeButton("Abbruch", this)
                .setPositiveButton("Ja! ALLES LÖSCHEN!", this).create();
        dialog.show();
    }

    
    
//......................................................................................
// Start Tour: Dialog

    public void showStartConfirmationDialog () {
        // Built fresh on each call. Its positive answer starts recording in onClick.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Starten der Fahrt")
                .setMessage("Starten Sie die Fahrt.\nDie Aufzeichnung von Geopositionen beginnt.")
                .setNegativeButton("Abbruch", this)
                .setPositiveButton("Starten", this).create();
        dialog.show();
    }
	
    
    
//......................................................................................
// Beenden der Tour: Dialog

    public void showStopConfirmationDialog () {
        // Built fresh on each call. Its positive answer stops recording in onClick.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Beenden der Fahrt")
                .setMessage("Wollen die Fahrt beenden und die Aufzeichnung abschliessen?")
                .setNegativeButton("Abbruch", this)
                .setPositiveButton("Beenden", this).create();
        dialog.show();
    }
	
	
//......................................................................................
// Methoden

	public void onSignIn() {
		// Prüfe ob BOOK noch unterschiedliche Slots frei hat?
		// Wenn nicht => Info Dialog anzeigen...
		if (this.activity.tracks != null && this.activity.tracks.size() < MainActivity.MAX_BOOK_SIZE) {
			// Signing is offered only while the book holds fewer than MAX_BOOK_SIZE tracks. A full
			// book, or a null track list, shows the info dialog instead.
			this.selectedIntent = INTENT_TRACK_SIGN;
			this.showSignConfirmationDialog();
		} else {
			activity.showElementInfoDialog(R.string.info_error_booksize_exeeded_title, R.string.info_error_booksize_exeeded_message);
		}
	}
	
	
    /**
     * Each of these helpers stores its intent first and then shows its dialog, which is the order
     * onClick depends on.
     */
    public void onDeleteTrack() {
    	this.selectedIntent = INTENT_TRACK_DELETE;
    	this.showDeleteConfirmationDialog();
	}
	
	
    public void onStopTrack() {
    	this.selectedIntent = INTENT_TRACK_STOP;
    	this.showStopConfirmationDialog();
	}


    public void onStartTrack() {
    	this.selectedIntent = INTENT_TRACK_START;
    	this.showStartConfirmationDialog();
	}

    public void onEditComment() {
    	this.selectedIntent = INTENT_EDIT_COMMENT;
    	this.showEditCommentDialog();
	}

	/**
	 * These three methods act on the documentation dialog's indicator, whose colour mirrors the
	 * red, yellow or green track type.
	 */
	public void spinnerColor(int color) {
		progressBarDocumentationTracking.setBackgroundColor(color);
	}
	
	public void spinnerStart() {
		progressBarDocumentationTracking.setVisibility(View.VISIBLE);
	}

	public void spinnerStop() {
		progressBarDocumentationTracking.setVisibility(View.INVISIBLE);
	}

	/**
	 * These three methods act on the drive view's background tracking indicator, grey for plain
	 * tracking and blue for control tracking.
	 */
	public void spinnerBackgroundColor(int color) {
		progressBarBackgroundTracking.setBackgroundColor(color);
	}
	
	public void spinnerBackgroundStart() {
		progressBarBackgroundTracking.setVisibility(View.VISIBLE);
	}

	public void spinnerBackgroundStop() {
		progressBarBackgroundTracking.setVisibility(View.INVISIBLE);
	}

	/**
	 * Classifies the selected type against the three geotrack constants. A type in that set sets
	 * isGeotrackType, any other non-null type sets isGeomarkType, and null clears both.
	 */
	public void updateControlDialogState() {
		String[] geotrackTypes = new String[] {GeoTrackControl.VALUE_GEOTRACK_RED, GeoTrackControl.VALUE_GEOTRACK_YELLOW, GeoTrackControl.VALUE_GEOTRACK_GREEN};
		HashSet<String> geotrackTypeSet = new HashSet<String>(Arrays.asList(geotrackTypes));
		if (this.selectedControlItemType == null) {
			this.isGeomarkType = false;
			this.isGeotrackType = false;
		} else if (geotrackTypeSet.contains(this.selectedControlItemType)) {
			this.isGeotrackType = true;
			this.isGeomarkType = false;
		} else {
			this.isGeotrackType = false;
			this.isGeomarkType = true;
		}
	}

	
	/**
	 *
	 * Setzt Fahrzeug bzw. Tour des aktuellen Tracks
	 * @param select "cars" oder "tours"
	 * @param id Identifcation
	 */
	public void setSelection(String select, String id) {
    	// Applies a selection from the online lists. The key decides whether the id is stored as
    	// vehicle or as tour and shown in its label, then the track is pushed. Exceptions are
    	// swallowed, so a failure leaves the label as it was.
    	try {
            if (select.equals(MainActivity.KEY_CARS)) {
                this.currentTrack.setCar(id);
                textCurrentCar.setText(id);
            }
            if (select.equals(MainActivity.KEY_TOURS)) {
                this.currentTrack.setTour(id);
                textCurrentTour.setText(id);
            }
            this.pushStates();
    	} catch (Exception e) {}

	}

    /**
     * Fills the statistics labels. The distance is formatted with "#.###", so 12.34567 shows as
     * "12.346 km". Duration and pause time are rendered by ConversionTools as an interval from 0
     * ms, and the point count comes from the track's point list.
     */
    public void refreshTourStatistics() {
    	try {

            // Statistikdaten errechnen -> Distanz, Dauer und ControlItems 
    		if (this.currentTrack != null) {
    	        DecimalFormat df = new DecimalFormat("#.###");
                textDistance.setText("" + df.format(this.currentTrack.getDistance()) + " km");
                textDuration.setText("" + ConversionTools.getPrettyTimeInterval(0L, this.currentTrack.getDurationMs().longValue()));
                textPauseDuration.setText("" + ConversionTools.getPrettyTimeInterval(0L, this.currentTrack.getPauseTimeMs().longValue()));
                textCountPoints.setText("" + this.currentTrack.getPoints().size());
            	
    		} else {
                // Without a track, fixed zero placeholders are shown.
                textDistance.setText("0.000");
                textDuration.setText("0:00:00");
                textPauseDuration.setText("0:00:00");
                textCountPoints.setText("0 / 0");
    		}

    	} catch (Exception e) {}

    }
    

	/**
	 * Prepares a freshly fetched track for display. It stamps the current user as driver and shows
	 * vehicle and tour or their "none" labels. A running track whose location tracker can no
	 * longer be found in the registry is closed. Returns false if any step throws.
	 */
	public boolean loadTour() {
		try {
			this.currentTrack.setDriverName(this.activity.tempest.getCurrentUser());
			if (this.currentTrack.getCar() != null)
				textCurrentCar.setText(this.currentTrack.getCar());
			else
				textCurrentCar.setText(R.string.label_no_snowcar);
			if (this.currentTrack.getTour() != null)
				textCurrentTour.setText(this.currentTrack.getTour());
			else
				textCurrentTour.setText(R.string.label_no_tour);
			
			if (this.currentTrack.isRunning()) {
				// Zugriff auf bereits vorhandenen Positionsdienst...
				if (this.locationTracker == null) {
					this.locationTracker = (TimedLocationTracker) this.activity.tempest.getBackgroundRunner("4Dgo_control_location_tracker");
				}
				// Falls nicht vorhanden -> Räume die Tour auf...
				if (this.locationTracker == null) {
					// A running track with no tracker would not record any more points, so it is
					// closed here.
					this.currentTrack.closeTrack();
				}
			}
			return true;
		} catch (Exception e) {}
		return false;
	}
	
	
	
	/*
	 * Propagiert "curentTrack"
	 */
	public boolean pushStates () {
		// Publishes the track and its state map to the activity's states and then lets the
		// activity propagate them. Null values are not written. It returns false when nobody is
		// logged in or anything throws, and in those cases nothing is propagated.
		try {
			if (this.activity.tempest != null && this.activity.tempest.isLoggedIn()) {
				if (this.currentTrack != null) {
					this.activity.states.put (KEY_CURRENT_TOUR, this.currentTrack);
				}
				if (this.statesCurrentTour != null) {
					this.activity.states.put (KEY_STATES_OF_CURRENT_TOUR, this.statesCurrentTour);		
				}
				
				// Propagiere neue Zustände
				this.activity.pushStates ();
			} else {
				return false;
			}
			return true;	
		} catch (Exception e) {
			return false;
		}
	}
	
	 
	/*
	 * Füllt "statesCurrentTour" und "currentTrack" entsprechend auf...
	 */
	public boolean fetchStates () {
		// Asks the activity to refresh its states, then takes both objects from the states map
		// when present. Each fetched track goes through loadTour, so fetching can rename the
		// driver and close an orphaned running track. A missing key keeps the current object.
		try {
            this.activity.fetchStates();
            // Versuche "statesCurrentTour" aus states zu entnehmen -> cast..
            if (this.activity.states.containsKey(KEY_STATES_OF_CURRENT_TOUR)) {
            	this.statesCurrentTour = (HashMap<String, Object>)this.activity.states.get(KEY_STATES_OF_CURRENT_TOUR);
            }
            if (this.activity.states.containsKey(KEY_CURRENT_TOUR)) {
            	this.currentTrack = (GeoTrackControl)this.activity.states.get(KEY_CURRENT_TOUR);
            	this.loadTour(); // LoadTrack
            }
            return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Starts over with an empty track and state map in memory only. Nothing is pushed, so the
	 * shared states keep their old values until the next push.
	 */
	public boolean resetStates () {
    	this.statesCurrentTour = new HashMap<String, Object>();
    	this.currentTrack = new GeoTrackControl();
    	this.textComment.setText(null);
    	return true;
	}
	
	
	/**
	 * Checks the track's fields in order: start timestamp, then close timestamp. For example, car
	 * and tour set with no start gives VALID, a start without a close gives RUNNING, and both set
	 * gives STOPPED. A track with no start that lacks the car or the tour is NEW.
	 */
	public int tourState() {
		if (this.currentTrack != null) {
			if (this.currentTrack.getStart_ts() == null) {
				if (!(this.currentTrack.getCar() == null || this.currentTrack.getTour() == null)) {
					return STATE_TRACK_VALID;
				} else {
					return STATE_TRACK_NEW;
				}
			} else if (this.currentTrack.getClose_ts() == null) {
				return STATE_TRACK_RUNNING;
			} else {
				return STATE_TRACK_STOPPED;
			}
		}
		// A null currentTrack is empty.
		return STATE_TRACK_EMPTY;
	}
	

	public boolean isSetDriverName() {
		// These three checks treat a missing track as "not set".
		return this.currentTrack != null && this.currentTrack.getDriverName() != null;
	}
	

	public boolean isSetTour() {
		return this.currentTrack != null && this.currentTrack.getTour() != null;
	}


	public boolean isSetCar() {
		return this.currentTrack != null && this.currentTrack.getCar() != null;
	}
	
	
	/*
	 * In einem Thread wird update aufgerufen. Wird verwendet um Methode asynchron
	 * in einem UiThread auszuführen...
	 */
	public void callAsyncUpdateView () {
		// The Thread object is only used as a Runnable. runOnUiThread runs its run method on the
		// UI thread, so updateViews can touch the views from any caller thread.
		Thread thread = new Thread() {
	          @Override
	          public void run() {
	        	  updateViews();
	          }
	      };
	      
	      this.activity.runOnUiThread(thread);
	}	


	/**
	 * Syncs the documentation dialog with the selection. The radio button and indicator colour
	 * follow the type letter in either case, and the button icons follow the derived type flags.
	 * Without a logged-in user and a running track, everything greys out and green is checked.
	 */
	public void updateViewControlItemDialog() {
		if (this.activity.tempest != null && this.activity.tempest.isLoggedIn() && this.currentTrack.isRunning()) {
			updateControlDialogState();
			if (this.selectedControlItemType == null) {
				this.radioGreen.setChecked(true);
			} else {
				// Three separate tests. A letter outside r, y and g changes neither radio nor
				// colour.
				if (this.selectedControlItemType.equals("R") || this.selectedControlItemType.equals("r")) {
					this.radioRed.setChecked(true);
					this.spinnerColor(COLOR_RED);
				}
				if (this.selectedControlItemType.equals("Y") || this.selectedControlItemType.equals("y")) {
					this.radioYellow.setChecked(true);
					this.spinnerColor(COLOR_YELLOW);
				}
				if (this.selectedControlItemType.equals("G") || this.selectedControlItemType.equals("g")) {
					this.radioGreen.setChecked(true);
					this.spinnerColor(COLOR_GREEN);
				}
			}
			
			// Geomark-Button ...
			if (this.isGeomarkType || this.isGeotrackType) {
				this.buttonSetGeomark.setBackgroundResource(R.drawable.ic_geomark_col);
			} else {
				this.buttonSetGeomark.setBackgroundResource(R.drawable.ic_geomark_grey);
			}
			
			// GeotrackButtons...
			if (this.isGeotrackType) {
				if (this.onTrackingWithDistinctColor) {
					this.buttonStartGeotrack.setBackgroundResource(R.drawable.ic_track_start_grey);
					this.buttonStopGeotrack.setBackgroundResource(R.drawable.ic_track_stop_unknown);
				} else {
					this.buttonStartGeotrack.setBackgroundResource(R.drawable.ic_track_start_unknown);
					this.buttonStopGeotrack.setBackgroundResource(R.drawable.ic_track_stop_grey);
				}
			} else {
				this.buttonStartGeotrack.setBackgroundResource(R.drawable.ic_track_start_grey);
				this.buttonStopGeotrack.setBackgroundResource(R.drawable.ic_track_stop_grey);
			}
			
			
		} else {
			
			this.buttonSetGeomark.setBackgroundResource(R.drawable.ic_geomark_grey);
			
			this.buttonStartGeotrack.setBackgroundResource(R.drawable.ic_track_start_grey);
			this.buttonStopGeotrack.setBackgroundResource(R.drawable.ic_track_stop_grey);
				
			this.radioGreen.setChecked(true);
		}

	}
	
	
	
	
	/*
	 * Wird zur Anzeigeaktualisierung verwendet (Kartendarstellung)
	 */
	public void updateViews () {
		// Refetches shared state first, so the icons reflect what other components may have
		// pushed, then redraws the track-edit controls for the current tour state.
		if (this.activity.tempest != null && this.activity.tempest.isLoggedIn()) {
			this.fetchStates();

			
			switch (this.tourState()) {
				case STATE_TRACK_NEW:
					this.refreshTourStatistics();

					if (this.currentTrack.getTour() != null) {
						buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway_ok);
						textCurrentTour.setText(this.currentTrack.getTour());
					} else {
						buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway_unknown);
					}
					if (this.currentTrack.getCar() != null) {
						buttonCurrentCar.setBackgroundResource(R.drawable.ic_car_ok);
						textCurrentCar.setText(this.currentTrack.getCar());
					} else {
						buttonCurrentCar.setBackgroundResource(R.drawable.ic_car_unknown);
					}
					if (this.currentTrack.getComment() != null) {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_ok);
						textComment.setText(this.currentTrack.getComment());
					} else {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_unknown);
					}
					buttonStartTour.setBackgroundResource(R.drawable.ic_clock);
					// The short-press listener is replaced on each refresh so its info text
					// matches the state. The long-press action set in init stays the same.
					buttonStartTour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(R.string.info_track_start_title, R.string.info_track_start_message);
						}
					});
					buttonSignInBook.setBackgroundResource(R.drawable.ic_sign);
					buttonTourDetails.setBackgroundResource(R.drawable.ic_tour_info_col);
					buttonDriveState.setBackgroundResource(R.drawable.ic_clock);
					break;
				case STATE_TRACK_VALID:
					this.refreshTourStatistics();

					buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway_ok);
					textCurrentTour.setText(this.currentTrack.getTour());
					buttonCurrentCar.setBackgroundResource(R.drawable.ic_car_ok);
					textCurrentCar.setText(this.currentTrack.getCar());
					if (this.currentTrack.getComment() != null) {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_ok);
						textComment.setText(this.currentTrack.getComment());
					} else {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_unknown);
					}
					// A complete track shows the coloured start icon, inviting a long press.
					buttonStartTour.setBackgroundResource(R.drawable.ic_clock_col);
					buttonStartTour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(R.string.info_track_start_title, R.string.info_track_start_message);
						}
					});
					buttonSignInBook.setBackgroundResource(R.drawable.ic_sign);
					buttonTourDetails.setBackgroundResource(R.drawable.ic_tour_info_col);
					buttonDriveState.setBackgroundResource(R.drawable.ic_clock_unknown);
					break;
				case STATE_TRACK_RUNNING:
					this.refreshTourStatistics();

					buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway);
					textCurrentTour.setText(this.currentTrack.getTour());
					buttonCurrentCar.setBackgroundResource(R.drawable.ic_car);
					textCurrentCar.setText(this.currentTrack.getCar());
					buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit);
					textComment.setText(this.currentTrack.getComment());
					buttonStartTour.setBackgroundResource(R.drawable.ic_clock_ende_unknown);
					buttonStartTour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(R.string.info_track_stop_title, R.string.info_track_stop_message);
						}
					});
					buttonSignInBook.setBackgroundResource(R.drawable.ic_sign);
					buttonTourDetails.setBackgroundResource(R.drawable.ic_tour_info_col);
					// While running, the drive-state icon tells pausing apart from moving.
					if (this.currentTrack.isPausing()) {
                		buttonDriveState.setBackgroundResource(R.drawable.ic_pause_col);
					} else {
						buttonDriveState.setBackgroundResource(R.drawable.ic_clock_ok);
					}
					break;
				case STATE_TRACK_STOPPED:
					this.refreshTourStatistics();

					buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway_ok);
					textCurrentTour.setText(this.currentTrack.getTour());
					buttonCurrentCar.setBackgroundResource(R.drawable.ic_car_ok);
					textCurrentCar.setText(this.currentTrack.getCar());
					if (this.currentTrack.getComment() != null) {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_ok);
						textComment.setText(this.currentTrack.getComment());
					} else {
						buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit_col);
					}
					buttonStartTour.setBackgroundResource(R.drawable.ic_clock_error);
					buttonStartTour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showElementInfoDialog(R.string.info_track_error_already_stopped_title, R.string.info_track_error_already_stopped_message);
						}
					});
					buttonSignInBook.setBackgroundResource(R.drawable.ic_sign_unknown);
					buttonTourDetails.setBackgroundResource(R.drawable.ic_tour_info_col);
					buttonDriveState.setBackgroundResource(R.drawable.ic_clock_error);					
					break;
				// An empty track, which only occurs when currentTrack is null, leaves every
				// control as it was.
				case STATE_TRACK_EMPTY:
				default: 
					break;
			}
		} else {
			
			// With nobody logged in, the in-memory track is reset and loadTour writes its "none"
			// labels. The labels are then replaced by prompts and all icons by their neutral
			// forms.
			this.resetStates();
			loadTour();
			
			buttonCurrentTour.setBackgroundResource(R.drawable.ic_highway);
			buttonCurrentCar.setBackgroundResource(R.drawable.ic_car);
			buttonCurrentComment.setBackgroundResource(R.drawable.ic_edit);
			textCurrentCar.setText("Fahrzeug angeben.");
			textCurrentTour.setText("Tour festlegen.");
			buttonStartTour.setBackgroundResource(R.drawable.ic_clock);
			buttonSignInBook.setBackgroundResource(R.drawable.ic_sign);
			buttonTourDetails.setBackgroundResource(R.drawable.ic_tour_info);
			buttonDriveState.setBackgroundResource(R.drawable.ic_clock);
				
		}
		
		// Grafische Hinweisicons für Internet und bzw. GPS...
		if (this.activity.tempest != null) {
			if (this.activity.tempestLocation != null) {
				if (this.activity.tempestLocation.canGetLocation()) {
					if (this.activity.tempestLocation.locationExpired())
						buttonDriveSatellite.setBackgroundResource(R.drawable.ic_satellite_unknown);
					else
						buttonDriveSatellite.setBackgroundResource(R.drawable.ic_satellite_ok);
				} else {
					buttonDriveSatellite.setBackgroundResource(R.drawable.ic_satellite_error);
				}
			} else {
				buttonDriveSatellite.setBackgroundResource(R.drawable.ic_satellite_error);
			}
			
			if (this.activity.tempest.onNet()) {
				buttonDriveNetwork.setBackgroundResource(R.drawable.ic_wireless_ok);
			} else {
				buttonDriveNetwork.setBackgroundResource(R.drawable.ic_wireless_error);
			}
			
		} else {
			buttonDriveSatellite.setBackgroundResource(R.drawable.ic_satellite_error);
			buttonDriveNetwork.setBackgroundResource(R.drawable.ic_wireless_error);			
		}
		// Requests a redraw of both views after the changes.
		this.activity.viewTrackEdit.postInvalidate();
		this.activity.viewTrackDrive.postInvalidate();
	}
	
	
	/**
	 * Tracker of the running track. The same object is registered in the tempest session under a
	 * fixed name so it can be recovered there.
	 */
	TimedLocationTracker locationTracker;
	Button buttonSignInBook;
	TextView textLabelSign;
	TextView textCurrentCar;
	TextView textCurrentTour;
	Button buttonTourDetails;
	Button buttonCurrentTour;
	Button buttonCurrentCar;
	Button buttonCurrentComment;
	TextView textLabelStart;
	Button buttonStartTour;
	Button buttonDriveState;
	TextView textDistance;
	TextView textDuration;
	TextView textPauseDuration;
	TextView textCountPoints;
	View panelDriveState;
	
	Button buttonTourShowDetails;
	Button buttonControlLaunchDocumentationDialog;
	Button buttonMenuCurrentTourDelete;
	Button buttonDriveNetwork;
	Button buttonDriveSatellite;
	
	Spinner spinnerControlItem;
	
	Switch switchBackgroundTracking;
	Switch switchBackgroundControlTracking;
	Button buttonBackToTrackEditDrawer;
	ProgressBar progressBarBackgroundTracking;
	
	
	Button buttonSetGeomark;
	Button buttonStartGeotrack;
	Button buttonStopGeotrack;
	
	RadioButton radioRed;
	RadioButton radioYellow;
	RadioButton radioGreen;
	EditText textControlDetail;
	TextView textControlItem;
	ProgressBar progressBarDocumentationTracking;

    
	
//......................................................................................
// Dokumentationsdialog

	View viewDocumentation;
	/**
	 * Documentation dialog, built once in init and reused.
	 */
	AlertDialog dialogDocumentation;
	
	
	/**
	 * Looks up and wires every control of the two views and builds the comment and documentation
	 * dialogs. The isUp guard makes this happen once per manager. Most action controls show an
	 * info dialog on a short press and act only on a long press.
	 */
	public void init () {
		
		if (!this.isUp) {
			
			LayoutInflater inflater = this.activity.getLayoutInflater();
			
		// FOR TRACK EDIT
		
			// Initialisiere Track Bearbeitungsmenu
	    	this.buttonSignInBook = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditSignIn);
	    	// Short press explains signing. The long press below actually signs.
	    	this.buttonSignInBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(R.string.info_track_sign_title, R.string.info_track_sign_message);
				}
			});
	    	this.buttonSignInBook.setOnLongClickListener(
				new View.OnLongClickListener() {
				  @Override
				  public boolean onLongClick(View v) {
	    			onButtonSignIn(v);
					return true;
				  }
			 });
	    	this.textLabelSign = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditLabelSignIn);
	    	this.textLabelSign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(R.string.info_track_sign_title, R.string.info_track_sign_message);
				}
			});
	    	this.textLabelSign.setOnLongClickListener(
    			new View.OnLongClickListener() {
    			  @Override
    			  public boolean onLongClick(View v) {
	    			onButtonSignIn(v);
    				return true;
    			  }
    		 });
	    	
	    	
	    	// Fuege Buttons Tourenbeschreibung ein...
	    	// Tourbeschreibung wird angefordert...
	    	this.buttonTourShowDetails = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourShowDetail);
	    	// Tour details open on a single short press.
	    	this.buttonTourShowDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonTourShowDetails(v);
				}
			});
	    	
	    	
			this.buttonMenuCurrentTourDelete = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditDelete);
			// Short press explains deleting. The long press below opens the delete confirmation.
			this.buttonMenuCurrentTourDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(R.string.info_track_delete_title, R.string.info_track_delete_message);
				}
			});
			this.buttonMenuCurrentTourDelete.setOnLongClickListener(
				new View.OnLongClickListener() {
				  @Override
				  public boolean onLongClick(View v) {
					onButtonDeleteTrack(v);
					return true;
				  }
			 });
			
			
			// Button and label of tour, vehicle and comment each open the same selection.
			this.buttonCurrentTour = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditTourSelect);
			this.buttonCurrentTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonTourSelect(v);
				}
			});
			
			this.textCurrentTour = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditTourName);
			this.textCurrentTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonTourSelect(v);
				}
			});
			
			this.buttonCurrentCar = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditSnowcarSelect);
			this.buttonCurrentCar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonCarSelect(v);
				}
			});
			
			this.textCurrentCar = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditSnowcarName);
			this.textCurrentCar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onButtonCarSelect(v);
					}
				});
			
			
    		// Inflated without a parent because it becomes the comment dialog's content.
    		this.viewEditComment = inflater.inflate(R.layout.layout_comment_edit_view, null);
			
			this.buttonCurrentComment = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditComment);
			this.buttonCurrentComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonEditComment(v);
				}
			});
			
			TextView labelComment = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditCommentName);
			labelComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onButtonEditComment(v);
					}
				});
			
			// Tourbeschreibungsinhalte
    		this.viewTourDetail = inflater.inflate(R.layout.view_tour_detail, null);
    		// The three detail fields live in the reusable tour detail view.
    		this.textTourDetailDesc = (TextView) this.viewTourDetail.findViewById(R.id.textViewOrderDetail1);
    		this.textTourDetailCustomerName = (TextView) this.viewTourDetail.findViewById(R.id.textViewOrderDetail2);
    		this.textTourDetailCustomerDesc = (TextView) this.viewTourDetail.findViewById(R.id.textViewOrderDetail3);
			
			// Looked up in the comment view, so this must follow its inflation above.
			this.textComment = (TextView) this.viewEditComment.findViewById(R.id.editTextComment);
			this.textDistance = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditDistance);
			this.textDuration = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditTime);
			this.textPauseDuration = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditBreak);
			this.textCountPoints = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditCountPoints);

			this.buttonStartTour = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonTourEditStart);
			
			// Built once with this object as listener. Its answers reach the INTENT_EDIT_COMMENT
			// branch of onClick, which onEditComment sets before showing it.
			this.dialogEditComment = new AlertDialog.Builder(this.activity)
	            .setTitle("Kommentar:")
	            .setView(this.viewEditComment)
	            .setNegativeButton("Abbrechen", this)
	            .setPositiveButton("Speichern", this)
	            .create();
		
			// Start button and start label share the info-on-press, start-or-stop-on-long-press
			// pattern.
			this.textLabelStart = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewTourEditLabelStart);
			this.buttonStartTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(R.string.info_track_start_title, R.string.info_track_start_message);
				}
			});
			this.buttonStartTour.setOnLongClickListener(
					new View.OnLongClickListener() {
					  @Override
					  public boolean onLongClick(View v) {
						onButtonStartTrack(v);
						return true;
					  }
				 });
			this.textLabelStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showElementInfoDialog(R.string.info_track_start_title, R.string.info_track_start_message);
				}
			});
			this.textLabelStart.setOnLongClickListener(
					new View.OnLongClickListener() {
					  @Override
					  public boolean onLongClick(View v) {
							onButtonStartTrack(v);
						return true;
					  }
				 });
			// Both forward controls switch to the drive view through the activity.
			Button buttonForwardToDriveMenu = (Button) this.activity.viewTrackEdit.findViewById(R.id.buttonForwardToTourDrive);
			buttonForwardToDriveMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_DRIVE);
				}
			});
			TextView textForwardToDriveMenu = (TextView) this.activity.viewTrackEdit.findViewById(R.id.textViewForwardToTourDrive);
			textForwardToDriveMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_DRIVE);
				}
			});
			
		// FOR TRACK DRIVE VIEW

			// Initialisiere Track Darstellungsmenu
			// Tourbeschreibung wird angefordert...
	    	this.buttonTourDetails = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonDriveTourDetails);
	    	this.buttonTourDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonTourShowDetails(v);
				}
			});
	    	
			this.buttonDriveState = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonTrackDriveState);
			this.buttonDriveState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.toast("Zeigt den Status der aktuellen Kontrollfahrt.");
				}
			});

			this.buttonDriveSatellite = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonTrackDriveSatelliteState);
			this.buttonDriveSatellite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonSatellite(v);
				}
			});

			this.buttonDriveNetwork = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonTrackDriveNetworkState);
			this.buttonDriveNetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.toast("Zeigt den Status der Internetverbindung.");
				}
			});

			
			// Darstellung von ControlPointen als Spinner...
			this.spinnerControlItem = (Spinner) this.activity.viewTrackDrive.findViewById(R.id.spinnerControlItem);
			// The spinner reports positions. onControlItemSelected turns a position into a topic
			// name and type. "Nothing selected" clears the name and toasts.
			this.spinnerControlItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			        onControlItemSelected(pos);
			    }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					selectedControlItem = null;
					activity.toast("Keine Auswahl eines Dokumentationsthemas getroffen!");
				}			    
			});
			
			//Launch-Dokumentationsdialog
			this.buttonControlLaunchDocumentationDialog = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonControlLaunchDocumentationDialog);
			this.buttonControlLaunchDocumentationDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLauchDocumentationControlDialog(v);
				}
			});
			
			this.switchBackgroundTracking = (Switch) this.activity.viewTrackDrive.findViewById(R.id.switchBackgroundTracking);
			// Both switches route to the handlers above, which also run when the code itself
			// unchecks a checked switch.
			this.switchBackgroundTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchBackgroundTrackingChanged(isChecked);
				}
			});
			this.switchBackgroundControlTracking = (Switch) this.activity.viewTrackDrive.findViewById(R.id.switchControlTracking);
			this.switchBackgroundControlTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchBackgroundControlTrackingChanged(isChecked);
				}
			});
			
			// Both back controls return to the track-edit view.
			this.buttonBackToTrackEditDrawer = (Button) this.activity.viewTrackDrive.findViewById(R.id.buttonBackToTrackEdit);
			this.buttonBackToTrackEditDrawer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
				}
			});
			TextView textBackToTourEditMenu = (TextView) this.activity.viewTrackDrive.findViewById(R.id.textViewBackToTrackEdit);
			textBackToTourEditMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
				}
			});
			
			this.progressBarBackgroundTracking = (ProgressBar) this.activity.viewTrackDrive.findViewById(R.id.progressBarTrackingBackground);
			// Hidden until a background mode is switched on.
			this.progressBarBackgroundTracking.setVisibility(View.INVISIBLE);
			
			
		// FOR CurrentTourDocumention (Control)

			viewDocumentation = inflater.inflate(R.layout.dialog_documentation, null);
			// Not cancelable, so the only way out is the one button. Its press reaches the
			// INTENT_LAUNCH_CONTROL_DIALOG branch and ends an active colored geotrack.
			dialogDocumentation = new AlertDialog.Builder(this.activity)
		            .setCancelable(false)
		            .setTitle("Dokumentationseintrag:")
		            .setView(viewDocumentation)
		            .setPositiveButton("Abbruch/Beenden", this)
		            .create();
		
			// Liefert Text einer, möglicherweise editiebaren, Beschreibung des aktuellen ControlItems
	    	this.textControlItem = (TextView) viewDocumentation.findViewById(R.id.textControlItem);

			// Liefert Text einer, möglicherweise editiebaren, Beschreibung der Spur des aktuellen ControlItems
	    	this.textControlDetail = (EditText) viewDocumentation.findViewById(R.id.editTextControlDetails);

			//Wird zur Auswahl des Markierungtypus verwendet -> "r", "y" bzw. "g"(default)
	    	this.radioRed = (RadioButton) viewDocumentation.findViewById(R.id.radioControlRed);
	    	// Each radio reports a click, and the handlers decide whether the type letter changes
	    	// and whether a colour-change point is written.
	    	this.radioRed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onRadioRedClicked(view);
				}
			});

	    	this.radioYellow = (RadioButton) viewDocumentation.findViewById(R.id.radioControlYellow);
	    	this.radioYellow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onRadioYellowClicked(view);
				}
			});
	    	
	    	this.radioGreen = (RadioButton) viewDocumentation.findViewById(R.id.radioControlGreen);
	    	this.radioGreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onRadioGreenClicked(view);
				}
			});


			// Setzt eine Geomarke für das aktuelle ControlItem
	    	this.buttonSetGeomark = (Button) viewDocumentation.findViewById(R.id.buttonSetGeomark);
	    	// The geomark and geotrack buttons act only for matching derived types. Their icons
	    	// are kept in step by updateViewControlItemDialog.
	    	this.buttonSetGeomark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonSetGeomark(view);
				}
			});
	    	
	    	
			this.buttonStartGeotrack = (Button) viewDocumentation.findViewById(R.id.buttonStartGeotrack);
	    	this.buttonStartGeotrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonStartGeotrack(view);
				}
			});


	    	this.buttonStopGeotrack = (Button) viewDocumentation.findViewById(R.id.buttonStopGeotrack);
	    	this.buttonStopGeotrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onButtonStopGeotrack(view);
				}
			});
	    	
	    	
	    	// progressBarDocumentationTracking
	    	this.progressBarDocumentationTracking = (ProgressBar) viewDocumentation.findViewById(R.id.progressBarDocumentationTracking);
	    	// Hidden until a colored geotrack starts.
	    	this.progressBarDocumentationTracking.setVisibility(View.INVISIBLE);
			
			// Runs last because it clears textComment, which only exists after the lookups above.
			this.resetStates();
		
			// Set only after everything is wired, so a failure above leaves the next call to
			// retry.
			this.isUp = true;
		}
		
	}
	
	

    
	

    /**
     * Methode um einen Manager zu erzeugen. Dieser beherrscht das
     * was zur Erzeugung einer Kontrolltour notwendig ist...
     * @param activity
     */
    public static ManagerCurrentTour createManager (MainActivity activity) {
    	// Later calls with the same activity return the existing instance; an activity created
    	// anew, e.g. after a rotation, gets a new one.
    	if (manager == null || manager.activity != activity) {
	    	manager = new ManagerCurrentTour(activity);
    	}
    	return manager;
    }
    
    
    /**
     * Private, so createManager is the only way to get an instance.
     */
    private ManagerCurrentTour(MainActivity actualActivity) {
    	this.activity = actualActivity;
    	
    }

	
	
	
//......................................................................................
// AsyncTasks

    
    private class StopTrackTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Before the background work, the UI switches back to the track-edit view. A sound marks
    	 * completion afterwards.
    	 */
    	protected void onPreExecute () {
			activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_EDIT);
    	}


        protected void onPostExecute (String unused) {
         	activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, R.raw.audio_track_closed, null);
        	// Signalton |} ausspielen...
        }

        @Override
        protected String doInBackground(String... params) {
    		activity.startBusySpinner("Beende Aufzeichung", "Die Fahrtaufzeichnung wird abgeschlossen und die Datensätze gespeichert...");
        	try {
    			// Fetch, close and push run as one transaction on the shared lock, so the closed
    			// state is written to the latest shared track.
    			synchronized(activity.tempest.USER_DATA_TRANSACTION) {
    				fetchStates();
        			// Schließe "currentTrack"...
        			currentTrack.closeTrack();
    				pushStates();
    			}
        		// The busy spinner is stopped on both paths. A failure is reported as a toast with
        		// the exception message.
        		activity.stopBusySpinner();
        	} catch (Exception e) {
        		activity.stopBusySpinner();
        		activity.callAsyncToast("Fehler: "+e.getMessage());
        	}
			// The returned string is not used by onPostExecute.
			return "Executed";
        }

    }
    
    


    /**
     * The track was already started on the UI thread in onClick. This task only switches to the
     * drive view and pushes that state in the background.
     */
    private class StartTrackTask extends AsyncTask<String, Void, String> {
    	protected void onPreExecute () {
    		activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_DRIVE);
    		
    	}


        /**
         * Confirms the start with a toast and a sound.
         */
        protected void onPostExecute (String unused) {
        	activity.callAsyncToast ("STARTE AUFZEICHNUNG!");
         	activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, R.raw.audio_track_recording, null);
        	// Signalton |} ausspielen...
        }

        @Override
        protected String doInBackground(String... params) {
    		activity.startBusySpinner("Starte Aufzeichung", "Ihre Fahrt wird vorbereitet und gestartet...");
        	try {
    			synchronized(activity.tempest.USER_DATA_TRANSACTION) {
    				// Runs under the shared lock so the push does not interleave with other
    				// fetch-and-push transactions.
    				pushStates();
    			}
        		activity.stopBusySpinner();
        	} catch (Exception e) {
        		activity.stopBusySpinner();
        		activity.callAsyncToast("Fehler: "+e.getMessage());
        	}
			return "Executed";
        }

    }
    
    
    
    
    
    /**
     * Shows a toast, switches to the book view, then appends the track to the book in the
     * background and replaces it with an empty one.
     */
    private class SignTask extends AsyncTask<String, Void, String> {
    	protected void onPreExecute () {
    		activity.callAsyncToast ("Signiere");
    		activity.callAsyncJumpToDrawer(MainActivity.INDEX_VIEW_TRACK_BOOK);
    	}


        protected void onPostExecute (String unused) {
         	// Plays the signed sound once the task has finished.
         	activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, R.raw.audio_track_signed, null);
        	// Signalton |} ausspielen...
        }

        @Override
        protected String doInBackground(String... params) {
    		activity.startBusySpinner("Signiere", "Bitte warten Ihre Fahrt wird ins Protokollbuch eingetragen und signiert.");
        	try {
        		// The track is handed to the book before the transaction. If the append throws,
        		// the track is not replaced and an error toast appears.
        		activity.managerBook.onItemAppend(currentTrack);
    			synchronized(activity.tempest.USER_DATA_TRANSACTION) {
    				fetchStates();
        			// Setze GeoTrack zurück...
        	    	currentTrack = new GeoTrackControl();
        			// Reinitialisiere aktuellen GeoTrack in States
    				pushStates();
    			}
        		// Same spinner and error handling as the other tasks.
        		activity.stopBusySpinner();
        	} catch (Exception e) {
        		activity.stopBusySpinner();
        		activity.callAsyncToast("Fehler: "+e.getMessage());
        	}
			return "Executed";
        }

    }
    

    
 }
