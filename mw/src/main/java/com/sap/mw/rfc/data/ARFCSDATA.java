/*
 * Wraps a five-field row layout as a named table parameter. The layout is one of two static
 * layouts built once at class load and chosen per connection. When act_cntl.pcs is 2, the _u
 * layout is used and the converter goes from communication_cp to act_cntl.codepage. Otherwise the
 * _c layout is used, with communication_cp on both sides.
 */
package com.sap.mw.rfc.data;

import com.sap.mw.jco.Converter;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.TableParameter;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;

public final class ARFCSDATA extends TableParameter {
  private static JCO.MetaData m_metadata_u = new JCO.MetaData("ARFCSSTATE",5);
  private static JCO.MetaData m_metadata_c = new JCO.MetaData("ARFCSSTATE",5);

  // fields: name, type, length, offset
  static {
    m_metadata_u.addInfo("ARFCTID", 0,(short) -48,(short) 0);
    m_metadata_u.addInfo("ARFCDEST", 0,(short) -64,(short) 48);
    m_metadata_u.addInfo("ARFCLUWCNT", 0,(short) -16,(short) 112);
    m_metadata_u.addInfo("ARFCBLCNT", 4,(short) -4,(short) 128);
    m_metadata_u.addInfo("ARFCDATA", 4,(short) -1785,(short) 132);
    m_metadata_u.setTabLength(1918);

    m_metadata_c.addInfo("ARFCTID", 0,(short)24,(short)0);
    m_metadata_c.addInfo("ARFCDEST", 0,(short)32,(short)24);
    m_metadata_c.addInfo("ARFCLUWCNT", 0,(short)8,(short)56);
    m_metadata_c.addInfo("ARFCBLCNT", 4,(short)4,(short)64);
    m_metadata_c.addInfo("ARFCDATA", 4,(short)1785,(short)68);
    // In the _c layout each offset is the previous offset plus its length, so the row ends at 68 +
    // 1785 = 1853.
    m_metadata_c.setTabLength(1853);
  }
  public ARFCSDATA(RfcIoOpenCntl act_cntl,String name){
    super ( (act_cntl.pcs==2)? new JCO.Table(m_metadata_u):new JCO.Table(m_metadata_c),name);
    setConverter(new Converter(act_cntl.communication_cp,(act_cntl.pcs==2)?act_cntl.codepage:act_cntl.communication_cp,true));
  }
}
