/*
 * Handles the logbook list of recorded tracks. onItemDelete and onItemUpload record the pending
 * action in selectedIntent together with the chosen entry, then show a confirmation dialog whose
 * buttons call back into onClick. onClick carries out the confirmed action on a freshly fetched
 * track list under the user data lock, pushes the list back and refreshes the display. Uploads are
 * refused while an upload runner is active, as judged by isRunningUpdate. init must run once
 * before updateViews, since it looks up the views that updateViews changes.
 */
package de.cydera.tempest.android.controlbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.cydera.tempest.android.DistressCall;

public class ManagerBook implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	BookItemAdapter bookItemAdapter;

	MainActivity activity;

	private ListView listViewBook;
	Button buttonBookNetwork;
	Button buttonBookServer;

	/**
	 * Pending actions for the confirmation dialog; INTENT_ESCAPE means none, and onClick then does
	 * nothing.
	 */
	final static int INTENT_ESCAPE = 0;
	final static int INTENT_ITEM_DELETE = 1;
    final static int INTENT_ITEM_UPLOAD = 2;

    /**
     * Set just before a dialog is shown, and reset to INTENT_ESCAPE once a delete or upload dialog
     * is answered with either button.
     */
    public int selectedIntent = INTENT_ESCAPE;
    /**
     * Zero-based position used in the dialog text; index 2 appears as entry Nr. 3.
     */
    public int selectedItemIndex;
    /** The entry the confirmation is about; the list may change while it shows. */
    GeoTrackControl selectedItem;

	/**
	 * Last upload runner started here; it is also registered with the service, and isRunningUpdate
	 * looks it up there.
	 */
	private RunnerTracksUpload uploadRunner;
	/**
	 * Cached copy of isRunningUpdate(), refreshed by updateViews.
	 */
	public boolean isRunningUpdate = false;
	
	private ManagerBook(MainActivity parentActivity) {
		activity = parentActivity;
	}

	/**
	 * Single shared instance; an activity created anew, e.g. after a rotation, gets a new one.
	 */
	static ManagerBook manager;
	
	/**
	 * Set by init once the views are looked up, so repeated init calls on the same manager do
	 * nothing.
	 */
	boolean isUp = false;
	
	public static ManagerBook createManager(MainActivity parentActivity) {
		// A manager bound to another activity holds that activity's views, so a new one is made
		// instead of reusing it.
		if (manager == null || manager.activity != parentActivity) {
			manager = new ManagerBook(parentActivity);
		}
		return manager;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int itemIndex, long itemId) {}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View itemView, int itemIndex, long itemId) {return false;}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (selectedIntent) {
				case INTENT_ESCAPE: {
					break;
				}
				case INTENT_ITEM_DELETE: {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The list is refetched and the chosen entry removed, wherever it stands now.
						// Fetch, change and push run as one step under the user data lock.
						synchronized (activity.tempest.USER_DATA_TRANSACTION) {
                            activity.fetchTracks();
                            activity.tracks.remove(selectedItem);
							activity.pushTracks();
						}
						activity.updateDisplayState();
					}
					selectedIntent = INTENT_ESCAPE;
					break;
				}
				case INTENT_ITEM_UPLOAD: {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Checked again because an upload may have started between showing the
						// dialog and the answer.
						if (!isRunningUpdate()) {
							synchronized (activity.tempest.USER_DATA_TRANSACTION) {
                                activity.fetchTracks();
                                // The entry is marked in the stored list before the runner below
                                // starts.
                                selectedItem.syncSetRequest();
								activity.pushTracks();
							}
							activity.updateDisplayState();
							this.uploadRunner = new RunnerTracksUpload(activity.tempest, activity, null, null, null);
							// Registering the runner under its key makes isRunningUpdate report
							// true until the runner reaches the error or stopped state, which
							// blocks a second upload.
							activity.tempest.putBackgroundRunner(RunnerTracksUpload.KEY_TRACK_UPLOAD_RUNNER, this.uploadRunner);
							this.uploadRunner.start();
						}
						else {
							activity.toast("Fehler: Es ist gerade\nein Online-Upload aktiv.");
						}
					}
					selectedIntent = INTENT_ESCAPE;
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception drops the pending action.
			selectedIntent = 0;
		}
	}
	
	public void onItemUpload(int itemIndex) {
		// The checks run in order: login, contract, network, no running upload, entry not yet
		// uploaded. The first that fails shows its message, and no dialog opens.
		if ((activity.tempest != null) && (activity.tempest.isLoggedIn())) {
			if (!activity.tempest.isContractsOn()) {
				activity.toast("Kein Upload möglich\nohne Vertrag!");
			}
			else if (activity.tempest.onNet()) {
				if (!isRunningUpdate()) {
					// sync state 4: already uploaded
					if (activity.tracks.get(itemIndex).syncState() != GeoTrackControl.SYNC_STATE_CLOSED) {
						selectedIntent = INTENT_ITEM_UPLOAD;
						selectedItemIndex = itemIndex;
						// The entry itself is kept next to its index because the list is refetched
						// before the action runs.
						selectedItem = activity.tracks.get(itemIndex);
						showConfirmBookItemUploadDialog();
						}
					else {
						activity.toast("Der von Ihnen gewählte\nProtokollbucheintrag ist bereits\nauf den Server geladen.");
					}
				}
				else {
					activity.toast("Es läuft derzeit eine Update.\nBitte warten Sie!.");
				}
			}
			else {
				activity.toast("Kein Netz verfügbar.");
			}
		}
		else {
			activity.toast("Sie sind nicht\neingeloggt!");
		}
	}
	
	public void onItemDelete(int itemIndex) { 
		selectedIntent = INTENT_ITEM_DELETE;
		selectedItemIndex = itemIndex;
		selectedItem = activity.tracks.get(itemIndex);
		showConfirmBookItemDeleteDialog();
	}

	/**
	 * Inserting at index 0 puts the new tour at the top of the list. Fetch, insert and push share
	 * one hold of the lock, so no other change to the stored list comes between them.
	 */
	public void onItemAppend(GeoTrackControl geoTour) {
		synchronized (activity.tempest.USER_DATA_TRANSACTION) {
            activity.fetchTracks();
			activity.tracks.add(0, geoTour);
			activity.pushTracks();
			activity.callAsyncUpdateViews();
		}
	}
	
	/**
	 * True if either the track upload runner or the online upload runner is registered and in a
	 * state other than STATE_ERROR or STATE_STOPPED; an unregistered runner counts as idle.
	 */
	public boolean isRunningUpdate() {
		// runner states 0 and 5 mean the runner is not active
		return ((
				(activity.tempest.getBackgroundRunner(RunnerTracksUpload.KEY_TRACK_UPLOAD_RUNNER) != null)
				&& ((activity.tempest.getBackgroundRunner(RunnerTracksUpload.KEY_TRACK_UPLOAD_RUNNER).getRunnerState() != DistressCall.STATE_ERROR)
						&& (activity.tempest.getBackgroundRunner(RunnerTracksUpload.KEY_TRACK_UPLOAD_RUNNER).getRunnerState() != DistressCall.STATE_STOPPED)))
					||
				((activity.tempest.getBackgroundRunner(RunnerTrackOnlineUpload.KEY_TRACK_ONLINE_UPLOAD_RUNNER) != null)
				&& ((activity.tempest.getBackgroundRunner(RunnerTrackOnlineUpload.KEY_TRACK_ONLINE_UPLOAD_RUNNER).getRunnerState() != DistressCall.STATE_ERROR)
						&& (activity.tempest.getBackgroundRunner(RunnerTrackOnlineUpload.KEY_TRACK_ONLINE_UPLOAD_RUNNER).getRunnerState() != DistressCall.STATE_STOPPED)))
				);
	}

	/**
	 * This manager serves as the listener for both buttons; onClick learns which one was pressed
	 * from its which argument.
	 */
	public void showConfirmBookItemDeleteDialog() {
		new AlertDialog.Builder(activity)
		.setTitle("Protokollbucheintrag löschen?")
		.setMessage("Sie sind im Begriff den Protokollbucheintrag Nr. " + (selectedItemIndex + 1) + " zu löschen!")
		.setNegativeButton("Abbrechen", this)
		.setPositiveButton("Löschen", this)
		.create().show();
	}
	
	public void showConfirmBookItemUploadDialog() {
		new AlertDialog.Builder(activity).setTitle("Protokollbucheintrag auf den Server laden?")
		.setMessage("Sie sind im Begriff den Protokollbucheintrag Nr. " + (selectedItemIndex + 1) + " auf den Server zu laden!")
		.setNegativeButton("Abbrechen", this).setPositiveButton("Upload freigeben!", this)
		.create().show();
	}
	
	public void callAsyncUpdateView() {
		// The Thread object serves only as a Runnable: runOnUiThread calls its run on the UI
		// thread, and no new thread is started.
		Thread asyncUpdater = new Thread() {
			@Override
			public void run() {
				updateViews();
			}
		};
		activity.runOnUiThread(asyncUpdater);
	}
	
	public void updateViews() {
		isRunningUpdate = isRunningUpdate();
        // When logged in, the network and server icons show the current state and the list gets a
        // new adapter over the current tracks; otherwise the list is emptied and neutral icons are
        // shown.
        if ((activity.tempest != null) && (activity.tempest.isLoggedIn())) {
			if (activity.tempest.onNet()) {
				buttonBookNetwork.setBackgroundResource(R.drawable.ic_wireless_ok);
			}
			else {
				buttonBookNetwork.setBackgroundResource(R.drawable.ic_wireless_error);
			}
			if (activity.tempest.isFrameworkOn()) {
				buttonBookServer.setBackgroundResource(R.drawable.ic_server_ok);
			}
			else {
				buttonBookServer.setBackgroundResource(R.drawable.ic_server_error);
			}
            bookItemAdapter = new BookItemAdapter(activity, activity.tracks, this);
			listViewBook.setAdapter(bookItemAdapter);
		}
		else {
			listViewBook.setAdapter(null);
			buttonBookNetwork.setBackgroundResource(R.drawable.ic_wireless);
			buttonBookServer.setBackgroundResource(R.drawable.ic_server_up);
		}
		// postInvalidate only requests a redraw and may be called from any thread.
		listViewBook.postInvalidate();
		activity.viewTrackBook.postInvalidate();
	}

	public void init() {
		if (!isUp) {
			// The views come from activity.viewTrackBook, which must exist before init runs.
			listViewBook = (ListView) activity.viewTrackBook.findViewById(R.id.listViewBook);
			buttonBookNetwork = (Button) activity.viewTrackBook.findViewById(R.id.buttonBookStateNetwork);
			buttonBookServer = (Button) activity.viewTrackBook.findViewById(R.id.buttonBookStateServer);
			isUp = true;
		}
	}

}
