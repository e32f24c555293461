/*
 * Callbacks through which a media progress runner reports its maximum, its position and the bar's
 * visibility.
 */
package de.cydera.tempest.android.controlbase;

public interface MediaProgressInterface {

	void callSetMediaMax(int max);
	
	void callSetMediaProgress(int value);
	
	void callSetMediaProgressVisibility(int visibility);
	
}
