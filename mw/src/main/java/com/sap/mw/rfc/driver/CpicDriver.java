/*
 * Drives a native CPIC conversation for the RFC layer. Protected wrappers call private static
 * native methods, and most bracket the call with begin and end trace entries while act_cntl.trace
 * is set. coxread, rflush and write share the conversation state held in this object's fields.
 * These are conv_id, the deallocated, broken and all_received flags, and cmData, which each native
 * receive fills. They turn native return codes into driver codes such as 5, 8, 10, 33 and 34. Once
 * deallocated or broken is set, all three refuse further I/O, and successful I/O updates
 * tOfLastIO.
 */
package com.sap.mw.rfc.driver;

import com.sap.bc.proj.jstartup.JStartupNatives;
import com.sap.i18n.cp.ConvertXToC;
import com.sap.mw.jco.util.I18NConverters;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.RfcUtilities;
import com.sap.mw.rfc.engine.Trc;

import java.io.UnsupportedEncodingException;

public abstract class CpicDriver extends RfcDriver {
	static public int SAP_CONV_ID_LN = 8;

	/**
	 * Conversation id buffer passed to every native conversation call; info copies it out, and
	 * cancel shows it as US-ASCII text or as "<initial>" when its first byte is zero.
	 */
	byte conv_id[] = new byte[SAP_CONV_ID_LN];
	/**
	 * Return code of the last native receive in coxread, stored before any deallocation handling.
	 */
	protected int cm_retcode;
	/**
	 * After each receive this holds the native value plus one, because coxread and rflush
	 * increment it once they have copied it out.
	 */
	protected int cm_data_received;
	/**
	 * Also stored as native value plus one after processing, so a send-received status reads 2
	 * here (CM_SEND_RECEIVED + 1); rflush compares the raw value inside its loop before
	 * incrementing.
	 */
	protected int cm_status_received;
	protected int sysnr;
	long tOfLastIO; // Timestamp of last I/O-operation

    /**
     * True when the last receive reported CM_SEND_RECEIVED; rflush returns 0 at once in that case,
     * since nothing is left to drain.
     */
    protected boolean all_received;
    /**
     * Set by coxread when login data is short or no payload remains; together with deallocated it
     * makes coxread return 10, rflush return 1 and write return 5.
     */
    protected boolean broken;
	protected boolean deallocated;
	protected boolean  accepted;
	protected boolean server_mode;
	protected boolean registered;
	protected boolean tp_accepted;
	protected int reg_handle;

    /**
     * Output array shared by coxread and rflush: the native receive writes data-received in [0],
     * status-received in [1] and received length in [2].
     */
    int cmData[] = new int[3];

 /*****************************************************************************/
 /* wait does nothing except reporting zero bytes read                        */
 /*****************************************************************************/
 public void wait (byte[] buffer, int bufsize, int[] bytes_read) {

  bytes_read[0] = 0;
}



/*****************************************************************************/
/* devbuf does nothing and return the necessary size of the buffer           */
/*****************************************************************************/
 public int devbuf ( ) {

 return 16000;
}


 /*****************************************************************************/
 /*                        constructor                                        */
 /*****************************************************************************/

protected CpicDriver(RfcIoOpenCntl a_cntl) {
		super(a_cntl);
}



/**
 * Classifies the data that arrives with a normal deallocation, after marking the conversation
 * deallocated and close pending. It returns 1 when no data or no bytes came, 0 when the data ends
 * in an 0xFF marker, and 2 when message text remains after an optional 12-byte prefix. Callers map
 * 2 to 33 and 1 to 10, while 0 lets the received bytes pass through. Example: 20 bytes starting
 * with appcfree gives l = 8 and ptr = 12, so 8 bytes become the message and the result is 2.
 */
protected int deallocated_normal_ext(int data_received, byte[] buffer, int received_leng)
	{
	deallocated = true;
	act_cntl.close_pending = true;

	// Compares the raw native value, which is why callers pass the copy taken before their
	// increment.
	if (data_received == CM_NO_DATA_RECEIVED)
		{
		setMessageTRC("connection closed without message (CM_NO_DATA_RECEIVED)");

		return 1;
		}
	if (received_leng > 0)
		{
		int l = received_leng;
		int ptr = 0;

		// Two trailing 0xFF bytes mean a close without message text; returning 0 lets the caller
		// treat the buffer as ordinary data.
		if( received_leng >= 2
		&&  buffer[received_leng-2] == (byte)0xFF
		&&  buffer[ptr + received_leng-1] == (byte)0xFF)
			{
			setMessage("connection closed without message");
			return 0;
			}

		if( received_leng == 1
		&&  buffer[ptr] == (byte)0xFF )
			{
			setMessage("connection closed without message");
			return 0;
			}


		int ret = 1;

		// The received_leng >= 12 test keeps the skip from making l negative, because appcfree is
		// only 4 bytes long.
		if( received_leng >= appcfree.length
		&&  RfcUtilities.byteArraySequenceEquals(buffer, 0, appcfree, 0, appcfree.length)
		&&  received_leng >= 12 )
			{
			l -= 12;
			ptr += 12;
			}

		if ( l > 0)
			{
			char [] text = null;
			String msg;

			// Decodes the remaining bytes with the "0100" converter; the message is only replaced
			// when conversion yields a char array.
			ConvertXToC conv = I18NConverters.getConvertXToC("0100");
			text = conv.ConvertArr(buffer, ptr, l);
			if( text != null )
				{
				msg = new String( text );
				setMessage( msg );
				}
			ret = 2;

			}
		else
			{
			// The prefix consumed every byte, so there is no text: the message is cleared and ret
			// stays 1.
			clearMessage();
			}
	return ret;
	}
else
	{
	setMessageTRC("connection closed without message");
	return 1;
	}
}


/*****************************************************************************/
/* coxread                                                                   */
/*****************************************************************************/
protected int coxread(byte[] buffer,
		  int bufsize,
		  int[] bytes_read,
		  int wait) {

	// Reads one chunk into buffer and returns 0 with bytes_read[0] set and the payload moved to
	// index 0. It returns -1 straight from the native read, 5 on a CPIC error, and 10 when already
	// closed or when deallocation brought no text. It returns 33 when deallocation text was
	// stored, and 8 when login data is short or no payload bytes remain.
	int cm_org_data_received = 0;
	int input_size = 0;
	int input_ptr = 0;
	int received_leng = 0;
	if ((!deallocated)&&(!broken)) {
		// The native call fills buffer and cmData in place; -1 is returned before any state
		// changes, so a repeated non-blocking poll leaves the fields untouched.
		int rc = cpic_coxread(conv_id,wait,buffer,cmData);
		if (rc == -1) {
		  return rc;
		}
		else {
			 /*---------------------------------------------------------------*/
			 /* copy results of native part								  */
			 /*---------------------------------------------------------------*/
			cm_data_received = cmData[0];
			cm_status_received = cmData[1];
			received_leng = cmData[2];
		}
		// Keeps the raw value because deallocated_normal_ext compares it with CM_NO_DATA_RECEIVED
		// before the increment below.
		cm_org_data_received = cm_data_received;

		// Computed from the raw status before the increment, so it matches CM_SEND_RECEIVED (1)
		// directly.
		all_received = (cm_status_received == CM_SEND_RECEIVED);
		cm_retcode = rc ;
		cm_data_received++;
		cm_status_received++;
		// Any non-OK code, CM_DEALLOCATED_NORMAL included, marks the conversation deallocated, so
		// later reads, flushes and writes are refused.
		if (rc != CM_OK ) {
			  deallocated = true ;
		}

		if ((rc != CM_OK)&&(rc != CM_DEALLOCATED_NORMAL)) {
			get_cpic_error("CMRCV");
			return 5;
		}
		else {
			if (rc == CM_DEALLOCATED_NORMAL) {
				int d_rc = deallocated_normal_ext(cm_org_data_received,
											buffer,
											received_leng);
				if (d_rc != 0) {
					if (act_cntl.trace) {
						Trc.ab_rfctrc("coxread :: Error : " + Integer.toString(10));
					}
				  // A d_rc of 0 falls through, so the bytes that came with a normal deallocation
				  // are still delivered as payload.
				  return (d_rc == 2) ? 33 : 10;
				}
			}
		}
		// Clamps the length to the array, in case the reported length exceeds the buffer.
		input_size = Math.min(buffer.length, received_leng);
		input_ptr = 0;

		 /*---------------------------------------------------------------*/
		 /* At first CMRCV with this connection: check for CONNCPIC       */
		 /*---------------------------------------------------------------*/
		if (accepted) {
			// Cleared at once, so the login header check runs only on the first receive after
			// accept.
			accepted = false;

			// Compares only min(8, input_size) bytes, so a 3-byte receive that matches the first 3
			// bytes also takes this branch and then fails the 75-byte length check.
			if (RfcUtilities.byteArraySequenceEquals(buffer, 0, ebcdic_conncpic, 0, Math.min(ebcdic_conncpic.length, input_size))) {
				 /*----------------------------------------------------------*/
				 /* conncpic with invalid login data received		     */
				 /*----------------------------------------------------------*/
				if (input_size < 75) {
					broken = true;
					 /*--------------------------------------------------*/
					 /*	   message received from the CMRCV is incorrect */
					 /*--------------------------------------------------*/
					setMessageTRC("CPIC-CALL: 'CMRCV'; no login data received\n");
					if (act_cntl.trace) {
						Trc.ab_rfctrc("coxread :: Error : " + Integer.toString(8));
					}
					return 8;
				}
				// Bytes 45 to 49 of the header equal to ebcdic_trace switch tracing on for this
				// connection.
				if (RfcUtilities.byteArraySequenceEquals(buffer, 45, ebcdic_trace, 0, 5)) {
					act_cntl.trace = true;
				}
				// Drops the 75-byte header so only payload is counted and later moved to the
				// buffer start.
				input_size -= 75;
				input_ptr  += 75;
			}
			else {
				// Without a header, a single leading flag byte of 84 or 0xe3 switches tracing on
				// and is removed from the payload.
				if ((buffer[input_ptr] == 84) || (buffer[input_ptr] == (byte)0xe3)) {			 /* trace flag received */
					act_cntl.trace = true;
					input_size--;
					input_ptr++;
				}
			}
		}
	}
	else {
		if (act_cntl.trace) {
				Trc.ab_rfctrc("coxread :: Error : " + Integer.toString(10));
			}
		return 10;
	}
	 /*---------------------------------------------------------------*/
	 /* remaining bytes copied into buffer						      */
	 /*---------------------------------------------------------------*/
	bytes_read[0] = input_size;
	// Zero remaining bytes, for example a header of exactly 75 bytes, marks the conversation
	// broken; the current message gets a CMRCV prefix before returning 8.
	if(input_size <= 0) {
		broken = true;
		setMessage("CPIC-CALL: 'CMRCV'; "+getMessage()+'\n');
		if (act_cntl.trace) {
			Trc.ab_rfctrc("coxread :: Error : " + Integer.toString(8));
		}
		return 8;
	}
	else {
		 /*---------------------------------------------------------------*/
		 /* move the remaining bytes into buffer                          */
		 /*---------------------------------------------------------------*/
		if(input_ptr > 0) {
			// System.arraycopy handles the overlapping source and target ranges within the same
			// array, so the payload shifts left intact.
			System.arraycopy(buffer, input_ptr, buffer, 0, input_size);
		}
	}
	tOfLastIO = System.currentTimeMillis();
	return 0;
}




/**
 * Picks between two 12-byte headers that differ only in their last byte, according to trace.
 */
byte[] get_com_head(boolean trace)
{
	if (trace)
		return(trace_com_head);
	else
		return(com_head);
}


	protected static final byte[] com_head = { (byte)0xd9, (byte)0xc6, (byte)0xc3,
				(byte)0xf0, (byte)0xf0, (byte)0xf0, (byte)0xf0,
				(byte)0xf0, (byte)0xf0, (byte)0xf0, (byte)0xf0,
				(byte)0xf0 };
	protected static final byte[] trace_com_head = {	(byte)0xd9, (byte)0xc6, (byte)0xc3,
				(byte)0xf0, (byte)0xf0, (byte)0xf0, (byte)0xf0,
				(byte)0xf0, (byte)0xf0, (byte)0xf0, (byte)0xf0,
				(byte)0xe3};
	/**
	 * Compared with bytes 45 to 49 of the login header in coxread.
	 */
	protected static final byte[] ebcdic_trace = {(byte)0xe3, (byte)0xd9, (byte)0xc1, (byte)0xc3, (byte)0xc5};
	/**
	 * Compared with the start of the first receive after accept to detect the login header.
	 */
	protected static final byte[] ebcdic_conncpic = {(byte)0xc3, (byte)0xd6, (byte)0xd5, (byte)0xd5,
											(byte)0xc3, (byte)0xd7, (byte)0xc9, (byte)0xc3};
	/**
	 * Leading marker in deallocation data; when present, deallocated_normal_ext skips 12 bytes
	 * before reading message text.
	 */
	private static final byte[] appcfree = {(byte)0xc6, (byte)0xd9, (byte)0xc5, (byte)0xc5};


/**
 * Only a set_get of 1 updates server_mode, which then reflects whether bit 0x200 of proto is set;
 * any other value only reads it back. proto is returned unchanged either way.
 */
synchronized public int proto(int set_get, int proto)
	{
	if (set_get == 1) {
		server_mode = false;
		if ((proto & 0x200) != 0x0) {
			server_mode = true;
			}
		}
	return proto;
	}


/*****************************************************************************/
/*						   ab_drvfill								      */
/*****************************************************************************/
public int ab_drvfill(byte[] com_head) {

	// Copies the whole header to index 0 of act_cntl.m_buffer, then advances m_buffer_ptr and
	// shrinks m_bytes_free by its length. It returns 1 without copying when there is no control
	// block or too little space. Example: a 12-byte head fits with 12 bytes free but not with 11.
	int bufsize = com_head.length;
	if (act_cntl == null) return 1;
	if ((act_cntl != null) && (act_cntl.m_bytes_free >= bufsize)) {
		System.arraycopy(com_head, 0, act_cntl.m_buffer, 0, bufsize);
		act_cntl.m_buffer_ptr += bufsize;
		act_cntl.m_bytes_free -= bufsize;
		return 0;
	}
	else {
		 return 1;					/* buffer too small */
	}
}

/*****************************************************************************/
/* rflush                                                                    */
/*****************************************************************************/

synchronized public int rflush() {

	// Discards the rest of the incoming message, receiving up to 1000 bytes per native call until
	// the raw status equals CM_SEND_RECEIVED. It returns 0 on success, 1 when already closed and 5
	// on a CPIC error. It returns 33 or 10 when a deallocation arrives with text or without it.
	byte [] buffer;
	int req_leng=0;
	int rc=0, received_leng=0;

	buffer = new byte[1000];

	if ((deallocated)||(broken)) {
		if (act_cntl.trace) {
			Trc.ab_rfctrc("rflush :: Error : (deallocated or broken)");
		}
		return 1;
	}

	if (all_received) {
		tOfLastIO = System.currentTimeMillis();
		return 0;
	}

	do {
		int cm_org_data_received=0;

		req_leng = buffer.length;
		rc = rflushCMRCV(conv_id,buffer,req_leng,cmData);
		cm_data_received = cmData[0];
		cm_status_received = cmData[1];
		received_leng = cmData[2];
		// Raw value kept for deallocated_normal_ext, matching coxread.
		cm_org_data_received = cm_data_received;
		cm_data_received++;
		if (rc != CM_OK ) {
					deallocated = true ;
					get_cpic_error("CMRCV (Flush)");
				}

		if ((rc != CM_OK)&&(rc != CM_DEALLOCATED_NORMAL)) {
					cm_status_received++ ;
					get_cpic_error("CMRCV");
					return 5;
		}
		/**************************************************************/
		/* retcode == CM_DEALLOCATED_NORMAL                           */
		/**************************************************************/
		if (rc == CM_DEALLOCATED_NORMAL) {
			int d_rc;
			d_rc = deallocated_normal_ext(cm_org_data_received,
										buffer,
										received_leng);
			// A d_rc of 0 continues the loop, so draining goes on until a send-received status
			// arrives.
			if (d_rc != 0 ) {
				  cm_status_received++ ;
				  tOfLastIO = System.currentTimeMillis();
				  if (act_cntl.trace) {
						Trc.ab_rfctrc("rflush :: Error : " + Integer.toString(d_rc));
					}
				  return (d_rc == 2) ? 33 : 10;
			}
		}
	} while (cm_status_received != CM_SEND_RECEIVED);
		// Brings cm_status_received to native-plus-one, the same form coxread leaves it in, and
		// records that nothing is left to receive.
		cm_status_received++;
		all_received = true;
	  tOfLastIO = System.currentTimeMillis();

	return 0;
}










 /*****************************************************************************/
 /* write                                                                     */
 /*****************************************************************************/

synchronized public int write(byte[] buffer, int buffersize, boolean last) {

	// A closed conversation gets its message through act_cntl.ab_rfcmsgset rather than setMessage,
	// then returns 5.
	if ((deallocated)||(broken)) {
		 act_cntl.ab_rfcmsgset("CPIC-CALL: 'CMSEND'; connection closed\n");
		 return 5;
	}
	else {
		// Cancellation is checked before each send; a cancelled connection is closed and the call
		// returns 34 without sending.
		if (act_cntl.RfcIsCanceled()) {
			setMessage("connection canceled by environment");
			close();
			return 34;
		}

		 int rc = CMSEND(conv_id,buffer,buffersize);



		// A failed send marks the conversation deallocated, so later reads, flushes and writes are
		// refused.
		if (rc != CM_OK ) {
				deallocated = true ;
				get_cpic_error("CMSEND");
				return 5;
			 }
	 }
	 tOfLastIO = System.currentTimeMillis();
	 return 0;
  }

 /*****************************************************************************/
 /*                               info			                              */
 /*****************************************************************************/
synchronized public void info(byte[] info){
		 // info must hold at least SAP_CONV_ID_LN bytes, or System.arraycopy throws
		 // IndexOutOfBoundsException.
		 System.arraycopy(conv_id, 0, info, 0, SAP_CONV_ID_LN );
		 return;
	  }

 /*****************************************************************************/
 /* get_cpic_error                                                            */
 /*****************************************************************************/
protected String get_cpic_error(String cpic_call){

  // Builds "CPIC-CALL: <call> on convId: <id>", a newline, then the native error text from
  // SAP_CMPERR or a fixed fallback when that is null. The text is stored with setMessage and
  // returned.
  String msg = null;
  String ptr = SAP_CMPERR();
  StringBuilder msgBuf = new StringBuilder(100);

  msgBuf.append("CPIC-CALL: ").append(cpic_call).append(" on convId: ");
  Trc.printConversationID(conv_id, msgBuf);
  msgBuf.append('\n');
  if(ptr == null)
    msgBuf.append("No specific error info available");
  else
    msgBuf.append(ptr);
  msg = msgBuf.toString();
  // act_cntl is checked here before reading trace, unlike the other methods, which read
  // act_cntl.trace directly.
  if (act_cntl != null) {
		if (act_cntl.trace) {
				Trc.ab_rfctrc("get_cpic_error :: Error : " + msg);
			}
	}

  setMessage(msg);
  return(msg);
  }

/********************************************************************************/
 /*                             External methods                                 */
/********************************************************************************/

public static native String getTraceFileName();
public static synchronized native int INIT();

protected static final String INT_SOCK_COMM = new String("I");
protected static final String REG_SOCK_COMM = new String("R");
protected static final String EXT_SOCK_COMM = new String("E");
protected static final int APCDUMMY_LN = 12;
public static final int RFCOPT_RFCHOST_LN = 100;




public static final int CM_OK = 0;
public static final int CM_SAP_TIMEOUT_RETRY = 10001;
/**
 * Compared against the raw native status, before the driver's increment.
 */
public static final int CM_SEND_RECEIVED = 1;
public static final int CM_DEALLOCATED_NORMAL	 = 18;
public static final int CM_NO_DATA_RECEIVED	= 0;
/**
 * Values for the wait argument of cpic_coxread; a COXREAD_NOBLOCK read also suppresses repeated
 * trace entries.
 */
public static final int COXREAD_WAIT = 0;
public static final int COXREAD_NOBLOCK = 1;
public static final int g_rfc_max_reg_idle = 300;
public static final int SAP_CM_CANCEL_SOFT = 1;
public static final int SAP_CM_CANCEL_HARD = 0;

static {
        // Natives are registered through JStartupNatives only when the jstartup.mode property is
        // set. Any Exception or Error from registration is traced instead of rethrown, so the
        // class still initializes.
        if(System.getProperty("jstartup.mode") != null) {
            try {
                JStartupNatives.registerNatives(CpicDriver.class);
            } catch (Exception ex) {
                Trc.criticalTrace("Class initialization failed for " + CpicDriver.class.getName(), ex);
            } catch (Error e) {
                Trc.criticalTrace("Class initialization failed for " + CpicDriver.class.getName(), e);
            }
        }
    }

protected int SAP_CMINIT3(byte[] convId,
				 		String sym_dest_name,
						String lu,
						String tp,
						String gw_host,
						String gw_serv,
						String prot,
						int cpic_trace,
						int snc_mode,
						int snc_qop,
						String snc_myname,
						String snc_partnername,
						String snc_lib,
						int return_code) {
    // The incoming return_code is passed on to the native call and then replaced by its result.
    // The trace lists every connection parameter except cpic_trace.
    int rc = return_code;
    if (act_cntl.trace) {
		StringBuilder text = new StringBuilder(256);

		Trc.TCpicNativeBegin("SAP_CMINIT3", act_cntl.hrfc, convId);

		text.append("    sym_dest_name: ").append(sym_dest_name);
		text.append("\n    lu: ").append(lu);
		text.append("\n    tp: ").append(tp);
		text.append("\n    gw_host: ").append(gw_host);
		text.append("\n    gw_serv: ").append(gw_serv);
		text.append("\n    prot: ").append(prot);
		text.append("\n    snc_mode: ").append(snc_mode);
		text.append("\n    snc_qop: ").append(snc_qop);
		text.append("\n    snc_myname: ").append(snc_myname);
		text.append("\n    snc_partnername: ").append(snc_partnername);
		text.append("\n    snc_lib: ").append(snc_lib);
		text.append("\n");

		Trc.ab_rfctrc(text.toString());
		}
	rc = nativeSAP_CMINIT3(convId,sym_dest_name,lu,tp,gw_host,
			gw_serv,prot,cpic_trace,snc_mode,snc_qop,snc_myname,
			snc_partnername,snc_lib,return_code);
    if (act_cntl.trace) {
 		Trc.TCpicNativeEnd("SAP_CMINIT3", act_cntl.hrfc, convId, rc);
		}
    return rc;
	}

private static native int nativeSAP_CMINIT3(byte[] convId,
						String sym_dest_name,
						String lu,
						String tp,
						String gw_host,
						String gw_serv,
						String prot,
            			int cpic_trace,
						int snc_mode,
						int snc_qop,
						String snc_myname,
						String snc_partnername,
						String snc_lib,
						int return_code);

protected int get_MS(
                String group,
                String mshost,
                String msserv,
                byte[] ipadr,
                int[] port) {

    // ipadr and port are handed to the native call as given; the trace shows only group, host and
    // service, then rc.
    int rc = 0;

    if (act_cntl.trace) {
		StringBuilder text = new StringBuilder(256);

		Trc.TCpicNativeBegin("get_MS", act_cntl.hrfc, null);

		text.append("    group: ").append(group);
		text.append("\n    mshost: ").append(mshost);
		text.append("\n    msserv: ").append(msserv);
		text.append("\n");

		Trc.ab_rfctrc(text.toString());
      }
	rc = nativeGet_MS( group, mshost, msserv, ipadr, port);

	if (act_cntl.trace) {
        Trc.ab_rfctrc("    rc : " + rc + "\n");
		Trc.TCpicNativeEnd("get_MS", act_cntl.hrfc, null, rc);
        }
	return rc;
	}

private static synchronized native int nativeGet_MS(
                                    String group,
                                    String mshost,
                                    String msserv,
                                    byte[] ipadr,
                                    int[] port);

protected int get_MS_SNC(
                String group,
                String mshost,
                String msserv,
		String sncname_msg,
		byte[] sncname_app,
                byte[] ipadr,
                int[] port) {

    // Unlike get_MS, the parameters are traced before the begin entry, and sncname_app does not
    // appear in the trace.
    int rc = 0;

	if (act_cntl.trace) {
		StringBuilder text = new StringBuilder(256);
		text.append("    group: ").append(group);
		text.append("\n    mshost: ").append(mshost);
		text.append("\n    msserv: ").append(msserv);
		text.append("\n    sncname_msg: ").append(sncname_msg);
		text.append("\n");

		Trc.ab_rfctrc(text.toString());
		Trc.TCpicNativeBegin("get_MS_SNC", act_cntl.hrfc, null);
		}
	rc = nativeGet_MS_SNC( group, mshost, msserv, sncname_msg, sncname_app, ipadr, port);

	if (act_cntl.trace) {
		Trc.ab_rfctrc("    rc : " + rc + "\n");
		Trc.TCpicNativeEnd("get_MS_SNC", act_cntl.hrfc, null, rc);
		}
	return rc;
	}

private static synchronized native int nativeGet_MS_SNC(
                                    String group,
                                    String mshost,
                                    String msserv,
				    String sncname_msg,
				    byte[] sncname_app,
                                    byte[] ipadr,
                                    int[] port);

protected int CMSPLN(byte[] convId,
			String lu_buf){
	// Same pattern as the other wrappers: begin trace, native call, end trace with the native
	// return code.
	int rc = 0;

    if (act_cntl.trace) {
    	Trc.TCpicNativeBegin("CMSPLN", act_cntl.hrfc, convId);
    	}
	rc = nativeCMSPLN(convId, lu_buf);
    if (act_cntl.trace) {
		Trc.TCpicNativeEnd("CMSPLN", act_cntl.hrfc, convId, rc);
		}
    return rc;
	}

private static  native int nativeCMSPLN(byte[] convId,
							String lu_buf);

protected int CMALLC(byte[] convId){
	int rc = 0;

   	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("CMALLC", act_cntl.hrfc, convId);
		}
	rc = nativeCMALLC(convId);
    if (act_cntl.trace) {
		Trc.TCpicNativeEnd("CMALLC", act_cntl.hrfc, convId, rc);
		}
    return rc;
	}

private static  native int nativeCMALLC(byte[] convId);

protected void  coxclose(byte[] convId,
						int register_handle,
						boolean isDeallocated,
						boolean isRegistered){
	// The native close returns nothing, so rc stays 0 and the end trace entry always reports 0.
	int rc = 0;

   	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("coxclose", act_cntl.hrfc, convId);
		}
	nativeCoxclose(convId,register_handle,isDeallocated,isRegistered);
    if (act_cntl.trace) {
		Trc.TCpicNativeEnd("coxclose", act_cntl.hrfc, convId, rc);
		}
    return;
	}

private static  native void  nativeCoxclose(byte[] convId,
									int register_handle,
									boolean isDeallocated,
									boolean isRegistered);


protected int CMSEND(byte[] convId,
							byte[] buffer,
							int buffersize){
	int rc = 0;

	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("CMSEND", act_cntl.hrfc, convId);
		}
	rc = nativeCMSEND( convId, buffer, buffersize);
    if (act_cntl.trace) {
		Trc.TCpicNativeEnd("CMSEND", act_cntl.hrfc, convId, rc);
		}
    return rc;
	}

private static  native int nativeCMSEND(byte[] convId,
							 byte[] buffer,
							 int buffersize);

/**
 * Lets a run of non-blocking reads that time out leave one begin entry in the trace instead of one
 * per poll.
 */
private boolean trace_coxread=true;
protected int cpic_coxread(
				byte[] convId,
				int wait,
				byte[] cpic_buffer,
              	int[] cm_data){
	int rc = 0;

    if (act_cntl.trace) {
    	// A blocking read always turns tracing back on. A non-blocking read still traces its begin
    	// if the flag was set, then clears it.
    	if (wait != COXREAD_NOBLOCK) // Don't trace NOBLOCK coxreads!
			trace_coxread = true;

		if (trace_coxread)
			Trc.TCpicNativeBegin("cpic_coxread", act_cntl.hrfc, convId);
        if (wait == COXREAD_NOBLOCK) // Don't trace NOBLOCK coxreads!
			trace_coxread = false;
  	}
	rc = nativeCpic_coxread(convId,wait,cpic_buffer,cm_data);

    if (act_cntl.trace) {
        // Any result other than -1 sets the flag again, so the end entry is written and the next
        // poll is traced once more.
        if (rc != -1) // Trace only if no coxread timeout error
        	trace_coxread = true;
   		if (trace_coxread)
        	Trc.TCpicNativeEnd("cpic_coxread", act_cntl.hrfc, convId, rc);
        }
    return rc;
	}

private static native int  nativeCpic_coxread(byte[] convId,
                		int wait,
                		byte[] cpic_buffer,
                		int[] cm_data);

protected static native String  SAP_CMPERR();

protected int SAP_CMREGTP2(String tpname, String gwhost, String gwserv,
		int[] reg_handle, String myname,String lib,byte qop, boolean snc_mode_on)
	{
	int rc = 0;

	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("SAP_CMREGTP2", act_cntl.hrfc, null);
		}
	rc = nativeSAP_CMREGTP2(tpname, gwhost, gwserv, reg_handle, myname, lib, qop, snc_mode_on);
	if (act_cntl.trace) {
		Trc.TCpicNativeEnd("SAP_CMREGTP2", act_cntl.hrfc, null, rc);
		}
	return rc;
	}

private static native int  nativeSAP_CMREGTP2( String tpname, String gwhost,
							       String gwserv,int[] reg_handle,
							       String myname,String lib,byte qop, boolean snc_mode_on);

protected void coxabort(byte[] convId, int register_handle,boolean isDeallocated, boolean isRegistered)
	{
	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("coxabort", act_cntl.hrfc, convId);
		}
	nativeCoxabort(convId, register_handle, isDeallocated, isRegistered);
	if (act_cntl.trace) {
		Trc.TCpicNativeEnd("coxabort", act_cntl.hrfc, convId, 0);
		}
	}

private static native void   nativeCoxabort(byte[] convId,int register_handle,
						boolean isDeallocated, boolean isRegistered);

protected int SAP_CMACCPTP(byte[] convId, int register_handle, int wtime_cpic)
	{
	int rc = 0;

	// The only conversation wrapper here that writes no trace entries.
	rc = nativeSAP_CMACCPTP(convId, register_handle, wtime_cpic);
	return rc;
	}

private static native int  nativeSAP_CMACCPTP(byte[] convId, int register_handle, int wtime_cpic);

protected int rflushCMRCV(byte[] convId, byte[] buffer, int req_leng, int[] rc_arr)
	{
	int rc = 0;

	if (act_cntl.trace) {
		Trc.TCpicNativeBegin("rflushCMRCV", act_cntl.hrfc, convId);
		}
	rc =  nativeRflushCMRCV(convId, buffer, req_leng, rc_arr);
	if (act_cntl.trace) {
		Trc.TCpicNativeEnd("rflushCMRCV", act_cntl.hrfc, convId, rc);
		}
	return rc;
	}


private static native int  nativeRflushCMRCV(byte[] convId, byte[] buffer, int req_leng, int[] rc_arr);

protected int CMDEAL(byte[] convId){
	int rc = 0;

    if (act_cntl.trace) {
	  Trc.TCpicNativeBegin("CMDEAL", act_cntl.hrfc, convId);
    	}
	rc = nativeCMDEAL(convId);
    if (act_cntl.trace) {
	  Trc.TCpicNativeEnd("CMDEAL", act_cntl.hrfc, convId, rc);
	  }
    return rc;
	}

private static  native int  nativeCMDEAL(byte[] convId);

/**
 * Access to SNC info
 */
public static native int nativeSncMode(byte[] convId);

public static native String nativeSncPartnerName(byte[] convId);

public static native int nativeSncPartnerAclKey(byte[] convId,
												byte[] aclKey);

	public static String CpicGetVersion() {
		// Gives "0.0" when the native call leaves the array unchanged; otherwise it joins the two
		// filled ints with a dot.
		int versions[] = {0, 0};
		nativeCpicGetVersion(versions);
		return (versions[0] + "." + versions[1]);
 }

public static native int  nativeCpicGetVersion(int versions[]);


public static int setCpicTrace(int level, String fileName) {
        int rc = 0;
        // When the native library has no such entry, UnsatisfiedLinkError is swallowed and 0 is
        // returned, the same as a call that returned 0.
        try {
            rc = nativeSetCpicTrace(level, fileName);
        } catch (UnsatisfiedLinkError ule) {
           ;//lacks support
        }
        return rc;
}

private static native int nativeSetCpicTrace(int level,
						String fileName);

public static int getCpicTrace() {
	    int rc = 0;
	    // Same fallback as setCpicTrace: a missing native entry yields 0.
	    try {
		rc = nativeGetCpicTrace();
	    } catch (UnsatisfiedLinkError ule) {
	       ;//lacks support
	    }
	    return rc;
}

private static native int nativeGetCpicTrace();

static int SAP_CMNOREGTP(String tpname, String gwhost, String gwserv,int[] numberRegTPs)
	{
	// Static and untraced, so it can be called without a driver instance or act_cntl.
	return nativeSAP_CMNOREGTP(tpname, gwhost, gwserv, numberRegTPs);
	}

private static native int  nativeSAP_CMNOREGTP(String tpname, String gwhost, String gwserv,int[] numberRegTPs);

private static native int  nativeSAP_CMCANCEL(byte[] convId, int cancelMode);

/**
 * Issues a hard cancel on the conversation and returns 0 on success. It returns 3 when the CPIC
 * layer returns anything but CM_OK or CM_DEALLOCATED_NORMAL, or when the native entry is missing.
 * Each case sets its own message naming the handle and the conversation id.
 */
protected int cancel() {
	int rc = 0;
	String convIdString;

	if (conv_id != null) {
		try {
		// US-ASCII is a charset every Java platform must support, so the "<empty>" fallback in the
		// catch block is only reached when conv_id is null.
		convIdString = conv_id[0] == 0 ? "<initial>" : new String(conv_id, "US-ASCII");
	 	} catch (UnsupportedEncodingException e){
	 		convIdString = "<empty>";
	 	}
	}
	else {
		convIdString = "<empty>";
	}

	// Set before the native call, so it stands on success; both failure paths overwrite it with a
	// more specific text.
	setMessage("connection with handle " + act_cntl.hrfc + " [" + convIdString + "] closed after cancel");

	try {
	    if (act_cntl.trace) {
		Trc.TCpicNativeBegin("SAP_CMCANCEL", act_cntl.hrfc, conv_id);
		}
	    rc = nativeSAP_CMCANCEL(conv_id, SAP_CM_CANCEL_HARD);

	    // CM_DEALLOCATED_NORMAL counts as success here, since the conversation ends either way.
	    if (rc != CM_OK && rc != CM_DEALLOCATED_NORMAL) {
	    	// overwrite the message if we got a other return code than the success codes
	    	String message = SAP_CMPERR();
	    	String errorText = "Connection with handle " + act_cntl.hrfc + " [" + convIdString
	    		+ "] is closed, but cancel was not possible. CPIC layer returned ("
	    		+ rc + ") " + message;
	    	setMessage(errorText);
	    	// Failures are written to the critical trace whether or not act_cntl.trace is set.
	    	Trc.criticalTrace(errorText, (Exception )null);
			return 3;
	    }
	    if (act_cntl.trace) {
		Trc.TCpicNativeEnd("SAP_CMCANCEL", act_cntl.hrfc, conv_id, rc);
		}
 	} catch (UnsatisfiedLinkError ule)
	{
		// Reached when the native layer lacks SAP_CMCANCEL; the failure is reported as return code
		// 3 rather than as an error thrown to the caller.
		Trc.criticalTrace(null, "SAP_CMCANCEL is not available");
		if (act_cntl.trace) {
		Trc.TCpicNativeEnd("ERROR: SAP_CMCANCEL is not available in the CPIC layer. Check for update", act_cntl.hrfc, conv_id, rc);
		}
		String errorText = "Cancel is not available in the native layer. " +
			"Update is required. Connection with handle " + act_cntl.hrfc + " [" + convIdString + "] is closed, " +
			"but cancel was not possible.";
		setMessage(errorText);
		return 3;
 	}

   	// Only a successful cancel updates the last-I/O timestamp.
   	tOfLastIO = System.currentTimeMillis();

	return 0;
	}

}
