/*
 * Shows the state of a bound TempestFrameworkService as seven status buttons and offers dialogs
 * for local login, logout and registration, admin account management, cache status, contract
 * selection, server sessions, information texts and the runtime protocol. The service reference is
 * set when the ServiceConnection connects and cleared on disconnect, so nearly every handler
 * checks it for null before use. Button handlers open AlertDialogs whose listeners call the
 * service, toast the outcome and usually end with updateDisplayState so the icons match the new
 * state. The fields accounts and choosenAccount carry a selection from one dialog to the next.
 */
package de.cydera.tempest.android.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.cydera.tempest.android.FrameworkChangeNotification;
import de.cydera.tempest.android.R;
import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestItentis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Registers itself with the service as a FrameworkChangeNotification once connected, so
 * service-side changes trigger an icon refresh through changeNotification.
 */
public class FrameworkManagementActivity extends Activity implements FrameworkChangeNotification {
	
	/**
	 * Selects which variant of the account list createUserAccountChoice builds. Any value other
	 * than erase or change password falls back to the plain choice list.
	 */
	private static final int OPERATION_ERASE	      = 1;
	private static final int OPERATION_CHOICE         = 2;
	private static final int OPERATION_CHANGE_PASSWORD = 3;
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. Code that
	 * dereferences it without a check relies on the service being connected at that moment.
	 */
	TempestFrameworkService tempestFrameworkService;
	/**
	 * Set only after all seven buttons were looked up, so initViews does the lookups once per
	 * activity instance.
	 */
	boolean viewsInitialized = false;
	
	Button buttonUser;
	Button buttonApp;
	Button buttonCache;
	Button buttonWireless;
	Button buttonSatellite;
	Button buttonContract;
	Button buttonServer;
	/**
	 * Holds the protocol lines only while showRuntimeProtocol builds its dialog, and is reset to
	 * null right afterwards.
	 */
	String[] protocol;
	
	/**
	 * Snapshot of local account names filled by fetchUserAccounts. The list listeners index into
	 * it, so it must not change between showing a list and handling its click.
	 */
	String[] accounts = null;
	/**
	 * Account that the next erase or password change applies to. The list dialogs, the erase
	 * confirmation and the password dialog read and write it, and each cancel path sets it back to
	 * null.
	 */
	String choosenAccount = null;
	
	/**
	 * Kept in fields so the dialog button listeners, which run later, can read the EditTexts from
	 * the same inflated layout that the dialog shows.
	 */
	View viewLoginDialog;
	View viewNewPassword;
	
	/**
	 * Looks up the buttons lazily, because findViewById only finds them after setContentView in
	 * onCreate. If a lookup throws, for example on a failed cast, the flag stays false and the
	 * next call tries again. Callers use the return value to skip all icon updates until the
	 * lookups succeed.
	 */
	public boolean initViews() {
		if (!viewsInitialized) {
			try {
				buttonUser      = (Button) findViewById ( R.id.buttonUser );
				buttonApp       = (Button) findViewById ( R.id.buttonApp );
				buttonCache     = (Button) findViewById ( R.id.buttonButtonSpeicher );
				buttonWireless  = (Button) findViewById ( R.id.buttonWireless );
				buttonSatellite = (Button) findViewById ( R.id.buttonSatellite );
				buttonContract  = (Button) findViewById ( R.id.buttonContract );
				buttonServer    = (Button) findViewById ( R.id.buttonServer );
				viewsInitialized = true;
			} catch (Exception e) {
				viewsInitialized = false;
			}
		} 
		return viewsInitialized;
	}
	
	/**
	 * Picks one drawable per button from the current service state. It is synchronized because it
	 * runs both directly from handlers and through callAsyncUpdateViews after service
	 * notifications. Without a service, every button gets its neutral icon.
	 */
	private synchronized void updateDisplayState() {
		
		if (initViews()) {
			
			if (tempestFrameworkService != null) {
				
				// Benutzeranmeldung
				if (tempestFrameworkService.isLoggedIn()) {
					buttonUser.setBackgroundResource(R.drawable.ic_user_ok);
				} else
					buttonUser.setBackgroundResource(R.drawable.ic_user);
				
				// Administratoranmeldung
				if (tempestFrameworkService.isLoggedInAdmin()) {
					buttonApp.setBackgroundResource(R.drawable.ic_phone_ok);
				} else
					buttonApp.setBackgroundResource(R.drawable.ic_phone);
				
				// Status des Cachespeichers
				if (tempestFrameworkService.getSizeOfCachedData() == null) 
					
					buttonCache.setBackgroundResource(R.drawable.ic_cache_error);
				
				else {
					if (tempestFrameworkService.isLoggedIn()) {
								
						if (tempestFrameworkService.getSizeOfCachedData() > 0)
							
							buttonCache.setBackgroundResource(R.drawable.ic_cache_unknown);
						else
							buttonCache.setBackgroundResource(R.drawable.ic_cache_ok);
					} else
						buttonCache.setBackgroundResource(R.drawable.ic_cache_error);
				}
				
				// Status der Onlineverbindung
				if (tempestFrameworkService.onNet())
					
					buttonWireless.setBackgroundResource(R.drawable.ic_wireless_ok);
				
				else
					buttonWireless.setBackgroundResource(R.drawable.ic_wireless_error);
				
				// Status des Vertrags und der Vertragsoptionen
				if (tempestFrameworkService.getStateContracts().equals(TempestFrameworkService.STATE_CONTRACTS_ON))				
					buttonContract.setBackgroundResource(R.drawable.ic_contract_ok);
				else
					if (tempestFrameworkService.getStateContracts().equals(TempestFrameworkService.STATE_CONTRACTS_OFF))
						buttonContract.setBackgroundResource(R.drawable.ic_contract_error);
					else
						buttonContract.setBackgroundResource(R.drawable.ic_contract_unknown);
				
				// Status des Onlineservices
				if (tempestFrameworkService.isFrameworkOn())				
					buttonServer.setBackgroundResource(R.drawable.ic_server_ok);
				else
					buttonServer.setBackgroundResource(R.drawable.ic_server_error);
				
				// Status der Positionsbestimmung
				if (tempestFrameworkService.getLocationService() !=null) {
					if (!tempestFrameworkService.getLocationService().canGetLocation())
						buttonSatellite.setBackgroundResource(R.drawable.ic_satellite);
					else 
					if (!tempestFrameworkService.getLocationService().locationExpired()) 
						buttonSatellite.setBackgroundResource(R.drawable.ic_satellite_ok);
					else 
						buttonSatellite.setBackgroundResource(R.drawable.ic_satellite_unknown);					
				} else 
					buttonSatellite.setBackgroundResource(R.drawable.ic_satellite_error);
				
			} else {
				buttonUser.setBackgroundResource(R.drawable.ic_user);
				buttonApp.setBackgroundResource(R.drawable.ic_phone);
				buttonCache.setBackgroundResource(R.drawable.ic_cache);
				buttonWireless.setBackgroundResource(R.drawable.ic_wireless);
				buttonSatellite.setBackgroundResource(R.drawable.ic_satellite);
				
				buttonContract.setBackgroundResource(R.drawable.ic_contract_unknown);
				buttonServer.setBackgroundResource(R.drawable.ic_server_unknown);
			}
		}
	}
	
	/**
	 * The Thread object is never started. It is used only as a Runnable: runOnUiThread calls its
	 * run, which delegates to the wrapped Runnable, so updateDisplayState executes on the UI
	 * thread. This allows callers on other threads to refresh the views.
	 */
	public void callAsyncUpdateViews () {
		
		runOnUiThread(new Thread (new Runnable () {
			public void run () {
				updateDisplayState();
			}
		}));
	}
	
	
	
	/**
	 * Opens the login dialog when nobody is logged in and the logout dialog otherwise. When the
	 * service is missing, nothing happens.
	 */
	public void onButtonUser(View view) {
		
		if (tempestFrameworkService != null) {
		
			if (!tempestFrameworkService.isLoggedIn()) {
				
				// Inflated again for each dialog, so the listeners always read the fields of the
				// dialog that is currently shown.
				viewLoginDialog = getLayoutInflater().inflate ( R.layout.dialog_login, null);
				new AlertDialog.Builder(this).setTitle("Login:").setView(viewLoginDialog).
				setPositiveButton("Login", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						String username = ((EditText) viewLoginDialog.findViewById(R.id.editUsername)).getText().toString();
						String password = ((EditText) viewLoginDialog.findViewById(R.id.editPassword)).getText().toString();
						onLogin(username, password);
					}
				}).
				setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						onEscapeLogin();
					}
				}).
				setNeutralButton("Konto anlegen", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Registration takes the same two fields as login, so one form covers both
						// actions.
						String username = ((EditText) viewLoginDialog.findViewById(R.id.editUsername)).getText().toString();
						String password = ((EditText) viewLoginDialog.findViewById(R.id.editPassword)).getText().toString();
						onRegister(username, password);
					}
				}).
				create().show();
				
			} else {
				new AlertDialog.Builder(this).setTitle("Logout:")
				.setMessage("Hallo >" + tempestFrameworkService.getCurrentUser() + "<!\nWollen Sie sich ausloggen?,\n" +
						"oder Ihr Passwort ändern?").
				setPositiveButton("Ausloggen!", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						onLogout();
					}
				}).
				setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						onEscapeLogin();
					}
				}).
				setNeutralButton("Passwort ändern", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						onChangeOwnPassword();					
						}
						
				}).
				create().show();
			}
		}
	}
	
	/**
	 * Cancelling only refreshes the icons, because the login state is unchanged.
	 */
	public void onEscapeLogin() {
		updateDisplayState();
	}
				
	/**
	 * Attempts a login only while logged out and toasts the result. The icons are refreshed even
	 * when the service is missing or a user is already logged in.
	 */
	public void onLogin(String username, String password) {
		if (tempestFrameworkService != null) {
			if (!tempestFrameworkService.isLoggedIn()) {
				if (tempestFrameworkService.loginLocal(username, password))
					toast("Willkommen >" + username + " !\nSie sind eingeloggt!");
				else 
					toast("Fehler: " + username + " konnte\nnicht eingeloggt werden!\nSind Name oder Passwort falsch?");
			}
		}
		updateDisplayState();
	}
	
	public void onLogout() {
		if (tempestFrameworkService != null) {
			if (tempestFrameworkService.isLoggedIn()) {
				if (tempestFrameworkService.logoutLocal())
					toast("Sie haben sich\nerfolgreich ausgeloggt!");
				else 
					toast("Logout\nfehlgeschlagen!");
			}
		}
		updateDisplayState();
	}	
	
	/**
	 * The trailing else belongs to the outermost if, so the "Framework nicht verfügbar" toast
	 * appears only when the service reference is null. Registering while logged in is refused with
	 * a hint to log out first.
	 */
	public void onRegister(String username, String password) {
		if (tempestFrameworkService != null) 
			if (tempestFrameworkService.isLoggedIn())
				toast("Sie sind als " + tempestFrameworkService.getCurrentUser() + " eingeloggt.\n" +
				  "Loggen Sie sich bitte zuerst aus.\n\nDas anlegen ist nur ausgeloggt möglich.");
			else 
				// Der neue Benutzer wird angelegt und gleichzeitig eingeloggt.
				if (tempestFrameworkService.registerAndLoginLocal(username, password))
					toast("Willkommen >" + tempestFrameworkService.getCurrentUser() + "<!\nSie haben sich\nerfolgreich eingeloggt!\nWir haben ein neues\nNutzerkonto angelegt!");
				else 
					toast("Ein Fehler ist aufgetreten!\nName schon vorhanden,\noder ungültig?");
		else 
			toast("Framework nicht\nverfügbar!");
		updateDisplayState();
	}
	
	/**
	 * Targets the currently logged-in user. Without a current user, no dialog appears.
	 */
	private void onChangeOwnPassword() {
		choosenAccount = tempestFrameworkService.getCurrentUser();
		
		if (choosenAccount != null) {
			createNewPasswordDialog().show();
		}
	}
	
	/**
	 * Targets the account that the change-password list click stored in choosenAccount.
	 */
	private void onChangeAnyPassword() {		
		if (choosenAccount != null) {
			createNewPasswordDialog().show();
		}
	}

	/**
	 * Works on choosenAccount rather than on a parameter, so the caller must set that field before
	 * showing the dialog. After a successful change it calls onLogout, which ends the current
	 * local session even when an admin reset another account's password.
	 */
	public Dialog createNewPasswordDialog() {
		viewNewPassword = getLayoutInflater().inflate(R.layout.layout_new_password,null);
		return (new AlertDialog.Builder(FrameworkManagementActivity.this).
				setTitle("Passwort ändern:").setView(viewNewPassword).
				setNegativeButton("Abbruch",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {}
				}). // EndNegativ Button
				setPositiveButton("Passwort ändern!", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						String newPassword    = ((EditText)viewNewPassword.findViewById(R.id.editTextNewPassword1)).getText().toString();
						String repeatPassword = ((EditText)viewNewPassword.findViewById(R.id.editTextNewPassword2)).getText().toString();	
						
						if (changePassword(newPassword, repeatPassword)) 
							onLogout();
						}}). // EndPositiv Button
				create());		
	}
	
	/**
	 * The outer test needs both a bound service and equal entries. For example, "abc" and "abd"
	 * fail it and return false without calling the service. Only a true result from
	 * forceNewUserPassword makes the method return true.
	 */
	private boolean changePassword(String newPassword, String repeatPassword) {
		boolean success = false;
		if (tempestFrameworkService != null && newPassword.equals(repeatPassword)) {
			if (choosenAccount != null) {
				if (tempestFrameworkService.forceNewUserPassword(choosenAccount, newPassword)) {						
					toast("Das Passwort wurde\nerfolgreich geändert!\nSie werden ausgeloggt.");
					success = true;
				} else 
					toast("FEHLER: Die Passwörter sind ungültig, Sie haben keine ausreichenden Rechte, oder es trat ein anderer Fehler auf!");
			} else 
				toast("FEHLER: Nutzerauswahl\nfehlerhaft..");
		} else 
			toast("FEHLER: Die Passwörter\nstimmen nicht überein.");
		return success;
	}
	
	/**
	 * The admin menu is offered only to an admin login. Other users get a toast instead.
	 */
	public void onButtonApp(View view) {
		if (tempestFrameworkService == null)
			toast("Framework leider\nderzeit nicht erriechbar!");
		else if (tempestFrameworkService.isLoggedInAdmin()) {
			createAdminMenuDialog().show();
		} else 
			toast("Sie sind nicht als\nAdministrator eingeloggt!\n" +
				  "Diese Funktion ist\nfür Standardnutzer\nnicht verfügbar!");
		}		

	public Dialog createAdminMenuDialog() {
		
		// Item positions map to actions: 0 changes the own password, 1 lists accounts, 2 erases an
		// account and 3 resets an account's password.
		String [] items = { "Eigenes Passwort ändern", "Alle Nutzerkonten auflisten" , "Nutzerkonto löschen",
				"Nutzerpasswort neu setzen"};
		
		AlertDialog.Builder dialogAdmin = new AlertDialog.Builder(FrameworkManagementActivity.this).
				setTitle("Administrator Menu:").setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}). // EndNegativButton
				setItems(items, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
							onChangeOwnPassword ();
							break;
						}
						case 1: {
							createUserAccountChoice(OPERATION_CHOICE).show();						
							break;
						}
						case 2: {
							createUserAccountChoice(OPERATION_ERASE).show();							
							break;
						}
						case 3: {
							createUserAccountChoice(OPERATION_CHANGE_PASSWORD).show();
							break;
						}
					}} // End onClick
				}
				);
		return dialogAdmin.create();
	}

	/**
	 * fetchUserAccounts runs first, and the && short-circuits, so accounts.length is read only
	 * after a successful fetch has set the array. An empty list or a failed fetch both lead to the
	 * error dialog.
	 */
	public Dialog createUserAccountChoice (int operation) {
		AlertDialog.Builder accountsDialog;
		
		if (fetchUserAccounts() && accounts.length > 0) { 
			
		switch (operation) {
		case OPERATION_ERASE: {
		accountsDialog = (new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("Nutzerkonto löschen:").
				setItems(accounts, new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						// Guards against a position outside the snapshot. A valid click records
						// the account and opens the erase confirmation.
						if ((which >= 0) && (which < accounts.length)) {
							choosenAccount = accounts[which];
							confirmedEraseAccounts();
						} else
							choosenAccount = null;
					}									
				}).
				setNegativeButton("Abbruch" , new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
					choosenAccount = null;
					toast("Abbruch.\nKein Konto\nwurde gelöscht!");
					}
				}));
		break;
		}  
		
		case OPERATION_CHANGE_PASSWORD: {
			accountsDialog = (new AlertDialog.Builder(FrameworkManagementActivity.this).
					setTitle("Neues Passwort setzen für:").
					setItems(accounts, new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							if ((which >= 0) && (which < accounts.length)) {
								// The account must be stored before onChangeAnyPassword, since
								// that method only opens the dialog when choosenAccount is set.
								choosenAccount = accounts[which];
								onChangeAnyPassword();
							} else
								choosenAccount = null;
						}   									
					}).
					setNegativeButton("Abbruch" , new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							choosenAccount = null;
						}
					}));
			break;
		}
		// The plain listing only records the clicked account and starts no further action.
		case OPERATION_CHOICE: 
		default: {
			accountsDialog = (new AlertDialog.Builder(FrameworkManagementActivity.this).
					setTitle("Auswahl Nutzerkonten:").
					setItems(accounts, new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							if ((which >= 0) && (which < accounts.length))
								choosenAccount = accounts[which];
							else 
								choosenAccount = null;
						}
					}).
					setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							choosenAccount = null;
						}
					}));
		 }
		} // end switch
		return accountsDialog.create();
		} // end if 
		else {
			accountsDialog = (new AlertDialog.Builder(FrameworkManagementActivity.this).
					setTitle("Fehler:").setMessage("Die Nutzerkonten konnten nicht ermittelt werden, oder es " +
							"sind keine Konten angelegt.").setNegativeButton("OK", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									choosenAccount = null;
								}
							}));
			return accountsDialog.create();
		} // end else
	}

	/**
	 * Only an admin login fetches the list. toArray with a zero-length array makes the list
	 * allocate a String array of its own size. If retrieveLocalUsers throws, accounts keeps its
	 * previous contents and false is returned.
	 */
	boolean fetchUserAccounts() {
		boolean fetched    = false;		
		
		if (tempestFrameworkService != null) {
		if (tempestFrameworkService.isLoggedInAdmin()) {
			try {
				String [] empty = { } ;
				accounts = tempestFrameworkService.retrieveLocalUsers().toArray(empty);
				fetched  = true;
				updateDisplayState();
			} catch (Exception e) {
				fetched = false;
			}
		}
		}
		return fetched;
	}

	/**
	 * show returns at once without waiting for an answer, so the refresh below runs before the
	 * user decides. The actual deletion happens later in eraseAccount through the positive button.
	 */
	void confirmedEraseAccounts() {
		new AlertDialog.Builder(FrameworkManagementActivity.this).
		setTitle("Nutzerkonto löschen:").
		setMessage("Das Konto des Nutzer, alle lokalen Daten und alle ungesicherten Informationen werden dauerthaft gelöscht. Wollen" +
				"Sie diese Operation wirklich ausführen?").
		setNegativeButton("Nein, abbrechen!", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				choosenAccount = null;
				}}).
		setPositiveButton("Löschen",  new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				eraseAccount();
				}}).
		create().show();
		updateDisplayState();
	}
	
	/**
	 * Deletes choosenAccount through the service and names the account in the toast. Without a
	 * selected account, it only reports an error.
	 */
	void eraseAccount() {
		if (choosenAccount != null) {
			if (tempestFrameworkService.eraseUserAccount(choosenAccount)) 
				toast("Konto >" + choosenAccount + "<\nwurde erfolgreich gelöscht.");				
			else 
				toast("FEHLER: Konto >" + choosenAccount + "<\nist unbekannt, oder\n" +
								"es trat ein Fehler auf!");
		} else 
			toast("FEHLER: Kein Konto\nausgewählt!");
		updateDisplayState();
	}
	
	/**
	 * A null cache size is treated as 0, so it gives the "no unsaved data" text. Otherwise the
	 * size is shown with a "%" suffix together with the current user name.
	 */
	public void onButtonCache(View view) {
		String statusText;
		if (tempestFrameworkService == null)
			toast("Framework leider\nderzeit nicht erreichbar!");
		
		else {
			if (tempestFrameworkService.isLoggedIn()) {
				Integer size = tempestFrameworkService.getSizeOfCachedData();
				if (size == null) 
					size = 0;
				if (size == 0)
					statusText = "Derzeit haben Sie keine ungesicherten, lokalen Daten gespeichert.";
				else 
					statusText = "Der lokale Daten-Cache Ihres Nutzer-Kontos >" + tempestFrameworkService.getCurrentUser()
							+ "< enthält:\n\n"
							+ size + " % Datenvolumen\n\n" +
							"welches noch nicht auf dem Server gesichert wurde!";
			} else 
				statusText = "Sie sind derzeit\nnicht eingeloggt!\n" +
						"Ein lokaler Cache steht Ihnen " +
						"somit derzeit nicht zur Verfügung.";
			
			// setMessage is called twice with the same text, and the second call simply replaces
			// the first.
			new AlertDialog.Builder(FrameworkManagementActivity.this).
			setTitle("Lokaler Speicher:").setMessage(statusText).
			setNegativeButton("OK",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}}).
			setMessage(statusText).
			create().show();
		} // End if
		updateDisplayState();
	}
	
	public void onButtonContract(View view) {
		createContractDialog().show();		
	}
	
	/**
	 * Returns one of three dialogs: the contract name list when TempestItentis entries exist, a
	 * message with a CleanUp button when none exist but the state is STATE_CONTRACTS_ON, and
	 * otherwise a plain message dialog. If entries exist but the list turns out empty, it also
	 * ends at the plain dialog.
	 */
	public Dialog createContractDialog() { 
		String dialogTitle = "Ermittelte Vertragsoptionen:";
		AlertDialog.Builder contractDialogBuilder;
		String multiLineText = "Keine Verträge ermittelt, deren Optionen für die Online-Funktion " +
						"passend sind. Stossen Sie gegebenenfalls die Abfrage erneut an, oder prüfen Sie " +
						"Konten, Nutzername, Vertragsoptionen und Passwort.";
		
		String [] empty = { };
		
		String [] entryList;
		
	    if (tempestFrameworkService != null) {
	    if (tempestFrameworkService.anyItentesPresent()) {
	    	
	    	HashMap<String,TempestItentis> itentes = tempestFrameworkService.getItentes();
	    	
	    	ArrayList<String> shortTexts = new ArrayList<String>(); 
	    	String key;
	    	TempestItentis anItentis;
	        // Collects one contract name per map entry. The list order follows the HashMap's
	        // iteration order, which is not sorted.
	        Iterator<String> it = itentes.keySet().iterator();
	    	
	    	while (it.hasNext()) {
	    		key = it.next();
	    		anItentis = itentes.get(key) ;
	    		shortTexts.add(anItentis.getContractName()) ;
	    	}	    	
	    	entryList = shortTexts.toArray(empty);
	    	
	    	if (entryList.length > 0) {
	    		
	    	contractDialogBuilder = (new AlertDialog.Builder(FrameworkManagementActivity.this).
	    			setTitle(dialogTitle).
	    			setItems (entryList, new DialogInterface.OnClickListener() {
						
						// Clicking a contract name does nothing. The list is for display only.
						public void onClick(DialogInterface dialog, int which) {}
					}).
	    			setNeutralButton("Vertragsauswahl zurücksetzen", new DialogInterface.OnClickListener() {
						
						// Resetting goes through an extra confirmation before the service is
						// called.
						public void onClick(DialogInterface dialog, int which) {
							confirmContractsOff();
						}
					}).
					setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					}));
	    	return contractDialogBuilder.create();
	    	}
	        } else
	    	if (tempestFrameworkService.getStateContracts().equals(TempestFrameworkService.STATE_CONTRACTS_ON)) {
	    		contractDialogBuilder = (new AlertDialog.Builder(FrameworkManagementActivity.this).
	    			setTitle(dialogTitle).
	    			setMessage(multiLineText).
	    			setNegativeButton("CleanUp", new DialogInterface.OnClickListener() {
	    				
						public void onClick(DialogInterface dialog, int which) {
								// Unlike the reset button, CleanUp calls the service immediately
								// without a confirmation dialog.
								tempestFrameworkService.forceContractsOff();
						
						}
					}).
	    			setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					}));
	    		return contractDialogBuilder.create();
	    }
	        }		
		contractDialogBuilder = (new AlertDialog.Builder(FrameworkManagementActivity.this).
    			setTitle(dialogTitle).
    			setMessage(multiLineText).
    			setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}));
	
	return contractDialogBuilder.create();
	}
	
	/**
	 * Only the positive button changes anything, through callContractsOff. The refresh at the end
	 * runs as soon as the dialog is shown.
	 */
	public void confirmContractsOff() {
		
		new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("Vertragszuordnung aufheben:"). 
		setMessage("Sie sind im Begriff die derzeitige Zuordnung der Verträge und Vertragsoptionen zu den Funktionen dieser App aufzuheben. " +
				"Dies ist sinnvoll, falls Sie eine neue Zuordnung zu anderen Verträgen herstellen wollen.").  
		setNegativeButton("Nein, abbrechen!", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				toast("Keine Änderungen\nvorgenommen!");
			}
		}).
		setPositiveButton("Ja, Zuordnung aufheben!", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				callContractsOff();	
			}
		}).create().show();
		updateDisplayState();
	}
	
	public void onWireless(View view) {
		if(tempestFrameworkService == null) 
			toast("Framework nicht\ninitialisiert.");
		else {
			if (tempestFrameworkService.onNet()) 
				toast("Netzwerk\nerreichbar.");
			else
				toast("Netzwerk\nnicht erreichbar.");
		}
	}
	
	public void onSatellite(View view) {
		if (tempestFrameworkService == null)
			toast("Framework nicht\ninitialisiert.");
		else if (tempestFrameworkService.getLocationService() != null) {			
			// Same three-way check as the satellite icon in updateDisplayState, reported as a
			// toast instead.
			if (tempestFrameworkService.getLocationService().canGetLocation())
				if (!tempestFrameworkService.getLocationService().locationExpired()) 
					toast("Aktuelle Positionsdaten\nsind verfügbar.");
				else			
					toast ("Nur veraltete Positionsdaten\nverfügbar.");
			else
				toast ("Keine Positionsdaten\nverfügbar.");
		}
		else 
			toast("Positionierungsframework\nnicht erreichbar.");	
	}
	
	/**
	 * Shows a toast only when setContractsOff reports false. The icons are refreshed in every
	 * case.
	 */
	public void callContractsOff () {
		
		if (tempestFrameworkService != null)
			if (!tempestFrameworkService.setContractsOff())
				toast("Rücksetzung der ausgewählten Verträge nicht möglich.");
		updateDisplayState();
	}
	
	/**
	 * Server login needs valid contracts first. With contracts, an active framework session offers
	 * logout and an inactive one offers login. Without contracts, only an explanatory dialog is
	 * shown.
	 */
	public void onButtonServer(View view) {
		if (tempestFrameworkService != null) {

			if (tempestFrameworkService.isContractsOn()) {

				if (tempestFrameworkService.isFrameworkOn()) 			
					new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("Server Logout:")
					.setMessage("Sie sind mit einer gültigen Vertragsauswahl eingeloggt. Falls " +
							"ihre Sitzungsschlüssel abgelaufen sind, werden diese, sofern Netzverbindung verfügbar ist, automatisch erneuert. " +
							"Wollen Sie Ihre Sitzung beenden und sich ausloggen?").
			    	setNegativeButton("Nein,  eingeloggt bleiben!", new DialogInterface.OnClickListener() {
			    			    			
			    		public void onClick(DialogInterface dialog, int which) {
			    						toast("Ihre Sitzung wurde\nnicht beendet!");
			    					}
			    	}).			    	
					setPositiveButton("Ausloggen", new DialogInterface.OnClickListener() {
						
							public void onClick(DialogInterface dialog, int which) {
								logoutFramework();
							}
					}).
			    	create().show();
			    	
			    	else
			    		new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("").setMessage("Sie haben eine Auswahl an Verträgen oder Vertragsoptionen als gültig gekennzeichnet. " +
						"Falls eine Internetverbindung besteht können Sie eine Verbindung zum Server herstellen." +
						"Wollen Sie sich damit am zentralen Service Cluster anmelden?").
	    			    setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
	    			    	
	    					public void onClick(DialogInterface dialog, int which) {
	    						toast("Anmeldung abgebrochen!");
	    					}
	    			}).
	    			setPositiveButton("Anmeldung durchführen", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							loginFramework();
						}
					}).create().show();			    	

		    } else {
		    	new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("Hinweis:")
		    	.setMessage("Sie haben noch keine gültige Auswahl an Verträgen und Vertragsoptionen. Diese ist " +
		    			"Voraussetzung für eine Anmeldung am Servicecluster. Wählen Sie bitte zuerst eine passende " +
		    			"Vertragszuordnung. Falls Sie über keinen Vertrag für Server-Dienstleistungen verfügung, wenden " +
		    			"Sie sich an die Musterfirma.")
		    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    			    	
		    					public void onClick(DialogInterface dialog, int which) {
		    						
		    					}
		    			}).create().show();

		    }
		} else
			toast("Framework Service scheint leider nicht verfügbar zu sein! Überprüfen Sie bitte Ihre Installation, " +
					"oder versuchen Sie es später wieder.");
    }

	/**
	 * A true result from startFrameworkOnRequest means the request was sent. False means no login
	 * was possible, for which the toast lists several possible causes.
	 */
	public void loginFramework() {
		if (tempestFrameworkService != null) {
			if (tempestFrameworkService.startFrameworkOnRequest())
				toast("Login wurde\nabgesendet!");
			
			else 
				toast("Login war nicht möglich. Dies kann mehrere Gründe haben. War beispielsweise kein Internet verfügbar? " +
						"Ist der Servicecluster offline? Ist Ihr Datentarif aufgebraucht?");
		}
		else 
			toast("Fehler: Logout war nicht möglich.");
		updateDisplayState();
	}

	/**
	 * A false result from startFrameworkOffRequest is reported as a logout carried out only
	 * locally, not as a failure.
	 */
	public void logoutFramework() {
		if (tempestFrameworkService != null) {
			if (tempestFrameworkService.startFrameworkOffRequest())
				toast("Logout wurde\nabgesendet!");
			else 
				toast("Logout wurde offline durchgeführt. Ihre Sitzung wurde lokal beendet.");
		}
		else 
			toast("Fehler: Logout war nicht möglich.");
		updateDisplayState();		
	}
	
	/**
	 * Filled by showInformationsChoice. showInfoText later looks up the chosen topic's text in
	 * this map.
	 */
	HashMap<String,String> infos;
	String[] topics;
	
	public void onShowInformations(View view) {
		showInformationsChoice();
	}

	/**
	 * Fetches the texts again on each call, which also happens when "Zurück" returns here from a
	 * text. The list listener indexes topics, so both fields must stay from the same fetch until
	 * the user picks.
	 */
	private void showInformationsChoice() {
		
		if (tempestFrameworkService != null) {
		infos = tempestFrameworkService.getInformationTexts();
		topics = infos.keySet().toArray(new String[0]);
		new AlertDialog.Builder(FrameworkManagementActivity.this).setTitle("Themen:").
		setItems(topics, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				showInfoText(topics[which],which);
		}}).
		setPositiveButton("Fertig", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).
		setNegativeButton("App-Protokoll anzeigen", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				showRuntimeProtocol();	
		}}).
		create().show();
		}
		else 
			toast("Framework nicht\nerreichbar."); 
		updateDisplayState();
	}

	/**
	 * The index parameter is passed but not read. Only the topic key selects the text.
	 */
	private void showInfoText (String topic, int index) {
		new AlertDialog.Builder(FrameworkManagementActivity.this).
		setTitle(topic).setMessage(infos.get(topic)).
		setNegativeButton("Zurück", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
						showInformationsChoice();
					}
			}).
		setPositiveButton("Fertig", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).
		create().show();
		updateDisplayState();
	}
	
	/**
	 * Clearing the field after show does not affect the dialog, since setItems already holds its
	 * own reference to the array.
	 */
	private void showRuntimeProtocol() {
		if (tempestFrameworkService != null) {
			protocol = tempestFrameworkService.getRuntimeProtocolMessages();
			new AlertDialog.Builder(FrameworkManagementActivity.this).
			setTitle("Runtime Protocol:").
			setItems(protocol, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			}). // End SetItems
			setPositiveButton("Fertig", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			}).
			setNegativeButton("Protokoll löschen", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					confirmDeleteProtocol();
				}
			}).
			create().show();
			protocol = null;
		} else 
			toast("Framework nicht\nerreichbar.");		
		updateDisplayState();
	}

	/**
	 * The buttons are swapped compared with other dialogs here: the negative button labeled
	 * "Löschen" deletes and the positive one declines.
	 */
	private void confirmDeleteProtocol() {
		new AlertDialog.Builder(FrameworkManagementActivity.this).
		setTitle("Löschen des Runtime Protocols:").
		setNegativeButton("Löschen", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				deleteRuntimeProtocol();
			}
		}).setPositiveButton("Nein, nicht löschen!", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).
		create().show();
		updateDisplayState();		
	}

	/**
	 * The success toast is shown right after resetRuntimeProtocol returns, because that call
	 * reports no result.
	 */
	private void deleteRuntimeProtocol() {
		if (tempestFrameworkService != null) {
			tempestFrameworkService.resetRuntimeProtocol();
			toast("Runtime Protocol:\nAlle Einträge gelöscht!");
		}
		else 
			toast ("Framework nicht erreichbar!");		
		updateDisplayState();
	}

	private void toast(String message) {
		Toast.makeText(FrameworkManagementActivity.this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The content view must be set before any initViews call, otherwise the button lookups find
	 * nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framework_management);		
		bindService(new Intent(this,TempestFrameworkService.class), tempestFrameworkConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the unbindService in onPause. The refresh right after binding shows the state
		// of a still-set reference or the neutral icons, because the connection callback arrives
		// asynchronously.
		bindService(new Intent(this,TempestFrameworkService.class), tempestFrameworkConnection, Context.BIND_AUTO_CREATE);
		updateDisplayState();
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		unbindService(tempestFrameworkConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Casting the binder to TempestFrameworkServiceBinder gives direct access to the service
	 * object. The views are refreshed on the UI thread before the activity subscribes to state
	 * changes.
	 */
	private ServiceConnection tempestFrameworkConnection = new ServiceConnection() {

		
		public void onServiceConnected(ComponentName className, IBinder service) {
			tempestFrameworkService = ((TempestFrameworkService.TempestFrameworkServiceBinder)service).getService();
			callAsyncUpdateViews();	
			if (tempestFrameworkService !=null)
				tempestFrameworkService.subscribeFrameworkState(FrameworkManagementActivity.this);
		}

		
		// Clearing the reference makes every handler take its "not reachable" branch until the
		// service connects again.
		public void onServiceDisconnected(ComponentName arg0) {
			tempestFrameworkService = null;
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.framework_management, menu);
		return true;
	}

	
	/**
	 * The message text is ignored. Any notification just schedules a full icon refresh on the UI
	 * thread.
	 */
	public void changeNotification(String message) {
		callAsyncUpdateViews();
	}

}
