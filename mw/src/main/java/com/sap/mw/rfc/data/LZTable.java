package com.sap.mw.rfc.data;

import com.sap.mw.rfc.api.IRfcTable;

import java.util.ArrayList;

/**
 * The rows of a compressed table (containers 773): pieces of the compressed stream, each row as
 * long as its piece.
 */
public final class LZTable implements IRfcTable {
  private final String    name;
  private final ArrayList rows = new ArrayList();
  private int     rowLength;

  public LZTable(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public byte[] getBytes(int row) {
    return (byte[]) rows.get(row);
  }

  public int getNumRows() {
    return rows.size();
  }

  /**
   * @return the length of the longest row
   */
  public int getRowLength() {
    return rowLength;
  }

  public void appendRow(byte[] rfcBytes) {
    rows.add(rfcBytes);
    rowLength = Math.max(rowLength, rfcBytes.length);
  }

  public void clear() {
    rows.clear();
    rowLength = 0;
  }

  /** Nothing to mark: the rows are read as one compressed stream. */
  public void setActive() {
  }
}
