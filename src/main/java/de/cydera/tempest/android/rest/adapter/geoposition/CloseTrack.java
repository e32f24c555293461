/*
 * Asks GeoPositionAccess to close a track by sending its key with closeTrack, and keeps the
 * Boolean result.
 */
package de.cydera.tempest.android.rest.adapter.geoposition;

import de.cydera.tempest.android.rest.AbstractTempestCallAdapter;

public class CloseTrack extends AbstractTempestCallAdapter  {
    private static final long serialVersionUID = 1L;

    String trackKey;
    
    Boolean closeTrackResult;

    public CloseTrack(String contract, String itoris, String trackKey) {
        super.initAbstractAdapter(contract, itoris);

        this.trackKey = trackKey;
    }

    @Override
    protected boolean init() {
        setTarget(GeoPositionConstants.TARGET);
        setCommand(GeoPositionConstants.COMMAND_CLOSE_TRACK);

        putParameter(GeoPositionConstants.KEY_TRACK_KEY, trackKey);
                
        // Returns false when trackKey is null; the parameter is put either way.
        return trackKey != null;
    }

    @Override
    protected void processResult() {
        closeTrackResult = (Boolean) getResult();
    }
}
