/*
 * Drives the in-app manual: chapters of slide images, each slide paired with a spoken audio track.
 * The chapter spinner, the back and forward buttons, and taps and swipes on the image change
 * currentChapter or currentContent and then call performSoundManual. That method redraws the
 * views, stops any sound, and starts the slide's audio through the service along with a
 * RunnerMediaProgress. The runner reports back through the MediaProgressInterface methods, which
 * post progress bar changes to the UI thread. init must run first, since it looks up every view
 * the other methods change.
 */
package de.cydera.tempest.android.controlbase;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.cydera.android.gui.tools.OnSwipeTouchListener;
import de.cydera.tempest.android.DistressCall;

public class ManagerManual implements AdapterView.OnItemSelectedListener, MediaProgressInterface {

	MainActivity activity;
	Spinner spinnerChapterSelect;
	TextView textSlideNumber;
	Button buttonForward;
	Button buttonBack;
	Button buttonSound;
	ImageView imageContent;
	ProgressBar progressMedia;
	/**
	 * Progress runner of the current audio; null until the first playback, then replaced by a new
	 * one for each playback started.
	 */
	RunnerMediaProgress runnerMediaProgress;
	
	public final static int INTENT_ESCAPE = 0;
	public final static int INTENT_START = 1;
	public final static int INTENT_TRACK_STOP = 2;
	public final static int INTENT_TRACK_SIGN = 3;

	public int selectedIntent = INTENT_ESCAPE;
	
	private ManagerManual(MainActivity parentActivity) {
		activity = parentActivity;
	}

	/**
	 * Single shared instance; an activity created anew, e.g. after a rotation, gets a new one.
	 */
	static ManagerManual manager;
	
	/**
	 * Set by init after the views are looked up, so later init calls on the same manager do
	 * nothing.
	 */
	boolean isUp = false;

	// Manual references.
    public static final int[][] contentSlideResources = {
            {
                    R.raw.slide_general_titel,
                    R.raw.slide_general_multiuser,
                    R.raw.slide_general_createaccount,
                    R.raw.slide_general_portal,
                    R.raw.slide_general_premiumcontract,
                    R.raw.slide_general_correctpassword,
                    R.raw.slide_general_connect,
                    R.raw.slide_general_upload,
                    R.raw.slide_general_logout
            },
            {
                    R.raw.slides_workflow_login,
                    R.raw.slides_workflow_preparation,
                    R.raw.slides_workflow_start,
                    R.raw.slides_workflow_drive,
                    R.raw.slides_workflow_close,
                    R.raw.slides_workflow_sign,
                    R.raw.slides_workflow_book,
                    R.raw.slides_workflow_logout
            },
            {
                    R.raw.slide_execute_newtour,
                    R.raw.slide_execute_statustour,
                    R.raw.slide_execute_statustracking,
                    R.raw.slide_execute_statusgps,
                    R.raw.slide_execute_statusnetwork,
                    R.raw.slide_execute_backgroundtracking,
                    R.raw.slide_execute_topicselect,
                    R.raw.slide_execute_point,
                    R.raw.slide_execute_tracks,
                    R.raw.slide_execute_evaluation,
                    R.raw.slide_execute_statistics
            }
    };
    /**
     * Indexed like contentSlideResources, row by chapter and column by slide, so each slide plays
     * the sound at the same position; the rows hold 9, 8 and 11 entries in both tables.
     */
    public static final int[][] contentSoundResources = {
            {
                    R.raw.sound_general_title,
                    R.raw.sound_general_multiuser,
                    R.raw.sound_general_createaccount,
                    R.raw.sound_general_portal,
                    R.raw.sound_general_premiumcontract,
                    R.raw.sound_general_correctpassword,
                    R.raw.sound_general_connect,
                    R.raw.sound_general_upload,
                    R.raw.sound_general_logout
            },
            {
                    R.raw.sound_workflow_login,
                    R.raw.sound_workflow_preparation,
                    R.raw.sound_workflow_start,
                    R.raw.sound_workflow_drive,
                    R.raw.sound_workflow_close,
                    R.raw.sound_workflow_sign,
                    R.raw.sound_workflow_book,
                    R.raw.sound_workflow_logout
            },
            {
                    R.raw.sound_execute_newtour,
                    R.raw.sound_execute_statustour,
                    R.raw.sound_execute_statustracking,
                    R.raw.sound_execute_statusgps,
                    R.raw.sound_execute_statusnetwork,
                    R.raw.sound_execute_backgroundtracking,
                    R.raw.sound_execute_topicselect,
                    R.raw.sound_execute_point,
                    R.raw.sound_execute_tracks,
                    R.raw.sound_execute_evaluation,
                    R.raw.sound_execute_statistics
            }
    };
	/**
	 * One title per chapter row, in the same order; its length bounds the chapter positions that
	 * onItemSelected accepts.
	 */
	public static final String[] chapterTitels = new String[]{
		"Allgemeines zu Cydera-App",
		"Arbeitsablauf in der App",
		"Dokumentation mit 4Dgo-ControlBase"
	};
	/**
	 * Row index into both resource tables.
	 */
	public int currentChapter = 0;
	public static final int CHAPTER_START = 0;
    /**
     * Index of the shown slide within the chapter row, from 0 to the row length minus one.
     */
    public int currentContent = 0;
    public static final int CONTENT_START = 0;
    /**
     * Rows of the current chapter, set in init and on each chapter selection.
     */
    public int[] selectedSlides = null;
    public int[] selectedSounds = null;
	/**
	 * Last values passed to the progress callbacks; the UI runnables read these fields when they
	 * run, so a call made before an earlier runnable runs decides what that runnable shows.
	 */
	int maxProgressValue;
	int currentProgressValue;
	
	/**
	 * Returns the existing manager of this activity if there is one, otherwise creates it.
	 */
	public static ManagerManual createManager(MainActivity parentActivity) {
		if (manager == null || manager.activity != parentActivity) {
			manager = new ManagerManual(parentActivity);
		}
		return manager;
	}
	
	public void onButtonBack() {
		// The progress of the current slide is stopped before stepping, then the new slide plays;
		// on the first slide only a message appears.
		if (hasPrevious()) {
			if (runnerMediaProgress != null) {
				runnerMediaProgress.stopRunner();
			}
			currentContent = currentContent - 1;
			performSoundManual();
		}
		else {
			activity.toast("Anfang des Kapitels erreicht!");
		}
	}

	public void onButtonForward() {
		// On the last slide of the chapter hasNext is false, and only the end message appears.
		if (hasNext()) {
			if (runnerMediaProgress != null) {
				runnerMediaProgress.stopRunner();
			}
			currentContent = currentContent + 1;
			performSoundManual();
		}
		else {
			activity.toast("Ende des Kapitels erreicht!");
		}
	}

	public void onButtonSound() {
		performSoundManual();
	}

	public void onButtonToggleSoundState() {
		if (activity.tempest != null) {
            // Flips the service's notification sound setting; the sound icon shows the new state
            // on the next updateViews.
            activity.tempest.setNotificationSound(!activity.tempest.isOnNotificationSound());
		}
	}

	/**
	 * Works as a toggle: with no runner yet, or one that is not running, the slide's audio starts
	 * with a new runner; with a running runner, only the runner is stopped.
	 */
	public void performSoundManual() {
		updateViews();
		// Any playing sound is stopped first on every branch, so a press while audio plays
		// silences it.
		activity.tempest.stopAnySound();
		// notification type 4 plays the given sound resource
		if (runnerMediaProgress == null) {
			runnerMediaProgress = new RunnerMediaProgress(this);
			// A player is created only to read the length in milliseconds, which becomes the
			// progress maximum, and released at once.
			MediaPlayer player = MediaPlayer.create(activity, selectedSounds[currentContent]);
			runnerMediaProgress.setStartMediaFor(player.getDuration());
			player.release();
			runnerMediaProgress.start();
			// The service plays the audio; the runner was given only the duration read above.
			activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, selectedSounds[currentContent], null);
		}
		else if (runnerMediaProgress.isRunning()) {
			runnerMediaProgress.stopRunner();
		}
		else {
			// Same setup as the first playback, with a new runner in place of the stopped one.
			runnerMediaProgress = new RunnerMediaProgress(this);
			MediaPlayer player = MediaPlayer.create(activity, selectedSounds[currentContent]);
			runnerMediaProgress.setStartMediaFor(player.getDuration());
			player.release();
			runnerMediaProgress.start();
			activity.tempest.userNotification(DistressCall.TYPE_AUDIO_RESOURCE, selectedSounds[currentContent], null);
		}
	}
	
	private boolean hasNext() {
		// True while a slide follows: with 9 slides and currentContent 7 the test is 9 > 8, true;
		// at 8 it is 9 > 9, false.
		return ((selectedSlides != null) && (selectedSlides.length > (currentContent + 1)));
	}
	
	private boolean hasPrevious() {
		// False on the first slide and before any slides are chosen.
		return ((selectedSlides != null) && (currentContent > 0));
	}
	
	private boolean soundIsOn() {
		return ((activity.tempest != null) && (activity.tempest.isOnNotificationSound()));
	}

	public void updateViews() {
		// Without the service only the neutral icons are set, and the slide image is left as it
		// is.
		if (activity.tempest != null) {
			// A coloured arrow marks a direction in which another slide exists.
			if (hasNext()) {
				buttonForward.setBackgroundResource(R.drawable.ic_right_col);
			}
			else {
				buttonForward.setBackgroundResource(R.drawable.ic_right);			
			}
			if (hasPrevious()) {
				buttonBack.setBackgroundResource(R.drawable.ic_left_col);
			}
			else {
				buttonBack.setBackgroundResource(R.drawable.ic_left);
			}
			if (activity.tempest.isOnNotificationSound()) {
				buttonSound.setBackgroundResource(R.drawable.ic_sound_col);
			}
			else {
				buttonSound.setBackgroundResource(R.drawable.ic_sound_error);
			}
			// Needs selectedSlides set and currentContent inside it, so init or a chapter
			// selection must have run first.
			imageContent.setImageResource(selectedSlides[currentContent]);
		}
		else {
			buttonForward.setBackgroundResource(R.drawable.ic_right);
			buttonBack.setBackgroundResource(R.drawable.ic_left);
			buttonSound.setBackgroundResource(R.drawable.ic_sound_error);
		}		
		activity.viewManual.postInvalidate();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int selectedChapter, long id) {
		// Positions outside the chapter titles are ignored; a valid one restarts at the first
		// slide of that chapter and plays it.
		if ((selectedChapter >= 0) && (selectedChapter < chapterTitels.length)) {
			if (runnerMediaProgress != null) {
				runnerMediaProgress.stopRunner();
			}
			currentChapter = selectedChapter;
			currentContent = CONTENT_START;
			selectedSlides = contentSlideResources[currentChapter];
			selectedSounds = contentSoundResources[currentChapter];
			performSoundManual();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {;}

	@Override
	public void callSetMediaMax(int maxValue) {
		// The value goes into a field that the runnable reads on the UI thread; the Thread object
		// is never started, and only its run is called there.
		this.maxProgressValue = maxValue;
		Thread asyncUpdateProgressMax = new Thread(new Runnable(){
			@Override
			public void run() {
				progressMedia.setMax(maxProgressValue);
			}
		});
		activity.runOnUiThread(asyncUpdateProgressMax);
	}

	@Override
	public void callSetMediaProgress(int value) {
		// Same pattern as callSetMediaMax: the field is set first, then the bar is updated on the
		// UI thread.
		this.currentProgressValue = value;
		Thread asyncUpdateProgress = new Thread(new Runnable(){
			@Override
			public void run() {
				progressMedia.setProgress(currentProgressValue);
			}
		});
		activity.runOnUiThread(asyncUpdateProgress);
	}

	@Override
	public void callSetMediaProgressVisibility(final int visibility) {
		// The visibility is captured as a final parameter rather than read from a field.
		Thread asyncUpdateProgressVisibility = new Thread(new Runnable(){
			@Override
			public void run() {
				progressMedia.setVisibility(visibility);
			}
		});
		activity.runOnUiThread(asyncUpdateProgressVisibility);
	}

	public void init() {
		if (!isUp) {
			activity.getLayoutInflater();
			textSlideNumber = (TextView) activity.viewManual.findViewById(R.id.textViewManualSlideNumber);
			// The starting chapter's rows are picked here, so updateViews can show a slide before
			// the spinner reports a choice.
			selectedSlides = contentSlideResources[currentChapter];
			selectedSounds = contentSoundResources[currentChapter];
			buttonBack = (Button) activity.viewManual.findViewById(R.id.buttonManualLeft);
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonBack();
				}
			});
			((TextView) activity.viewManual.findViewById(R.id.textViewManualBack)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonBack();
				}
			});
			buttonForward = (Button) activity.viewManual.findViewById(R.id.buttonManualRight);
			buttonForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonForward();
				}
			});
			((TextView) activity.viewManual.findViewById(R.id.textViewManualForward)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonForward();
				}
			});
			imageContent = ((ImageView) activity.viewManual.findViewById(R.id.imageViewManualContent));
			imageContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonForward();
				}
			});
			// A swipe to the right goes back and a swipe to the left goes forward; a plain tap on
			// the image also goes forward.
			imageContent.setOnTouchListener(new OnSwipeTouchListener(activity) {
				public void onSwipeRight() {
					onButtonBack();
		         }
		         public void onSwipeLeft() {
					onButtonForward();
		         }
			});
			buttonSound = (Button) activity.viewManual.findViewById(R.id.buttonManualSound);
			buttonSound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonSound();
				}
			});
			buttonSound.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onButtonToggleSoundState();					
					// Returning false leaves the long press unconsumed, so the view also delivers
					// a plain click on release and onButtonSound runs as well.
					return false;
				}
			});
			spinnerChapterSelect = (Spinner) activity.viewManual.findViewById(R.id.spinnerChapterChoice);
			spinnerChapterSelect.setOnItemSelectedListener(this);
			ArrayAdapter<String> manualChapterAdapter = new ArrayAdapter<>(activity,
	    	        android.R.layout.simple_spinner_item, chapterTitels);
	    	manualChapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinnerChapterSelect.setAdapter(manualChapterAdapter);
			// The progress callbacks change this bar, so they rely on init having run.
			progressMedia = (ProgressBar) activity.viewManual.findViewById(R.id.progressBarManualMedia);
			isUp = true;
		}
	}

}
