/*
 * Checks how RfcException and RfcGetException map low-level IO and partner error codes to API
 * return codes, error groups and keys, and how they keep a partner exception's data.
 */
package com.sap.mw.rfc.exceptions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RfcExceptionTest {

    @Test
    void ioCodesMapToApiCodes() {
        // Several IO codes share one API code; 10 here and 34 below both give 6.
        assertEquals(0, RfcException.rfcIOtoRC(0));
        assertEquals(7, RfcException.rfcIOtoRC(17));
        assertEquals(6, RfcException.rfcIOtoRC(10));
        assertEquals(1, RfcException.rfcIOtoRC(5));

        // Wrapping an IO exception maps its code the same way and adds a group and a key.
        RfcException ex = new RfcException(new RfcIoException(34, "cancelled"));
        assertEquals(6, ex.getRc());
        assertEquals(109, ex.getErrorGroup());
        assertEquals("RFC_ERROR_CANCELLED", ex.getKey());
        assertEquals(102, new RfcIoException(5, "send failed").getErrorGroup());
    }

    @Test
    void partnerErrorsKeepGroupKeyAndMessage() {
        // Code 8 carries an ABAP exception key, a message class, a message type and four message
        // parameters. The wrapping RfcException keeps them all, with return code 2.
        RfcGetException abap = new RfcGetException(8, "NOT_FOUND", "SR", 'E', "100", "a", "b", null, null);
        RfcException ex = new RfcException(abap, 0);
        assertEquals(2, ex.getRc());
        assertEquals(105, ex.getErrorGroup());
        assertEquals("NOT_FOUND", ex.getKey());
        assertEquals("SR", ex.getMessageClass());
        assertEquals('E', ex.getMessageType());
        assertArrayEquals(new String[] {"a", "b", null, null}, ex.getMessageParameters());

        // A partner error that carries only a text becomes a system failure with return code 3.
        RfcException failure = new RfcException(new RfcGetException(7, "logon failed"), 0);
        assertEquals(3, failure.getRc());
        assertEquals(104, failure.getErrorGroup());
        assertEquals("RFC_ERROR_SYSTEM_FAILURE", failure.getKey());

        // Through RfcGetException, the closed code 10 gives return code 11, not the 6 that
        // rfcIOtoRC gives.
        RfcGetException closed = new RfcGetException(new RfcIoException(10, "closed"));
        assertEquals(11, closed.getRc());
        assertEquals(107, new RfcGetException(4, "chain broken").getErrorGroup());
        // The key follows group 102, the same group that the IO send failure above gets.
        assertEquals("RFC_ERROR_COMMUNICATION", new RfcException(23, "timeout", 102, 0, false).getKey());
    }
}
