package com.sap.mw.jco;

import com.sap.mw.rfc.api.IRfcParameter;

/**
* Base class for a parameter that represents a structure,
* implementing the <TT>IRfcParameter</TT> interface.
*/
public abstract class StructureParameter implements IRfcParameter {
	/**
	 * flags is kept by reference, so changes to it are shared with its owner; subclasses supply
	 * the rest of IRfcParameter.
	 */
	byte []    flags;
	int        index;
	String     name;

	StructureParameter(String name, int index, byte []flags) {
		this.name = name;
		this.index = index;
		this.flags = flags;
	}

	//**********************************************************************
	//
	// PUBLIC
	//
	//**********************************************************************

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getName
	* @return name of the Parameter
	*/
	public String getName() {
		return name;
	}
}
