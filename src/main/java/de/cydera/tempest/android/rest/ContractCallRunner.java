/*
 * Rebuilds the framework's map of contract entries by submitting one contract lookup per product
 * key and collecting the results on this thread. Each lookup is handed to acceptLoginCall, and
 * then the list is drained from the head until every call has executed. Each returned key and name
 * pair becomes an entry keyed by its access key. The contract state becomes unselected when at
 * least one entry was found, or off when none was. A timeout, a refused call or a failed status
 * clears the map and sets the state off.
 */
package de.cydera.tempest.android.rest;

import de.cydera.tempest.android.TempestFrameworkService;
import de.cydera.tempest.android.TempestItentis;
import de.cydera.tempest.android.rest.adapter.base.RetrieveContractsByUserAndProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContractCallRunner extends Thread {
	TempestFrameworkService framework;
	Long timeoff;
	/**
	 * Default time budget in milliseconds, replaced only by a non-null constructor argument.
	 */
	Long timeout = 10000L;
	List<RetrieveContractsByUserAndProduct> adapterlist;
	Set<String> targetProductKeys;

	public ContractCallRunner(TempestFrameworkService tempest, Set<String> targetProductKeys, Long timeout) {
		framework = tempest;
		this.targetProductKeys = targetProductKeys;
		if (timeout != null) {
			this.timeout = timeout;
		}
	}

	public void run() {
		// The deadline is fixed before waiting for the backgroundAction lock, so time spent
		// waiting counts against it; with the default, a start at T gives up after T + 10000.
		timeoff = System.currentTimeMillis() + timeout;
		synchronized (framework.backgroundAction) {

			adapterlist = new ArrayList<RetrieveContractsByUserAndProduct>();
			// Old entries are dropped before any lookup runs, so even a failed run leaves no
			// earlier contracts behind.
			framework.setItentes(new HashMap<String, TempestItentis>());
			try {
				for (Iterator<String> cursor = targetProductKeys.iterator(); cursor.hasNext();) {
					if (System.currentTimeMillis() > timeoff) {
						throw new RuntimeException("ContractCallRunner Exception: Timeout.");
					}
					RetrieveContractsByUserAndProduct restcall = 
							new RetrieveContractsByUserAndProduct(framework.getCurrentUser(),framework.getPassword(), cursor.next());
					if (framework.acceptLoginCall(restcall)) {
						adapterlist.add(restcall);
					} else {
						throw new RuntimeException("ContractCallRunner Exception: Framework could not accept callAdapter.");						
					}
				}
				// Lock order is backgroundAction first, then USER_DATA_TRANSACTION, the same as the
				// other runners.
				synchronized (framework.USER_DATA_TRANSACTION) {
					int contractcounter =0;
					// Only the head is inspected, so later calls wait their turn even if they
					// finished first, and a head that has not executed is checked again on the
					// next pass.
					while (adapterlist.size() > 0) {
						if (System.currentTimeMillis() > timeoff) {
							throw new RuntimeException("ContractCallRunner Exception: Timeout.");
						}
						RetrieveContractsByUserAndProduct executedContractCall = adapterlist.get(0);
						if (executedContractCall.executed()) {
							if (executedContractCall.statusOk()) {
								List<KeyNamePair> itemlist = executedContractCall.getContractList();
								if (itemlist != null) {
									for (Iterator<KeyNamePair> result = itemlist.iterator(); result.hasNext();) {
										KeyNamePair item = result.next();
										TempestItentis itentis = 
												new TempestItentis(null, item.accessKey, item.accessName, executedContractCall.getProductKey(), null, null);
										// A duplicate access key replaces the earlier entry but
										// still adds to the counter.
										framework.getItentes().put(item.accessKey,itentis);
										contractcounter++;
									}
								}
								adapterlist.remove(executedContractCall);
							} else {
								throw new RuntimeException("ContractCallRunner Exception: "+executedContractCall.getMessage());														
							}
						}
					}
					if (contractcounter > 0) {
						framework.setStateContracts(TempestFrameworkService.STATE_CONTRACTS_UNSELECTED);
						framework.commitChanges();
					} else {
						framework.setStateContracts(TempestFrameworkService.STATE_CONTRACTS_OFF);
						framework.commitChanges();
					}
				}
			} catch (Exception e) {
				framework.setItentes(new HashMap<String, TempestItentis>());
				framework.setStateContracts(TempestFrameworkService.STATE_CONTRACTS_OFF);
				framework.commitChanges();
			}
		} // synchronized bracket
	}
}
