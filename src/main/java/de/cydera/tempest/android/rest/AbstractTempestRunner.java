package de.cydera.tempest.android.rest;

import de.cydera.tempest.android.BackgroundRunner;
import de.cydera.tempest.android.DistressCall;
import de.cydera.tempest.android.TempestFrameworkService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract Runner that performs certain calls to the Itoris server. It takes care of the errors and has
 * a certain functionality as a background runner.
 *
 */
public abstract class AbstractTempestRunner extends Thread implements BackgroundRunner {

    /** The call performed by this runner. */
    protected AbstractTempestCallAdapter call;

    /** instance of the tempest framework - main entry point for any service */
    protected TempestFrameworkService tempest;

    // ---------------- state info container
    /** State of the runner: 0 aborted, 1 paused, 3 running, 5 terminated. */
    protected volatile int state;

    /** Limit for the tries in case of Itoris server errors. */
    public static final int LIMIT_SERVER_ERRORS = 3;

    /** Counter for the server errors. */
    protected int countErrors;


    // ---------------- time and cycle account
    /** Time for the waiting for the call answer. */
    Long timeOfInterruption;

    /**
     * With the default, a call is polled for up to 100 × 200 ms, about 20 s per attempt.
     */
    public final long DEFAULT_COUNT_200MS_CICLES_TO_REPEAT = 100L;
    protected long count200msCyclesToRepeat = DEFAULT_COUNT_200MS_CICLES_TO_REPEAT;

    public final long cyclesWaitMs = 200;

    public final long DEFAULT_TIME_GAP = 500;

    protected long timeGapMs = DEFAULT_TIME_GAP;

    public final long PAUSE_FOR_RETRY = 5000;

    protected long timeGapErrors = PAUSE_FOR_RETRY;

    protected int limitServerErrors = LIMIT_SERVER_ERRORS;

    /**
     * Collection with the helpers that are notified about the final state of the runner.
     */
    protected ArrayList<DistressCall> helpers;

    /**
     * Constructor for this runner.
     *
     */
    public AbstractTempestRunner(TempestFrameworkService tempest) {
        super();
        // init the tempest instance
        this.tempest = tempest;
        helpers = new ArrayList<DistressCall>();
    }

    @Override
    public void run() {
        try {
            // Success sets state 5. Each failure counts one error, and at limitServerErrors the
            // state becomes 0. With the default limit of 3 there are three attempts and two 5 s
            // error pauses. A stop made before the start is kept.
            if (state != DistressCall.STATE_STOPPED) state = DistressCall.STATE_RUNNING;
            countErrors = 0;
            performBeforeStartOfCall();
            while ((state != DistressCall.STATE_ERROR) &&
                    (state != DistressCall.STATE_STOPPED)) {

                if (state != DistressCall.STATE_SUSPENDED) {
                    boolean answer = this.performTempestCall();

                    if (answer) {
                        state = DistressCall.STATE_STOPPED;
                        this.pauseForMs(timeGapMs);
                    } else {
                        countErrors++;
                        if (countErrors >= limitServerErrors) {
                            state = DistressCall.STATE_ERROR;
                        } else {
                            performBeforeRepeatingFailedCall();
                            this.pauseForMs(timeGapErrors);
                        }
                    }
                } else {
                    this.pauseForMs(timeGapMs);
                }
            }
        } catch (Exception e1) {
            // Unlike a normal end, an exception sets state 0, but the after-hook and the helpers
            // still run.
            state = DistressCall.STATE_ERROR;
        }

        // Runs after success, after giving up, after an exception and after an external stop.
        performAfterLastExecutionAttemptCall();

        if (this.helpers != null && this.helpers.size() > 0) {
            for (DistressCall helper : this.helpers) {
                // Helpers receive the final state, normally 5 or 0.
                helper.stateChangedNotification(state);
            }
        }

    }

    /**
     * After the last execution attempt that may succeed or fail.
     */
    protected abstract void performAfterLastExecutionAttemptCall();

    /**
     * Before repeating the failing call.
     */
    protected abstract void performBeforeRepeatingFailedCall();

    /**
     * Before starting the first call of this calls sequence.
     */
    protected abstract void performBeforeStartOfCall();

    protected void resetCountErrors() {
        countErrors = 0;
    }

    /**
     * false covers every case: no call set, call not accepted, timeout or bad status. The same
     * call object is used for every attempt.
     */
    protected boolean performTempestCall() {
        boolean accepted = false;
        if (call != null) {
            // run the main tempest method and execute the call.
            accepted = this.tempest.acceptCall(call);
            if (accepted) {
                // the number of cycles to pass until the repetition
                int cycles = 0;
                // wait the time out and check if the code got executed
                while ((cycles < this.count200msCyclesToRepeat) && (!call.executed())) {
                    cycles++;
                    pauseForMs(cyclesWaitMs);
                }
            }
        }
        // the last result of the call
        return ((call != null) && call.executed() && call.statusOk());
    }

    /**
     * Method that terminates the Runner instantly - new call will result in a new runner.
     *
     * @return  always true
     */
    @Override
    public boolean stopRunnerImmediately() {
        // Checked only between attempts and pauses, not during the polling of a call.
        state = DistressCall.STATE_STOPPED;
        return true;
    }

    /**
     * Method that suspends the runner - wait and resume.
     */
    @Override
    public void suspendRunner() {
        if (state == DistressCall.STATE_RUNNING) {
            state = DistressCall.STATE_SUSPENDED;
        }
    }

    /**
     * Method that resumes
     */
    @Override
    public void resumeRunner() {
        if (state == DistressCall.STATE_SUSPENDED) {
            state = DistressCall.STATE_RUNNING;
        }
    }

    /**
     * Registers a helper that will be notified about the state of the runner.
     *
     * @param helper  helper object
     */
    @Override
    public void registerHelper(DistressCall helper) {
        // Null helpers are ignored.
        if (helper != null) {
            helpers.add(helper);
        }
    }

    /**
     * @return state  state of the runner
     */
    @Override
    public int getRunnerState() {
        return state;
    }

    /**
     * The setters only affect pauses, limits and calls that start after they run.
     */
    public void setTimeGapMs(long timeGapMs) {
        this.timeGapMs = timeGapMs;
    }

    public void setTimeGapErrors(long timeGapErrors) {
        this.timeGapErrors = timeGapErrors;
    }

    public void setLimitServerErrors(int limitServerErrors) {
        this.limitServerErrors = limitServerErrors;
    }

    public AbstractTempestCallAdapter getCall() {
        return call;
    }

    public void setCall(AbstractTempestCallAdapter call) {
        this.call = call;
    }

    public void setCount200msCyclesToRepeat(long count200msCyclesToRepeat) {
        this.count200msCyclesToRepeat = count200msCyclesToRepeat;
    }


    /**
     * Pause operation for a certain time Ms.
     *
     * @param pauseTime  pause in ms
     */
    protected void pauseForMs(Long pauseTime) {
        // Sleeps in 100 ms slices against the wall clock, so a pause can overrun by up to 100 ms.
        // An interrupt ends it early.
        timeOfInterruption = new Date().getTime();
        boolean boolPause = true;
        while (boolPause && new Date().getTime() < (timeOfInterruption + pauseTime)) {
            try {
                Thread.sleep(100);
            } catch (Exception e1) {
                boolPause = false;
            }
        }
    }
}
