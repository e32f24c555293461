/*
 * Builds one list row per GeoTrackControl in a manager's track book. Each row shows the tour,
 * creation date and time, driver and car, distance, duration, pause time and point count. The row
 * also shows upload progress, drawn as a 0–100 SeekBar plus an upload button icon, and both are
 * derived from the track's syncState. A short click on the upload or delete button only opens an
 * info dialog on the manager's activity. A long click passes the row position to
 * managerBook.onItemUpload or onItemDelete. Button icons also depend on
 * managerBook.isRunningUpdate and on whether the activity's framework service is on.
 */
package de.cydera.tempest.android.controlbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import de.cydera.tools.ConversionTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookItemAdapter extends ArrayAdapter<GeoTrackControl> {

	private Context context;

	/**
	 * getView reads this list by position; after construction it is never null.
	 */
	private List<GeoTrackControl> tracks;
    private ManagerBook managerBook;
	
	public BookItemAdapter(Context context, List<GeoTrackControl> tracks, ManagerBook managerBook) {
		super(context, R.layout.layout_book_tour_item, tracks);	
		this.context = context;
		// A null list is replaced with an empty one, so tracks.get works on a real list.
		if (tracks != null)
			this.tracks = tracks;
		else
			this.tracks = new ArrayList<GeoTrackControl>();
		this.managerBook = managerBook;
	}

    // is called for every single line in the BookItem (track) list
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        // inflate the row layout
		LayoutInflater inflater = 
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not reused, so each call
		// creates new widgets and listeners.
		View rowView = inflater.inflate(R.layout.layout_book_tour_item, parent, false);
		
		GeoTrackControl control = tracks.get(position);
		
		// configure cell widgets and provide listeners to data (track and track item) and methods on gui modifications
		TextView textTitle = (TextView) rowView.findViewById(R.id.textViewBookItemTitle);
		TextView textSubtitle = (TextView) rowView.findViewById(R.id.textViewBookItemSubtitle);
		TextView textDistance = (TextView) rowView.findViewById(R.id.textViewBookItemDetailsDistance);
		TextView textDuration = (TextView) rowView.findViewById(R.id.textViewBookItemDetailsDuration);
		TextView textPause = (TextView) rowView.findViewById(R.id.textViewBookItemDetailsPause);
		TextView textCountPoints = (TextView) rowView.findViewById(R.id.textViewBookItemDetailsCountpoints);

		// upload a track 
		Button buttonUpload = (Button) rowView.findViewById(R.id.buttonBookItemUpload);
		// A short press only explains the button; the upload itself needs a long press.
		buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                managerBook.activity.showElementInfoDialog(R.string.info_track_upload_title, R.string.info_track_upload_message);
            }
		});
		buttonUpload.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The final position captured at row creation is passed to the manager as a list
				// index, not the track object.
				managerBook.onItemUpload(position);
				return true;
			}
		});
		SeekBar progressUpload = (SeekBar) rowView.findViewById(R.id.progressBarBookItemUploadProgress);
		
		// delete a track 
		Button buttonDelete = (Button) rowView.findViewById(R.id.buttonBookItemDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                managerBook.activity.showElementInfoDialog(R.string.info_track_delete_title, R.string.info_track_delete_message);
            }
        });
		buttonDelete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// As with upload, deletion is triggered only by a long press and is addressed by
				// position.
				managerBook.onItemDelete(position);
				return true;
			}
		});

		buttonDelete.setBackgroundResource(R.drawable.ic_trash_col);
		
		// Numbering is 1-based (position 0 shows "Nr.: 1"); date and time both come from the
		// creation timestamp cts_ts.
		textTitle.setText("Nr.: " + (position+1) + " " + control.getTour() + " / " + 
				ConversionTools.getPrettyDate(control.getCts_ts()) + " " +
				ConversionTools.getPrettyTime(control.getCts_ts()));
		textSubtitle.setText(control.getDriverName() + "/" + control.getCar());

		// Shows up to three decimals with trailing zeros dropped, e.g. 3.14159 becomes "3.142" and
		// 12.5 stays "12.5".
		DecimalFormat distFormat = new DecimalFormat("#.###");
		
		textDistance.setText("Distanz: " + distFormat.format(control.getDistance()) + " km");
		// Durations are shown as an interval from 0 to the millisecond value.
		textDuration.setText("Dauer: " + 
				ConversionTools.getPrettyTimeInterval(0L, control.getDurationMs()));
		textPause.setText("Pausen: " + 
				ConversionTools.getPrettyTimeInterval(0L, control.getPauseTimeMs()));
		textCountPoints.setText("Meßpkt.: " + control.getPoints().size());
			
		// show the synchronization state of the track in the progress bar and the upload button
		
		progressUpload.setActivated(false);
		// Progress stages on a 0–100 scale: WAIT 0, IDLE 10, CREATED 20 to 90 by upload share,
		// COMPLETE 90, CLOSED 100.
		progressUpload.setMax(100);
		
		switch (control.syncState()) {
			case GeoTrackControl.SYNC_STATE_WAIT:
				progressUpload.setEnabled(false);
				progressUpload.setProgress(0);
				// The unknown icon is shown only when no manager update is running and the
				// framework service exists and is on; otherwise the plain upload icon is shown.
				if (!managerBook.isRunningUpdate && managerBook.activity.tempest != null && managerBook.activity.tempest.isFrameworkOn())
						buttonUpload.setBackgroundResource(R.drawable.ic_server_up_unknown);
					else
						buttonUpload.setBackgroundResource(R.drawable.ic_server_up);
				break;
			case GeoTrackControl.SYNC_STATE_IDLE:
				progressUpload.setEnabled(true);
				progressUpload.setProgress(10);
				if (!managerBook.isRunningUpdate && managerBook.activity.tempest != null && managerBook.activity.tempest.isFrameworkOn())
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up_attention);
				else
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up);
				break;
			case GeoTrackControl.SYNC_STATE_CREATED:
				progressUpload.setEnabled(true);
				// Upload share as integer arithmetic, multiplied before dividing so the fraction
				// is kept: next index 5 of 20 points gives 20 + 350 / 20 = 37. A track with no
				// points shows 50.
				if (control != null && control.points != null && control.points.size() > 0)
					progressUpload.setProgress(20 + 70 * control.syncGetNextIndex() / control.points.size());
				else
					progressUpload.setProgress(50);
				if (!managerBook.isRunningUpdate && managerBook.activity.tempest != null && managerBook.activity.tempest.isFrameworkOn())
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up_attention);
				else
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up);
				break;
			case GeoTrackControl.SYNC_STATE_COMPLETE:
				progressUpload.setEnabled(true);
				// COMPLETE sets 90 only when a points list exists.
				if (control.points != null)
					progressUpload.setProgress(90);
				if (!managerBook.isRunningUpdate && managerBook.activity.tempest != null && managerBook.activity.tempest.isFrameworkOn())
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up_attention);
				else
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up);
				break;
			case GeoTrackControl.SYNC_STATE_CLOSED:
				// A closed track is disabled at full progress, and both branches pick the ok icon,
				// so the update state does not change its look.
				progressUpload.setEnabled(false);
				progressUpload.setProgress(100);
				if (!managerBook.isRunningUpdate && managerBook.activity.tempest != null && managerBook.activity.tempest.isFrameworkOn())
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up_ok);
				else
					buttonUpload.setBackgroundResource(R.drawable.ic_server_up_ok);
				break;
		}
		
		return rowView;
	}

}
