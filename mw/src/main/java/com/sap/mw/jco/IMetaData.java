package com.sap.mw.jco;

import java.io.Serializable;

/**
 * The layout of a record; JCO.MetaData implements it.
 */
@Deprecated
public interface IMetaData extends Serializable {

}
