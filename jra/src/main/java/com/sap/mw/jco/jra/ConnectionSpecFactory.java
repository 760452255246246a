package com.sap.mw.jco.jra;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;

/**
 * Create ConnectionSpec objects associated with the
 * underlying resource adapter or connection factory.
 */
public interface ConnectionSpecFactory {

	/**
	 * Create a Connectionspec instance with the minimum amount
	 * of information needed to create a connection to a backend
	 * system.<br>
	 *
	 * @param name The name of a destination from the destination 
	 *             repository or ini file(s).
	 * @throws ResourceException Connection information needed to
	 *                           connect to a backend system cannot
	 *                           be found.
	 */
    public ConnectionSpec createConnectionSpec(String name) throws ResourceException;

	/**
	 * Create a minimal ConnectionSpec object for a destination and a logon language.<br>
	 *
	 * @param destinationName The destination name.
	 * @param lang The logon language.
	 * @throws ResourceException Connection information needed to connect to a backend
	 *                           system cannot be found.
	 */
    public ConnectionSpec createConnectionSpec(String destinationName, String lang) throws ResourceException;

	/**
	 * Create a ConnectionSpec instance containing user credentials.
	 *
	 * @param destinationName The name of a destination from the destination repository
	 *                        or ini files.
	 * @param user The backend user.
	 * @param passwd The backend user password.
	 * @throws ResourceException If user credentials cannot be wrapped.
	 */
    public ConnectionSpec createConnectionSpec(String destinationName, String user, String passwd) throws ResourceException;

	/**
	 * Create a ConnectionSpec instance containing user credentials and a logon language.
	 *
	 * @param destinationName The name of a destination from the destination repository
	 *                        or ini files.
	 * @param user The backend user.
	 * @param passwd The backend user password.
	 * @param lang The logon language.
	 * @throws ResourceException If user credentials cannot be wrapped.
	 */
    public ConnectionSpec createConnectionSpec(String destinationName, String user, String passwd, String lang) throws ResourceException;

    /**
     * Create a ConnectionSpec instance for authentification.
     *
     * @param destinationName The name of a destination from the destination repository
	 *                        or ini files.
     * @param user The backend user with an assigned JCo partner role.
     * @param passwd The backend user password.
     * @param proxyHost If the user credentials should be checked against an
     * 		ABAP host, and the client is not in-process, then a name/IP of an
     * 		ABAP system can be passed here.
     * 		If this JCo client is in-process, or if no such check is desired,
     * 		this should be null.
     * @param lang The logon language.
     * @exception javax.resource.ResourceException If user credentials cannot be wrapped.
     */
    public ConnectionSpec createConnectionSpec(String destinationName, String user, String passwd, String proxyHost, String lang) throws ResourceException;
    
}
