package com.sap.mw.jco.util;

/**
* Describes one connection in use, as collected by RfcIoControl.getConnectionsInfo().
*/
public final class ConnectionInfo
{
	private final byte   role;
	private final byte   allocationType;
	private final byte   state;
	private final String user;
	private final String sysid;

	/**
	* @param role 1 server, 2 client
	* @param allocationType how the connection was allocated
	* @param state 1 open, 2 deallocated, 3 close pending, 4 closed
	* @param user the logon user
	* @param sysid the partner system
	*/
	public ConnectionInfo(byte role, byte allocationType, byte state, String user, String sysid)
	{
		this.role           = role;
		this.allocationType = allocationType;
		this.state          = state;
		this.user           = user;
		this.sysid          = sysid;
	}
}
