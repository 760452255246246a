package com.sap.mw.rfc.engine;

import com.sap.mw.jco.util.Codecs;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.api.RfcRegisterInfo;
import com.sap.mw.rfc.driver.CpicDriver;
import com.sap.mw.rfc.driver.RfcDriver;
import com.sap.mw.rfc.driver.RfcTypeDirectCpic;
import com.sap.mw.rfc.driver.RfcTypePlayback;
import com.sap.mw.rfc.driver.RfcTypeRegisterCpic;
import com.sap.mw.rfc.exceptions.RfcIoException;

import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Per-connection state: driver, shared I/O buffer, logon data, protocol settings and trace. Read
 * and write modes exclude each other, and switching between them flushes.
 */
public final class RfcIoOpenCntl {
	
	private static final boolean JCO_STANDALONE = false;

        public String name;				/*  rfc destination name */
	public int type;	         		/*  type of line          */
	public String destination; 		/*  name of target host   */
	RfcDriver channel;	   	  		/*  line to partner       */
	public String codepage; 	   		/*  my codepage           */
	public String communication_cp; 	   	/*  my communication codepage           */
	public char rfc_role; 	     		/*  partner role          */
	public String own_type;   	  		/*  my appl name          */
	public String own_rel; 	  	  		/*  my appl release       */
	public String partner_type;      		/*  partner application name */
	public String partner_rel;       		/*  partner application release */
	public String kernel_rel;       		/*  partner rfc kernel release */
	public byte conv_id[]; 		/*  conversation id of this line */
	public byte version;				/*  rfc protocol version */
	public byte intformat;       	 		/*  internal number format is stored here */
	public byte floatformat;         		/*  internal float number format is stored here */
	public byte compression;      	   		/*  compression capabilities is stored here */
	public String charset;           		/*  received character-encoding */
	public String real_charset;      	/*  character-encoding used     */
	public String sysid;		   		/*  sysid of this system */
	public int protocol;           		/*  current protocol status */
	public int protosend;          		/*  capabilities for sending  */
	public int protorecv;          		/*  received capabilities  */
	/**
	 * One buffer serves both directions, and input/output tell which layout applies. Reading:
	 * m_buffer_ptr is the next unread byte and m_bytes_in_buffer the unread count. Writing:
	 * m_buffer_ptr is the fill level and m_bytes_free the space left.
	 */
	public byte m_buffer[];	           			/*  buffer */
	public int m_buffer_ptr;				/*  current position in buffer */
	public int m_buffer_length; 	    	/*  size of filled buffer */
	public int m_bytes_in_buffer; 		/*  sio_buffer bytes in buffer avaiable */
	public int m_bytes_free;       			/*  sio_buffer bytes not filled */
	public int m_bytes_read;     			/*  request bytes read from socket */
	public String target;            		/*  name of partner as set by ab_rfccall  */
	public String mandt;         			/*  users sap mandant */
	public String auth;              		/*  saps athorization */
	public String lang;        			/*  preferred language */
	public String userid;      			/*  user who started link */
	public String alias_user;      	   		/*  user was alias */
	public String cuserid;           		/*  name of current user (my by ABAP) */
	public String systnr;            		/*  sapsystemnummer(queue) */
	public boolean trace;           		/*  if set anything is traced to file */
	public boolean signon;         			/*  if set signon with name and passw. */
	public boolean snc;             		/*  if set usage of sap cryptolib activ */
	public byte allocationType;			
	public boolean used;           			/*  set when connection is in use */
	public boolean deallocated;	  	 
	public boolean opened;         			/*  set when channel is opened and connection established */
	public boolean accepted;       			/*  set when ab_rfcaccept was called */
	public boolean input;         			/*  is in readmode */
	public boolean output;        			/*  is writemode */
	public boolean inCallback;        			/*  currently in callback */
	public boolean closed;         			/*  channel closed */
	public boolean close_pending;   		/*  waiting for close */
	public boolean identified;      		/*  this connection is registered */
	public boolean reg_exclusiv;    		/*  registration was exclusive */
	public int unresp_call;       			/*  waiting for calls with no respond */
	public int wtime;	       			/*  hang in ab_rfcwait in case of connection down */
	public long hrfc;	       			/*  RFC-handle. ID to identify this connection */
	public long htRFC;	       			/*  HTRFC_CLNT pointer for JAVA-RFC-Client to pass handle */
	public int wcount;       			/*  ab_rfcwait-counter */
	public byte pcs;
	public byte real_pcs;
	public byte ignoreConvErr;
	public char substituteSymbol;
	public byte[] unicodeHeader;
	public boolean changeComm_cp;
	public String mysapsso2;
	public boolean getsso2;
	public String x509cert;
	public String extid_data;
	public String extid_type;
	public byte[] th_client_id;
	public byte[] rfc_uuid;
	public boolean rfc_uuid_set;

	private int g_rfc_thr_access_counter;
	private Integer g_rfc_thr_access_counter_mut;
	boolean canceled = false; 	/*  set by RfcCancel */
	
	/**
	 *  type of line-protocol to partner (= driver):
	 */
	public static final int RFC_TYPE_DIRECT_CPIC = 0;
	public static final int RFC_TYPE_PLAYBACK = 10;
	public static final int RFC_TYPE_REGISTER_CPIC = 12;
	
	/**
	 *  bit-asignments for protocol status:
	 */
	public static final int PROTO_SET = 0;
	public static final int PROTO_GET = 1;
	public static final int PROTO_ASSUME = 3;
	public static final int RFCPROT_VERSION_3 = 0x0100;
	public static final int RFCPROT_SERVER_MODE = 0x0200;
	
	public static final int RFCPROT_SIMPLE = 0x00;
	public static final int RFCPROT_SPACE_COMPRESSION = 0x01;
	public static final int RFCPROT_LZ_COMPRESSION = 0x02;
	public static final int RFCPROT_ENCRYPTION = 0x04;
	public static final int RFCPROT_DEBUGGING = 0x08;
	
	/**
	 * 523 is 0x020B: RFCPROT_SERVER_MODE | RFCPROT_DEBUGGING | RFCPROT_LZ_COMPRESSION |
	 * RFCPROT_SPACE_COMPRESSION. RFCPROT_VERSION_3 and RFCPROT_ENCRYPTION are not part of it.
	 * ab_rfcid therefore writes RFCHEADER_MAXVERSION only if the value returned by the driver's
	 * proto has the 0x0100 bit.
	 */
	public static final int RFCPROT_MAX = 523;
	
	
	/**
	 * rfcheader values.
	 */
	public	static final byte RFCHEADER_VERSION = 1;
	public  static final byte RFCHEADER_MAXVERSION = 3;
	public  static final byte RFCHEADER_NOCOMPR_NOCRYPT = 1;
	public  static final byte RFCHEADER_COMPR_NOCRYPT   = 2;
	public  static final byte RFCHEADER_NOCOMPR_CRYPT   = 3;
	public  static final byte RFCHEADER_COMPR_CRYPT     = 4;
	public  static final byte RFCHEADER_NOCOMPR_NOCRYPT_UNICODE_2  = 5;
        public  static final byte RFCHEADER_NOCOMPR_NOCRYPT_UNICODE_4  = 6;
	
        private static boolean m_gRfcTrace = false;
        /**
         * Default in seconds. It is static, so every connection shares it.
         */
        private static int m_clientConnectTimeout = 60;

        RfcIoOpenCntl()
        {
                g_rfc_thr_access_counter = 0;
                g_rfc_thr_access_counter_mut = new Integer (0);
                // conv_id is allocated only here; reset only clears it and never replaces it.
                conv_id = new byte[CpicDriver.SAP_CONV_ID_LN];
        }

        //////////////////////////////////////////
        ////  Define methods for driver :
	//////////////////////////////////////////
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcmsgget
	//  
	//  function   --- get last message
	//  
	//  result   null if no driver is set
	//  
	//////////////////////////////////////////////////////////////////////
	
        public String ab_rfcmsgget ()
        {
                // Returns null when no driver is set, e.g. after ab_rfcfree.
                if (this.channel == null)
                        return null;
                return channel.getMessage ();
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcmsgset
	//  
	//  function   --- set a message for next ab_rfcmsgget
	//  
	//  param.in	msg		message to be set
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfcmsgset (String msg)
        {
                // A message set while no driver is attached is dropped.
                if (this.channel != null)
                        channel.setMessage(msg);
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcread
	//  
	//  function   --- read length-bytes from channel into e_buffer. Reading takes place analogous to other ab_rfc-calls
	//  
	//  param.in	length		length in bytes
	//  param.inout e_buffer    outputbuffer
	//  param.in    e_buffer_ptr  pointer to position in output buffer to write to
        //
	//  result   errorcode
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int ab_rfcread (byte[] e_buffer, int length, int e_buffer_ptr) throws RfcIoException
        {
                int ret;

                // Reading and writing share m_buffer. Switching from write to read first sends
                // pending output and resets the buffer pointers.
                if (this.output) //check if in writemode
                {
                        ab_rfcflush ();
                        this.output = false;
                }

                // closed is checked before m_buffer is touched, since ab_rfcclose drops the
                // buffer.
                if (this.closed != false)	//check if connection is open
                {
                        ret = 10;
                        String msg = ab_rfcmsgget ();

                        if (trace)
                        {
                                StringBuilder text = new StringBuilder (64);
                                text.append ("Error> ab_rfcread[");
                                text.append (this.hrfc);
                                text.append ("] failed. Connection closed\n");
                                Trc.ab_rfctrc (text.toString ());
                        }
                        throw new RfcIoException (ret, msg);
                }

                this.input = true;

                // Refill loop. When more is asked for than is left unread, the leftover bytes are
                // copied out first by a nested call, which finds enough data and skips this loop.
                // The whole buffer is then replaced by the next block from the driver. Example:
                // with 5 bytes unread and 12 requested, 5 are copied and length drops to 7. The
                // refill brings in a new block and the 7 are taken from its start. A block shorter
                // than 7 runs the loop again.
                while (length > m_bytes_in_buffer)  // But internal buffer contains only m_bytes_in_buffer avaliable bytes.
                {
                        int[] bytes_read_local = new int[1];
                        ret = 0;
                        int bytes_read = 0;
                        int bytes_left = m_bytes_in_buffer ; 		// remove from buffer
                        // The nested call consumes exactly m_bytes_in_buffer, so it leaves the
                        // buffer empty with m_buffer_ptr at its end. That is why the pointer is
                        // reset after the refill below.
                        ab_rfcread(e_buffer, bytes_left, e_buffer_ptr);
                        e_buffer_ptr += bytes_left;
                        length -= bytes_left; 		// remove from count

                        bytes_read = 0;
                        ret = channel.read(m_buffer, m_buffer_length, bytes_read_local);

                        bytes_read = bytes_read_local[0];

                        // Read-mode state: m_buffer_ptr is the next unread byte, m_bytes_in_buffer
                        // is the unread count and m_bytes_free stays 0. m_bytes_read keeps the
                        // size of this block only, so ab_rfcreset can rewind no further than the
                        // start of the last block.
                        m_buffer_ptr = 0;
                        m_bytes_in_buffer = bytes_read ;
                        m_bytes_read = bytes_read;
                        m_bytes_free = 0;

                        rfctrace (new String ("READ"), m_buffer, m_bytes_in_buffer);

                        if (ret != 0 && m_bytes_in_buffer == 0)
                        {
                                String ptr = ab_rfcmsgget ();

                                if (ptr != null)
                                {
                                        rfctrace ("FREE-Message", ptr.getBytes (), ptr.length());
                                }
                        }
                        // Codes 10, 23 and 27 also tear the connection down before throwing. A
                        // server connection (accepted) is aborted, a client one is only closed.
                        // Any other nonzero code throws and leaves the connection open.
                        if (ret != 0) {
                                //check for errors indicating problems concerning broken connections
                                if (ret == 10 ||
                                        ret == 23 ||
                                        ret == 27) {
                                        if (this.accepted) //for a server-rfc, discard transaction
                                                this.ab_rfcabort2();
                                        else // for client, just close connection (no rollback)
                                                this.ab_rfcclose();
                                }
                                String msg = ab_rfcmsgget ();
                                throw new RfcIoException (ret, msg, false);
                        }

                        // A read that returns code 0 but no bytes is still an error. It throws 5
                        // if the driver left a message, otherwise 8.
                        if (m_bytes_in_buffer == 0)
                        {
                                String msg = ab_rfcmsgget ();

                                if (msg != null)
                                {
                                        if (trace)
                                        {
                                                StringBuilder text = new StringBuilder (64);
                                                text.append ("Error> ab_rfcread [");
                                                text.append (hrfc);
                                                text.append ("] channel.read failed (");
                                                text.append (ret);
                                                text.append (") with message: ");
                                                text.append (msg);
                                                text.append ("\n");

                                                Trc.ab_rfctrc (text.toString ());
                                        }
                                        throw  new RfcIoException (5, msg);
                                }
                                if (trace)
                                {
                                        StringBuilder text = new StringBuilder (64);
                                        text.append ("Error> ab_rfcread [");
                                        text.append (hrfc);
                                        text.append ("] channel.read(");
                                        text.append (ret);
                                        text.append (") without message");
                                        Trc.ab_rfctrc (text.toString ());
                                }
                                throw  new RfcIoException (8, "no data received");
                        }
                }

                // e_buffer may be null. The bytes are then skipped, with pointer and count still
                // advanced, and nothing is copied.
                if (length > 0)
                {
                        if (e_buffer != null)
                        {
                                System.arraycopy (m_buffer, m_buffer_ptr, e_buffer, e_buffer_ptr, length);
                        }

                        m_buffer_ptr += length;
                        m_bytes_in_buffer -= length;
                }
                return 0;
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcwrite
	//  
	//  function   --- write e_buffer to channel
	//  
	//  param.in e_buffer
	//  param.in length  bytes to write
	//  param.in e_buffer_ptr  position to read from
	//  result 0 or error
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int ab_rfcwrite (byte[] e_buffer, int length, int e_buffer_ptr) throws RfcIoException
        {
                int ret;
                // Switching from read to write flushes in read mode, which discards any unread
                // input still in m_buffer.
                if (this.input) //check if in readmode
                {
                        this.ab_rfcflush();
                        this.input = false;
                }
                if (this.closed !=  false)	//check if connection is open
                {
                        if (trace)
                        {
                                StringBuilder text = new StringBuilder (64);
                                text.append ("Error> ab_rfcwrite [");
                                text.append (hrfc);
                                text.append ("] connection already closed\n");
                                Trc.ab_rfctrc (text.toString ());
                        }
                        throw  new RfcIoException (10, "connection already closed");
                }
                this.output = true;
                // identified is set before ab_rfcid runs, so any write made while sending the
                // identification cannot start a second one. It goes out once per connection, ahead
                // of the first data written.
                if (!this.identified) //check if registered
                {
                        this.identified = true;
                        this.ab_rfcid(); //send rfc-identification
                }
                // Same split as in ab_rfcread. A nested call fills the remaining free space, the
                // full buffer is sent, and filling starts over in an empty buffer. Example: a
                // 1000-byte buffer with 10 bytes free and 25 bytes to write. 10 bytes complete the
                // buffer, 1000 bytes go out, and 15 are copied into the empty buffer. Data longer
                // than the buffer loops once per full buffer.
                while (length > m_bytes_free)  // Rest vom Leerplatz to big.
                {
                        ret = 0;
                        int yet_free = m_bytes_free;
                        int to_write = 0;

                        this.ab_rfcwrite (e_buffer, yet_free, e_buffer_ptr);

                        e_buffer_ptr += yet_free;
                        length -= yet_free; // Und der Rest...

                        to_write = m_buffer_ptr;
                        rfctrace ("WRITE", m_buffer, to_write);
                        // false marks an intermediate block. Only ab_rfcflush passes true.
                        ret = this.channel.write (this.m_buffer, to_write, false);
                        if (ret != 0)
                        {
                                String msg = ab_rfcmsgget ();
                                if (trace)
                                {
                                        StringBuilder text = new StringBuilder (64);
                                        text.append ("Error> ab_rfcwrite [");
                                        text.append (hrfc);
                                        text.append ("] channel write failed (");
                                        text.append (ret);
                                        text.append (") with message: ");
                                        text.append (msg);
                                        text.append ("\n");
                                        Trc.ab_rfctrc (text.toString ());
                                }
                                throw new RfcIoException (ret, msg);
                        }
                        // Write-mode state: m_buffer_ptr equals the bytes buffered, and
                        // m_bytes_free equals m_buffer_length minus m_buffer_ptr.
                        this.m_buffer_ptr = 0;
                        this.m_bytes_free = this.m_buffer_length;
                        this.m_bytes_in_buffer = 0;
                }
                if (length > 0)
                {
                        System.arraycopy (e_buffer, e_buffer_ptr, m_buffer, m_buffer_ptr, length);
                        m_buffer_ptr += length;
                        m_bytes_free -= length;
                }
                return 0;
        }
	
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcflush
	//  
	//  function   --- flush contents of outputbuffer to channel
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfcflush () throws RfcIoException
        {
                int ret = 0;
                // Buffered data is sent, with the final flag, only in write mode. In read mode the
                // pointers below are just reset, which drops any unread input.
                if (this.output) //if in writemode 
                {
                        int to_write = m_buffer_ptr;
                        if (to_write != 0) {
                                rfctrace ("WRITE", m_buffer, to_write);
                                ret = this.channel.write(m_buffer, to_write, true);
                                if (ret != 0) {
                                        String msg = this.ab_rfcmsgget();
                                        if (this.trace) {
                                                StringBuilder text = new StringBuilder(128);
                                                text.append(" Error> ab_rfcflush ");
                                                text.append("channel.write failed(").append(ret).append(")\n");
                                                text.append(". Message: ").append(msg).append("\n");
                                                Trc.ab_rfctrc(text.toString());
                                        }

                                        // Driver code 34 is passed through unchanged; every other
                                        // write failure is reported as 5.
                                        switch (ret) {
                                                case 34:
                                                        throw new RfcIoException(ret, msg);
                                                default:
                                                        throw new RfcIoException(5, msg);
                                        }
                                }
                        }
                }
                this.m_buffer_ptr = 0;
                this.m_bytes_in_buffer = 0;
                this.m_bytes_free = this.m_buffer_length;
                if (this.output) {
                        rfctrace ("FLUSH(WRITE)", null, 0);
                        ret = this.channel.wflush();
                } else {
                        rfctrace ("FLUSH (READ)", null, 0);
                        ret = this.channel.rflush();
                }
                // A failed wflush or rflush tears the connection down, aborting for a server and
                // closing for a client. It is always reported as 5.
                if (ret != 0) // Ackn. problem with result ?
                {
                        String msg = this.ab_rfcmsgget();
                        if (this.trace) {
                                StringBuilder text = new StringBuilder(64);
                                text.append(" Error> ab_rfcflush ");
                                text.append(" channel.rflush failed(");
                                text.append(ret);
                                text.append(")\n. Message :\n    ");
                                text.append(msg);
                                text.append("\n");
                                Trc.ab_rfctrc(text.toString());
                        }
                        this.output = false;
                        if (this.accepted) //for a server-rfc, discard transaction
                                this.ab_rfcabort2();
                        else // for client, just close connection (no rollback)
                                this.ab_rfcclose();

                        throw new RfcIoException(5, msg);
                }
        }

	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcproto
	//  
	//  function   --- set the current protocoll status
	//  
	//  param.in	mode		PROTO_SET or PROTO_ASSUME
	//  param.in	proto		current protocoll parameters :
	//  				bitvector with bits set:
	//  				    RFCPROT_VERSION_3
	//  				    RFCPROT_SERVER_MODE
	//  				    RFCPROT_SPACE_COMPRESSION
	//  				    RFCPROT_LZ_COMPRESSION
	//  				    RFCPROT_ENCRYPTION
	//  				    RFCPROT_DEBUGGING
        //
	//  result   intersection of of host and target protocol status (or protocoll parameter of target)
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int ab_rfcproto (int mode, int proto) throws RfcIoException
        {
                // Throws 18 when no driver is set. With PROTO_SET the driver's answer is kept in
                // protosend and also returned.
                if (this.channel != null)
                {
                        proto = this.channel.proto(mode,proto);
                        switch (mode)
                        {
                                case PROTO_SET:
                                        this.protosend = proto;
                                        break;
                                case PROTO_GET:
                                        this.protorecv = proto;
                                        break;
                                default:
                                        break;
                        }
                        return proto;
                }
                throw new RfcIoException(18, "Driver not intialized");
        }

        /**
         * The UUID goes out under 1300 only when rfc_uuid_set is true, and rfc_uuid must then be
         * non-null.
         */
        private void send_rfcuuid() throws RfcIoException {
                if (this.rfc_uuid_set) {

                        if (this.trace) {
                                StringBuilder buf = new StringBuilder (128);
                                buf.append("UUID: send_rfcuuid ").append(GUID.toString (this.rfc_uuid)).append("\n");
                                Trc.ab_rfctrc(buf.toString());
                        }
                        RfcPut.ab_rfcput (this, RFCID.Uuid, this.rfc_uuid, this.rfc_uuid.length, 0);
                }
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcid
	//
	//  function   --- send rfcheader and rfc-identify
	//
	//
	//  result   errornnumber
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int ab_rfcid () throws RfcIoException
        {
                // The identification is written in a fixed order: header (257), protocol
                // parameters (259), unicode header (262), the extended infos, then the UUID if one
                // is set.
                int max_version = RFCPROT_MAX;
                byte[] buffer = null;
                byte[] uHeader = new byte[11];
                byte[] bufCp = null;
                // The driver's returned value, not 523, is what decides header[0] and what is sent
                // under 259.
                max_version = this.ab_rfcproto(PROTO_SET, max_version); 	//our protocollcapabilities
                byte[] header   = new byte[8];                      //rfcheader

                //fill in header:

                if ((max_version & RFCPROT_VERSION_3) != 0)
                {
                        // Max Protokoll
                        header[0] = RFCHEADER_MAXVERSION;
                }
                else
                {
                        // simple protocol
                        header[0] = RFCHEADER_VERSION;
                }

                // pcs 2 takes codepage and the unicode header kind; any other value takes
                // communication_cp. rfcio_setopt fills communication_cp only when pcs is 1. For
                // other values it must already be set, or this call fails.
                if (this.pcs != 2) {
                        header[3] = RFCHEADER_NOCOMPR_NOCRYPT ;//no support for compression
                        try {
                                bufCp = this.communication_cp.getBytes("US-ASCII"); //codepage
                        } catch (UnsupportedEncodingException ex) {
                                if (trace)
                                        {
                                                StringBuilder text = new StringBuilder (128);
                                                text.append ("Error> ab_rfcid [");
                                                text.append (hrfc);
                                                text.append ("] could not convert communication cp from binary to string\n");
                                                Trc.ab_rfctrc (text.toString ());
                                        }
                                throw new RfcIoException(25, "could not convert communication cp from binary to string");
                        }
                } else {
                        header[3] = RFCHEADER_NOCOMPR_NOCRYPT_UNICODE_2 ;//in case of a unicode system, no compression support
                        try {
                                bufCp = this.codepage.getBytes("US-ASCII"); //codepage
                        } catch (UnsupportedEncodingException ex) {
                                if (trace) {
                                        StringBuffer text = new StringBuffer (64);
                                        text.append ("Error> ab_rfcid [");
                                        text.append (hrfc);
                                        text.append ("] could not convert codepage from binary to string\n");

                                        Trc.ab_rfctrc (text.toString ());
                                }
                                throw  new RfcIoException (25, "could not convert codepage from binary to string");
                        }
                }

                // Each of the first four ASCII digits becomes its numeric value, e.g. "1100" gives
                // 1, 1, 0, 0. The codepage needs at least four characters; a shorter one throws
                // ArrayIndexOutOfBoundsException.
                header[4] = (byte)(bufCp[0] - 0x30);
                header[5] = (byte)(bufCp[1] - 0x30);
                header[6] = (byte)(bufCp[2] - 0x30);
                header[7] = (byte)(bufCp[3] - 0x30);

                header[1] = AbSysInfo.intformat;	//external format
                header[2] = AbSysInfo.floatformat;

                if (this.trace)
                {
                        StringBuilder buf = new StringBuilder (64);
                        buf.append ("Send RFCHEADER [").append (this.hrfc).append ("]: ");
                        buf.append (Codecs.Hex.encode (header[0])).append ('/');
                        // header[1], header[2], header[3] and ignoreConvErr serve as indexes into
                        // AbSysInfo tables in this trace, so with trace on they must lie within
                        // those tables.
                        buf.append (AbSysInfo.intFormats[header[1]]).append ('/');
                        buf.append (AbSysInfo.floatFormats[header[2]]).append ('/');
                        buf.append (AbSysInfo.compressionFormats[header[3]]).append ('/');
                        buf.append (bufCp[0]).append (bufCp[1]).append (bufCp[2]).append (bufCp[3]).append ('\n');
                        Trc.ab_rfctrc (buf.toString ());
                }

                //send header

                RfcPut.ab_rfcput (this, RFCID.Header, header, header.length, 0);	// header

                // send protocol-parameters to target
                buffer = RfcUtilities.STCM15(max_version);
                RfcPut.ab_rfcput (this, RFCID.Protocol, buffer, buffer.length, 0);

                // send unicode-rfcheader
                uHeader[0] = 4; // 4 bytes for codepage
                uHeader[1] = 1; // conv1_mode
                uHeader[2] = 0; // reserved
                uHeader[3] = 2; // charSetVers always 2
                uHeader[4] = this.ignoreConvErr;
                uHeader[5] = 6; // endianness
                uHeader[6] = 2; // charLen. always 2.

                // STCM15 must return at least four bytes, because exactly four are copied into
                // uHeader[7] to uHeader[10].
                byte[] mySub = RfcUtilities.STCM15 (0x0023); //fixed always '#' (0x0023) -> 4 Byte
                uHeader[7] = mySub[0];
                uHeader[8] = mySub[1];
                uHeader[9] = mySub[2];
                uHeader[10] = mySub[3];

                if (this.trace)
                {
                        StringBuilder buf = new StringBuilder (64);
                        buf.append ("Send UNICODE-RFCHEADER [").append (this.hrfc).append ("]: cp:");
                        buf.append (uHeader[0]).append (uHeader[1]).append (uHeader[2]).append (uHeader[3]).append ("/ce:");
                        buf.append (AbSysInfo.conversionErrorBehavior[this.ignoreConvErr]).append ("/et:");
                        buf.append (uHeader[5]).append ("/cs:");
                        buf.append (uHeader[6]).append ("/rc:0x");
                        buf.append (Codecs.Hex.encode (uHeader[7])).append (Codecs.Hex.encode (uHeader[8])).append (Codecs.Hex.encode (uHeader[9])).append (Codecs.Hex.encode (uHeader[10])).append ('\n');
                        Trc.ab_rfctrc (buf.toString ());
                }

                //Common Protocol supports extended infos
                RfcPut.ab_rfcput (this, RFCID.UnicodeHeader, uHeader, uHeader.length, 0);

                //send extended infos:
                RfcPut.ab_rfcput_string (this, RFCID.IpAddress, AbSysInfo.IpAddress);
                RfcPut.ab_rfcput_string (this, RFCID.OwnType, this.own_type);
                RfcPut.ab_rfcput_string (this, RFCID.OwnRel, this.own_rel);
                RfcPut.ab_rfcput_string (this, RFCID.KernelRel, this.kernel_rel);
                RfcPut.ab_rfcput_string (this, RFCID.CDestination, AbSysInfo.host);
                RfcPut.ab_rfcput_string (this, RFCID.Destination, this.destination);

                //send uuid
                this.send_rfcuuid();

                return 0;
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfccount
	//
	//  function   --- count open function-calls.
	//
	//
	//  param.in	count  0: answer received, 1: call sent, else: result fetched
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfccount (int count)
        {
                // 0 clears the count and 1 adds one. Any other value takes one off, but never
                // below 0.
                if (count == 0)			// answer received
                {
                        this.unresp_call = 0;
                }
                else if (count == 1)   // call sent without awaiting result
                {
                        this.unresp_call++;
                }
                else if (this.unresp_call != 0)   // get return result
                {
                        this.unresp_call--;
                }
        }
	
        public void rfcio_setopt (RfcOptions options)
        {
                userid     = options.getUser ();		//user to be used for log on
                alias_user = options.getAlias ();		//user was alias
                mandt      = options.getClient ();	//the client to be used
                lang       = options.getLanguage ();	//the language to be used
                auth       = options.getPassword ();	//the password to be used for au
                // A positive option value forces trace on; otherwise the general flag decides.
                // Options therefore cannot switch trace off while the general flag is set.
                trace = (0 < options.isTrace())? true:m_gRfcTrace;			//enable trace
                mysapsso2 = options.getMysapsso2 ();
                getsso2 = options.isGetsso2 ();
                extid_data = options.getExtid_data ();
                extid_type = options.getExtid_type ();
                x509cert = options.getX509cert ();
                pcs = (byte)options.getPcs ();

                if (pcs == 1) // We only uses the following code to get an OK for communication_cp, in case of a non unicode communication is established
                {
                        if (options.getCommunication_cp () != null)
                        {
                                this.communication_cp = options.getCommunication_cp ();
                        }
                        else // default communication codepage
                        {
                                // Used when pcs is 1 and no communication codepage was given.
                                this.communication_cp = "1100";
                        }
                }
        }

	/**
	 * Takes program id, trace flag and allocation type from the registration info.
	 */
        public void setRegisterInfo (RfcRegisterInfo registerInfo)
        {
                destination = registerInfo.getProgramID(); 	 //programID of this application
                // Same fallback as in rfcio_setopt: the general flag applies when the registration
                // info does not switch trace on.
                trace = (registerInfo.isTraceOn ())?true:m_gRfcTrace; 	 //enable trace
                allocationType = registerInfo.getAllocationType ();
        }

	//////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcfree
	//  
	//  function   -- free connection descriptor
	//  
	//  
	//  result   none
	//  
	//////////////////////////////////////////////////////////////////////
  
        public void ab_rfcfree ()
        {
                // After this the driver is gone, ab_rfcmsgget returns null and used is false. The
                // trace file is closed only if trace was on.
                this.rfctrace ("FREE", null, 0);

                if (!this.closed)
                {
                        this.ab_rfcclose();      //close connection
                }

                if (trace)
                {
                        Trc.closeTrace ();
                }

                this.channel = null;

                this.used = false;
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcclose
	//  
	//  function   --- close  connection
	//  
	//  
	//  result   none
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfcclose()
        {
                // conv_id is removed from ConvIdMap on every call, even when already closed. The
                // closed flag makes sure the driver's close runs only once. Once m_buffer is
                // dropped, later reads and writes stop at their closed check.
                ConvIdMap.remove (this.conv_id);
                if (!this.closed)
                {
                        String tmp = new String ("CLOSE");

                        this.rfctrace (tmp, null, 0);
                        this.channel.close ();
                        this.closed = true;
                }

                if (m_buffer != null)
                {
                        m_buffer = null;
                }
        }
	
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcabort2
	//  
	//  function   --- close connection from server-side and abort transactions 
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfcabort2 ()
        {
                // Flush errors are ignored so that the abort and close below still happen. output
                // is cleared so the flush is not repeated.
                if (this.output)  //connection is writemode ?
                {
                        try {
                                this.ab_rfcflush();
                        } catch (RfcIoException ex) {							
                        }
                        this.output = false;
                }							

                this.rfctrace ("ABORT", null, 0);

                this.channel.abort (); //abort CPIC-transactions
                this.ab_rfcclose (); //close connection
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	open_channel
	//  
	//  function		-- open connection depending on Type.
	//  
	//  
	//  result   errorcode
	//  
	//  Connection to driver is insert here:
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int open_channel ()
        {
                // An unknown type returns 1 and leaves the buffer untouched. On success the buffer
                // takes the driver's devbuf size and starts in the empty write state.
                int buffersize = 0;
                // select the driver according to the type of the connection
                switch (type)
                {
                        case RFC_TYPE_DIRECT_CPIC :
                                // Client
                                channel = new RfcTypeDirectCpic(this);
                                break;

                        case RFC_TYPE_PLAYBACK :
                            // JCO_STANDALONE is a compile-time false, so the playback driver is
                            // always created.
                            if (!JCO_STANDALONE) { 
                                channel = new RfcTypePlayback(this);
                            }
                                break;
				
                        case RFC_TYPE_REGISTER_CPIC :
                                channel = new RfcTypeRegisterCpic (this);
                                break;

                        default:
                                return  1;
                }		

                if (channel == null) {
                        return  1;
                }

                //channel is open (or created), its buffersize is taken
                buffersize = channel.devbuf ();

                m_buffer = new byte[buffersize];

                m_buffer_length = buffersize;
                m_buffer_ptr = 0;
                m_bytes_in_buffer = 0;
                m_bytes_free = buffersize;
                return  0;
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfclisten
	//  
	//  function   --- wait for call
	//  
	//  param.in  timeout		time to listen
	//  
	//  result   errorcode
	//  
	//////////////////////////////////////////////////////////////////////
	
        public int ab_rfclisten (int timeout) throws RfcIoException
        {
                // Unlike ab_rfcread, a closed connection returns 10 here instead of throwing. A
                // missing driver throws 18.
                int ret = 0;
                int[] bytes_read_local = new int[1];

                if (this.output) //check if in writemode
                {
                        this.ab_rfcflush();
                        this.output = false;
                }
                if (this.closed != false)	//check if in connection is open
                {
                        if (trace)
                        {
                                StringBuilder text = new StringBuilder (96);
                                text.append ("Error> ab_rfclisten [");
                                text.append (hrfc);
                                text.append ("] failed connection already closed.\n");
                                Trc.ab_rfctrc (text.toString ());
                        }
                        return 10;
                }

                this.input = true;

                if (channel == null)
                {
                        throw new RfcIoException (18, "driver not initialized");
                }

                m_bytes_read = 0;
                // Any result of zero or more puts wcount back to 0, so it only grows across listen
                // calls that return a negative result.
                wcount++;
                ret = this.channel.listen (this.m_buffer, m_buffer_length, bytes_read_local, timeout);
                // Same read-mode state as after a refill in ab_rfcread, so the request can be read
                // from offset 0.
                m_buffer_ptr = 0;
                m_bytes_in_buffer = bytes_read_local[0];
                m_bytes_read = bytes_read_local[0];
                m_bytes_free = 0;
		
                if (ret >= 0) {
                        if (trace) {
                                StringBuilder text = new StringBuilder (128);
                                text.append ("\n>>>> Listen/WaitForRequest (counter = " + wcount + ")\n");
                                Trc.ab_rfctrc (text.toString ());

                                //write buffer only in case of input, not in case of timeout or exception
                                if(m_bytes_in_buffer > 0) {
                                        rfctrace ("LISTEN", this.m_buffer, m_bytes_in_buffer);
                                }
                        }
                        this.wcount = 0;
                }

                // Code 10 closes the connection (abort for a server), 17 is returned as is, and
                // any other positive code throws. A negative result is also returned as 17, so the
                // caller gets the same value for both.
                if (ret > 0)   // there was an event !
                {
                        switch (ret)
                        {
                                case 10:
                                        {
                                                if (this.accepted) //for a server-rfc, discard transaction
                                                        this.ab_rfcabort2();
                                                else // for client, just close connection (no rollback)
                                                        this.ab_rfcclose();
                                                return ret;
                                        }

                                case 17:
                                        {
                                                return  ret;
                                        }

                                default:
                                        {
                                                String msg = ab_rfcmsgget ();

                                                if (trace)
                                                {
                                                        StringBuilder text = new StringBuilder (128);
                                                        text.append ("Error> ab_rfclisten [");
                                                        text.append (hrfc);
                                                        text.append ("] channel-listen failed with Message: ");
                                                        text.append (msg);
                                                        text.append ("\n");
                                                        Trc.ab_rfctrc (text.toString ());
                                                }

                                                throw  new RfcIoException (ret, msg);
                                        }
                        } // switch
                }

                if (ret < 0)
                {
                        return  17;
                }

                return  0;
        }
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcreset
	//  
	//  function   --- reset connection
	//  
	//  
	//  result   none
	//  
	//////////////////////////////////////////////////////////////////////
	
        public void ab_rfcreset ()
        {
                // Rewinds to the start of the last block received so it can be read again. It does
                // nothing in write mode.
                if (this.input)  //if in readmode
                {
                        m_buffer_ptr = 0;
                        m_bytes_in_buffer = m_bytes_read; 	 //request can read again
                        m_bytes_free = 0;
                }
        }
	
	
        //////////////////////////////////////////////////////////////////////
	//
	//  name:	ab_rfcreset_send
	//  
	//  function   --- reset send-buffer pointer
	//  
	//  
	//////////////////////////////////////////////////////////////////////
  
        public void ab_rfcreset_send () {

		// Drops output that was buffered but not yet sent, leaving an empty write buffer.
		m_buffer_ptr = 0;
		m_bytes_in_buffer = 0;
		m_bytes_read = 0;
		m_bytes_free = m_buffer_length;
  }

	
  ////////////////////////////////////////////////////////////////////////////
  //
  //  name:  ab_rfccon
  //  
  //  function    --- perform sap-signon
  //  
  //  result   none
  //  
  /////////////////////////////////////////////////////////////////////////////
  
        public void ab_rfccon () throws RfcIoException
        {
                // Only one kind of credential is sent, picked in this order: mysapsso2, then
                // extid_data, then x509cert, otherwise userid and password. The first three are
                // cleared after use, so a repeated call falls through to the next one present.
                // Client, language and the session byte are always sent afterwards.
                byte[] session = {1};
        
                // Now perform logon (if necessary)
                if (mysapsso2 != null)
                {
                        RfcPut.ab_rfcput_string (this, RFCID.Sso2Logon, mysapsso2);
                        mysapsso2 = null; //mysapsso2 was used, so can be deleted
                        if (userid != null)
                                RfcPut.ab_rfcput_string (this, RFCID.UserId, userid);
                }
                else if (extid_data != null)
                {
                        RfcPut.ab_rfcput_string (this, RFCID.ExtIdData, extid_data);
                        extid_data = null;//extid_data was used, so can be deleted
                        RfcPut.ab_rfcput_string (this, RFCID.ExtIdType, extid_type);
                        if (userid != null)
                                RfcPut.ab_rfcput_string (this, RFCID.UserId, userid);
                }
                else if (x509cert != null) {
                        RfcPut.ab_rfcput_string (this, RFCID.X509Cert, x509cert);
                        x509cert = null; //certificate was used, so can be deleted
                        if (userid != null)
                                RfcPut.ab_rfcput_string (this, RFCID.UserId, userid);
                }
                else
                {
                        if (userid != null)
                                RfcPut.ab_rfcput_string (this, RFCID.UserId, userid);
                        // The password is sent only when signon is set, and goes through
                        // ab_rfcscrput_string rather than ab_rfcput_string.
                        if (this.signon && (auth != null))
                                RfcPut.ab_rfcscrput_string (this, RFCID.ScramblePW, auth);
                }

                // The empty 1649 entry is sent once; clearing getsso2 keeps a later call from
                // repeating it.
                if (getsso2 != false)
                {
                        RfcPut.ab_rfcput (this, RFCID.Sso2, null, 0, 0);
                        getsso2 = false; //getsso2 was used, so can be deleted
                }
                RfcPut.ab_rfcput_string (this, RFCID.Client, mandt);

                if (alias_user != null) {
                        RfcPut.ab_rfcput_string (this, RFCID.AliasUserID, alias_user);
                }

                RfcPut.ab_rfcput_string (this, RFCID.Language, lang);

                RfcPut.ab_rfcput (this, RFCID.SessionInfo, session, session.length, 0);
        }

	
  //////////////////////////////////////////////////////////////////////
  //
  //  name:  rfctrace
  //  
  //  function   --- write strings to tracefile
  //  
  //  param.in text    text for tracefile
  //  param.in buffer  data to be dumped
  //  param.in blen    length of data
  //  
  //  result   none
  //  
  //////////////////////////////////////////////////////////////////////
  
        public void rfctrace (String text, byte[] buffer, int blen) {

                // With trace off nothing happens, and the access counter is not advanced either.
                if(this.trace == false) return;

                StringBuilder tmp = new StringBuilder (256);

                FileWriter traceFile = Trc.opentrace ();

                String access_counter = "";

                // The counter belongs to this connection and numbers its traced events. reset
                // replaces both the counter and the lock object.
                synchronized(g_rfc_thr_access_counter_mut)
                {
                        g_rfc_thr_access_counter++;
                        access_counter = String.valueOf (g_rfc_thr_access_counter);
                }

                tmp.append (">>>> [");
                tmp.append (this.hrfc);
                tmp.append ("] ");
                tmp.append (this.name);		// Handle
                tmp.append (" ");
                tmp.append (Trc.rfctype (this.type));      //channeltype
                tmp.append (" <ac: ");	// access Counter to access RFC functions atomically
                tmp.append (access_counter);
                tmp.append (">");
                tmp.append (" >>> ");
                tmp.append (text);       // text
                tmp.append (" ");
                if (this.conv_id != null)        /* Conversation-Id */
                {
                        tmp.append ("(");

                        for (int i = 0; i < this.conv_id.length; i++)
                        {
                                // One hex character per conv_id byte, taken from its low four
                                // bits.
                                tmp.append (Trc.HEX[(byte)(this.conv_id[i] & 0x0F)]);
                        }

                        tmp.append (")");
                }
                tmp.append ("\n");

                try
                {
                        traceFile.write (tmp.toString ());
                }
                catch (Exception ex)
                {
                        // A failed write returns silently and skips the hex dump.
                        return;
                }
                Trc.rfc_hexdump (traceFile, 0, buffer, blen);
        }
  
  //////////////////////////////////////////////////////////////////////
  //
  //  name:  reset
  //  
  //  function   --- reset all fields of the connection
  //  
  //  result   none
  //  
  //////////////////////////////////////////////////////////////////////

  void reset() {

    // Returns every field to its initial state so the object can be reused. m_buffer and channel
    // become null, so open_channel must run again before any I/O.
    this.name = null;
    this.type = 0;
    this.destination = null;
    this.channel = null;
    this.codepage = null;
    this.communication_cp = null;
    this.rfc_role = 0;
    this.own_type = null;
    this.own_rel = null;
    this.partner_type = null;
    this.partner_rel = null;
    this.kernel_rel = null;
    // conv_id is zero-filled in place, so it keeps the SAP_CONV_ID_LN length set in the
    // constructor.
    Arrays.fill(this.conv_id, (byte)0x00);
    this.version = 0;
    this.intformat = 0;
    this.floatformat = 0;
    this.compression = 0;
    this.charset = null;
    this.real_charset = null;
    this.sysid = null;
    this.protocol = 0;
    this.protosend = 0;
    this.protorecv = 0;
    this.m_buffer = null;
    this.m_buffer_ptr = 0;
    this.m_buffer_length = 0;
    this.m_bytes_in_buffer = 0;
    this.m_bytes_free = 0;
    this.m_bytes_read = 0;
    this.target = null;
    this.mandt = null;
    this.auth = null;
    this.lang = null;
    this.userid = null;
    this.alias_user = null;
    this.cuserid = null;
    this.systnr = null;
    this.trace = false;
    this.signon = false;
    this.snc = false;
    this.used = false;
    this.deallocated = false;
    this.opened = false;
    this.accepted = false;
    this.input = false;
    this.output = false;
    this.inCallback = false;
    this.closed = false;
    this.close_pending = false;
    this.identified = false;
    this.reg_exclusiv = false;
    this.unresp_call = 0;
    this.wtime = 0;
    this.hrfc = 0;
    this.htRFC = 0;
    this.wcount = 0;
    this.pcs = 0;
    this.real_pcs = 0;
    this.ignoreConvErr = 0;
    this.substituteSymbol = 0;
    this.unicodeHeader = null;
    this.changeComm_cp = false;
    this.mysapsso2 = null;
    this.getsso2 = false;
    this.x509cert = null;
    this.extid_data = null;
    this.extid_type = null;
    this.th_client_id = null;

    this.rfc_uuid = null;
    this.rfc_uuid_set = false;
    
    this.g_rfc_thr_access_counter = 0;
    this.g_rfc_thr_access_counter_mut = new Integer (0);
    this.canceled = false;
  }
 
        /**
        * Sets the general trace flag used as fallback for RfcIoOpenCntl's trace.
        * @param useTrace
        */
        public static void setGeneralTrace(boolean useTrace)
        {
                m_gRfcTrace = useTrace;
        }

        /**
        * Getting the value of Trace-flag for RfcIoOpenCntl.class
        * @return true/false Trace-Flag
        */
        public static boolean isGeneralTraceOn()
        {
                return m_gRfcTrace;
        }

        /**
         * gets default timeout for new connections
         */
        public static int getClientConnectTimeout () {
                return m_clientConnectTimeout;
        }

        /**
         * sets default timeout for newly opened connections
         * @param seconds timeout of newly opened connections
         */
        public static void setClientConnectTimeout (int seconds) {
                m_clientConnectTimeout = seconds;
        }

	/**
	 * Only sets the flag, which RfcIsCanceled reports. Nothing here touches the driver or the
	 * buffer.
	 */
	public void RfcCancel() {

	  if(this.trace) 
            Trc.ab_rfctrc("\n>>> RfcCancel [" + this.hrfc + "] - connection will be cancelled asynchronously >" + Trc.getTimeStamp () + "< ...\n\n");

	  this.canceled = true;
          
	  if(this.trace) 
            Trc.ab_rfctrc ("<* RfcCancel *>\n");
	}
	
	/**
	 * Returns the canceled flag which is set during RfcCancel
	 * @return true if RfcCancel called before.
	 */
	public boolean RfcIsCanceled() {
	  return this.canceled;
	}
}
