/*
 * Part of the partner system stand-in: one frame of the framing that the native CPI-C stand-in
 * (stubs/cpic) speaks with the gateway and the message server: op (1 byte), length (4 bytes, big
 * endian), payload.
 */
package partner;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds, reads and writes frames; read returns null only when the stream ends before the op byte,
 * rejects a negative length, and waits until the whole payload arrives, while write locks the
 * stream so that threads sharing it never interleave frames.
 */
final class Frame {
    static final int REGISTER = 1;
    static final int OK = 2;
    static final int ERROR = 3;
    static final int ALLOCATE = 4;
    static final int CONNECT = 5;
    static final int ATTACH = 6;
    static final int COUNT = 7;
    static final int GETAS = 8;
    static final int DATA = 16;
    static final int DATA_TURN = 17;
    static final int DEALLOCATE = 18;
    static final int ABORT = 19;

    final int op;
    final byte[] data;

    Frame(int op, byte[] data) {
        this.op = op;
        this.data = data;
    }

    static Frame text(int op, String text) {
        return new Frame(op, text.getBytes(StandardCharsets.UTF_8));
    }

    static Frame number(int op, int n, byte[] rest) {
        byte[] data = new byte[4 + rest.length];
        data[0] = (byte) (n >>> 24);
        data[1] = (byte) (n >>> 16);
        data[2] = (byte) (n >>> 8);
        data[3] = (byte) n;
        System.arraycopy(rest, 0, data, 4, rest.length);
        return new Frame(op, data);
    }

    /** Reads one frame; null when the connection ended before a frame began. */
    static Frame read(DataInputStream in) throws IOException {
        int op = in.read();
        if (op < 0) {
            return null;
        }
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("bad frame length " + len);
        }
        byte[] data = new byte[len];
        in.readFully(data);
        return new Frame(op, data);
    }

    void write(OutputStream out) throws IOException {
        byte[] b = new byte[5 + data.length];
        b[0] = (byte) op;
        b[1] = (byte) (data.length >>> 24);
        b[2] = (byte) (data.length >>> 16);
        b[3] = (byte) (data.length >>> 8);
        b[4] = (byte) data.length;
        System.arraycopy(data, 0, b, 5, data.length);
        synchronized (out) {
            out.write(b);
            out.flush();
        }
    }

    String text() {
        return new String(data, StandardCharsets.UTF_8);
    }

    int number() throws EOFException {
        if (data.length < 4) {
            throw new EOFException("frame too short");
        }
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    boolean endsConversation() {
        return op == DEALLOCATE || op == ABORT;
    }
}
