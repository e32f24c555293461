/*
 * Runs on its own thread a chain of server lookups that starts from main.keyContract. It finds the
 * configuration box key, then the contract box key, then the tour, vehicle and tour-option box
 * keys, and reads each of the last three boxes as JSON. Every request is built in a CALL state,
 * handed to main.tempest.acceptCall and polled in the following WAIT state. Each key found is kept
 * in a field and feeds the next request, so the steps only work in the order the states chain
 * them. The three JSON results go to main.inflateConfigData, and CLOSE pushes all data and
 * dismisses the progress dialog.
 */
package de.cydera.tempest.android.controlbase;

import de.cydera.tempest.android.rest.adapter.descript.RetrieveDescriptObjectContentAsJson;
import de.cydera.tempest.android.rest.adapter.descript.RetrieveFirstKeyOccurrenceByName;
import de.cydera.tempest.android.rest.adapter.descript.SearchDescriptEntry;

import java.util.List;

/**
 * State machine fetching the configuration data of the selected contract:
 *
 * 1. Config-Box-Schlüssel und Vertrags-Box-Schlüssel ermitteln
 * 2. Touren, Fahrzeuge und Tourthemen laden und übernehmen
 * 3. alle Daten speichern
 */

public class RunnerFetchDexData extends Thread {

    /**
     * Activity that supplies keyContract and the request service, and whose progress, message and
     * data fields this thread writes.
     */
    MainActivity main;
    /**
     * Poll interval for every wait state. With times at 40, one wait lasts up to 40 × pollGapMs,
     * e.g. 8000 ms at 200 ms.
     */
    long pollGapMs = 200;
    /**
     * Static, so this poll count is shared by every instance of the runner; the constructor does
     * not set it.
     */
    static long times = 40;

    /**
     * One request of each kind is held. retrieveFirstKeyOccurrenceByName is replaced by four
     * lookups and retrieveDescriptObjectContentAsJson by three, and each WAIT state polls the one
     * its CALL state just created.
     */
    SearchDescriptEntry searchDescriptEntry;
    RetrieveFirstKeyOccurrenceByName retrieveFirstKeyOccurrenceByName;
    RetrieveDescriptObjectContentAsJson retrieveDescriptObjectContentAsJson;

    /**
     * START has no case, since the loop begins at CALL_4DCONTROL_CONFIGBOX_KEY; ERROR and any
     * unknown value reach the default branch.
     */
    final static int ERROR = 0;
    final static int START = 1;
    final static int STOP = 2;

    /**
     * The run order is tours, vehicles, tour options, even though the vehicle JSON cases are
     * written after the tour-option key cases; the progress values follow the run order.
     */
    final static int CALL_4DCONTROL_CONFIGBOX_KEY = 3;
    final static int WAIT_FOR_4DCONTROL_CONFIGBOX_KEY = 4;
    final static int CALL_CONTRACTBOX_KEY = 5;
    final static int WAIT_FOR_CONTRACTBOX_KEY = 6;
    final static int CALL_TOUR_BOX_KEY = 7;
    final static int WAIT_FOR_TOUR_BOX_KEY = 8;
    final static int CALL_VEHICLES_BOX_KEY = 9;
    final static int WAIT_FOR_VEHICLES_BOX_KEY = 10;
    final static int CALL_TOUROPTIONS_BOX_KEY = 11;
    final static int WAIT_FOR_TOUROPTIONS_BOX_KEY = 12;
    final static int CALL_JSONDATA_TOUR = 13;
    final static int WAIT_FOR_JSONDATA_TOUR = 14;
    final static int CALL_JSONDATA_VEHICLES = 15;
    final static int WAIT_FOR_JSONDATA_VEHICLES = 16;
    final static int CALL_JSONDATA_TOUROPTIONS = 17;
    final static int WAIT_FOR_JSONDATA_TOUROPTIONS = 18;

    final static int CLOSE = 19;

    /**
     * Passed as the second argument of each request: itoris_root for the two lookups under the
     * configuration root, itoris_contract for every read inside the contract box.
     */
    String itoris_root = "{'option':'read_cfg'}";
    String itoris_contract = "{'option':'access_contract_data'}";
    /**
     * Entry names searched for: the configuration box first, then the three boxes inside the
     * contract box.
     */
    String name4DControlConfigBox = "4D_control";
    String nameTourBox = "tours";
    String nameVehiclesBox = "vehicles";
    String nameTourOptionBox = "tourOptions";

    /**
     * Each key is set by a WAIT state and read by a later CALL state; none is checked for null
     * before use.
     */
    String key4DControlConfigBox;
    String keyContractBox;
    String keyVehiclesBox;
    String keyTourOptionBox;

    /**
     * Raw JSON of the three boxes, kept after being handed to inflateConfigData.
     */
    String jsonDataTourOptions;
    String keyTourBox;
    String jsonDataTour;
    String jsonDataVehicles;
    String itoris;

    int state = CALL_4DCONTROL_CONFIGBOX_KEY;


    /**
     * Only the poll interval is set per instance; the poll count stays the static times.
     */
    public RunnerFetchDexData(MainActivity main, long pollGapMs) {

        this.main = main;
        this.pollGapMs = pollGapMs;
    }

    @Override
    public void run() {

        while (state != STOP) {

            try {

                switch (state) {

                    case CALL_4DCONTROL_CONFIGBOX_KEY: {

                        // Progress climbs in steps of 5 from here to 80 along the run order, then
                        // 90 and 100 in CLOSE.
                        main.progress = 5;
                        main.progressMessage = "Hole Konfigurationsschlüssel.";
                        main.callAsyncUpdateProgress();

                        // A 500 ms pause comes before every key request and the tour JSON request,
                        // but not before the vehicle and tour-option JSON requests.
                        Thread.sleep(500);

                        // Searches under the configuration root for entries named
                        // name4DControlConfigBox; the third argument is left null.
                        searchDescriptEntry = new SearchDescriptEntry(
                                main.keyContract, itoris_root, null, name4DControlConfigBox);

                        if (main.tempest.acceptCall(searchDescriptEntry)) {
                            state = WAIT_FOR_4DCONTROL_CONFIGBOX_KEY;
                        }
                        else {
                            main.progressMessage = "Fehler: Server nimmt keine Anfrage an!";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_4DCONTROL_CONFIGBOX_KEY: {

                        main.progress = 10;
                        main.progressMessage = "Hole Konfigurationsschlüssel...";
                        main.callAsyncUpdateProgress();

                        for(int i = 0; i < times && searchDescriptEntry.executed() == false; i++) {
                            // At most times polls, e.g. 40 × 200 ms gives about 8 s before the
                            // check below decides.
                            Thread.sleep(pollGapMs);
                        }

                        // executed() is tested again because the loop also stops when the polls
                        // run out.
                        if (searchDescriptEntry.executed() && searchDescriptEntry.statusOk()) {

                            List<String> returnValue = searchDescriptEntry.getSearchDescriptEntryResult();
                            // Only the first entry is used and any further ones are ignored; a
                            // null or empty list is an error.
                            if (returnValue != null && returnValue.size() > 0) {
                                key4DControlConfigBox = returnValue.get(0);
                               state = CALL_CONTRACTBOX_KEY;
                            }
                            else {
                                main.progressMessage = "Keine Konfigurationsschlüssel erhalten.";
                                state = ERROR;
                            }
                        }
                        else {
                            main.progressMessage = "FEHLER: Konfigurationsschlüsselanfrage.";
                            state = ERROR;
                        }
                        break;
                    }

                    case CALL_CONTRACTBOX_KEY: {

                        main.progress = 15;
                        main.progressMessage = "Hole Vertragsschlüssel...";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(500);

                        // Under the configuration box, looks for the first key whose name equals
                        // main.keyContract itself; the result is the contract box key.
                        retrieveFirstKeyOccurrenceByName = new RetrieveFirstKeyOccurrenceByName(main.keyContract,
                                itoris_root, key4DControlConfigBox, main.keyContract);

                        if (main.tempest.acceptCall(retrieveFirstKeyOccurrenceByName)) {
                            state = WAIT_FOR_CONTRACTBOX_KEY;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab!";
                            state = ERROR;
                        }

                        break;
                    }

                    case WAIT_FOR_CONTRACTBOX_KEY: {

                        main.progress = 20;
                        // No message is set here, so the text from the CALL state stays on screen
                        // during this wait; the same holds for the other key waits.
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && retrieveFirstKeyOccurrenceByName.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(retrieveFirstKeyOccurrenceByName.executed() && retrieveFirstKeyOccurrenceByName.statusOk() ) {

                            // The contract box key is the parent of the tour, vehicle and
                            // tour-option lookups below.
                            keyContractBox = retrieveFirstKeyOccurrenceByName.getRetrieveFirstKeyOccurrenceByNameResult();
                            state = CALL_TOUR_BOX_KEY;
                        }
                        else {
                            main.progressMessage = "FEHLER: Vertragsschlüsselanfrage.";
                            state = ERROR;
                        }
                        break;
                    }

                    case CALL_TOUR_BOX_KEY: {

                        main.progress = 25;
                        main.progressMessage = "Hole Tourenschlüssel..";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(500);

                        // From here on, itoris_contract replaces itoris_root because the reads
                        // happen inside the contract box.
                        retrieveFirstKeyOccurrenceByName = new RetrieveFirstKeyOccurrenceByName(
                                main.keyContract, itoris_contract, keyContractBox, nameTourBox);

                        if (main.tempest.acceptCall(retrieveFirstKeyOccurrenceByName)) {
                            state = WAIT_FOR_TOUR_BOX_KEY;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_TOUR_BOX_KEY: {

                        main.progress = 30;
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && retrieveFirstKeyOccurrenceByName.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(retrieveFirstKeyOccurrenceByName.executed() && retrieveFirstKeyOccurrenceByName.statusOk()) {

                            keyTourBox = retrieveFirstKeyOccurrenceByName.getRetrieveFirstKeyOccurrenceByNameResult();
                            state = CALL_JSONDATA_TOUR;
                        }
                        else {
                            main.progressMessage = "FEHLER: Nutzerschlüsselanfrage!";
                            state = ERROR;
                        }
                        break;
                    }

                    case CALL_JSONDATA_TOUR: {

                        main.progress = 35;
                        main.progressMessage = "Hole Touren...";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(500);

                        retrieveDescriptObjectContentAsJson = new RetrieveDescriptObjectContentAsJson(
                                main.keyContract, itoris_contract, keyTourBox);

                        if (main.tempest.acceptCall(retrieveDescriptObjectContentAsJson)) {
                            state = WAIT_FOR_JSONDATA_TOUR;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_JSONDATA_TOUR: {

                        main.progress = 40;
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && this.retrieveDescriptObjectContentAsJson.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(this.retrieveDescriptObjectContentAsJson.executed() && retrieveDescriptObjectContentAsJson.statusOk()) {

                            jsonDataTour = retrieveDescriptObjectContentAsJson.getRetrieveDescriptObjectContentAsJsonResult();
                            // A false return from inflateConfigData counts as a data error even
                            // though the request itself succeeded.
                            if(!main.inflateConfigData(MainActivity.KEY_TOURS, jsonDataTour)) {
                                main.progressMessage = "FEHLER: Allgemeiner Datenfehler!";
                                state = ERROR;
                            }
                            else {
                                // Moves on to the vehicle box key, whose case is written further
                                // down.
                                state = CALL_VEHICLES_BOX_KEY;
                            }
                        }
                        else {
                            main.progressMessage = "Fehler in der Serverkommunikation!";
                            state = ERROR;
                        }

                        break;
                    }

                    case CALL_VEHICLES_BOX_KEY: {

                        main.progress = 45;
                        main.progressMessage = "Hole Fahrzeuglistenschlüssel...";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(500);

                        // Same lookup as for tours, only with nameVehiclesBox inside the contract
                        // box.
                        retrieveFirstKeyOccurrenceByName = new RetrieveFirstKeyOccurrenceByName(main.keyContract,
                                itoris_contract, keyContractBox, nameVehiclesBox);

                        if (main.tempest.acceptCall(retrieveFirstKeyOccurrenceByName)) {
                            state = WAIT_FOR_VEHICLES_BOX_KEY;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_VEHICLES_BOX_KEY: {

                        main.progress = 50;
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && retrieveFirstKeyOccurrenceByName.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(retrieveFirstKeyOccurrenceByName.executed() && retrieveFirstKeyOccurrenceByName.statusOk()) {

                            keyVehiclesBox = retrieveFirstKeyOccurrenceByName.getRetrieveFirstKeyOccurrenceByNameResult();
                            state = CALL_JSONDATA_VEHICLES;
                        }
                        else {
                            main.progressMessage = "FEHLER: Nutzerschlüsselanfrage!";
                            state = ERROR;
                        }
                        break;
                    }

                    // Runs after the vehicle JSON has been inflated, so progress 65 continues from
                    // 60.
                    case CALL_TOUROPTIONS_BOX_KEY: {

                        main.progress = 65;
                        main.progressMessage = "Hole Tourthemen-Schlüssel...";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(500);

                        // Same lookup again, with nameTourOptionBox inside the contract box.
                        retrieveFirstKeyOccurrenceByName = new RetrieveFirstKeyOccurrenceByName(main.keyContract,
                                itoris_contract, keyContractBox, nameTourOptionBox);

                        if (main.tempest.acceptCall(retrieveFirstKeyOccurrenceByName)) {
                            state = WAIT_FOR_TOUROPTIONS_BOX_KEY;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_TOUROPTIONS_BOX_KEY: {

                        main.progress = 70;
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && retrieveFirstKeyOccurrenceByName.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(retrieveFirstKeyOccurrenceByName.executed() && retrieveFirstKeyOccurrenceByName.statusOk()) {

                            keyTourOptionBox = retrieveFirstKeyOccurrenceByName.getRetrieveFirstKeyOccurrenceByNameResult();
                            // Jumps forward to the tour-option JSON request, written after the
                            // vehicle JSON cases.
                            state = CALL_JSONDATA_TOUROPTIONS;
                        }
                        else {
                            main.progressMessage = "FEHLER: Nutzerschlüsselanfrage!";
                            state = ERROR;
                        }
                        break;
                    }

                    case CALL_JSONDATA_VEHICLES: {

                        main.progress = 55;
                        main.progressMessage = "Hole Fahrzeugliste...";
                        main.callAsyncUpdateProgress();

                        // Requests the vehicle box content as JSON, using the key found in
                        // WAIT_FOR_VEHICLES_BOX_KEY.
                        retrieveDescriptObjectContentAsJson = new RetrieveDescriptObjectContentAsJson(
                                main.keyContract, itoris_contract, keyVehiclesBox);

                        if(main.tempest.acceptCall(retrieveDescriptObjectContentAsJson)) {
                            state = WAIT_FOR_JSONDATA_VEHICLES;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_JSONDATA_VEHICLES: {

                        main.progress = 60;
                        main.progressMessage = "Hole Fahrzeugdaten...";
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0; i < times && this.retrieveDescriptObjectContentAsJson.executed() == false; i++) {
                            Thread.sleep(pollGapMs);
                        }

                        if(this.retrieveDescriptObjectContentAsJson.executed() && retrieveDescriptObjectContentAsJson.statusOk()) {

                            jsonDataVehicles = retrieveDescriptObjectContentAsJson.getRetrieveDescriptObjectContentAsJsonResult();
                            // The vehicle JSON is stored under KEY_CARS; a refusal ends the run
                            // just like a failed request.
                            if(!main.inflateConfigData(MainActivity.KEY_CARS, jsonDataVehicles)) {
                                main.progressMessage = "FEHLER: Allgemeiner Datenfehler!";
                                state = ERROR;
                            }
                            else {
                                // Jumps back up to CALL_TOUROPTIONS_BOX_KEY, which is written
                                // before this case.
                                state = CALL_TOUROPTIONS_BOX_KEY;
                            }
                        }
                        else {
                            main.progressMessage = "FEHLER: Datenfehler!";
                            state = ERROR;
                        }

                        break;
                    }

                    case CALL_JSONDATA_TOUROPTIONS: {

                        main.progress = 75;
                        main.progressMessage = "Hole Tourthemen-Liste...";
                        main.callAsyncUpdateProgress();

                        retrieveDescriptObjectContentAsJson = new RetrieveDescriptObjectContentAsJson(
                                main.keyContract, itoris_contract, keyTourOptionBox);

                        if(main.tempest.acceptCall(retrieveDescriptObjectContentAsJson)) {
                            state = WAIT_FOR_JSONDATA_TOUROPTIONS;
                        }
                        else {
                            main.progressMessage = "Server lehnt Anfrage ab.";
                            state = ERROR;
                        }
                        break;
                    }

                    case WAIT_FOR_JSONDATA_TOUROPTIONS: {

                        main.progress = 80;
                        main.progressMessage = "Hole Tourthemen...";
                        main.callAsyncUpdateProgress();

                        // wait loop
                        for(int i = 0;
                            i < times && this.retrieveDescriptObjectContentAsJson.executed() == false;
                            i++) {

                            Thread.sleep(this.pollGapMs);
                        }

                        if(this.retrieveDescriptObjectContentAsJson.executed() && retrieveDescriptObjectContentAsJson.statusOk()) {

                            jsonDataTourOptions = retrieveDescriptObjectContentAsJson.getRetrieveDescriptObjectContentAsJsonResult();
                            // The last box is stored under KEY_TOUR_ITEMS; only when all three
                            // inflate calls succeed does the run reach CLOSE.
                            if(!main.inflateConfigData(MainActivity.KEY_TOUR_ITEMS, jsonDataTourOptions)) {
                                main.progressMessage = "FEHLER: Allgemeiner Datenfehler!";
                                state = ERROR;
                            }
                            else {
                                state = CLOSE;
                            }
                        }
                        else {
                            main.progressMessage = "FEHLER: Datenfehler!";
                            state = ERROR;
                        }

                        break;
                    }

                    case CLOSE: {

                        // Data is pushed while 90 % is shown, then 100 % is shown. After a 3 s
                        // pause the views are refreshed and the dialog closes.
                        main.progress = 90;
                        main.progressMessage = "Daten werden gespeichert...";
                        main.callAsyncUpdateProgress();
                        main.pushAllData();

                        main.progress = 100;
                        main.progressMessage = "Alle Daten aktualisiert!";
                        main.callAsyncUpdateProgress();

                        Thread.sleep(3000);

                        main.callAsyncUpdateViews();
                        main.dialogProgressBar.dismiss();
                        state = STOP;
                        break;
                    }

                    // Handles ERROR and any unknown state. It resets progress, pushes whatever was
                    // inflated so far and waits 5 s with the last message set. Then it closes the
                    // dialog; unlike CLOSE, it does not refresh views.
                    default: {

                        // dismiss dialog
                        main.progress = 0;
                        main.callAsyncUpdateProgress();
                        main.pushAllData();

                        Thread.sleep(5000);

                        main.dialogProgressBar.dismiss();
                        state = STOP;
                    }
                }

            }
            catch (Exception ex) {
                // Any exception, including an interrupt during a sleep, sends the next pass to the
                // error branch. One in the error branch itself ends the runner.
                if (state == ERROR) {
                    state = STOP;
                    main.dialogProgressBar.dismiss();
                }
                else {
                    state = ERROR;
                }
            }
        }
    }

}
