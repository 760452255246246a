package com.sap.mw.rfc.data;

import com.sap.mw.rfc.api.IRfcTable;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * LZ compression of table contents. The rows of a table are compressed as one stream (DEFLATE,
 * an LZ77 method) and the result is cut into rows of at most LZ_ROW_LENGTH bytes.
 */
public final class ItStream {

  /** length of the rows of a compressed table */
  public static final int LZ_ROW_LENGTH = 1024;

  private ItStream() {
  }

  /**
   * Compresses all rows of src into lzOut.
   *
   * @return 0 if the compressed rows are shorter than the table, 1 if compression does not pay
   *         (lzOut is then left empty)
   */
  public static int compress(IRfcTable lzOut, IRfcTable src) {
    Deflater deflater = new Deflater();
    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
    byte[] buffer = new byte[LZ_ROW_LENGTH];
    int numRows = src.getNumRows();
    for (int i = 0; i < numRows; i++) {
      deflater.setInput(src.getBytes(i));
      while (!deflater.needsInput()) {
        int n = deflater.deflate(buffer);
        compressed.write(buffer, 0, n);
      }
    }
    deflater.finish();
    while (!deflater.finished()) {
      int n = deflater.deflate(buffer);
      compressed.write(buffer, 0, n);
    }
    deflater.end();

    byte[] data = compressed.toByteArray();
    if (data.length >= numRows * src.getRowLength()) return 1;
    for (int off = 0; off < data.length; off += LZ_ROW_LENGTH) {
      int len = Math.min(LZ_ROW_LENGTH, data.length - off);
      byte[] row = new byte[len];
      System.arraycopy(data, off, row, 0, len);
      lzOut.appendRow(row);
    }
    return 0;
  }

  /**
   * Expands the compressed rows of lzIn and appends the rows of remoteRowLen bytes to dst.
   *
   * @return 0 on success, 1 if the data is no compressed stream or does not split into rows of
   *         remoteRowLen bytes
   */
  public static int decompress(IRfcTable dst, IRfcTable lzIn, int remoteRowLen) {
    Inflater inflater = new Inflater();
    ByteArrayOutputStream expanded = new ByteArrayOutputStream();
    byte[] buffer = new byte[LZ_ROW_LENGTH];
    try {
      for (int i = 0; i < lzIn.getNumRows(); i++) {
        inflater.setInput(lzIn.getBytes(i));
        while (!inflater.needsInput() && !inflater.finished()) {
          int n = inflater.inflate(buffer);
          expanded.write(buffer, 0, n);
        }
      }
      if (!inflater.finished()) return 1;
    } catch (DataFormatException ex) {
      return 1;
    } finally {
      inflater.end();
    }

    byte[] data = expanded.toByteArray();
    if (remoteRowLen <= 0 || data.length % remoteRowLen != 0) return 1;
    for (int off = 0; off < data.length; off += remoteRowLen) {
      byte[] row = new byte[remoteRowLen];
      System.arraycopy(data, off, row, 0, remoteRowLen);
      dst.appendRow(row);
    }
    return 0;
  }
}
