package com.sap.mw.jco;

import com.sap.mw.rfc.api.IRfcParameter;

import java.io.UnsupportedEncodingException;

/**
* Implementation of a parameter
*/
public class Parameter implements IRfcParameter {
	/**
	 * Holds no value of its own: every read and write goes to the parameterList arrays at slot
	 * index.
	 */
	JCO.ParameterList   parameterList;
	int                 index;
	Converter           converter;
	int                 numBytes;


	//**********************************************************************
	//
	// PROTECTED
	//
	//**********************************************************************

	/**
	* Construct a new parameter from an index into a ParameterList.
	* @param parameterList ParameterList this parameter is constructed of
	* @param index index into the ParameterList
	*/
	protected Parameter(JCO.ParameterList parameterList, int index) {
		this(parameterList, index, null);
	}

	/**
	 * converter may be null here and via the two-argument constructor; call setConverter before
	 * getBytes or setBytes on any type that uses the converter.
	 */
	protected Parameter(JCO.ParameterList parameterList, int index, Converter converter) {
		this.parameterList = parameterList;
		this.index         = index;
		this.converter     = converter;
		// numBytes is used only for types 29 and 30 and stays 0 until getBytes or setBytes runs
		// for them.
		this.numBytes      = 0;  // by default length is (parameterList.length)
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
	* @see com.sap.mw.rfc.api.IRfcParameter#getName
	* @return name of the Parameter
	*/
	public String  getName() {
	return parameterList.name[index];
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getType
	* @return type of the Parameter
	*/
	public int getType() {
	return parameterList.type[index];
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getBytes
	* @return data of the Parameter in a byte-buffer
	*/
	public byte[] getBytes() {
		byte []ret = null;
		int l;

		// Types without a case, and types 29 and 30, never touch the converter; all other cases
		// size the buffer from parameterList.length[index].
		switch (parameterList.type[index]) {
			case JCO.TYPE_CHAR:
			case JCO.TYPE_DATE:
			case JCO.TYPE_TIME:
			case JCO.TYPE_NUM:
				ret = new byte[l = parameterList.length[index]];
				converter.decodeChar(parameterList, ret, index, 0, l);
				break;

			case JCO.TYPE_BCD:
			case JCO.TYPE_BYTE:
				ret = new byte[l = parameterList.length[index]];
				converter.decodeBinary(parameterList, ret, index, 0, l);
				break;

			case JCO.TYPE_FLOAT:
			case JCO.TYPE_INT:
			case JCO.TYPE_INT2:
			case JCO.TYPE_INT1:
				ret = new byte[l = parameterList.length[index]];
				converter.decodeNumber(parameterList, ret, index, 0, l);
				break;

			case 23:
			case 24:
				ret = new byte[l = parameterList.length[index]];
				converter.decodeDecNumber(parameterList, ret, index, 0, l);
				break;

			case JCO.TYPE_STRING: // variable length, null terminated
				try {
					// The value is found through oindex, not by index: odata[oindex[index]].
					String temp = (String)parameterList.odata[parameterList.oindex[index]];
					if (temp == null) {
					 	ret = new byte[1];
					}
					else {
				    	// Result is the UTF-8 bytes plus one zero byte, e.g. "ab" gives 3 bytes; a
				    	// null string gives a single zero byte.
				    	byte []bsp = temp.getBytes("UTF-8");
						ret = new byte[bsp.length+1];
						System.arraycopy(bsp,0,ret,0,bsp.length);
					}
					numBytes = ret.length;

				} catch (UnsupportedEncodingException uee) {}
				break;

			case JCO.TYPE_XSTRING: // variable length
				// Returns the stored array itself, so changes to the result write through; null
				// becomes an empty array.
				ret = (byte [])parameterList.odata[parameterList.oindex[index]];
				if (ret == null) {
					ret = new byte[0];
				}
				numBytes = ret.length;
				break;

			default:
				ret = new byte[0];
				break;
		}
			return ret;
	}

	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#setBytes
	* @param rfcBytes Sets data of the Parameter with a byte-buffer
	*/
	public void setBytes(byte [] rfcBytes) {
		switch (parameterList.type[index]) {
			case JCO.TYPE_CHAR:
			case JCO.TYPE_DATE:
			case JCO.TYPE_TIME:
				converter.encodeChar(parameterList, rfcBytes,  index, 0, rfcBytes.length);
				break;

			case JCO.TYPE_BCD:

			case JCO.TYPE_BYTE:
				converter.encodeBinary(parameterList, rfcBytes,  index, 0, rfcBytes.length);
				break;

			case JCO.TYPE_NUM:
				converter.encodeNumchar(parameterList, rfcBytes,  index, 0, rfcBytes.length);
				break;

			case JCO.TYPE_FLOAT:
			case JCO.TYPE_INT:
			case JCO.TYPE_INT2:
			case JCO.TYPE_INT1:
				converter.encodeNumber(parameterList, rfcBytes, index, 0, rfcBytes.length);
				break;

			case 23:
			case 24:
				converter.encodeDecNumber(parameterList, rfcBytes, index, 0, rfcBytes.length);
				break;

			case JCO.TYPE_STRING:// variable length !!
				try {
					// The last byte is dropped as the terminator that getBytes adds, so
					// {'a','b',0} stores "ab" with numBytes 3; an empty array makes the String
					// constructor throw.
					parameterList.odata[parameterList.oindex[index]] = new String(rfcBytes,0,rfcBytes.length-1,"UTF-8");
					numBytes = rfcBytes.length;
				} catch (UnsupportedEncodingException uee) {}
				break;

			case JCO.TYPE_XSTRING: // variable length !!
				// Stores the caller's array by reference, not a copy.
				parameterList.odata[parameterList.oindex[index]] = rfcBytes;
				numBytes = rfcBytes.length;
				break;
		}
		// Runs for every type, including ones no case matched.
		parameterList.flags[index] &= ~JCO.MetaData.NOT_INITIALIZED;
	}


	/**
	* @see com.sap.mw.rfc.api.IRfcParameter#getNumBytes
	* @return the number of bytes of the Parameter
	*/
	public int getNumBytes() {
		// For types 29 and 30 this is the size seen by the latest getBytes or setBytes, not a
		// stored length.
		switch (parameterList.type[index]) {
			case JCO.TYPE_STRING:
			case JCO.TYPE_XSTRING:
				return numBytes;

			default: return parameterList.length[index];
		}
	}

}
