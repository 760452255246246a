/*
 * Stand-in for the class DefaultParameterList of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

import java.util.Arrays;

/**
 * The parameters of one kind (import, export, changing or tables) of a function, each active
 * until deactivated; only active parameters are sent or returned.
 */
public class DefaultParameterList extends DefaultStructure {

	private final boolean[] active;

	public DefaultParameterList(AbstractMetaData metaData) {
		super(metaData);
		active = new boolean[metaData.getFieldCount()];
		Arrays.fill(active, true);
	}

	public void setActive(int index, boolean active) {
		this.active[index] = active;
	}

	public boolean isActive(int index) {
		return active[index];
	}
}
