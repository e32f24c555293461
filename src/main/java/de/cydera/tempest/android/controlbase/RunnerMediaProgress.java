/*
 * Drives a media progress bar from a background thread. Once setStartMediaFor records a start time
 * and a runtime, each one-second tick shows the bar through MediaProgressInterface, with max set
 * to the runtime and progress set to the elapsed milliseconds. When the runtime has passed, the
 * bar is reset and hidden and the thread ends; stopRunner or any exception also ends it.
 */
package de.cydera.tempest.android.controlbase;

import android.view.View;

import java.util.Date;

public class RunnerMediaProgress extends Thread {

    MediaProgressInterface mpi;
    /**
     * Zero means no media has started; until setStartMediaFor sets it, the loop only sleeps.
     */
    volatile long mediaStartTs = 0;
    int pause = 1000;
    volatile int mediaRuntimeMs = 10000;
    volatile boolean continueRunner = true;

    public RunnerMediaProgress(MediaProgressInterface mpi) {

        this.mpi = mpi;
    }

    public void setStartMediaFor(int runtimeMs) {

        // A zero or negative runtime is ignored, leaving any media already running untouched.
        if(runtimeMs > 0) {

            this.mediaRuntimeMs = runtimeMs;
            this.mediaStartTs = new Date().getTime();
        }
    }

    public void stopRunner() {

        this.continueRunner = false;
    }

    public boolean isRunning() {

        return this.continueRunner;
    }

    public void run() {

        while(this.continueRunner) {

            try {

                Thread.sleep(this.pause);

                if(this.mediaStartTs > 0) {

                    Long nowTs = new Date().getTime();
                    Long elapsedTime = nowTs - mediaStartTs;

                    // E.g. with a runtime of 10000 started 3000 ms ago, the bar shows 3000 of
                    // 10000; once 10000 ms have passed, the else branch runs.
                    if (nowTs < this.mediaStartTs + this.mediaRuntimeMs) {

                        mpi.callSetMediaProgressVisibility(View.VISIBLE);
                        mpi.callSetMediaMax(this.mediaRuntimeMs);
                        mpi.callSetMediaProgress(elapsedTime.intValue());
                    }
                    else {

                        mediaStartTs = 0;
                        mpi.callSetMediaProgress(0);
                        mpi.callSetMediaProgressVisibility(View.INVISIBLE);
                        // The thread ends here, so a later setStartMediaFor has no effect on this
                        // runner.
                        continueRunner = false;
                    }
                }
            }
            catch(Exception ex) {
                continueRunner = false;
            }
        }
    }

}
