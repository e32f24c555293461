/*
 * Runs on its own thread a fixed sequence that hands requests carrying the current user and
 * password to main.tempest.acceptLoginCall. It first picks the product key whose access name
 * matches MainActivity.PRODUCT_NAME, then fetches that product's contracts into main.contracts.
 * Each request is created in a CALL state and polled in the following WAIT state, and the state
 * field alone decides what the next loop pass does. Progress values and messages go into fields of
 * main and are shown through its callAsync methods, so the runner and the activity share that
 * state. A run ends either in CLOSE, which opens the contract selection dialog, or in the error
 * branch, which only dismisses the progress dialog.
 */
package de.cydera.tempest.android.controlbase;

import de.cydera.tempest.android.rest.KeyNamePair;
import de.cydera.tempest.android.rest.adapter.base.RetrieveContractsByUserAndProduct;
import de.cydera.tempest.android.rest.adapter.base.RetrieveProductsByUser;

import java.util.List;

/**
 * state machine to fetch the contracts of the current user
 *
 * 1. call state: get list of product keys
 * 2. call state: get list of contracts
 * 3. user chooses contract
 *
 */
public class RunnerFetchContracts extends Thread {

    /**
     * Activity whose progress, message, key and contract fields this thread writes directly; it
     * also supplies the request service and the dialogs.
     */
    MainActivity main;

    /**
     * Poll interval and poll count for both wait states. A wait lasts at most times × pollGapMs,
     * e.g. 40 × 200 = 8000 ms. The constructor replaces both defaults.
     */
    long pollGapMs = 200;
    long times = 40;

    /**
     * Pauses that keep a message on screen: the short one after START and before the contract
     * dialog, the long one in the error branch.
     */
    long pauseReadTimeMsShort = 2000;
    long pauseReadTimeMsLong = 5000;

    /**
     * Kept in fields because a CALL state creates each request and the WAIT state on a later pass
     * polls it.
     */
    RetrieveProductsByUser retrieveProductsByUser;
    RetrieveContractsByUserAndProduct retrieveContractsByUserAndProduct;

    /**
     * There is no case for ERROR, so ERROR and any unknown value reach the default branch; STOP
     * only ends the loop.
     */
    final static int ERROR = 0;
    final static int START = 1;
    final static int STOP = 2;
    final static int CALL_PRODUCTS_KEY = 3;
    final static int WAIT_FOR_PRODUCT_KEY = 4;
    final static int CALL_CONTRACTS = 5;
    final static int WAIT_FOR_CONTRACTS = 6;
    final static int CLOSE = 12;

    int state = START;
    /**
     * Stays null until a product with the matching access name is found; CALL_CONTRACTS sends
     * whatever this holds.
     */
    String productKey = null;


    /**
     * Only stores the activity and poll settings; nothing runs until start() is called on the
     * thread.
     */
    public RunnerFetchContracts(MainActivity main, long pollGapMs, long times) {

        this.main = main;
        this.pollGapMs = pollGapMs;
        this.times = times;
    }

    /**
     * Fetches the product key of the user, then the contracts for that product
     */
    @Override
    public void run() {

        // Each pass runs exactly one state; the loop ends only when a branch sets STOP.
        while (state != STOP) {

            try {

                switch (state) {

                    case START: {

                        main.progress = 20;
                        main.progressMessage = "Hole Produktschlüssel, bitte warten...";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(pauseReadTimeMsShort);
                        state = CALL_PRODUCTS_KEY;
                        break;
                    }

                    case CALL_PRODUCTS_KEY: {

                        String user = main.tempest.getCurrentUser();
                        String password = main.tempest.getPassword();

                        this.retrieveProductsByUser = new RetrieveProductsByUser(user, password);
                        // If main.tempest does not take the request, there is nothing to poll, so
                        // the runner goes straight to the error branch.
                        if (main.tempest.acceptLoginCall(retrieveProductsByUser)) {
                            state = WAIT_FOR_PRODUCT_KEY;
                        }
                        else {
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_PRODUCT_KEY: {

                        main.progress = 40;
                        main.progressMessage = "Warte auf Produktschlüssel\nvom Server...";
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < this.times && retrieveProductsByUser.executed() == false; i++) {
                            // Checks executed() between sleeps and gives up after times polls,
                            // leaving the outcome to the check below.
                            Thread.sleep(pollGapMs);
                        }

                        // executed() is tested again because the loop also ends when the polls run
                        // out; an unfinished request or a bad status both lead to ERROR.
                        if(this.retrieveProductsByUser.executed()  && retrieveProductsByUser.statusOk()) {

                            // The loop never breaks, so if several entries carry the product name,
                            // the last one's key wins.
                            for(KeyNamePair keyName : this.retrieveProductsByUser.getProductList()) {

                                if(keyName.getAccessName().equals(MainActivity.PRODUCT_NAME)) {
                                    productKey = keyName.getAccessKey();
                                }
                            }

                            // A list without a matching name, including an empty one, leaves
                            // productKey null and ends in the error branch.
                            if (productKey != null) {
                                state = CALL_CONTRACTS;
                                // The key is handed to main and pushKeys is called before the
                                // contracts are requested.
                                main.keyProduct = productKey;
                                main.pushKeys();
                            }
                            else {
                                main.progressMessage = "Kein passendes\nProdukt gefunden!";
                                state = ERROR;
                            }
                        }
                        else {
                            main.progressMessage = "Fehler: Anfrage war\nnicht erfolgreich.";
                            state = ERROR;
                        }

                        break;
                    }

                    case CALL_CONTRACTS: {

                        main.progress = 60;
                        main.progressMessage = "Hole Vertragsinformationen...";
                        main.callAsyncUpdateProgress();

                        retrieveContractsByUserAndProduct = new RetrieveContractsByUserAndProduct(
                                main.tempest.getCurrentUser(), main.tempest.getPassword(), productKey);

                        if(main.tempest.acceptLoginCall(retrieveContractsByUserAndProduct)) {
                            state = WAIT_FOR_CONTRACTS;
                        }
                        else {
                            main.progressMessage = "FEHLER: Vertragsinformationen\nnicht verfügbar!";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_CONTRACTS: {

                        main.progress = 80;
                        main.progressMessage = "Warte auf Daten\nvom Server...";
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < this.times && retrieveContractsByUserAndProduct.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if (retrieveContractsByUserAndProduct.executed() && retrieveContractsByUserAndProduct.statusOk()) {

                            List<KeyNamePair> tmpContracts = retrieveContractsByUserAndProduct.getContractList();

                            // A null or empty list is an error, because at least one contract is
                            // needed for the selection in CLOSE.
                            if (tmpContracts != null && tmpContracts.size() > 0) {
                                main.contracts = tmpContracts;
                                state = CLOSE;
                            }
                            else {
                                main.progressMessage = "FEHLER: Keine Verträge\nermittelbar!";
                                state = ERROR;
                            }
                        }
                        else {
                            main.progressMessage = "FEHLER: Keine Antort\nmit Vertragsdaten erhalten!";
                            state = ERROR;
                        }

                        break;
                    }


                    case CLOSE: {

                        main.progress = 100;
                        main.progressMessage = "Bitte wählen Sie\nJETZT Ihren Vertrag!...";
                        // Data is pushed and views are refreshed first. After the pause, the
                        // progress dialog is dismissed, and only then is the contract dialog
                        // launched.
                        main.pushAllData();
                        main.callAsyncUpdateViews();

                        Thread.sleep(pauseReadTimeMsShort);

                        main.dialogProgressBar.dismiss();
                        main.callAsyncLaunchContractSelectDialog();

                        state = STOP;
                        break;
                    }


                    // Handles ERROR and any unknown state. It resets progress to 0 and keeps the
                    // last message set for the 5 s pause. Then it closes the dialog and still
                    // pushes data and refreshes views.
                    default: {

                        // dismiss dialog
                        main.progress = 0;
                        main.callAsyncUpdateProgress();

                        Thread.sleep(pauseReadTimeMsLong);

                        main.dialogProgressBar.dismiss();
                        main.pushAllData();
                        main.callAsyncUpdateViews();

                        state = STOP;
                    }
                }

            }
            catch (Exception ex) {
                // Any exception, including an interrupted sleep, sends the next pass to the error
                // branch; an exception inside that branch sets ERROR again, so the branch runs
                // once more.
                state = ERROR;
            }
        }

    }

}
