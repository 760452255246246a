package com.sap.mw.jco3.eclipse.internal;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionEventListener;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default session reference provider. Implements the sessions implicitly so
 * that a session is started when a context is started (e.g. a JCo-call or a a
 * function server) and finished when the context is finished.
 */
public class DefaultSessionReferenceProvider implements SessionReferenceProvider {
  
  /**
   * Default implementation of SessionReference.
   */
  private class SessionReference implements JCoSessionReference {
    private final String id;
    /**
     * This field is volatile so that a finish is seen by whichever thread next asks for the
     * session.
     */
    private volatile boolean finished;

    public SessionReference() {
      finished = false;
      id = UUID.randomUUID().toString();
    }

    private boolean isFinished() {
      return finished;
    }

    /**
     * Marks this session as finished.
     */
    @Override
    public void contextFinished() {
      finished = true;
      sessionToThreadMap.remove(id);
    }

    @Override
    public void contextStarted() {
      // In this implementation context start does nothing, since
      // obtaining a session reference from
      // getCurrentSessionReference
      // automatically starts one.
    }

    @Override
    public String getID() {
      return id;
    }
  }
  
  /**
   * Holds the current session reference for the calling thread.
   */
  private final ThreadLocal<SessionReference> threadSession = new ThreadLocal<>();

  /**
   * Map that holds for each session reference ID the calling thread.
   */
  private final Map<String, Thread> sessionToThreadMap = new ConcurrentHashMap<>();

  @Override
  public JCoSessionReference getCurrentSessionReference(final String scopeType)
  {
    SessionReference ret = threadSession.get();
    // A finished reference is replaced on the next request. The thread then starts a new session
    // under a fresh UUID.
    if(ret == null || ret.isFinished()) {
      ret = new SessionReference();
      threadSession.set(ret);
      // An entry is removed when its context finishes, or by isSessionAlive after its thread has
      // died.
      sessionToThreadMap.put(ret.getID(), Thread.currentThread());
    }
    return ret;
  }

  @Override
  public boolean isSessionAlive(String sessionID)
  {
    Thread sessionThread = sessionToThreadMap.get(sessionID);
    // A session counts as alive until its context finishes or its thread dies.
    if(sessionThread != null && !sessionThread.isAlive()) {
      sessionToThreadMap.remove(sessionID);
    }
    return sessionToThreadMap.containsKey(sessionID);
  }

  public void jcoServerSessionContinued(String sessionID) throws SessionException
  {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public void jcoServerSessionFinished(String sessionID)
  {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public void jcoServerSessionPassivated(String sessionID) throws SessionException
  {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  public JCoSessionReference jcoServerSessionStarted() throws SessionException
  {
    throw new UnsupportedOperationException("JCo server use case not supported.");
  }

  @Override
  public boolean supportsEvents() {
    // Returning false makes ClientSessionRegistry skip setSessionEventListener, which would throw.
    return false;
  }

  @Override
  public void setSessionEventListener(SessionEventListener eventListener) {
    throw new UnsupportedOperationException("Events not supported.");
  }
  
  @Override
  public String toString() {
    return "Default SessionReferenceProvider";
  }
}
