package com.sap.mw.jco;

/**
* Implementation of a structure parameter whose fields lie side by side in one
* flat row, implementing the <TT>IRfcParameter</TT> interface.
*/
public class FlatStructure extends StructureParameter {
	/**
	 * The values are read from and written to structure; converter turns them into the bytes of
	 * the partner's codepage and back.
	 */
	JCO.Structure  structure;
	Converter      converter;

	//**********************************************************************
	//
	// PROTECTED
	//
	//**********************************************************************

	/**
	* Creates a structure parameter over the given structure.
	* @param structure the structure holding the values
	* @param name name of the parameter
	*/
	public FlatStructure(JCO.Structure structure, String name) {
		this(structure, name, null, 0, null);
	}

	/**
	 * flags and index name the slot of the owning ParameterList whose bit 8 is cleared when a
	 * value arrives; flags may be null when the structure stands alone.
	 */
	protected FlatStructure(JCO.Structure structure, String name, Converter converter, int index, byte []flags) {
		super(name, index, flags);
		this.structure = structure;
		this.converter = converter;
	}

	//**********************************************************************
	//
	// PUBLIC
	//
	//**********************************************************************

	/**
	* Setup the Converter to be used in the getBytes() and setBytes() calls.
	* @param converter The converter that should be used.
	*/
	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	/**
	* @return the structure holding the values of this parameter
	*/
	public JCO.Structure getStructure() {
		return structure;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getType
	* @return type of the Parameter, always a structure
	*/
	public int getType() {
		return JCO.TYPE_STRUCTURE;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getBytes
	* @return data of the structure in a byte-buffer
	*/
	public byte[] getBytes() {
		byte []ret = new byte[getNumBytes()];
		int i = 0;

		for (; i < structure.num_fields; i++)
			switch (structure.type[i]) {
				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:
				case JCO.TYPE_NUM:
					converter.decodeChar(structure, ret, i, structure.offset[i], structure.length[i]);
					break;

				case JCO.TYPE_BCD:
				case JCO.TYPE_BYTE:
					converter.decodeBinary(structure, ret, i, structure.offset[i], structure.length[i]);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:
					converter.decodeNumber(structure, ret, i, structure.offset[i], structure.length[i]);
					break;

				case 23:
				case 24:
					converter.decodeDecNumber(structure, ret, i, structure.offset[i], structure.length[i]);
					break;
			}

		// pad the remainder after the last field as TableParameter does for a row
		if (i > 0) {
			int padOffset = structure.offset[i-1] + structure.length[i-1];
			if (padOffset < ret.length)
				switch (structure.type[i-1]) {
					case JCO.TYPE_CHAR:
						converter.padSpaces(ret, padOffset);
						break;

					case JCO.TYPE_NUM:
						converter.padZeros(ret, padOffset);
						break;
				}
		}
		return ret;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#setBytes
	* @param rfcBytes Sets data of the structure with a byte-buffer
	*/
	public void setBytes(byte [] rfcBytes) {
		int i = 0;

		// Fields lying completely inside rfcBytes are taken as they are; a shorter buffer from an
		// older partner leaves the fields behind it unchanged.
		for (; i < structure.num_fields && structure.offset[i] + structure.length[i] <= rfcBytes.length; i++)
			switch (structure.type[i]) {
				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:
					converter.encodeChar(structure, rfcBytes, i, structure.offset[i], structure.length[i]);
					break;

				case JCO.TYPE_BCD:
				case JCO.TYPE_BYTE:
					converter.encodeBinary(structure, rfcBytes, i, structure.offset[i], structure.length[i]);
					break;

				case JCO.TYPE_NUM:
					converter.encodeNumchar(structure, rfcBytes, i, structure.offset[i], structure.length[i]);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:
					converter.encodeNumber(structure, rfcBytes, i, structure.offset[i], structure.length[i]);
					break;

				case 23:
				case 24:
					converter.encodeDecNumber(structure, rfcBytes, i, structure.offset[i], structure.length[i]);
					break;
			}

		// a field cut off by the end of rfcBytes is filled from the bytes that are there
		if (i < structure.num_fields && structure.offset[i] < rfcBytes.length)
			switch (structure.type[i]) {
				case JCO.TYPE_CHAR:
					converter.encodeChar(structure, rfcBytes, i, structure.offset[i], rfcBytes.length - structure.offset[i]);
					break;

				case JCO.TYPE_BYTE:
					converter.encodeBinary(structure, rfcBytes, i, structure.offset[i], rfcBytes.length - structure.offset[i]);
					break;

				case JCO.TYPE_NUM:
					converter.encodeNumchar(structure, rfcBytes, i, structure.offset[i], rfcBytes.length - structure.offset[i]);
					break;
			}

		if (flags != null)
			flags[index] &= ~JCO.MetaData.NOT_INITIALIZED;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getNumBytes
	* @return the number of bytes of the structure: its row length, at least up to the end of
	* the last field
	*/
	public int getNumBytes() {
		int l = structure.tab_length;
		if (structure.num_fields > 0)
			l = Math.max(l, structure.offset[structure.num_fields-1] + structure.length[structure.num_fields-1]);
		return (l < 0) ? 0 : l;
	}
}
