/*
 * Mutable holder pairing an access key with an access name; ContractCallRunner reads both fields
 * directly and uses the key as the map key.
 */
package de.cydera.tempest.android.rest;

public class KeyNamePair {
	String accessKey;
	String accessName;

	public KeyNamePair() {
		super();
	}

	public KeyNamePair(String accessKey, String accessName) {
		super();
		this.accessKey = accessKey;
		this.accessName = accessName;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getAccessName() {
		return accessName;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setAccessName(String accessName) {
		this.accessName = accessName;
	}

}
