/*
 * Logs out every contract entry that is still valid and unexpired, then marks all entries invalid
 * and the framework offline. Both backgroundAction and USER_DATA_TRANSACTION are held for the
 * whole run, so other holders of either lock wait until it finishes. Each logout is awaited by
 * polling every 50 ms, but its status is not inspected. A timeout, a refused call or any other
 * exception takes the same end path: all entries invalid, state offline, changes committed.
 */
package de.cydera.tempest.android.rest;

import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestItentis;
import de.cydera.tempest.android.rest.adapter.base.LogoutContract;

import java.util.Iterator;

public class LogoutCallRunner extends Thread {
	
	TempestFrameworkService framework;
	Long timeoff;
	Long timeout = 10000L;
	public LogoutCallRunner(TempestFrameworkService framework, Long timeout) {
		this.framework=framework;
		if (timeout!=null) {
			this.timeout=timeout;
		}
	}
	public void run() {
		synchronized (framework.backgroundAction) {
			synchronized (framework.USER_DATA_TRANSACTION) {
				timeoff = System.currentTimeMillis() + timeout;
				try {
					for (Iterator<String> cursor = framework.getItentes().keySet().iterator(); cursor.hasNext();) {
							if (System.currentTimeMillis() > timeoff) {
								throw new RuntimeException("LoginCallRunner Exception: Timeout.");
							}
							TempestItentis current = framework.getItentes().get(cursor.next());
							if (current!=null) {
								//this has to be logged out
								if ((current.getValid()==true) && (current.getExpirationTimeStamp() > System.currentTimeMillis())) {
									LogoutContract contract = new LogoutContract(current.getItentis());
									if (framework.acceptLoginCall(contract)) {
										while (contract.executed()==false) {
											Thread.sleep(50L);
											if (System.currentTimeMillis() > timeoff) {
												throw new RuntimeException("LoginCallRunner Exception: Timeout.");
											}
										}
									} else {
										throw new RuntimeException("ContractCallRunner Exception: Framework could not accept callAdapter.");						
									}
								} // if current.isValid
							} // if current!=null 
					}	// for cursor
					//all done, set all states to false
					for (Iterator<String> cursor = framework.getItentes().keySet().iterator(); cursor.hasNext();) {
						TempestItentis current = framework.getItentes().get(cursor.next());
						current.setValid(false);
					}
					framework.setStateFramework(TempestFrameworkService.STATE_OFFLINE);
					framework.commitChanges();
				} catch (Exception e) {
					for (Iterator<String> cursor = framework.getItentes().keySet().iterator(); cursor.hasNext();) {
						TempestItentis current = framework.getItentes().get(cursor.next());
						current.setValid(false);
					}
					framework.setStateFramework(TempestFrameworkService.STATE_OFFLINE);
					framework.commitChanges();
				}
			}
		} // synchronized bracket
	}
}
