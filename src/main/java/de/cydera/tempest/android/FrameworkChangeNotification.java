/*
 * Callback that receives framework change notices as plain strings.
 */
package de.cydera.tempest.android;

public interface FrameworkChangeNotification {
	
	public void changeNotification(String notification);
 
}
