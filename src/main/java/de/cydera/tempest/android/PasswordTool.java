/*
 * Computes the SHA-1 digest of a string's bytes in the platform default charset and returns it as
 * 40 lowercase hex characters. Returns null if any step throws, for instance on a null input.
 */
package de.cydera.tempest.android;

import java.security.MessageDigest;

public class PasswordTool {
	
	public static String encryptSHA(String pwd){
		String strResult = "";
		 
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(pwd.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (byte digestByte : messageDigest) {
 			// For a byte, %02x prints the unsigned value, so -1 becomes ff.
 			hexString.append(String.format("%02x", digestByte));
			}
		    strResult = hexString.toString();
		}
		catch(Exception exc) {
			strResult = null;
		} 
		
		return strResult;
	
	}

}
