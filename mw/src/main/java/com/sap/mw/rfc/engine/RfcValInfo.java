/*
 * Holds a byte buffer and its value and import lengths.
 */
package com.sap.mw.rfc.engine;

public final class RfcValInfo {

	public byte val_addr[];
	public int val_leng;
	public int imp_leng;
	public void RfcSetValInfoScalar(byte addr[], int length)
	{
		val_addr = addr;
		val_leng = length;
		imp_leng = 0;
	}


}
