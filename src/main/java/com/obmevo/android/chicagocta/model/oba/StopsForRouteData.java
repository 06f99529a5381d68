/*
 * Groups a stops-for-route entry with its references object. The class is Serializable, so it can
 * be passed through Java serialization, and both fields must be serializable types for that to
 * succeed.
 */
package com.obmevo.android.chicagocta.model.oba;

import java.io.Serializable;

public class StopsForRouteData implements Serializable {

	/**
	 * A fixed version id keeps already serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -6656925354823907138L;

	/**
	 * These fields are public as well as reachable through the getters and setters, so they can be
	 * set either way.
	 */
	public StopsForRouteEntry entry;
	public StopsForRouteReferences references;

	public StopsForRouteEntry getEntry() {
		return entry;
	}

	public void setEntry(StopsForRouteEntry entry) {
		this.entry = entry;
	}

	public StopsForRouteReferences getReferences() {
		return references;
	}

	public void setReferences(StopsForRouteReferences references) {
		this.references = references;
	}

	@Override
	public String toString() {
		return "StopsForRouteData{" +
				"entry=" + entry +
				", references=" + references +
				'}';
	}
}
