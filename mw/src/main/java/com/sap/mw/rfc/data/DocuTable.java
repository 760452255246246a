package com.sap.mw.rfc.data;

import com.sap.mw.jco.Converter;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.TableParameter;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;

/**
 * Table parameter of RFC_DOCU: one column DOCU C(80). pcs==2 selects m_metadata_u, and any other
 * value selects m_metadata_c.
 */
public final class DocuTable extends TableParameter {
  private static JCO.MetaData m_metadata_u = new JCO.MetaData("RFC_DOCU",1);
  private static JCO.MetaData m_metadata_c = new JCO.MetaData("RFC_DOCU",1);

  // fields: name, type, length, offset
  static {
    m_metadata_u.addInfo("DOCU", 0,(short) -160,(short) 0);
    m_metadata_u.setTabLength(160);

    m_metadata_c.addInfo("DOCU", 0,(short)80,(short)0);
    m_metadata_c.setTabLength(80);
  }
  public DocuTable(RfcIoOpenCntl act_cntl,String name){
    super ( (act_cntl.pcs==2)? new JCO.Table(m_metadata_u):new JCO.Table(m_metadata_c),name);
    setConverter(new Converter(act_cntl.communication_cp,(act_cntl.pcs==2)?act_cntl.codepage:act_cntl.communication_cp,true));
  }
}
