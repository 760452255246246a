/*
 * Builds a named table parameter whose rows follow one of two static 21-field layouts, picked from
 * the connection control block when the object is made. Both layouts are filled once in the static
 * block and shared by every instance, and each constructor call wraps a fresh JCO.Table around the
 * chosen one. The converter is set right after, with communication_cp as its first codepage. Its
 * second codepage is act_cntl.codepage when act_cntl.pcs is 2 and communication_cp otherwise.
 */
package com.sap.mw.rfc.data;

import com.sap.mw.jco.Converter;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.TableParameter;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;

public final class ARFCSSTATE extends TableParameter {
    private static JCO.MetaData m_metadata_u = new JCO.MetaData("ARFCSSTATE",21);
    private static JCO.MetaData m_metadata_c = new JCO.MetaData("ARFCSSTATE",21);

    // fields: name, type, length, offset
    static {
        // Every _u length and offset is exactly twice its _c counterpart, with the length stored
        // negated; for example ARFCFNAM is 30 at offset 72 in _c and -60 at 144 here.
        m_metadata_u.addInfo("ARFCTID", 0,(short) -48,(short) 0);
        m_metadata_u.addInfo("ARFCDEST", 0,(short) -64,(short) 48);
        m_metadata_u.addInfo("ARFCLUWCNT", 0,(short) -16,(short) 112);
        m_metadata_u.addInfo("ARFCSTATE", 0,(short) -16,(short) 128);
        m_metadata_u.addInfo("ARFCFNAM", 0,(short) -60,(short) 144);
        m_metadata_u.addInfo("ARFCRETURN", 0,(short) -2,(short) 204);
        m_metadata_u.addInfo("ARFCUZEIT", 3,(short) -12,(short) 206);
        m_metadata_u.addInfo("ARFCDATUM", 1,(short) -16,(short) 218);
        m_metadata_u.addInfo("ARFCUSER", 0,(short) -24,(short) 234);
        m_metadata_u.addInfo("ARFCRETRYS", 6,(short) -8,(short) 258);
        m_metadata_u.addInfo("ARFCTCODE", 0,(short) -40,(short) 266);
        m_metadata_u.addInfo("ARFCRHOST", 0,(short) -16,(short) 306);
        m_metadata_u.addInfo("ARFCMSG", 0,(short) -100,(short) 322);
        m_metadata_u.addInfo("CPROG", 0,(short) -80,(short) 422);
        m_metadata_u.addInfo("MANDT", 0,(short) -6,(short) 502);
        m_metadata_u.addInfo("BATCHPLA", 0,(short) -2,(short) 508);
        m_metadata_u.addInfo("QRFCFLAG", 0,(short) -2,(short) 510);
        m_metadata_u.addInfo("QNAME", 0,(short) -48,(short) 512);
        m_metadata_u.addInfo("QCOUNT", 6,(short) -48,(short) 560);
        m_metadata_u.addInfo("QRCVTID", 0,(short) -48,(short) 608);
        m_metadata_u.addInfo("ARFCRESERV", 0,(short) -276,(short) 656);
        // 932 is twice the _c row length of 466 and equals 656 + 276, the end of ARFCRESERV.
        m_metadata_u.setTabLength(932);

        // Offsets run back to back, each being the previous offset plus its length; ARFCTID at 0
        // with length 24 puts ARFCDEST at 24, and changing one length shifts every later offset.
        m_metadata_c.addInfo("ARFCTID",   0,(short)  24,(short)  0);
        m_metadata_c.addInfo("ARFCDEST",  0,(short)  32,(short)  24);
        m_metadata_c.addInfo("ARFCLUWCNT",0,(short)   8,(short)  56);
        m_metadata_c.addInfo("ARFCSTATE", 0,(short)   8,(short)  64);
        m_metadata_c.addInfo("ARFCFNAM",  0,(short)  30,(short)  72);
        m_metadata_c.addInfo("ARFCRETURN",0,(short)   1,(short) 102);
        m_metadata_c.addInfo("ARFCUZEIT", 3,(short)   6,(short) 103);
        m_metadata_c.addInfo("ARFCDATUM", 1,(short)   8,(short) 109);
        m_metadata_c.addInfo("ARFCUSER",  0,(short)  12,(short) 117);
        m_metadata_c.addInfo("ARFCRETRYS",6,(short)   4,(short) 129);
        m_metadata_c.addInfo("ARFCTCODE", 0,(short)  20,(short) 133);
        m_metadata_c.addInfo("ARFCRHOST", 0,(short)   8,(short) 153);
        m_metadata_c.addInfo("ARFCMSG",   0,(short)  50,(short) 161);
        m_metadata_c.addInfo("CPROG",     0,(short)  40,(short) 211);
        m_metadata_c.addInfo("MANDT",     0,(short)   3,(short) 251);
        m_metadata_c.addInfo("BATCHPLA",  0,(short)   1,(short) 254);
        m_metadata_c.addInfo("QRFCFLAG",  0,(short)   1,(short) 255);
        m_metadata_c.addInfo("QNAME",     0,(short)  24,(short) 256);
        m_metadata_c.addInfo("QCOUNT",    6,(short)  24,(short) 280);
        m_metadata_c.addInfo("QRCVTID",   0,(short)  24,(short) 304);
        m_metadata_c.addInfo("ARFCRESERV",0,(short) 138,(short) 328);
        m_metadata_c.setTabLength(466);
    }
    public ARFCSSTATE(RfcIoOpenCntl act_cntl,String name){
        super ( (act_cntl.pcs==2)? new JCO.Table(m_metadata_u):new JCO.Table(m_metadata_c),name);
        setConverter(new Converter(act_cntl.communication_cp,(act_cntl.pcs==2)?act_cntl.codepage:act_cntl.communication_cp,true));
    }
}
