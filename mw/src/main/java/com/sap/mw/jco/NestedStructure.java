/*
 * Converts a structure with nested fields to and from the flat byte layout held in type1_data.
 * getBytes flattens the nested record, writes each field through the converter's decodeNestedType1
 * methods into a buffer of tab_length bytes and pads the tail. setBytes writes the fields covered
 * by the given bytes through the encodeNestedType1 methods, rebuilds the nested form and marks the
 * field initialized.
 */
package com.sap.mw.jco;

public class NestedStructure extends FlatStructure {

	protected NestedStructure(JCO.Structure structure, String name, int index, byte flags[]) {
		super(structure, name, null, index, flags);
	}

	protected NestedStructure(JCO.Structure structure, String name, Converter converter, int index, byte flags[]) {
		super(structure, name, converter, index, flags);
	}

	public byte[] getBytes() {

		// Flattening first makes type1_data reflect the current nested values before they are
		// written into the buffer.
		structure.type1_record.nested2Flat();

		byte[] ret = new byte[structure.tab_length];

		int i;

		for (i = 0; i < structure.type1_data.num_fields; i++) {

			switch (structure.type1_data.type[i]) {

				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:
				case JCO.TYPE_NUM:

					converter.decodeNestedType1Char(structure, ret, i);
					break;

				case JCO.TYPE_BCD:
				case JCO.TYPE_BYTE:

					converter.decodeNestedType1Binary(structure, ret, i);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:

					converter.decodeNestedType1Number(structure, ret, i);
					break;

				case 23:
				case 24:

					converter.decodeNestedType1DecNumber(structure, ret, i);
					break;

				default:
					break;

			}

		} // for

		// Pad trailing bytes behind the last field up to the table length

		i--;
		// After the loop, i equals num_fields and the decrement selects the last field, so at
		// least one field is needed; e.g. offset 20 and length 8 give padding from byte 28 when
		// tab_length is 32.
		int padOffset = structure.type1_data.offset[i] + structure.type1_data.length[i];

		if (padOffset < ret.length) {

			// Only a trailing CHAR field gets spaces and a NUM field zeros; for other types the
			// tail keeps the zero bytes of the new array.
			switch (structure.type1_data.type[i]) {

				case JCO.TYPE_CHAR:

					converter.padSpaces(ret, padOffset);
					break;

				case JCO.TYPE_NUM:

					converter.padZeros(ret, padOffset);
					break;

				default:
					break;

			}

		}

		return ret;

	}

	public void setBytes(byte[] rfcBytes) {

		structure.type1_record.ensureBufferCapacity();

		// Number of type1 fields covered by rfcBytes.
		int type1NumFields = structure.type1_data.computeFieldNumber(rfcBytes.length);

		int i = 0;

		// Fill in fields with data from rfcBytes.

		for (i = 0; i < type1NumFields; ++i) {

			switch (structure.type1_data.type[i]) {
				case JCO.TYPE_CHAR:
				case JCO.TYPE_DATE:
				case JCO.TYPE_TIME:

					converter.encodeNestedType1Char(structure, rfcBytes, i);
					break;

				case JCO.TYPE_BCD:
				case JCO.TYPE_BYTE:

					converter.encodeNestedType1Binary(structure, rfcBytes, i);
					break;

				case JCO.TYPE_NUM:

					// NUM goes to the numchar routine here, although getBytes handles it together
					// with the character types.
					converter.encodeNestedType1Numchar(structure, rfcBytes, i);
					break;

				case JCO.TYPE_FLOAT:
				case JCO.TYPE_INT:
				case JCO.TYPE_INT2:
				case JCO.TYPE_INT1:

					converter.encodeNestedType1Number(structure, rfcBytes, i);
					break;

				case 23:
				case 24:

					converter.encodeNestedType1DecNumber(structure, rfcBytes, i);
					break;

				default:
					break;

			} // switch

		} // for

		// A field only partly covered by rfcBytes is filled from the
		// remaining bytes.
		if (i < structure.type1_data.num_fields) {
			// If the first field not counted starts at offset 10 and rfcBytes has 15 bytes, 10 <
			// 15, so that field is filled from the remaining bytes.
			if (structure.type1_data.offset[i] < rfcBytes.length) {
				switch (structure.type1_data.type[i]) {
					case JCO.TYPE_CHAR:

						converter.encodeNestedType1Char(structure, rfcBytes, i);
						break;

					case JCO.TYPE_BYTE:

						converter.encodeNestedType1Binary(structure, rfcBytes, i);
						break;

					case JCO.TYPE_NUM:

						converter.encodeNestedType1Numchar(structure, rfcBytes, i);
						break;

					default:
						break;

				} // switch
			} // if
		} // if

		// Rebuilds the nested view from the flat record just filled; the NOT_INITIALIZED bit is
		// then cleared for this field.
		structure.type1_record.flat2Nested();

		flags[index] &= ~JCO.MetaData.NOT_INITIALIZED;

	}

}
