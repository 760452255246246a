/*
 * Describes a playback server endpoint for tRFC accepts, with connection type 10 and own type 'R'.
 */
package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.data.ARFCSDATA;
import com.sap.mw.rfc.exceptions.RfcException;

public final class RfcPlaybackInfo extends RfcAcceptInfo
{

public ARFCSDATA     itab_h;

public String getDestination(){
    return "Playback";
}

public String toString(){
    return "Playback Server for tRFC";
}

public void checkParameters() throws RfcException
{
    // Acceptance is refused unless the ARFCSDATA table itab_h has been set.
    if(itab_h == null){
	throw new RfcException(19, "Data table ARFCSDATA is not present", 101, 0, true, null);
    }
}

public int getConnectionType() {
    return 10;
}

public char getOwnType() {
    return 'R';
}

}
