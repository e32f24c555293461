/*
 * Exposes the location service and the framework service to callers through two getters.
 */
package de.cydera.tempest.android;

public interface TempestAccess {

	public abstract TempestLocationService getLocation();

	public abstract TempestFrameworkService getFramework();

}
