package com.sap.mw.rfc.driver;

import com.sap.mw.jco.JCO;
import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.api.RfcOptions;
import com.sap.mw.rfc.data.ARFCSDATA;
import com.sap.mw.rfc.data.ARfcSDataHeader;
import com.sap.mw.rfc.engine.RfcIoOpenCntl;
import com.sap.mw.rfc.engine.RfcPlaybackInfo;
import com.sap.mw.rfc.engine.Trc;

/**
 * Driver that records outgoing blocks as table rows and plays them back in the same order. open()
 * selects recording and accept() selects playback.
 */
public class RfcTypePlayback extends RfcDriver {
    /**
     * Size reported by devbuf() and given as the byte count of every read.
     */
    private static final int blocksize = 1785;

    public ARFCSDATA itab_h;           // Ptr to table passed as table arg

    public ARfcSDataHeader key = new ARfcSDataHeader(); // current key

    public boolean pr_mode;             // Record (write) mode if true, playback (read) mode otherwise
    public int linno;                   // current line number in the table

    public RfcTypePlayback(RfcIoOpenCntl iocntl) {
        super(iocntl);
    }

    @Override
    public synchronized int open(RfcOptions options) {
        pr_mode     = true;
        return 0;
    }  // end open

    @Override
    public synchronized int accept(RfcAcceptInfo info) {
        RfcPlaybackInfo info_s = (RfcPlaybackInfo) info ;
        pr_mode = false;
        itab_h = info_s.itab_h;
        linno = 0;
        return 0;
    }

    /**
     * itab_h is dereferenced before the mode check, so it must already be assigned. accept() sets
     * it only for playback.
     */
    @Override
    public synchronized int write(byte[] buffer, int buffersize, boolean endOfDataFlag) {
        // Appends the block to the table, keyed by the current header
        JCO.Table data = itab_h.getTable();

        if (!pr_mode) return 0;

        // Columns are TID, destination, LUW counter, block counter and data. The block counter
        // rises by one per row, so rows of one key stay ordered.
        data.appendRow();
        data.setValue(key.getTID(),          0);
        data.setValue(key.getDestination(),  1);
        data.setValue(key.getLuwCounter(),   2);
        data.setValue(key.getBlockCounter(), 3);
        data.setValue(buffer,                4);

        key.incrementBlockCounter();
        return 0;
    }

    @Override
    public synchronized int read(byte[] buffer, int buffersize, int[] byteCountRead) {
        // Returns the next recorded block from the table
        JCO.Table table = itab_h.getTable();

        // In record mode nothing is read and byteCountRead is left untouched.
        if (pr_mode) {
            return 0;
        }
        
        // 10 signals that every recorded row has been returned.
        if (table.getNumRows() <= linno) {
            if (act_cntl.trace) {
                Trc.ab_rfctrc(
                    "read(RfcTypePlayback) :: Finished after " + Integer.toString(linno) + " rows\n");
            }
            return 10;
        }

        table.setRow(linno++);
        byte[] ptr = table.getByteArray(4);
        // buffer must hold min(blocksize, row length) bytes. The count reported is always
        // blocksize.
        System.arraycopy(ptr, 0, buffer, 0, Math.min(blocksize, ptr.length));
        byteCountRead[0] = blocksize;
        return 0;
    }


    //////////////////////////////////////////////////////////////////////////////
    //  Not supported calls
    //////////////////////////////////////////////////////////////////////////////

    //  flush a read connection
    @Override
    public int rflush()
    {
        return 0;
    }

    //  flush a write connection
    @Override
    public int wflush()
    {
        return 0;
    }

    //  Close a device
    @Override
    public void  close()
    {
        return;
    }

    //  abort a device Immediate
    @Override
    public void   abort()
    {
        return;
    }

    //  Get protocol device buffer size
    @Override
    public int    devbuf()
    {
        return blocksize;
    }

    //  Listen on a connection
    @Override
    public int    listen(byte[] sysBuffer, int buffersize, int[] byteCountHandle, int wait_secs)
    {
        return 0;
    }

    @Override
    public void info(byte[] info)
    {
        return;
    }

    @Override
    public int proto(int set_get, int proto)
    {
        return 0;
    }

    @Override
    public void wait(byte[] sysBuffer, int buffersize, int[] byteCountRead) {
        // Reports that no bytes are available.
        byteCountRead[0] = 0;
    }

}
