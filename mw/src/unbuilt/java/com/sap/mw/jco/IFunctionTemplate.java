/*
 * Declares the serializable contract for a function template: its name, its parameter and
 * exception metadata, and factories for a Function and a Request.
 */
package com.sap.mw.jco;

import java.io.Serializable;

public interface IFunctionTemplate extends Serializable
{
   public abstract String getName();
   public abstract IMetaData getImportParameterList();
   public abstract IMetaData getExportParameterList();
   public abstract IMetaData getTableParameterList();
   public abstract JCO.AbapException[] getExceptionList();

   public abstract String toString();

	public abstract JCO.Function getFunction();
	
	public abstract JCO.Request getRequest();
}
