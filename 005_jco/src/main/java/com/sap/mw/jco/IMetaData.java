package com.sap.mw.jco;

/**
 * Declares no members; FunctionTemplate returns null wherever this type is expected.
 */
@Deprecated
public class IMetaData extends Object {

}
