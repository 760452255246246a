package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.ResourceException;

/**
 * A connection proxy returned from the created ConnectionFactories
 * implements this interface to give access to connection attributes
 * known to the runtime after the connection has been established.
 * For JCA ConnectionFactories, this can be done using standard
 * JCA calls:<br>
 * <code>
 * Connection c = cf.getConnection();<br>
 * ResourceAdapterMetaData md = c.getMetaData();<br>
 * </code>
 * the metadata object will have been initialized at that point,
 * and contains like the client number.<br><br>
 *
 * For CTC destinations, and in the case where a lookup manager
 * and its InitialContext have constructed by the JCo runtime,
 * this interface must be accessed via the returned connection
 * proxy, e.g. as follows:<br>
 * <code>
 * context = new InitialContext();<br>
 * factory = (SAPConnectionFactory)context.lookup("java:comp/env/sap/JCoMyPartner");<br>
 * conn = (SAPConnection)factory.getConnection();<br>
 * ConnectionAttributes attributes = (ConnectionAttributes)conn;
 * </code>
 */
public interface ConnectionAttributes {
    /**
     * Returns the connection attributes from the JCO connection that
     * cannot be retrieved otherwise.<br>
     *
     * @exception javax.resource.ResourceException If the attributes cannot be retrieved.
     */
    public Properties getConnectionAttributes() throws ResourceException;

}
