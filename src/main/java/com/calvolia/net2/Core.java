package com.calvolia.net2;

/**
 * The engine's command interface: numbered commands, numbered source lookups and requests to
 * send (an HttpRequest2, a bridge request or a link string).
 */
public interface Core extends Disposable {

	public void init(Object arg);

	/**
	 * Carries out command cmd with its argument; the meaning of the int result depends on cmd.
	 */
	public int processCmd(ReceiveHandler listener, byte cmd, Object arg);

	/**
	 * Looks up or creates the object asked for by act.
	 */
	public Object processSrc(byte act, Object src, String key, Object parent, ReceiveHandler listener);

	public void processHref(Object href);
}
