/*
 * Stand-in for the class DefaultStructure of the external com.sap.conn.jco runtime (not served by any registry),
 * written from its callers in this repository.
 */
package com.sap.conn.jco.rt;

/**
 * A record with one set of values.
 */
public class DefaultStructure extends AbstractRecord {

	private final Object[] values;

	public DefaultStructure(AbstractMetaData metaData) {
		super(metaData);
		values = initialValues();
	}

	protected Object[] values() {
		return values;
	}
}
