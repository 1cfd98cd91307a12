package org.eclipse.cdt.dsf.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for CDT's DSF session, which is not served: a debug session with an id and the id of
 * the debug model that owns it. Listeners are told when a session starts and when it ends.
 */
public class DsfSession {

	/** Told when a session starts. */
	public interface SessionStartedListener {
		public void sessionStarted(DsfSession session);
	}

	/** Told when a session ends. */
	public interface SessionEndedListener {
		public void sessionEnded(DsfSession session);
	}

	private static final List<SessionStartedListener> fStartedListeners = new CopyOnWriteArrayList<SessionStartedListener>();

	private static final List<SessionEndedListener> fEndedListeners = new CopyOnWriteArrayList<SessionEndedListener>();

	/** The sessions that have started and not ended, by id. */
	private static final Map<String, DsfSession> fSessions = new ConcurrentHashMap<String, DsfSession>();

	private static final AtomicInteger fNextId = new AtomicInteger();

	private final String fId;

	private final String fOwnerId;

	private DsfSession(String ownerId) {
		fId = String.valueOf(fNextId.getAndIncrement());
		fOwnerId = ownerId;
	}

	/**
	 * Starts a session and tells the started listeners, on the caller's thread.
	 * 
	 * @param ownerId
	 *            the id of the debug model that owns the session
	 * @return the new session
	 */
	public static DsfSession startSession(String ownerId) {
		DsfSession session = new DsfSession(ownerId);
		fSessions.put(session.fId, session);
		for (SessionStartedListener listener : fStartedListeners) {
			listener.sessionStarted(session);
		}
		return session;
	}

	/**
	 * Tells the ended listeners, on the caller's thread, then forgets the session.
	 * 
	 * @param session
	 *            the session that ends
	 */
	public static void endSession(DsfSession session) {
		for (SessionEndedListener listener : fEndedListeners) {
			listener.sessionEnded(session);
		}
		fSessions.remove(session.fId);
	}

	/**
	 * @param sessionId
	 * @return the session of that id, or null when it has ended or never started
	 */
	public static DsfSession getSession(String sessionId) {
		return fSessions.get(sessionId);
	}

	public String getId() {
		return fId;
	}

	public String getOwnerId() {
		return fOwnerId;
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		fStartedListeners.add(listener);
	}

	public static void removeSessionStartedListener(SessionStartedListener listener) {
		fStartedListeners.remove(listener);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		fEndedListeners.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		fEndedListeners.remove(listener);
	}
}
