package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.IRfcParameter;
import com.sap.mw.rfc.api.IRfcTable;

/**
 * Plain holder filled by callers; all three arrays stay null until assigned.
 */
public final class XReceiveSearchInfo {

  // these fields hold the descriptions of
  // all import and change parameters of the function that
  // the user wants to receive
  public IRfcParameter[] ddescr_imp;
  public IRfcParameter[] ddescr_chn;

  // this field holds descriptions of all tables in the function
  // that the user wants to receive
  public IRfcTable[] tdescr;

}
