package com.sap.mw.jco.util;

import java.util.Hashtable;

/**
* Records which server runs on which thread, so that code running on a server's thread can find
* that server.
*/
public final class ServerThreadMap
{
	private static final Hashtable servers = new Hashtable(17);

	private ServerThreadMap()
	{
	}

	/**
	* Registers the server for the current thread, replacing an earlier entry.
	*/
	public static void addServerThread(Object server)
	{
		servers.put(Thread.currentThread(), server);
	}

	/**
	* Removes the entry of the current thread.
	*/
	public static void removeServerThread()
	{
		servers.remove(Thread.currentThread());
	}
}
