/*
 * Thread running a login state machine against TempestFrameworkService. It waits for the network,
 * fetches contracts for the product keys, waits for the app to pick contracts, requests the
 * framework login and then watches that the framework stays on. Each state polls the service with
 * short sleeps; the fetch and login states also have a deadline of timeoutLoginCall milliseconds.
 * Progress goes out through notifyAppFrameworkStateSubscribers. The app's choice arrives from
 * another thread through setSelectedContractKeys, and shutdown or stopRunnerImmediately ends the
 * loop at its next check. The error state and any exception broadcast an error and stop the
 * thread.
 */
package de.cydera.tempest.android;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class LoginMaintainanceRunner extends Thread implements BackgroundRunner {
	
	static final int STATE_INIT = 0;
	static final int STATE_CONTRACTS_SELECTED = 1;
	static final int STATE_FETCH_CONTRACTS = 2;
	static final int STATE_WAIT_CONTRACTS_SELECTION = 3;
	static final int STATE_LOGIN_PROGRESS = 4;
	static final int STATE_FRAMEWORK_ON = 5;
	static final int STATE_FRAMEWORK_OFF = 6;
	static final int STATE_ERROR = 7;
	
	volatile boolean goOn = true;

	Set<String> productKeySet;
	volatile Set<String> contractKeySet;
	
	/**
	 * Times in milliseconds: the poll interval, the deadline for the fetch and login states, and
	 * the pause between checks while the framework is on.
	 */
	Long pauseRetries = 100L;
	Long timeoutLoginCall = 10000L;
	Long pauseTimeBetweenChecks = 30000L;
	
	TempestFrameworkService tempest;
	
	boolean selectContractsExpected = false;
	volatile boolean isContractsSelected = false;
	
	/**
	 * Starting in FRAMEWORK_OFF makes the first pass request the foreground service and wait for
	 * the network.
	 */
	private int state = STATE_FRAMEWORK_OFF; 
	
	Long ttimeout;
	Long tnow;
	
	int stateRunner;
	
	public LoginMaintainanceRunner(TempestFrameworkService tempest, Set<String> productKeySet, Long timeoutLoginCall, Long pauseTimeBetweenChecks){
		this.stateRunner = DistressCall.STATE_IDLE;
		this.tempest = tempest;
		this.productKeySet = productKeySet;
		// A null argument keeps the default, 10000 ms or 30000 ms.
		if(timeoutLoginCall != null){
			this.timeoutLoginCall = timeoutLoginCall;
		}
		if(pauseTimeBetweenChecks != null){
			this.pauseTimeBetweenChecks = pauseTimeBetweenChecks;
		}
		
	}
	
	public void run(){
		
		while(goOn){
			try{
				switch(state){
					case STATE_INIT:
								// If contracts are already on, fetching is skipped. Without
								// product keys there is nothing to request, so the runner goes to
								// the error state.
								if(tempest.isContractsOn()){
									state = STATE_CONTRACTS_SELECTED;
								}else if(productKeySet != null && productKeySet.size() > 0){
									tempest.startRequestContractsSelect(productKeySet, timeoutLoginCall);
									// Deadline for STATE_FETCH_CONTRACTS; for example, a start at
									// t=1000 with the default timeout gives 11000.
									ttimeout = new Date().getTime() + timeoutLoginCall;
									state = STATE_FETCH_CONTRACTS;
								}else{
									state = STATE_ERROR;
								}
								break;
					case STATE_CONTRACTS_SELECTED:
							if(goOn){
								// Valid itentes mean the login is already done. Otherwise a login
								// request starts with a fresh deadline for STATE_LOGIN_PROGRESS.
								if(tempest.validItentes()){
									state = STATE_FRAMEWORK_ON;
									tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_FRAMEWORK_ON);
								}else{
									state = STATE_LOGIN_PROGRESS;
									tempest.startFrameworkOnRequest();
									ttimeout = new Date().getTime() + timeoutLoginCall;
								}
								
							}
							break;
					// waits for contracts to be fetched from the net and either 
					// moves to contract selection state or into an error state
					case STATE_FETCH_CONTRACTS:
								tnow = new Date().getTime();
								// Polls every pauseRetries ms, so the default 10000 ms deadline
								// allows about 100 polls.
								while(goOn && !tempest.isContractSelectionRequired() && ttimeout > tnow){
									Thread.sleep(pauseRetries);
									tnow = new Date().getTime();
								}
								if(goOn && tempest.isContractSelectionRequired()){
									state = STATE_WAIT_CONTRACTS_SELECTION;
									tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_CONTRACTS_REQUESTED);
								}
								// timeout reached
								if(ttimeout <= tnow){
									state = STATE_ERROR;
								}
								break;
					// waits for mobile app to return contract selection
					case STATE_WAIT_CONTRACTS_SELECTION:
							// wait for contract to be selected by the mobile app
							while(goOn && !isContractsSelected){
								Thread.sleep(pauseRetries);
							}
							// This state has no deadline. After a shutdown the flag may still be
							// false, so the state becomes error, but the outer loop ends before
							// the error is broadcast.
							if(isContractsSelected && processedContractsSelection() && tempest.setContractsOn()){
								// selected contracts are set
								state = STATE_CONTRACTS_SELECTED;
							}else{
								state = STATE_ERROR;
							}
							break;
					case STATE_LOGIN_PROGRESS:
								tnow = new Date().getTime();
								while(goOn && !tempest.isFrameworkOn() && ttimeout > tnow){
									Thread.sleep(pauseRetries);
									tnow = new Date().getTime();
								}
								// proceed to maintaining state (framework state 
								// ON is reached here)
								if(goOn && tempest.isFrameworkOn()){
									state = STATE_FRAMEWORK_ON;
									tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_FRAMEWORK_ON);
								}
								// timeout reached
								if(ttimeout <= tnow){
									state = STATE_ERROR;
								}
								break;
								
					case STATE_FRAMEWORK_ON:
							// Stays here while online with valid itentes, checking again every
							// pauseTimeBetweenChecks ms.
							while(goOn && tempest.onNet() && tempest.validItentes()){
								Thread.sleep(pauseTimeBetweenChecks);
							}
							// either in loop on idle-timeout or invalid itentes
							if(goOn && !tempest.validItentes()){
								// framework state ON has been left, unforeseen state
								state = STATE_CONTRACTS_SELECTED;
								tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_FRAMEWORK_OFF);
							}else if(goOn && !tempest.onNet()){
								// offline with valid itentes: wait before the next check
								Thread.sleep(pauseRetries);
							}
							// When offline, the state is unchanged, so the next pass enters this
							// case again. It keeps polling every pauseRetries ms until the network
							// returns or the itentes lapse.
							break;
					case STATE_FRAMEWORK_OFF:
								// runner in framework off state requests start foreground service
								tempest.startFrameworkForeground();
								while(goOn && !tempest.onNet()){
									Thread.sleep(pauseRetries);
								}
								// Also reached after a shutdown while offline; in that case the
								// state is left unchanged.
								if(tempest.onNet()){
									state = STATE_INIT;
								}
								break;
					case STATE_ERROR:
								// broadcast error state
								tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_FRAMEWORK_ERROR);
								// Clearing goOn ends run, and a Java Thread cannot be started
								// twice, so a retry needs a new runner.
								goOn = false;
								break;
				}
			}catch(Exception e){
				// stop the runner and report the error
				goOn = false;
				tempest.notifyAppFrameworkStateSubscribers(TempestFrameworkService.NOTIFY_FRAMEWORK_ERROR);
			}
		}
	}
	
	/**
	 * Keeps only the itentes whose contract keys have been selected.
	 * @return false if no contract keys have been selected
	 */	
	private boolean processedContractsSelection(){
		// Example: itentes keyed A, B and C with selected keys B and D leave only B. Returns true
		// even if no key matches, which leaves an empty map. If getItentes returns null, keySet
		// throws, and run's catch reports the error.
		boolean ret = false;
		
		if(contractKeySet != null && contractKeySet.size() > 0){
			HashMap<String, TempestItentis> itentes = tempest.getItentes();
			HashMap<String, TempestItentis> newItentes = new HashMap<String, TempestItentis>();
			for(String contractKey: itentes.keySet()){
				if(contractKeySet.contains(contractKey)){
			
					newItentes.put(contractKey, itentes.get(contractKey));
				}
			}
			tempest.setItentes(newItentes);
			ret = true;
		}
		
		return ret;
	}
	
	
	public void setSelectedContractKeys(Set<String> contractKeySet){
		this.contractKeySet = contractKeySet;
		// Set after the keys. Both fields are volatile, so once the waiting loop sees true it also
		// sees the new key set.
		isContractsSelected = true;
	}
	
	public boolean selectContractsExpected(){
		return selectContractsExpected;
	}
	
	public void shutdown(){
		this.goOn = false;
	}
	
	/**
	 * True once shutdown, stopRunnerImmediately, the error state or an exception has cleared goOn.
	 */
	public boolean isOff(){
		return !this.goOn;
	}
	
	public boolean stopRunnerImmediately(){
		this.shutdown();
		return true;
	}
	
	public int getRunnerState(){
		return this.stateRunner;
	}
	
	public void registerHelper(DistressCall d){
		
	}
	
	public void suspendRunner(){
		
	}
	
	public void resumeRunner(){
		
	}
}
