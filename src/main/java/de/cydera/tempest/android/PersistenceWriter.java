/*
 * Saves and loads one Java-serialized object per file under appDir/userDir/userData. Both methods
 * hold the same static lock, so a write and a read through this class never overlap. pushObject
 * replaces any existing file and reports success as a boolean; fetchObject returns the stored
 * object or null.
 */
package de.cydera.tempest.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistenceWriter {
	
	private static Boolean dataLock = false;
	
	/**
	 * pushes object to cache repository
	 */
	public static boolean pushObject(Object data, String appDir, String userDir, String userData){
    	
    	synchronized(dataLock){
    		try{
		        // mkdir creates only the last directory level, so a missing appDir leaves the
		        // directory absent and the file creation below fails.
		        File dataLocationDir = new File(appDir  + "/"  + userDir);
		    	if(!dataLocationDir.exists()){
		    		dataLocationDir.setReadable(true,true);
		    		dataLocationDir.setWritable(true,true);
		    		dataLocationDir.mkdir();
		    	}
		    	File dataLocation = new File(dataLocationDir,userData);
		    	if(!dataLocation.exists()){
		    		dataLocation.setReadable(true,true);
		    		dataLocation.setWritable(true,true);
		    	}else{
		    		// If the old file cannot be deleted, createNewFile below returns false, and
		    		// the method reports failure without writing.
		    		if(dataLocation.delete()){
		    			dataLocation.setReadable(true,true);
		    			dataLocation.setWritable(true,true);
		    		}
		    	}
		    	if(dataLocation.createNewFile()){
			        FileOutputStream out = new FileOutputStream(dataLocation);
			        ObjectOutputStream objectOutput= new ObjectOutputStream(out);
			        // writeObject throws for an object that is not Serializable, and the catch
			        // turns that into false.
			        objectOutput.writeObject(data);
			        objectOutput.flush();
			        objectOutput.close();
			        out.flush();
			        out.close();
		    	}else{
		    		return false;
		    	}
    		}catch(Exception e){
    			return false;
    		}
    	}
    	return true;
    }
    
    public static Object fetchObject(String appDir, String userDir, String userData){
    	synchronized(dataLock){
	        File dataLocationDir = new File(appDir  + "/"  + userDir);
	    	// Reading also creates a missing user directory, one level deep.
	    	if(!dataLocationDir.exists()){
	    		dataLocationDir.setReadable(true,true);
	    		dataLocationDir.setWritable(true,true);
	    		dataLocationDir.mkdir();
	    	}
	    	File dataLocation = new File(dataLocationDir,userData);
	    	if(!dataLocation.exists()){
	    		return null;
	    	}
	    	try{
		    	FileInputStream in = new FileInputStream(dataLocation);
		    	ObjectInputStream ois = new ObjectInputStream(in);
		    	
		    	Object data = ois.readObject();
		    	ois.close();
		    	in.close();
		    	return data;
	    	}catch(Exception e){
	    		// Null here cannot be told apart from a missing file or a stored null.
	    		return null;
	    	}
    	}
    }


	
}
