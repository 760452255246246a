/*
 * Describes a callable function: its name, import, export and table parameter layouts as
 * IMetaData, its declared ABAP exceptions, and accessors for a JCO.Function and JCO.Request.
 */
package com.sap.mw.jco;

import java.io.Serializable;

@Deprecated
public interface IFunctionTemplate extends Serializable {

  public String getName();
  public IMetaData getImportParameterList();
  public IMetaData getExportParameterList();
  public IMetaData getTableParameterList();
  public JCO.AbapException[] getExceptionList();
  public String toString();
  public JCO.Function getFunction();
  public JCO.Request getRequest();
  
}
