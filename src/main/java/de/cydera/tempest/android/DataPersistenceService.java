/*
 * Bound Android service that keeps a per-user key/value map in memory and hands itself to bound
 * clients through the binder's getService. Every accessor returns false or null unless both the
 * loaded and initialized flags are set. Put, get and remove each refuse the reserved key
 * "itentes". Each successful put or remove then calls commitChanges, which only clears the static
 * dirty flag shared by all instances; dirtyDataFlag sets it again. A start intent may replace the
 * persistence directory name.
 */
package de.cydera.tempest.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;

public class DataPersistenceService extends Service {
	
	String FILE_EXTENSION = ".app_cache.dta";
	
	String PERSISTENCE_DIR = "cydera";
	
	String user;
	
	HashMap<String, Object> userAppData;
	
	boolean loaded = false;
	boolean initialized = false;
	
	
	String appDir;
	
	/**
	 * Static, so one flag serves every instance; commitChanges writes it while holding the class
	 * object's lock.
	 */
	public static Boolean dirtyPersistenceData = false;
	
	private final IBinder bind = new DataPersistenceServiceBinder();

	public class DataPersistenceServiceBinder extends Binder {
		public DataPersistenceService getService() {
			return DataPersistenceService.this;
		}
	}
	
	public boolean containsKey(String key){
		if(loaded && initialized){
			if(userAppData != null){
				return userAppData.containsKey(key);
				
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Creates the map on first use and returns commitChanges' result, so true means the entry is
	 * in the map and the dirty flag is cleared. A null key throws at key.equals once the guards
	 * pass, and the exception is not caught.
	 */
	public boolean putData(String key, Object value){
		
		if(loaded && initialized){
			// prevent the storage of itentes in the persistence model
			if(!key.equals("itentes")){
				if(userAppData == null){
					userAppData = new HashMap<String, Object>();
				}
				try{
					userAppData.put(key, value);
					
					return commitChanges();
				} catch(Exception e){
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
	public Object getData(String key){
		if(loaded && initialized){
			// prevent the retrieval of itentes in persistence data
			if(!key.equals("itentes")){
				if(userAppData != null){
					return userAppData.get(key);
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Removing an absent key still commits and returns true; only the guards, the reserved key or
	 * a null map give false.
	 */
	public boolean removeData(String key){
		if(loaded && initialized){
			// prevent the removal of itentes from persistence data
			if(!key.equals("itentes")){
				if(userAppData != null){
					userAppData.remove(key);
					if(commitChanges()){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else {
			return false;
		}
	}
	
	public boolean commitData(){
		return false;
	}
	
	/**
	 * Resets the dirty flag of the persistence data.
	 * @return false if the flag could not be reset
	 */
	public boolean commitChanges(){
		synchronized(DataPersistenceService.class){
		try{
			dirtyPersistenceData = false;
		}catch(Exception e){
			dirtyPersistenceData = true;
			return false;
		}
		}
		return true;
	}
	
	private File getTempestAppDir(){
		File appDir = this.getFilesDir();
		
		File hiddenAppDir = new File(appDir.getAbsolutePath() + this.PERSISTENCE_DIR);
		if(!hiddenAppDir.exists()){
			hiddenAppDir.setReadable(true, true);
			hiddenAppDir.setWritable(true, true);
			hiddenAppDir.mkdir();
		}
		return hiddenAppDir;
	}
	
	public Boolean dirtyDataFlag(){
		dirtyPersistenceData = true;
		return dirtyPersistenceData;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return bind;
	}
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, so the extra is
		// read only when present; otherwise the previous directory name stays.
		if(intent != null && intent.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_PERSISTENCE_DIR) != null){
			PERSISTENCE_DIR = intent.getStringExtra(TempestFrameworkService.KEY_INTENT_PARAMETER_PERSISTENCE_DIR);	
		}
        return START_STICKY;
    }
	

}
