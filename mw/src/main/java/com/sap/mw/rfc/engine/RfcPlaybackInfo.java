package com.sap.mw.rfc.engine;

import com.sap.mw.rfc.api.RfcAcceptInfo;
import com.sap.mw.rfc.data.ARFCSDATA;
import com.sap.mw.rfc.exceptions.RfcException;

/** Object that is passed for Playback server connections. **/
public final class RfcPlaybackInfo extends RfcAcceptInfo
{
  public       ARFCSDATA itab_h ;
  /**
    * @return Playback
    **/
  @Override
  public String getDestination()
  {
    return "Playback";
  }

  /**
    * @return Playback server for tRFC
    **/
  @Override
  public String toString()
  {
    return "Playback Server for tRFC";
  }
    

  /**
    * Throws an exception if the ARFCSDATA object isn't defined.
    */
  @Override
  public void checkParameters() throws RfcException
  {
    if(itab_h==null)
    {
      throw new RfcException(19,
                             "Data table ARFCSDATA is not present",
                             101, 0, true , null);
    }
  }


  @Override
  public int getConnectionType()
  {
    return 10;
  }
  
    
  @Override
  public char getOwnType()
  {
    return 'R'; // Type is Receiver  
  }
}
