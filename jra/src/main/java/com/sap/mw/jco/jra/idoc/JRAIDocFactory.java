package com.sap.mw.jco.jra.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;

import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;

/**
 * Factory interface that is implemented by the runtime and
 * which is used to create IDoc related objects.
 * JRAIDoc.getIDocFactory() returns the instance of 
 * the factory.<br>
 */
public interface JRAIDocFactory extends IDocFactory {
	
	/**
	 * The 'IDocVersion' property on the IDOC factory options.
	 */
	public static final String JRA_IDOC_VERSION = "IDocVersion";
	/**
	 * Default value of the {@link #JRA_IDOC_VERSION} property.
	 */
	public static final String JRA_IDOC_VERSION_DEFAULT = "0";
	/**
	 * Further JRA_IDOC_VERSION values; like the default, they are strings, not numbers.
	 */
	public static final String JRA_IDOC_VERSION_2 = "2";
	public static final String JRA_IDOC_VERSION_3 = "3";
	
	/**
	 * Value of the {@link #JRA_IDOC_VERSION} property for IDocs sent in a queue.
	 */
	public static final String JRA_IDOC_VERSION_3_IN_QUEUE = "Q";
	/**
	 * Value of the {@link #JRA_IDOC_VERSION} property for IDocs sent in a queue via qRFC.
	 */
	public static final String JRA_IDOC_VERSION_3_IN_QUEUE_VIA_QRFC = "I";
	
	/**
	 * Returns the IDoc repository reached through the given connection factory.
	 */
	public IDocRepository getIDocRepository(ConnectionFactory factory) throws IDocException;

	/**
	 * Wraps a single IDoc as a CCI record.
	 */
	public MappedRecord createMappedRecord(IDocDocument idoc);
	
	/**
	 * Same as above, for a whole document list.
	 */
	public MappedRecord createMappedRecord(IDocDocumentList idocList);

}
