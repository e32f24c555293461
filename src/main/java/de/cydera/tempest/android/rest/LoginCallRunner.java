/*
 * Logs in every stored contract entry that is invalid or expired and records how long its session
 * lasts. For each such entry it submits a login contract, with the optional location when one is
 * valid, and polls until it executes. On success the issued value is stored and a remaining
 * session time call sets the expiration. The whole run holds backgroundAction, while
 * USER_DATA_TRANSACTION is taken per entry and again for the final state. The framework goes
 * online only if every login and session lookup that was attempted reported success; a timeout or
 * a refused call sets it offline.
 */
package de.cydera.tempest.android.rest;

import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestItentis;
import de.cydera.tempest.android.rest.adapter.base.LoginContract;
import de.cydera.tempest.android.rest.adapter.base.RetrieveRemainingSessionTime;

import java.util.Iterator;

public class LoginCallRunner extends Thread {
	
	TempestFrameworkService tempest;
	Long timeoff;
	Long timeout = 10000L;
	public LoginCallRunner(TempestFrameworkService tempest, Long timeout) {
		this.tempest=tempest;
		if (timeout!=null) {
			this.timeout=timeout;
		}
	}
	public void run() {
		synchronized (tempest.backgroundAction) {
			// Unlike ContractCallRunner, the deadline starts after backgroundAction is acquired,
			// so waiting for the lock does not use up the budget.
			timeoff = System.currentTimeMillis() + timeout;
			try {
				boolean frameworkstate = true;
				for (Iterator<String> cursor = tempest.getItentes().keySet().iterator(); cursor.hasNext();) {
					// USER_DATA_TRANSACTION is taken per entry, so other holders can run between
					// entries.
					synchronized (tempest.USER_DATA_TRANSACTION) {
						if (System.currentTimeMillis() > timeoff) {
							throw new RuntimeException("LoginCallRunner Exception: Timeout.");
						}
						TempestItentis current = tempest.getItentes().get(cursor.next());
						if (current!=null) {
							// Entries that are valid and not yet expired are left alone; one whose
							// expiration lies 1 ms in the past is logged in again.
							if ((current.getValid()==false) || (current.getExpirationTimeStamp() < System.currentTimeMillis())) {
								LoginContract contract = null;
								if (tempest.hasValidOptLocation()) {
									contract = new LoginContract(
											tempest.getCurrentUser(),
											tempest.getPassword(), 
											current.getContract(), 
											tempest.getInstallationId(),
											tempest.getAppProductName(), 
											tempest.userRuntime(),
											tempest.getOptLon(), 
											tempest.getOptLat());
								} else {
									contract = new LoginContract(
											tempest.getCurrentUser(),
											tempest.getPassword(), 
											current.getContract(), 
											tempest.getInstallationId(),
											tempest.getAppProductName(), 
											tempest.userRuntime());
								}
								if (tempest.acceptLoginCall(contract)) {
									// The deadline is checked after each 50 ms sleep, so a stalled
									// call is abandoned within about one sleep past timeoff.
									while (contract.executed()==false) {
										Thread.sleep(50L);
										if (System.currentTimeMillis() > timeoff) {
											throw new RuntimeException("LoginCallRunner Exception: Timeout.");
										}
									}
									if (contract.statusOk()) {
										tempest.userRuntimeReset();
										current.setItentis(contract.getItentis());
										current.setValid(true);
										//check the assigned session time
										String issuedItentis = current.getItentis();
										RetrieveRemainingSessionTime sessiontime = new RetrieveRemainingSessionTime(issuedItentis);
										if (tempest.acceptLoginCall(sessiontime)) {
											while (sessiontime.executed()==false) {
												Thread.sleep(50L);
												if (System.currentTimeMillis() > timeoff) {
													throw new RuntimeException("LoginCallRunner Exception: Timeout.");
												}
											}
											if (sessiontime.statusOk()) {
												// The remaining time is added to the current
												// millisecond clock, so a remaining value of 600000
												// at time T expires the entry at T + 600000.
												current.setExpirationTimeStamp(System.currentTimeMillis()+sessiontime.getRemainingSessionTime());
												current.setValid(true);
											} else {
												current.setValid(false);
												frameworkstate = false;	
											}
										} else {
											throw new RuntimeException("ContractCallRunner Exception: Framework could not accept callAdapter.");						
										}									
									} else {
										current.setValid(false);
										// A failed login does not stop the loop; later entries are
										// still tried, and only the final state reflects the
										// failure.
										frameworkstate = false;									
									}
								} else {
									throw new RuntimeException("ContractCallRunner Exception: Framework could not accept callAdapter.");						
								}
							}
						}
						// Changes are committed once per entry, including entries that needed no
						// login.
						tempest.commitChanges();
					}	
				}
				synchronized (tempest.USER_DATA_TRANSACTION) {
					if (frameworkstate) {
						tempest.setStateFramework(TempestFrameworkService.STATE_ONLINE);
					} else {
						tempest.setStateFramework(TempestFrameworkService.STATE_OFFLINE);
					}
					tempest.commitChanges();
					// Subscribers are notified while USER_DATA_TRANSACTION is still held.
					tempest.notifyAppFrameworkStateSubscribers(tempest.getStateFramework());
				}
			} catch (Exception e) {
				synchronized (tempest.USER_DATA_TRANSACTION) {
					tempest.setStateFramework(TempestFrameworkService.STATE_OFFLINE);
					tempest.commitChanges();
					tempest.notifyAppFrameworkStateSubscribers(tempest.getStateFramework());
				}
			}
		}
	}
}
