package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

public class JCoIDoc extends IDoc {
	/**
	 * Source of leading zeros for left padding. A pad count must lie between 0 and 32. A value
	 * longer than its target width gives a negative count, and StringBuffer.append then throws
	 * IndexOutOfBoundsException.
	 */
	private final static char[] ZERO_CHARARRAY = 
		new char[]{'0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0'};

	/**
	 * A JCo Table which exposes its data buffer and additionally allows 
	 * <code>appendRow(char[])</code> to copy a whole row at once.
	 */
	private	static class JCoTable extends JCO.Table{
		private	JCoTable(IMetaData metaData)
		{
			super(metaData);
		}
        private	JCoTable(JCO.Structure structure)
        {
        	super(structure);
        }
        /**
         * Adds a new row and copies the contents of the array into
         * the table. The offset in the row is always 0.
         * @param rowData The character array which should be copied into
         * 	      the newly added row.
         */
        final private void appendRow(char[] rowData) 
        {
            super.appendRow() ;
    		// The copy starts at the first field of the row just added. A longer array is cut to
    		// the row length, and a shorter one leaves the rest of the row as appendRow() set it.
    		System.arraycopy(rowData, 0, getDataBuffer(), getDataBufferOffset(0), 
    						 Math.min(rowData.length, getDataBufferRowLength()));
        }
       /**
        * <b>For internal use only</b>
        */
        final protected char[] getDataBuffer()  
		{
        	return super.getDataBuffer();
		}
        /**
         * <b>For internal use only</b>
         */
        final protected int getDataBufferRowLength()  
		{
        	return super.getDataBufferRowLength();
		} 
        /**
		 * <b>For internal use only</b>
		 */
		final protected int getDataBufferLength(int index)
		{
			return super.getDataBufferLength(index);
		}
		/**
		 * <b>For internal use only</b>
		 */
		final protected int getDataBufferOffset(int index)
		{
			return super.getDataBufferOffset(index);
		}        
	}
  
	/**
	 * This class is an implementation of the interface {@link IDoc.Document} 
	 * based on a JCo record holding the IDoc control information.
	 *  
	 * @see	IDoc.Document
	 */
	//-------------------------
	public static class JCoDocument extends JCoRecord implements IDoc.Document,
																 JCO.IDocument
	{

		/**
		 * With 31 or 40, the control-record copy sets DOCNUM and MANDT by field index 2 and 1. Any
		 * other value, including this initial 0, sets them by field name.
		 */
		private int 			   m_controlStructVersion = 0;
		
		/**
		 * The root segment of the SAP segment hierarchy.
		 */
		protected JCoSegment  	   m_rootSegment = null;
		
		/**
		 * The highest document number assigned by {@link #createJCoIDocNumber}
		 * in this VM. This value is increased each time a document without
		 * an IDoc number needs one.
		 */
		protected static transient Int m_greatestJCoIDocNumber = new Int(0); 

 		//--------------------
	    private static int  appendChildRowsToJCoDataTable31(JCoTable   table,
	    													String     client,
	    													String     iDocNumber,
	    											        IDoc.Segment parent,
	    											        int 		 parentSegmentNumber,
	    											        String 	 binaryDataCharset)
	    {
	    	IDoc.Segment segment   	   	 = null;
	    	int			 segmentNumber   = parentSegmentNumber;
	    	int			 numChilds		 = parent.getNumChildren();
	    	String	 	 str			 = null;
	    	StringBuffer strBuf			 = new StringBuffer(6);
	    		    	
	    	for(int i=0; i<numChilds; i++) 
	    	{
	    		segment = parent.getChild(i);
				// Numbers are handed out in depth-first order across the whole tree, not per
				// level. Example: root children A (with child A1) and B give A=1, A1=2 (parent 1)
				// and B=3 (parent 0).
				segmentNumber++;

				table.appendRow();
  	    		table.setValue("EDI_DD", 0);				// index 0
  	    		table.setValue(client, 1);				// index 1 (client number)
  	    		table.setValue(iDocNumber, 2);			// index 2 (docnum)
  	    		str = Integer.toString(segmentNumber);	
  	    		// Segment numbers are six digits, so 42 becomes "000042". Numbers above 999999
  	    		// make the pad count negative.
  	    		strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(), 3); 	// index 3 (segnum)
  	    		// The buffer is reused for the next field, so it must be emptied after each use.
  	    		strBuf.setLength(0);
  	    		table.setValue(segment.getName(),4);	// index 4 (segnam)
  	    		str = Integer.toString(parentSegmentNumber);
  	    		strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(), 5); 	// index 5 (parseg)
  	    		strBuf.setLength(0);
  	    		str = Integer.toString(segment.getHierarchyLevel());
  	    		// The hierarchy level is two digits, so 3 becomes "03".
  	    		strBuf.append(ZERO_CHARARRAY, 0, 2-str.length());
  	    		strBuf.append(str);
  	    		table.setValue(strBuf.toString(),6); 	// index 6 (hlevel)
  	    		strBuf.setLength(0);
  	    		table.setValue("", 7); 	// index 7
  	    	
  	    		// field type 4 is a byte field which gets the segment data in binaryDataCharset
  	    		if(segment instanceof JCoIDoc.JCoSegment)
  	    		{
                   // The data field is typed per table. Type 4 takes bytes in binaryDataCharset,
                   // and any other type takes characters.
                   if(table.getType(8) == 4)
                   {
                   	((JCoSegment)segment).  copyDataToByteArray(table.getDataBuffer(), 
                   							  					table.getDataBufferOffset(8), 
                   							  					table.getDataBufferLength(8),
                   							  					binaryDataCharset);
                   }
                   else	
                   {
                   	((JCoSegment)segment).  copyDataToCharArray(table.getDataBuffer(), 
														table.getDataBufferOffset(8), 
														table.getDataBufferLength(8));
                   }
  	    		}
                else if(table.getType(8) == 4)
  	    		{
                	// Segments that are not JCoSegment are copied through the generic helpers
                	// instead of their own buffer.
                	copySegmentDataToByteArray(segment,
							table.getDataBuffer(), 
							table.getDataBufferOffset(8), 
							table.getDataBufferLength(8),
							binaryDataCharset);
  	    		}
                else
                {
                	copySegmentDataToCharArray(segment,
  							table.getDataBuffer(), 
  							table.getDataBufferOffset(8), 
  							table.getDataBufferLength(8));
                }

	    		// Children are written right after their parent and before the next sibling. The
	    		// returned number carries the count on so numbering stays unique.
	    		if(segment.getNumChildren() > 0)
	    			segmentNumber = appendChildRowsToJCoDataTable31(table, 
	    										   client,
	    			    					   		   iDocNumber, 
										   	       	   segment, 
										   	       	   segmentNumber,
										   	       	   binaryDataCharset);
			}
	    	
	    	// The last number used is returned so the caller's next sibling continues from it.
	    	return segmentNumber;
	    }
	    //--------------------
	    private static int  appendChildRowsToJCoDataTable40(JCoTable   table,
														String     client,
														String     iDocNumber,
														IDoc.Segment parent,
														int 		 parentSegmentNumber,
														String 	 binaryDataCharset)
	    {
	    	IDoc.Segment segment   	   	 = null;
	    	int			 segmentNumber   = parentSegmentNumber;
	    	int			 numChilds		 = parent.getNumChildren();
	    	String	 	 str			 = null;
	    	StringBuffer strBuf			 = new StringBuffer(6);
	    		    	
	    	for(int i=0; i<numChilds; i++) 
	    	{
	    		segment = parent.getChild(i);
				segmentNumber++;

				table.appendRow();
  	    		// In the 4.0 layout the segment name is field 0, and no "EDI_DD" literal is
  	    		// written.
  	    		table.setValue(segment.getName(),0);	// index 0 (segnam)
				table.setValue(client, 1);				// index 1 (client number)
				table.setValue(iDocNumber, 2);			// index 2 (docnum)
				str = Integer.toString(segmentNumber);	
				strBuf.append(ZERO_CHARARRAY, 0, 6-str.length());
				strBuf.append(str);
				table.setValue(strBuf.toString(), 3); 	// index 3 (segnum)
				strBuf.setLength(0);
				// In the 4.0 layout the parent number is passed as an int and not as a padded
				// string.
				table.setValue(parentSegmentNumber, 4); 	// index 4 (parseg)
  	    		str = Integer.toString(segment.getHierarchyLevel());
				strBuf.append(ZERO_CHARARRAY, 0, 2-str.length());
				strBuf.append(str);
				table.setValue(strBuf.toString(),5); 	// index 5 (hlevel)
				strBuf.setLength(0);

				// field type 4 is a byte field which gets the segment data in binaryDataCharset
				if(segment instanceof JCoIDoc.JCoSegment)
				{
				   // In the 4.0 layout the segment data sits in field 6 instead of field 8.
				   if(table.getType(6) == 4)
				   {
					((JCoSegment)segment).  copyDataToByteArray(table.getDataBuffer(), 
															table.getDataBufferOffset(6), 
															table.getDataBufferLength(6),
															binaryDataCharset);
				   }
				   else	
				   {
					((JCoSegment)segment).  copyDataToCharArray(table.getDataBuffer(), 
													table.getDataBufferOffset(6), 
													table.getDataBufferLength(6));
				   }
				}
				else if(table.getType(6) == 4)
				{
				copySegmentDataToByteArray(segment,
										table.getDataBuffer(), 
										table.getDataBufferOffset(6), 
										table.getDataBufferLength(6),
										binaryDataCharset);
				}
				else
				{
				copySegmentDataToCharArray(segment,
										table.getDataBuffer(), 
										table.getDataBufferOffset(6), 
										table.getDataBufferLength(6));
				}

			if(segment.getNumChildren() > 0)
				segmentNumber = appendChildRowsToJCoDataTable40(table, 
										 client,
									  iDocNumber, 
							  segment, 
							  segmentNumber,
							  binaryDataCharset);
			}
		
			return segmentNumber;
	    }
	   
		//--------------------
	    /**
	     * This is as method to add this <code>Document</code> to the data <code>Table</code>,
	     * of an RFC call parameter. If a compatible data <code>Table</code> is found
	     * (i.e. it has the proper name), all the segments and child segments
	     * are added to the table, one row per segment. The segments are added depth-first.
	     * 
	     * @param table		 the table to which this IDoc will be added
	     * @param document   the IDoc <code>Document</code> to be added to the table
	     * @param iDocNumber the IDoc number
	     * @return <code>true</code> if the table is a known data table
	     * @see JCO.Table
	     */
	    protected static boolean appendRowsToJCoDataTable(JCoTable	  table, 
	    												  IDoc.Document document,
	    												  String iDocNumber,
	    												  String binaryDataCharset)
	    {
	    	String 		       tableName	 = table.getName();
	    	IDoc.Segment rootSegment    = document.getRootSegment();
	    	boolean		 retSuccess	 = false;
	    	String			   client		 = null;
	    	StringBuffer strBuf		 = null;
			//----------------------------------
			if(!"EDI_DD40".equals(tableName) && !"EDI_DD40_WITH_BINARY_DATA".equals(tableName))
			{
				if("EDI_DD".equals(tableName) || "EDI_DD_WITH_BINARY_DATA".equals(tableName))
				{
					// the document may have a raw segment as root segment
					if(    rootSegment != null
						&& rootSegment.getNumChildren() > 0)
					{
						client = document.getClient();
						// An empty client is left empty, and three or more characters are left as
						// they are. "5" becomes "005".
						if (client.length() > 0 && client.length() < 3)	// fill with leading zeros
						{
							strBuf = new StringBuffer(3);
							strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
							strBuf.append(client);
							client=strBuf.toString();
						}
						// IDoc numbers are padded to 16 digits, so "123" becomes
						// "0000000000000123". Longer numbers pass unchanged.
						if (iDocNumber.length() < 16)					// fill with leading zeros
						{
							strBuf = new StringBuffer(16); 
							strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
							strBuf.append(iDocNumber);
							iDocNumber=strBuf.toString(); 
						}
		    		
						// The return value is dropped because only the rows matter here.
						appendChildRowsToJCoDataTable31(table, 
													 client,
													 iDocNumber, 
										   rootSegment, 
										   0,		// no parent, so parentSegNumber==0
										   binaryDataCharset);
					}
					
					retSuccess = true;
				}
			}
			//----------------------------------
			else
			{
				if(rootSegment != null && rootSegment.getNumChildren() > 0)
				{
					client = document.getClient();
					if (client.length() > 0 && client.length() < 3)
					{
						strBuf = new StringBuffer(3);
						strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
						strBuf.append(client);
						client=strBuf.toString();
					}
					if (iDocNumber.length() < 16)
					{
						strBuf = new StringBuffer(16); 
						strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
						strBuf.append(iDocNumber);
						iDocNumber=strBuf.toString(); 
					}
		    		
					appendChildRowsToJCoDataTable40(table, 
													 client,
												  iDocNumber, 
										 rootSegment, 
										 0,		// no parent, so parentSegNumber==0
										 binaryDataCharset);
				}
				
				retSuccess = true;
			}
			//----------------------------------
	    	
	    	return retSuccess;
	    }
	   
	    //--------------------
		/**
	     * This is as method to add this <code>Document</code>'s control record to the control 
	     * <code>Table</code>
	     * of an RFC call parameter. If a compatible <code>Table</code> is found
	     * (i.e. it is named EDI_DC or EDI_DC40), a row with the control record fields is 
	     * appended to the table.
	     * 
	     * @param table		 the table to which this IDoc control record will be added
	     * @param document   the IDoc <code>Document</code> containing the control fields
	     * @return <code>true</code> if document has been added to table successfully
	     * @see JCO.Table
	     */
	    protected static boolean	appendRowToJCoControlTable(JCO.Table   table,
	    													   IDoc.Document document,
	    											           String 	 iDocNumber){
	    											 
 		StringBuffer    strBuf		 = null;
	    String 		tableName	= ((JCO.MetaData) table).getName();
	    boolean		retSuccess	= false;
	    String			client		= null;
			//----------------------------------
		if (iDocNumber.length() < 16)					// fill with leading zeros
		{
			strBuf = new StringBuffer(16); 
			strBuf.append(ZERO_CHARARRAY,0,16-iDocNumber.length());
			strBuf.append(iDocNumber);
			iDocNumber=strBuf.toString(); 
		}

		//----------------------------------
	    	if ("EDI_DC".equals(tableName))
	    	{
	    		// A row is added only for the two known names. Any other table gets no row and the
	    		// call returns false.
	    		table.appendRow();
	    		client = document.getClient();
	    		if (client.length() > 0 && client.length() < 3)
				{
					strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client=strBuf.toString();
				}
	    		// Values are set by position, so each index must match the field order of the
	    		// EDI_DC structure.
	    		table.setValue("EDI_DC", 0);	// EDI: Control Record
	    		table.setValue(client, 1);	// MANDT (client)
	    		table.setValue(iDocNumber, 2);
	    		table.setValue(document.getIDocSAPRelease(), 3);
	    		table.setValue(document.getStatus(), 4);
	    		table.setValue(document.getIDocCompoundType(), 5);
	    		table.setValue(document.getDirection(), 6);
	    		table.setValue(document.getRecipientPort(), 7);
	    		table.setValue(document.getRecipientPartnerType(), 8);
	    		table.setValue(document.getRecipientPartnerNumber(), 9);
	    		table.setValue(document.getRecipientAddress(), 10);
	    		table.setValue(document.getRecipientLogicalAddress(), 11);
	    		table.setValue(document.getEDIStandardFlag(), 12);
	    		table.setValue(document.getEDIStandardVersion(), 13);
	    		table.setValue(document.getEDIMessageType(), 14);
	    		table.setValue(document.getMessageCode(), 15);
	    		table.setValue(document.getMessageFunction(), 16);
	    		table.setValue(document.getOutputMode(), 17);
	    		table.setValue(document.getTestFlag(), 18);
	    		table.setValue(document.getSenderPort(), 19);
	    		table.setValue(document.getSenderPartnerType(), 20);
	    		table.setValue(document.getSenderPartnerNumber(), 21);
	    		table.setValue(document.getSenderAddress(), 22);
	    		table.setValue(document.getSenderLogicalAddress(), 23);
	    		table.setValue(document.getEDITransmissionFile(), 24);
	    		table.setValue(document.getEDIMessageGroup(), 25);
	    		table.setValue(document.getEDIMessage(), 26);
	    		table.setValue(document.getArchiveKey(), 27);
	    		table.setValue(document.getCreationDateAsString(), 28);
	    		table.setValue(document.getCreationTimeAsString(), 29);
	    		table.setValue(document.getMessageType(), 30);
	    		table.setValue(document.getIDocType(), 31);
	    		table.setValue(document.getIDocTypeExtension(), 32); 
	    		table.setValue(document.getRecipientPartnerFunction(), 33); 	
	    		table.setValue(document.getSenderPartnerFunction(), 34); 	
	    		table.setValue(document.getSerialization(), 35); 	
	    		table.setValue(document.getExpressFlag(), 36); 	
	    		retSuccess = true;
	    	}
			//-----
			else if ("EDI_DC40".equals(tableName))
			{
				table.appendRow();
				client = document.getClient();
				if (client.length() > 0 && client.length() < 3)
				{
					strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client=strBuf.toString();
				}
				// EDI_DC40 orders its fields differently from EDI_DC. The indices here do not
				// carry over between the two layouts.
				table.setValue("EDI_DC40", 0);	
				table.setValue(client, 1);	
				table.setValue(iDocNumber, 2);
				table.setValue(document.getIDocSAPRelease(), 3);
				table.setValue(document.getStatus(), 4);
				table.setValue(document.getDirection(), 5);
				table.setValue(document.getOutputMode(), 6);
				table.setValue(document.getExpressFlag(), 7);
				table.setValue(document.getTestFlag(), 8);
				table.setValue(document.getIDocType(), 9);
				table.setValue(document.getIDocTypeExtension(), 10);
				table.setValue(document.getMessageType(), 11);
				table.setValue(document.getMessageCode(), 12);
				table.setValue(document.getMessageFunction(), 13);
				table.setValue(document.getEDIStandardFlag(), 14);
				table.setValue(document.getEDIStandardVersion(), 15);
				table.setValue(document.getEDIMessageType(), 16);
				table.setValue(document.getSenderPort(), 17);
				table.setValue(document.getSenderPartnerType(), 18);
				table.setValue(document.getSenderPartnerFunction(), 19);
				table.setValue(document.getSenderPartnerNumber(), 20);
				table.setValue(document.getSenderAddress(), 21);
				table.setValue(document.getSenderLogicalAddress(), 22);
				table.setValue(document.getRecipientPort(), 23);
				table.setValue(document.getRecipientPartnerType(), 24);
				table.setValue(document.getRecipientPartnerFunction(), 25);
				table.setValue(document.getRecipientPartnerNumber(), 26);
				table.setValue(document.getRecipientAddress(), 27);
				table.setValue(document.getRecipientLogicalAddress(), 28);
				table.setValue(document.getCreationDateAsString(), 29);
				table.setValue(document.getCreationTimeAsString(), 30);
				table.setValue(document.getEDITransmissionFile(), 31);
				table.setValue(document.getEDIMessageGroup(), 32);
				table.setValue(document.getEDIMessage(), 33);
				table.setValue(document.getArchiveKey(), 34);
				table.setValue(document.getSerialization(), 35);

				retSuccess = true;
			}
			//-----
			
	    	return retSuccess;
		}

	    //--------------------
		/**
		 * Appends this document's control record to the given control table.
		 * If the table has the same structure name as this record, the raw row
		 * data is copied and only the IDoc number (and a zero-padded client)
		 * are overwritten; otherwise the fields are set one by one.
		 *
		 * @param table		 the table to which the control record will be added
		 * @param iDocNumber the IDoc number
		 * @return <code>true</code> if the control record has been added
		 */
		protected boolean appendRowToJCoControlTable(JCoTable table, String iDocNumber)
		{
			boolean retSuccess = false;
			// A matching structure name is taken to mean an identical row layout, so the raw
			// buffer can be copied in one step.
			if(    getName() != null
				&& getName().equals(table.getName()))
			{
				// The copy already holds every control field. Only DOCNUM and, when needed, MANDT
				// are overwritten afterwards.
				table.appendRow(getDataBuffer());
				if (iDocNumber.length() < 16)					// fill with leading zeros
				{
					StringBuffer strBuf = new StringBuffer(16);
					strBuf.append(ZERO_CHARARRAY, 0, 16-iDocNumber.length());
					strBuf.append(iDocNumber);
					iDocNumber = strBuf.toString();
				}
				switch(m_controlStructVersion)
				{
					case 31:
						table.setValue(iDocNumber, 2);
						break;
					case 40:
						table.setValue(iDocNumber, 2);
						break;
					default:
						table.setValue(iDocNumber, "DOCNUM");
						break;
				}
				// When no padding is needed, the client copied with the raw row is kept.
				String client = getClient();
				// the client is only rewritten if it needs leading zeros
				if (client.length() > 0 && client.length() < 3)
				{
					StringBuffer strBuf = new StringBuffer(3);
					strBuf.append(ZERO_CHARARRAY, 0, 3-client.length());
					strBuf.append(client);
					client = strBuf.toString();
					switch(m_controlStructVersion)
					{
						case 31:
							table.setValue(client, 1);
							break;
						case 40:
							table.setValue(client, 1);
							break;
						default:
							table.setValue(client, "MANDT");
							break;
					}
				}
				retSuccess = true;
			}
			else
			{
				// With a different structure name, the fields are set one by one. This returns
				// false unless the table is EDI_DC or EDI_DC40.
				retSuccess = appendRowToJCoControlTable(table, this, iDocNumber);
			}
			return retSuccess;
		}

		//--------------------
		/**
	     * This is as method to check whether the mandatory control record 
		 * fields are set.
		 *
		 * @exception SyntaxException if a mandatory field is missing.
		 */
		public void checkMandatoryFields()
		{
			// Fields are checked in this order, and the first missing one throws. Null and empty
			// both count as missing.
			String value = getMessageType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "MESTYP", 
											   "Missing mandatory field: MessageType (MESTYP)");
			value = getIDocType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "IDOCTYP", 
											   "Missing mandatory field: IDocType (IDOCTYP)");
			value = getRecipientPartnerType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "RCVPRT", 
											   "Missing mandatory field: RecipientPartnerType (RCVPRT)");
			value = getRecipientPartnerNumber();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "RCVPRN", 
											   "Missing mandatory field: RecipientPartnerNumber (RCVPRN)");
			value = getSenderPort();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPOR", 
											   "Missing mandatory field: SenderPort (SNDPOR)");
			value = getSenderPartnerType();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPRT", 
											   "Missing mandatory field: SenderPartnerType (SNDPRT)");
			value = getSenderPartnerNumber();
			if(value == null || value.length() == 0)
				throw new IDoc.SyntaxException(this, 
											   "SNDPRN", 
											   "Missing mandatory field: SenderPartnerNumber (SNDPRN)");
		}
	    //--------------------
	    /**
	     * This is as method to check whether the document's hierarchy of
	     * <code>IDoc.Segment</code>s complies with the segment rules,
	     * using the default check options (527).
	     *
	     * @exception SyntaxException if the document does not confirm with
	     * 			  the	 document type definition.
	     * @see   SyntaxException
	     */
	    public void checkSyntax()
	    {
	    	// 527 is 0x20F, which includes the 1 bit, so the mandatory control fields are checked
	    	// as well.
	    	checkSyntax(527);
	    }
	    //--------------------
	    /**
	     * This is as method to check whether the document's hierarchy of
	     * <code>IDoc.Segment</code>s complies with the segment rules.
	     * Bit 1 of the options enables the check of the mandatory control
	     * record fields; bit 0x10000 is cleared before the options are passed
	     * on to the root segment.
	     *
	     * @param options is a bit mask to control the exact behaviour of the
	     * 		  syntax check process.
	     * @exception SyntaxException if the document does not confirm with
	     * 			  the	 document type definition.
	     * @see   SyntaxException
	     */
	    public void checkSyntax(int options)
	    {
			if((options & 1) != 0)
				checkMandatoryFields();

			// The 0x10000 bit is never passed on to the segments. m_rootSegment must be set, or
			// this line throws NullPointerException.
			options &= ~0x10000;
			m_rootSegment.checkSyntax(options);
		}
	    
		/**
		 * Returns the document's IDoc number, or, if it has none, a new number
		 * taken from a counter shared by all instances in this VM. 
		 * @return This method returns the IDoc number  
		 */
		//-------------------------
		protected static String createJCoIDocNumber(IDoc.Document document)
		//-------------------------
		{
			// An existing number is returned as is. Only a null or empty number draws from the
			// shared counter.
			String iDocNumber = document.getIDocNumber();
			if(    iDocNumber == null
				|| iDocNumber.length() == 0)
			{
				// The lock keeps the increment and the read together, so concurrent callers don't
				// read the same counter value. The result is unpadded, and callers pad it to 16
				// digits.
				synchronized(m_greatestJCoIDocNumber)
				{
					m_greatestJCoIDocNumber.increment();
					iDocNumber = m_greatestJCoIDocNumber.toString();
				}
			}
			
			return iDocNumber;
		}
	}	// END OF class JCoDocument

}
