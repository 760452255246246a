/*
 * Keeps a fixed table of connection control blocks indexed by handle number and hands out slots
 * for outgoing opens and incoming accepts. open_new claims a slot while holding a lock on the
 * table. ab_rfcopen and ab_rfcaccept then fill in the block, open its channel and either return
 * the slot number as the handle or call error_end, which closes and frees the block and throws.
 * ab_rfccntl maps a handle back to its block only while the slot is in use, and getConnectionsInfo
 * reports a snapshot of every used slot.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.jco.util.ConnectionInfo;
import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.exceptions.RfcException;

import java.util.ArrayList;

public abstract class RfcIoControl {
  


	  /**
	   * Claims 2001 slots in a row without releasing any and prints each handle; in a fresh table
	   * the handles run from 1 to 2001, and any exception stops the process with status 1.
	   */
	  public static void main(String[] argv)
	  {
		  for(int i=1; i<2002;i++)
		  {
		  
			  try
			  {
				  long handle = open_new();
                  System.out.println("i = "+i+" Handle = "+handle+"\n");
			  }
			  catch(RfcException ex)
			  {
				  System.out.println("Exception occurred: "+ex.getMessage()+"\n");
				  System.exit(1);
			  }
		  }
	  }

    /*****************************************************************/
    /* OPENS an SERVER AND ACCEPTS WITH A CLIENT                     */
    /*****************************************************************/

    
    public static long ab_rfcaccept(
            int rfctype, 
            RfcAcceptInfo acceptInfo)
        throws RfcException
    {
        RfcIoOpenCntl  act_cntl;
        long actslot  = open_new();

        if (actslot == 0)
            return 0;

        act_cntl = rfc_gl_cntl(actslot);

        act_cntl.name = "< accepted >";
        act_cntl.type = rfctype;
        act_cntl.accepted = true;

    /*******************************************************************/
    /* OPEN the connection to the Client                               */
    /*******************************************************************/  
        act_cntl.input = true;
        act_cntl.inCallback = false;
        act_cntl.rfc_role = 'S';

    
        // error_end always throws, so a failed channel open or a failed accept leaves this method
        // by exception after the block has been closed and freed; the ACCEPT trace is written
        // before the accept result is checked.
        if (act_cntl.open_channel() != 0)
            error_end(actslot);

        int rc = act_cntl.channel.accept(acceptInfo);

        act_cntl.rfctrace("ACCEPT", null, 0);
        if (rc!=0)
            error_end(actslot);

        return actslot;
    }

    /**
    * ab_rfcopen(..)
    */
    public static long ab_rfcopen(
            String key, 
            String destination,
            int type, 
            RfcOptions options)
        throws RfcException
    {
        long actslot = open_new();

        if(actslot == 0)  // This means that there's no space left
            return 0;

        // NO exception thrown, now make sure that we set the parameters
        RfcIoOpenCntl act_cntl = rfc_gl_cntl(actslot);
        // opened stays false until every check below has passed, so a block abandoned by an
        // exception is never marked open.
        act_cntl.opened = false;
        act_cntl.inCallback = false;

        if(destination != null) act_cntl.destination = destination;
        if(key != null)         act_cntl.name = key;
        act_cntl.type  = type ;

        if(options != null)     act_cntl.rfcio_setopt(options);

    
        if(act_cntl.open_channel() != 0)
            error_end( actslot);

        act_cntl.rfctrace("OPEN", null, 0);

        // A new channel has been opened, now open the NQ Connection.
        int rc = act_cntl.channel.open(options);

        if (rc!=0) 
            error_end(actslot);
        else
        {           
            // Playback connections skip the conversation id check.
            if(act_cntl.type != RfcIoOpenCntl.RFC_TYPE_PLAYBACK) //  simple rfc
            {
                
                // Check to make sure that no other handle has returned this
                // conv_id
                RfcIoOpenCntl exists_cntl = 
                    (RfcIoOpenCntl)ConvIdMap.put(act_cntl.conv_id,act_cntl);
                // ConvIdMap.put returns the block previously stored under this conversation id; a
                // non-null result means another handle already uses it, which is traced, stored as
                // the channel's trace message and ends the open with an exception.
                if(exists_cntl != null)
                {
                    String errMsg = new StringBuilder(128).append(
                        "ab_rfcopen::open returns ").append(
                            ConvIdMap.convIdToString(act_cntl.conv_id)).append(
                                " that is already using in hanlde ").append(exists_cntl.hrfc).append(
                                    ". Try once more.").toString();
                    Trc.criticalTrace(actslot,errMsg);
                    act_cntl.channel.setMessageTRC(errMsg);
                    error_end(actslot);
                }
            }           
        }
        if(act_cntl.m_buffer == null)
            error_end(actslot);
        act_cntl.opened = true;
        // 'C' marks the client side, which getConnectionsInfo reports as role 2; accepted
        // connections get 'S'.
        act_cntl.rfc_role = 'C';
        return actslot;
    }

    public static RfcIoOpenCntl ab_rfccntl(long handle)
    {
        RfcIoOpenCntl act_cntl = rfc_gl_cntl(handle);
        if(act_cntl == null || !act_cntl.used)
            return null;

        return act_cntl;
    }

    /**
    * Searches for a free (not used) RfcIoOpenCntl and assigns the parameter
    * hrfc as the handle of the RfcIoOpenCntl 
    */
    private  static long open_new() throws RfcException
    {
        long actslot  = 0;

		RfcIoOpenCntl act_cntl = null;
		synchronized (rfc_gl_open_phkey) {
			// Scans upward from slot 1 and takes the first slot that was never created or whose
			// block is no longer used, resetting a reused block; slot 0 is never handed out and
			// reaching MAX_HANDLE throws, so at most 9999 handles can be live. Example: with slots
			// 1 to 3 created and slot 2 released, the next call returns 2.
			for (actslot = 1; actslot <= MAX_HANDLE; actslot++) {

				if (actslot == MAX_HANDLE) {
					throw new RfcException(
						1,
						"Maximum number of RFC connections reached",
						RfcException.RFC_ERROR_RESOURCE,
						"RFC_ERROR_RESOURCE",
						0,
						true);
				}
				if (rfc_gl_open_phkey[(int) actslot] == null) {
					act_cntl = new RfcIoOpenCntl();
					rfc_gl_open_phkey[(int) actslot] = act_cntl;
					break;
				} else if (!rfc_gl_open_phkey[(int) actslot].used) {
					act_cntl = rfc_gl_cntl(actslot);
					act_cntl.reset();
					break;
				}
			}
			// The defaults are set while the lock is still held, so another thread cannot claim
			// the same slot between finding it and marking it used.
			act_cntl.used = true;
			act_cntl.hrfc = actslot;
			act_cntl.pcs = 2;
			act_cntl.ignoreConvErr = 1;
			act_cntl.codepage = new String("4102");
		}
        return actslot;
    }

  
    private static RfcIoOpenCntl rfc_gl_cntl(long slot)
    {
        // Returns null for 0, for numbers at or beyond MAX_HANDLE and for slots not yet created;
        // ab_rfccntl also rejects blocks that are not in use.
        if(slot == 0 || slot >= MAX_HANDLE) return null;
        RfcIoOpenCntl act_cntl = rfc_gl_open_phkey[(int)(slot)];
        return act_cntl;
    }


    private static RfcIoOpenCntl[] rfc_gl_open_phkey = new RfcIoOpenCntl[RfcIoControl.MAX_HANDLE];
	
	/**
     * Collects information about all connections currently in use.
     *<p>
     * @return array of ConnectionInfo objects
     *	 
     */
	 public static ConnectionInfo[] getConnectionsInfo()
	 {
		ArrayList connectionsInfoList = new ArrayList();
		synchronized(rfc_gl_open_phkey)
		 {			
		   // Slots are created in ascending order and this class never clears one, so the first
		   // null slot ends the scan.
		   for( int i=1; i<MAX_HANDLE; i++)
			 {
				if(rfc_gl_open_phkey[i]==null) break;								
				if(rfc_gl_open_phkey[i].used == true)
				 {				  
				   // The role is 2 for a client block and 1 otherwise; the state defaults to 1,
				   // and deallocated takes priority over close_pending, which takes priority over
				   // closed, so a block that is both closed and deallocated reports 2.
				   byte role = ('C'==rfc_gl_open_phkey[i].rfc_role)?(byte)2:(byte)1;				   
				   byte state = 1;
					if(rfc_gl_open_phkey[i].deallocated == true)
						 {  
						   state = 2;    
						 }
					else if(rfc_gl_open_phkey[i].close_pending == true) 
						  {
						    state = 3;
						  }
					else if(rfc_gl_open_phkey[i].closed == true)       
						  {
							state = 4;  
						  }
					
					ConnectionInfo newConnection = new ConnectionInfo(role, 
					rfc_gl_open_phkey[i].allocationType,
					state,
					rfc_gl_open_phkey[i].userid, 
					rfc_gl_open_phkey[i].sysid );
                    
					connectionsInfoList.add(newConnection);
				 }//of used
			 }//for i
		 }//of synch

		ConnectionInfo[] connectionsInfo = new ConnectionInfo[connectionsInfoList.size()];
		connectionsInfoList.toArray(connectionsInfo);

        return connectionsInfo;
	 }
    
    
    /* Remarks :                     */
    /* ERROR end                     */
    /*********************************/
    private static void error_end(long handle) throws RfcException
    {  
	    // The message falls back to "no message" when the handle has no live block or no channel;
	    // the block is closed before it is freed, and the method always ends by throwing a
	    // communication error.
	    String msg = "no message";
        RfcIoOpenCntl act_cntl = ab_rfccntl(handle);
		if (act_cntl != null) {
			if (act_cntl.channel != null)
				msg = new String(act_cntl.channel.getMessage());

			act_cntl.ab_rfcclose ();  /* error cleanup */
			act_cntl.ab_rfcfree ();
		}
		throw new RfcException(
                1,
                msg,RfcException.RFC_ERROR_COMMUNICATION,"RFC_ERROR_COMMUNICATION",0,true);
    }

    private static final int MAX_HANDLE = 10000;
}
