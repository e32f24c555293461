package de.cydera.tempest.android;

import java.security.MessageDigest;

public class PasswordTool {
	
	public static String encryptSHA(String pwd){
		String strResult = "";
		 
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(pwd.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString1 = new StringBuffer();
			for (byte bt1 : messageDigest) {
 			hexString1.append(String.format("%02x", bt1));
			}
		    strResult = hexString1.toString();
		}
		catch(Exception exc) {
			strResult = null;
		} 
		
		return strResult;
	
	}

}
