package com.sap.mw.rfc.api;

/**
 * A table parameter as it travels in the containers 769 (name), 770 (row length and count) and
 * one container per row.
 */
public interface IRfcTable {

  /** @return the table name */
  String getName();

  /** @return the given row in wire form */
  byte[] getBytes(int row);

  /** @return the number of rows */
  int getNumRows();

  /** @return the length of a row in wire form */
  int getRowLength();

  /** Appends a row given in wire form. */
  void appendRow(byte[] rfcBytes);

  /** Removes all rows. */
  void clear();

  /** Marks the table as received. */
  void setActive();
}
