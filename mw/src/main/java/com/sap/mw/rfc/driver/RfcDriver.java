package com.sap.mw.rfc.driver;

import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.Trc;

/**
 * Base of the drivers that move the blocks of a connection. A driver belongs to one connection
 * control block and keeps the text of its last error, which the engine reads as the connection's
 * message.
 */
public abstract class RfcDriver {

  /** the connection this driver serves */
  protected RfcIoOpenCntl act_cntl;

  /** text of the last error; empty when there is none */
  private String message = "";

  protected RfcDriver(RfcIoOpenCntl act_cntl) {
    this.act_cntl = act_cntl;
  }

  /** Opens a client connection; 0 on success. */
  public abstract int open(RfcOptions options);

  /** Prepares to accept connections; 0 on success. */
  public abstract int accept(RfcAcceptInfo acceptInfo);

  /** Reads one block into buffer, its length into bytes_read[0]; 0 on success. */
  public abstract int read(byte[] buffer, int bufsize, int[] bytes_read);

  /** Writes length bytes of buffer; last marks the final block of a turn. 0 on success. */
  public abstract int write(byte[] buffer, int length, boolean last);

  /** Waits up to timeout for a block; 0 with data, 17 or a negative value on timeout. */
  public abstract int listen(byte[] buffer, int bufsize, int[] bytes_read, int timeout);

  /** Waits for a block without returning a code. */
  public abstract void wait(byte[] buffer, int bufsize, int[] bytes_read);

  /** Ends reading before a write; 0 on success. */
  public abstract int rflush();

  /** Ends a write turn; 0 on success. */
  public abstract int wflush();

  public abstract void close();

  public abstract void abort();

  /** @return the block size of the driver */
  public abstract int devbuf();

  /** Copies the conversation id into convId. */
  public abstract void info(byte[] convId);

  /** Sets (setGet 1) or reads the protocol bits; returns the bits in force. */
  public abstract int proto(int setGet, int proto);

  /** @return the text of the last error, never null */
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = (message == null) ? "" : message;
  }

  /** Sets the message and writes it to the trace when the connection is traced. */
  public void setMessageTRC(String message) {
    setMessage(message);
    if (act_cntl != null && act_cntl.trace) {
      Trc.ab_rfctrc(this.message + "\n");
    }
  }

  public void clearMessage() {
    message = "";
  }
}
