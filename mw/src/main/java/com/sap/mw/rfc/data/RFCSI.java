/*
 * Describes a fixed 19-field record and wraps it as a named flat structure whose layout and
 * converter depend on the connection. Both layouts are built once in the static block and shared.
 * Each constructor call creates a new JCO.Structure over the layout selected by act_cntl.pcs. It
 * then sets a converter whose second codepage is act_cntl.codepage only when pcs is 2.
 */
package com.sap.mw.rfc.data;

import com.sap.mw.jco.Converter;
import com.sap.mw.jco.FlatStructure;
import com.sap.mw.jco.JCO;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;

public class RFCSI extends FlatStructure {
  private static JCO.MetaData metaDataUnicode = new JCO.MetaData("RFCSI", 19);
  private static JCO.MetaData metaData = new JCO.MetaData("RFCSI", 19);

  // fields: name, type, length, offset
  static {
    // Every field here has twice the length and offset of its counterpart in metaData, with the
    // length negated; RFCDEST, for instance, is 32 at 13 there and -64 at 26 here.
    metaDataUnicode.addInfo("RFCPROTO", 0,(short) -6,(short) 0);
    metaDataUnicode.addInfo("RFCCHARTYP", 0,(short) -8,(short) 6);
    metaDataUnicode.addInfo("RFCINTTYP", 0,(short) -6,(short) 14);
    metaDataUnicode.addInfo("RFCFLOTYP", 0,(short) -6,(short) 20);
    metaDataUnicode.addInfo("RFCDEST", 0,(short) -64,(short) 26);
    metaDataUnicode.addInfo("RFCHOST", 0,(short) -16,(short) 90);
    metaDataUnicode.addInfo("RFCSYSID", 0,(short) -16,(short) 106);
    metaDataUnicode.addInfo("RFCDATABS", 0,(short) -16,(short) 122);
    metaDataUnicode.addInfo("RFCDBHOST", 0,(short) -64,(short) 138);
    metaDataUnicode.addInfo("RFCDBSYS", 0,(short) -20,(short) 202);
    metaDataUnicode.addInfo("RFCSAPRL", 0,(short) -8,(short) 222);
    metaDataUnicode.addInfo("RFCMACH", 0,(short) -10,(short) 230);
    metaDataUnicode.addInfo("RFCOPSYS", 0,(short) -20,(short) 240);
    metaDataUnicode.addInfo("RFCTZONE", 0,(short) -12,(short) 260);
    metaDataUnicode.addInfo("RFCDAYST", 0,(short) -2,(short) 272);
    metaDataUnicode.addInfo("RFCIPADDR", 0,(short) -30,(short) 274);
    metaDataUnicode.addInfo("RFCKERNRL", 0,(short) -8,(short) 304);
    metaDataUnicode.addInfo("RFCHOST2", 0,(short) -64,(short) 312);
    metaDataUnicode.addInfo("RFCSI_RESV", 0,(short) -24,(short) 376);
    // 400 is 376 + 24, the end of RFCSI_RESV, and twice the 200 used for metaData.
    metaDataUnicode.setTabLength(400);

    metaData.addInfo("RFCPROTO", 0,(short)3,(short)0);
    metaData.addInfo("RFCCHARTYP", 0,(short)4,(short)3);
    metaData.addInfo("RFCINTTYP", 0,(short)3,(short)7);
    metaData.addInfo("RFCFLOTYP", 0,(short)3,(short)10);
    metaData.addInfo("RFCDEST", 0,(short)32,(short)13);
    metaData.addInfo("RFCHOST", 0,(short)8,(short)45);
    metaData.addInfo("RFCSYSID", 0,(short)8,(short)53);
    metaData.addInfo("RFCDATABS", 0,(short)8,(short)61);
    metaData.addInfo("RFCDBHOST", 0,(short)32,(short)69);
    metaData.addInfo("RFCDBSYS", 0,(short)10,(short)101);
    metaData.addInfo("RFCSAPRL", 0,(short)4,(short)111);
    metaData.addInfo("RFCMACH", 0,(short)5,(short)115);
    metaData.addInfo("RFCOPSYS", 0,(short)10,(short)120);
    metaData.addInfo("RFCTZONE", 0,(short)6,(short)130);
    metaData.addInfo("RFCDAYST", 0,(short)1,(short)136);
    metaData.addInfo("RFCIPADDR", 0,(short)15,(short)137);
    metaData.addInfo("RFCKERNRL", 0,(short)4,(short)152);
    metaData.addInfo("RFCHOST2", 0,(short)32,(short)156);
    metaData.addInfo("RFCSI_RESV", 0,(short)12,(short)188);
    // The last field ends at 188 + 12 = 200, which is the value recorded here, so changing any
    // length means shifting every later offset and this total.
    metaData.setTabLength(200);
  }
  public RFCSI(RfcIoOpenCntl act_cntl,String name){
    super ( (act_cntl.pcs==2)? new JCO.Structure(metaDataUnicode):new JCO.Structure(metaData),name);
    setConverter(new Converter(act_cntl.communication_cp,(act_cntl.pcs==2)?act_cntl.codepage:act_cntl.communication_cp,true));
  }
}
