/*
 * Stand-in for the base class of information providers of the external IDE support collector
 * (not served by any registry). Subclasses add their own getData(String, IProgressMonitor).
 */
package com.sap.ide.support.collector;

/**
 * Base class of the providers that hand support information to the collector.
 */
public abstract class InformationProviderAdapter {
}
