/*
 * Stand-in for the interface IDocDocumentList of the external com.sap.conn.idoc runtime (not served by any registry),
 * written from its callers in this repository (the resource adapter in jra names it only as a type).
 */
package com.sap.conn.idoc;

/**
 * A list of IDocs of one type.
 */
public interface IDocDocumentList {
}
