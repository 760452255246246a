/*
 * Stand-in for the passport type of the external distributed statistics records (DSR) writer
 * library (not served by any registry). Its callers only pass it along.
 */
package com.sap.jdsr.writer;

/**
 * A passport sent with a call to correlate the statistics records of the partners.
 */
public interface DsrIPassport {
}
