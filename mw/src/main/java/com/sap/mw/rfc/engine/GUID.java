package com.sap.mw.rfc.engine;

import com.sap.mw.jco.util.Codecs;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * 16-byte unique ids, as sent in container 1300 to tie a reply to its call.
 */
public final class GUID {

  private GUID() {
  }

  public static final class Factory {

    private Factory() {
    }

    /**
     * @return a new random id of 16 bytes
     */
    public static byte[] createGUID() {
      UUID uuid = UUID.randomUUID();
      return ByteBuffer.allocate(16)
          .putLong(uuid.getMostSignificantBits())
          .putLong(uuid.getLeastSignificantBits())
          .array();
    }
  }

  /**
   * @return the id as hex digits, two per byte, or "null"
   */
  public static String toString(byte[] guid) {
    if (guid == null) return "null";
    StringBuilder buf = new StringBuilder(guid.length * 2);
    for (int i = 0; i < guid.length; i++) {
      buf.append(Codecs.Hex.encode(guid[i]));
    }
    return buf.toString();
  }

  /**
   * @return whether both ids hold the same bytes (or both are null)
   */
  public static boolean equals(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }
}
