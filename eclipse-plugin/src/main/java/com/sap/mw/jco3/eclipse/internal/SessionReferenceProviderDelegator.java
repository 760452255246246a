/*
 * Routes JCo's session-reference requests to whichever SessionReferenceProvider the
 * ClientSessionRegistry currently holds for a scope type, and records which provider issued each
 * session ID. getCurrentSessionReference stores the ID with its scope and provider, then returns a
 * wrapper whose contextFinished drops that record again. isSessionAlive asks the recorded provider
 * only while the registry still returns that same provider for the scope; once the provider has
 * been replaced, the record is dropped and the session is reported dead. The server-side session
 * callbacks all throw UnsupportedOperationException.
 */
package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionEventListener;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionReferenceProviderDelegator implements SessionReferenceProvider {

  public SessionReferenceProviderDelegator(final ClientSessionRegistry clientSessionRegistry) {
    this.clientSessionRegistry = clientSessionRegistry;
  }

  @Override
  public JCoSessionReference getCurrentSessionReference(final String scopeType) {
    final SessionReferenceProvider sessionReferenceProvider = clientSessionRegistry.get(scopeType);
    Activator.trace(Activator.debugSessions, null, "JCo requested session reference provider for ''{0}''. Used provider: {1}", scopeType, sessionReferenceProvider);

    final JCoSessionReference sessionReference = sessionReferenceProvider.getCurrentSessionReference(scopeType);
    // A null reference, or one without an ID, is passed back unwrapped and unrecorded because the
    // map is keyed by ID; isSessionAlive later finds no entry for such a session and answers
    // false.
    if ((sessionReference == null) || (sessionReference.getID() == null)) {
      Activator.trace(Activator.debugSessions, null, "SessionReferenceProvider returned invalid session reference. Provider: {0}, Reference: {1}", sessionReferenceProvider, (sessionReference == null) ? "null"
          : sessionReference.getClass() + " with getID()==null");
      return sessionReference;
    }

    // A later reference with the same ID overwrites the entry, so the most recently issuing
    // provider is the one consulted.
    sessionIdToReferenceProviderMap.put(sessionReference.getID(), new ProviderInfo(scopeType, sessionReferenceProvider));
    // The wrapper is what lets contextFinished remove this entry again; the bare reference would
    // leave it in the map.
    final SessionReferenceWrapper wrapping = new SessionReferenceWrapper(sessionReference);
    return wrapping;
  }

  @Override
  public boolean isSessionAlive(final String sessionID) {
    ProviderInfo entry = sessionIdToReferenceProviderMap.get(sessionID);
    if (entry != null) {
      // Identity comparison on purpose: if provider A issued session "s1" and the registry now
      // returns provider B for that scope, the entry is removed and "s1" counts as not alive
      // without asking either provider.
      if (clientSessionRegistry.get(entry.getScopeType()) == entry.getSessionReferenceProvider()) {
        return entry.getSessionReferenceProvider().isSessionAlive(sessionID);
      } else {
        sessionIdToReferenceProviderMap.remove(sessionID);
        return false; /* older session -> old connection -> not alive */
      }
    }
    return false; /* no mapping found */
  }

  public void jcoServerSessionContinued(final String sessionID) throws SessionException {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public void jcoServerSessionFinished(final String sessionID) {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public void jcoServerSessionPassivated(final String sessionID) throws SessionException {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public JCoSessionReference jcoServerSessionStarted() throws SessionException {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  @Override
  public void setSessionEventListener(final SessionEventListener sessionEventListener) {
    Activator.trace(Activator.debugSessions, null, "JCo set session event listener: ''{0}''.", sessionEventListener);
    clientSessionRegistry.setSessionEventListener(sessionEventListener);
  }

  @Override
  public boolean supportsEvents() {
    return true;
  }

  /**
   * Removing an ID that has no entry does nothing, so repeated finish calls are harmless.
   */
  void sessionFinished(final String sessionId) {
    sessionIdToReferenceProviderMap.remove(sessionId);
  }

  /**
   * Read and changed from JCo callbacks without any locking, hence the concurrent map; it is keyed
   * by session ID.
   */
  private final Map<String, ProviderInfo> sessionIdToReferenceProviderMap = new ConcurrentHashMap<String, ProviderInfo>();

  private final ClientSessionRegistry clientSessionRegistry;

  private class SessionReferenceWrapper implements JCoSessionReference {

    private final JCoSessionReference sessionReference;

    private SessionReferenceWrapper(final JCoSessionReference sessionReference) {
      this.sessionReference = sessionReference;
    }

    @Override
    public void contextFinished() {
      // The wrapped reference is notified first; if it throws, the map entry is kept.
      sessionReference.contextFinished();
      sessionFinished(getID());
    }

    @Override
    public void contextStarted() {
      sessionReference.contextStarted();
    }

    @Override
    public String getID() {
      return sessionReference.getID();
    }

    /**
     * Hashes by ID to stay consistent with equals; a null ID hashes to 0.
     */
    @Override
    public int hashCode() {
      final String id = getID();
      return (id != null) ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final SessionReferenceWrapper other = (SessionReferenceWrapper) obj;
      if (getID() == null) {
        if (other.getID() != null) {
          return false;
        }
      } else if (!getID().equals(other.getID())) {
        return false;
      }
      return true;
    }
  }

  /**
   * Immutable pair of the scope type and the provider that issued a session, used to detect a
   * replaced provider.
   */
  private static class ProviderInfo {
    private final String scopeType;
    private final SessionReferenceProvider sessionReferenceProvider;

    private ProviderInfo(final String scopeType, final SessionReferenceProvider sessionReferenceProvider) {
      this.scopeType = scopeType;
      this.sessionReferenceProvider = sessionReferenceProvider;
    }

    private String getScopeType() {
      return scopeType;
    }

    private SessionReferenceProvider getSessionReferenceProvider() {
      return sessionReferenceProvider;
    }
  }

}
