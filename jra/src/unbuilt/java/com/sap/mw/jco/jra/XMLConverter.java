package com.sap.mw.jco.jra;

import java.sql.SQLException;

import javax.resource.NotSupportedException;

/**
 * Converts a record to and from XML.<br>
 *
 */
public interface XMLConverter {
    /**
     * Returns the XML representation of this record.<br>
     *
     * @throws javax.resource.NotSupportedException If the conversion
     *         is not supported.
     */
    public String toXML() throws SQLException, NotSupportedException;

    /**
     * Fills this record from the given XML data.<br>
     *
     * @throws javax.resource.NotSupportedException If the conversion
     *         is not supported.
     */
    public void fromXML(String xmlData) throws SQLException, NotSupportedException;
}
