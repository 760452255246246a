/*
 * Holds localized message strings in static fields that NLS fills when the class loads, matching
 * each bundle key to the field of the same name.
 */
package com.sap.mw.jco3.eclipse.internal.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.sap.mw.jco3.eclipse.internal.messages.messages"; //$NON-NLS-1$

  public static String ClientSessionRegistry_providerDoesNotSupportEvents_XMSG;

  public static String SncAccess_DefinedSncLibFileNotFound_XMSG;
  public static String SncAccess_SncLibEnvVarNotDefined_XMSG;
  public static String SncAccess_FallbackSncLibFileNotFound_XMSG;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
}
