package com.sap.mw.jco.jra;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Every Class which is able to translate itself into the XML form
 * should implement this interface.
 * <br>
 * The interface is for internal use only and is subject to change without
 * notice!
 */
public interface XMLConverter
{
  /**
   * Returns representation of this instance in XML.
   *
   * @return Representation of the object in XML.
   * @exception SQLException If the conversion fails
   */
  String toXML() throws SQLException;

  /**
   * Reads the supplied representation ov the object in XML and creates
   * the object in the memory according to the supplied representation.
   *
   * @param source Representation of the object in XML.
   * @exception SQLException If the conversion fails
   */
  void fromXML(String source) throws SQLException;

  /**
   * Writes the textual representation of this instance in XML to the supplied
   * Writer.
   *
   * @param writer The output Writer
   * @param addSpace If this parameter has value 'true', then the additional
   *                 whitespace will be added for the better readibility
   *                 of the XML code
   * @exception IOException If a problem with output occurs
   * @exception SQLException If the conversion fails
   */
  void writeXML(Writer writer, boolean addSpace) throws SQLException, IOException;

  /**
   * Reads the textual representation of the object in XML from the supplied
   * Reader and creates the object in the memory according to the supplied
   * representation.
   *
   * @param reader The input Reader
   * @exception IOException If a problem with input occurs
   * @exception SQLException If the conversion fails
   */
  void readXML(Reader reader) throws SQLException, IOException;
}
