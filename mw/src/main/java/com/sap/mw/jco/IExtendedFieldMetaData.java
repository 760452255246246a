package com.sap.mw.jco;

/**
 * Additional metadata an application attaches to a field of a JCO.MetaData.
 */
public interface IExtendedFieldMetaData {
}
