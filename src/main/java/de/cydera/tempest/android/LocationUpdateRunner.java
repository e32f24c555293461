/*
 * Thread that calls checkForExpiredLocation on the given location service every timeGap
 * milliseconds until terminate or stopRunnerImmediately clears its go flag.
 */
package de.cydera.tempest.android;

public class LocationUpdateRunner extends Thread implements BackgroundRunner {
	
	long timeGap;
	
	boolean go = true;
	
	TempestLocationService tls;

	public LocationUpdateRunner(TempestLocationService tls, long timeGap) {
		this.tls = tls;
		this.timeGap = timeGap;
	}
	
	public void terminate(){
		go = false;
	}
	
	/**
	 * The flag is checked again after the sleep, so a stop during the sleep skips the last check.
	 * Any exception, including an interrupt, ends the loop.
	 */
	public void run(){
		while(go){
			try{
				Thread.sleep(timeGap);
				if(go){
					tls.checkForExpiredLocation();
				}
			}catch(Exception e){
				go = false;
			}
		}
	}
	
	public boolean stopRunnerImmediately(){
		go = false;
		return true;
	}

	@Override
	public int getRunnerState() {
		return 0;
	}

	@Override
	public void suspendRunner() {
		
	}

	@Override
	public void resumeRunner() {
		
	}

	@Override
	public void registerHelper(DistressCall d) {
		
	}

}
