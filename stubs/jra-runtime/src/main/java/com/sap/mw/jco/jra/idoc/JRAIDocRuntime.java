/*
 * Stand-in for JRAIDocRuntime, the IDoc factory of the application server's JRA runtime over the
 * com.sap.conn.idoc runtime (neither is had here), written from its callers in this repository:
 * JRAIDoc creates it directly and asks it for its version, which is the version of this adapter.
 * Compiled into jra.
 */
package com.sap.mw.jco.jra.idoc;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.mw.jco.jra.JRA;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.MappedRecord;

/**
 * The IDoc factory of the JRA runtime: only its version is had here.
 */
public class JRAIDocRuntime implements JRAIDocFactory {

	public JRAIDocRuntime() {
	}

	/**
	 * The version the adapter's connection factories report (read from a bare factory, which
	 * opens nothing).
	 */
	public String getVersion() {
		try {
			return new JRA.ConnectionFactoryImpl().getMetaData().getAdapterVersion();
		} catch (ResourceException ex) {
			throw new IllegalStateException("JRA runtime not available: " + ex.getMessage(), ex);
		}
	}

	public IDocRepository getIDocRepository(ConnectionFactory factory) throws IDocException {
		throw new IDocException("The IDoc runtime is not available");
	}

	public MappedRecord createMappedRecord(IDocDocument idoc) {
		throw new UnsupportedOperationException("The IDoc runtime is not available");
	}

	public MappedRecord createMappedRecord(IDocDocumentList idocList) {
		throw new UnsupportedOperationException("The IDoc runtime is not available");
	}
}
