/*
 * An empty class, used as the metadata type returned by function templates.
 */
package com.sap.mw.jco;

public class IMetaData
{
}
