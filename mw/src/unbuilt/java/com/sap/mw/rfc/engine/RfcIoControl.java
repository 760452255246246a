package com.sap.mw.rfc.engine;

import com.sap.mw.jco.util.ConnectionInfo;
import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.exceptions.RfcException;

import java.util.ArrayList;

// ***********************************************************************
// RfcIoControl
//
// DESCRIPTION:
//   Class to work with RFCPRO Input/Output connection table.
//   The table is an array of RfcIoOpenCntl entries indexed by handle,
//   accessed under synchronization on the array.
//
// ***********************************************************************

public abstract class  RfcIoControl {

    private static final int MAX_HANDLE = 10000;

    // **********************  CONNECTION table features

    public static void main(String argv[]) {
	long handle;
	for( int i = 1; i < 2002; i++) {
	    try {
		handle = open_new();
		System.out.println("i = " + i + " Handle = " + handle + "\n");
	    } catch(RfcException ex) {
		System.out.println("Exception occured:" + ex.getMessage() + "\n");
		System.exit(1);
	    }
	}
    }


    public static long ab_rfcaccept(int         rfctype,
		    	  RfcAcceptInfo acceptInfo)
	    throws RfcException {

	// Zwischen Ergebnis der Funktion ab_rfcaccept

	RfcIoOpenCntl act_cntl = null;
	long hrfc = 0; // Ergebnis aus open_new (0 if table is full)
	int  rc = 0;

	hrfc = open_new();

	if( hrfc == 0 ) return(0);
    
	act_cntl = rfc_gl_cntl(hrfc);
    
	act_cntl.name = new String("< accepted >");

	act_cntl.type = rfctype;
	act_cntl.accepted = true;
	act_cntl.input = true;
	act_cntl.inCallback = false;
	act_cntl.rfc_role = 'S';

	rc = act_cntl.open_channel();
	if(  rc != 0 ) error_end(hrfc);

	rc = act_cntl.channel.accept( acceptInfo );

	act_cntl.rfctrace("ACCEPT", null, 0);

	if(  rc != 0 ) error_end(hrfc);

	return(hrfc);

    } // * of : ab_rfcaccept()

    public static long ab_rfcopen(String  key,
		    String  destination,
		    int     type,
		    RfcOptions options ) throws RfcException {

	// Zwischen Ergebnis der Funktion ab_rfcopen

	RfcIoOpenCntl act_cntl = null;
	long hrfc = 0; // Ergebnis aus open_new (0 if table is full)
	int  rc = 0;

	hrfc = open_new();

	if(hrfc == 0) return(0);
    
	act_cntl = rfc_gl_cntl(hrfc);

	// prepare to get a destination/open
	act_cntl.opened = false; // open will be performed later in this function

	act_cntl.inCallback = false;
    
	if( destination != null ) act_cntl.destination = destination;
	if( key         != null ) act_cntl.name = key;
        act_cntl.type = type;
    
	// Set the options for channel creation here to be able to create special
	// RFCIO channels dependent on certain parameters, really needed ???
    
	if( options != null ) act_cntl.rfcio_setopt(options);
    
	rc = act_cntl.open_channel();
    
	if (rc != 0) error_end(hrfc);

	// RfcOpen trace input
	act_cntl.rfctrace("OPEN", null, 0);
    
	rc = act_cntl.channel.open(options);

	if (rc != 0) {
	    error_end(hrfc);
	} else if (act_cntl.type != 10) {
	    RfcIoOpenCntl exists_cntl = 
		(RfcIoOpenCntl)ConvIdMap.put(act_cntl.conv_id,act_cntl);
	    if (exists_cntl != null){
		//  print trace, free handle and return
		String errMsg = new StringBuffer(128)
		    .append("ab_rfcopen::open returns ")
		    .append(ConvIdMap.convIdToString(act_cntl.conv_id))
		    .append(" that is already using in hanlde ")
		    .append(exists_cntl.hrfc)
		    .append(". Try once more.")
		    .toString();
		
                Trc.criticalTrace(hrfc, errMsg);
		// sending message to trace via channel
		act_cntl.channel.setMessageTRC(errMsg);
		// close this handle
		error_end(hrfc);
	    }
	}

	if (act_cntl.m_buffer == null) {
	    error_end(hrfc);
	}
	act_cntl.opened = true;
	act_cntl.rfc_role = 'C';

	return(hrfc);
    } // * of : ab_rfcopen()

    public static RfcIoOpenCntl getConnectionControl(long handle) {
        return rfc_gl_cntl(handle);
    }

    public static RfcIoOpenCntl ab_rfccntl(long key) {

	// Ergebnis aus Call:
	RfcIoOpenCntl act_cntl = null;
    
	act_cntl = rfc_gl_cntl(key);

	if ((act_cntl != null) && act_cntl.used) 
	    return act_cntl ;
	else 
	    return null;

    }

    private static long open_new() throws RfcException {

	// RfcIoOpenCntl current Control Entry 
	RfcIoOpenCntl act_cntl = null;
	// current and next slot to check 
        long actslot = 0;
	synchronized(rfc_gl_open_phkey) {
	    for (actslot = 1; actslot <= MAX_HANDLE; actslot++){
		if(actslot == MAX_HANDLE) {
		    throw new RfcException(1,
				   "Maximal number of rfc connections reached",
				   106,
				   "RFC_ERROR_RESOURCE",
				   0,
				   true);
		}
	      
		if ( rfc_gl_open_phkey[(int)actslot] == null){
		    act_cntl = new RfcIoOpenCntl();
		    rfc_gl_open_phkey[(int)actslot] = act_cntl;
		    break;
		} else if (!rfc_gl_open_phkey[(int)actslot].used){
		    act_cntl = rfc_gl_cntl(actslot);
		    act_cntl.reset();
		    break;
		} // if
	    } // for

	    // claim slot: 
	    act_cntl.used = true;
	    act_cntl.hrfc = actslot;

	    act_cntl.pcs = 2;
	    act_cntl.ignoreConvErr = 1;
	    act_cntl.codepage = new String("4102");
	    return(actslot);
	}
    } // * of : open_new()

    private static RfcIoOpenCntl rfc_gl_cntl(long slot){

	RfcIoOpenCntl act_cntl = null;
	
	if(slot == 0 || slot >= MAX_HANDLE) {
	    // Check if handle is valid. If slot = 0 no 
	    // rfc connection is open
	    return null;
	} else {
	    act_cntl = (RfcIoOpenCntl)rfc_gl_open_phkey[(int)slot];
	    return act_cntl; 
	} // endif
    } // *  rfc_gl_cntl

    private static RfcIoOpenCntl[] rfc_gl_open_phkey = new RfcIoOpenCntl[MAX_HANDLE];

    public static ConnectionInfo[] getConnectionsInfo() {
 
	//Structure for result
	ArrayList connectionsInfoList = new ArrayList();

	synchronized(rfc_gl_open_phkey){
	    for(int i = 1; i < MAX_HANDLE; i++){
		if(rfc_gl_open_phkey[i] == null) break;
		if (rfc_gl_open_phkey[i].used) {
		    byte role = 
			(rfc_gl_open_phkey[i].rfc_role == 'C' ? 
			 (byte) 2 : 
			 (byte) 1);
		    byte state;
		    if (rfc_gl_open_phkey[i].deallocated)
			state = 2;
		    else if (rfc_gl_open_phkey[i].close_pending)
			state = 3;
		    else if (rfc_gl_open_phkey[i].closed == true)
			state = 4;
		    else
			state = 1;
		    connectionsInfoList.add(new ConnectionInfo(role,
							 rfc_gl_open_phkey[i].allocationType, 
							 state, 
							 rfc_gl_open_phkey[i].userid, 
							 rfc_gl_open_phkey[i].sysid));
		}
	    }
	}
	ConnectionInfo[] connectionsInfo = new ConnectionInfo[connectionsInfoList.size()];
	connectionsInfoList.toArray(connectionsInfo);
	return connectionsInfo;
    }

    private static void error_end(long hrfc)
	    throws RfcException
    {
	RfcIoOpenCntl act_cntl = ab_rfccntl(hrfc);
	String msg = new String("no message");

	if (act_cntl == null) {

	    // nothing to free

        } else {

	    if (act_cntl.channel != null) {
		msg = new String(act_cntl.channel.getMessage());
	    }
	    act_cntl.ab_rfcclose();
	    act_cntl.ab_rfcfree();
	}

	throw new RfcException(1,
	    msg,
	    102,
	    "RFC_ERROR_COMMUNICATION",
	    0, true);

    } // * of : error_end() 

}
