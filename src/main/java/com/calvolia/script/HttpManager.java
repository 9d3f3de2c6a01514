/*
 * Runs XMLHttpRequest steps one at a time on a single background thread. Callers enqueue Object
 * arrays, and run() takes them oldest first and passes each to handleRequest. handleRequest moves
 * the owner's readyState from 0 to 1 on open and from 1 to 2 on send, rejecting a step that
 * arrives in the wrong state. Abort resets it to 0. getInstance creates the instance lazily and
 * starts its thread. stop ends the loop and clears the instance, so the next getInstance builds
 * and starts a fresh one.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.AppSettings;

import java.util.Vector;

public class HttpManager implements Runnable {

    /**
     * Shared by all callers; set only by getInstance and cleared by stop.
     */
    static HttpManager instance;
    /**
     * Each element is {Integer step id, XMLHttpRequest owner, String[] args}. remove compares
     * element 1 by identity, and handleRequest casts all three slots in that order.
     */
    protected Vector queue = null;
    /**
     * The worker loops while this is true. Once stop clears it, the loop exits at its next check.
     */
    private boolean flag = true;

    private HttpManager() {
        this.queue = new Vector();
    }

    static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
            instance.start2();
        }
        return instance;
    }

    void start2() {
        new Thread(this).start();
    }

    public void enqueue(Object[] request) {
        queue.addElement(request);
    }

    /** Drops the steps that owner has queued and that have not been taken yet. */
    public void remove(XMLHttpRequest owner) {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (((Object[]) queue.elementAt(i))[1] == owner) {
                    queue.removeElementAt(i);
                }
            }
        }
    }

    public void handleRequest(Object[] request) {
        try {
            // A malformed entry throws inside this try and is only printed, so the worker moves on
            // to the next entry.
            Integer index = (Integer) request[0];
            XMLHttpRequest xmlHttp = (XMLHttpRequest) request[1];
            String[] args = (String[]) (String[]) request[2];
            MscLogger.logMessage("index=" + index.intValue() + ";readyState="
                    + xmlHttp.readyState + ";xmlHttp="
                    + xmlHttp.hashCode());
            switch (index.intValue()) {
                case 100001:
                    // A fresh connection is created for every open, before the readyState check. A
                    // rejected open therefore still replaces xmlHttp.connection.
                    xmlHttp.connection = RequestFactory
                            .createHttpRequest(AppSettings.extraInfo);
                    if (xmlHttp.readyState != 0) {
                        throw new Exception("readyState error when use open()");
                    }
                    // With two arguments, the method and URL are set and state becomes 1 with no
                    // change fired. With three, a method ending in POST is rewritten to HTTP_POST
                    // (e.g. "POST" becomes "HTTP_POST") and the change is fired. Any other length
                    // leaves readyState at 0.
                    if (args.length == 2) {
                        xmlHttp.connection.setMethod(args[0]);
                        xmlHttp.connection.setUrl(args[1]);
                        xmlHttp.readyState = 1;
                    } else if (args.length == 3) {
                        String type = args[0];
                        xmlHttp.connection.setMethod(type);
                        xmlHttp.connection.setUrl(args[1]);
                        if (xmlHttp.connection.getMethod().endsWith("POST")) {
                            xmlHttp.connection.setMethod("HTTP_POST");
                        }
                        xmlHttp.readyState = 1;
                        xmlHttp.fireReadyStateChange();// stateChange
                    } else if (args.length == 5) {
                    }
                    break;
                case 100002:
                    String body = args[0];
                    if (xmlHttp.readyState != 1) {
                        throw new Exception("readyState error when use send()");
                    }
                    // A timeout of 0 or less leaves the connection's own setting untouched.
                    if (xmlHttp.getTimeout() > 0) {
                        xmlHttp.connection.setTimeout(xmlHttp.getTimeout());
                    }
                    // readyState becomes 2 before the connection is handed to processHref, and the
                    // change event fires only after processHref returns.
                    xmlHttp.readyState = 2;
                    xmlHttp.connection.setAsync(false);
                    xmlHttp.connection.setBody(body);
                    // xmlHttp serves as both ReceiveHandler and NetStateListener, so the
                    // connection reports back to that same object.
                    xmlHttp.connection
                            .setListener((ReceiveHandler) xmlHttp);
                    xmlHttp.connection
                            .setResponseHandler((NetStateListener) xmlHttp);
                    xmlHttp.connection.setWindowTarget("_blank");
                    xmlHttp.connection.setKeepAlive(true);

                    ScriptBridge.processor.processHref(xmlHttp.connection);
                    xmlHttp.fireReadyStateChange();// stateChange
                    break;
                case 100003:
                    // args[0] is the form field name and args[1] its value, added to the
                    // connection created by open.
                    xmlHttp.connection.putFormParam(args[0], args[1]);
                    break;
                case 100004:
                    // The owner is detached from the connection's listener and responseHandler
                    // before the connection goes to processCmd with command 11.
                    xmlHttp.readyState = 0;
                    xmlHttp.statusCode = 0;
                    if (xmlHttp.connection != null) {
                        xmlHttp.connection.listener = null;
                        xmlHttp.connection.responseHandler = null;
                    }
                    ScriptBridge.processor.processCmd(null,
                            (byte) 11, xmlHttp.connection);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (flag) {
            try {
                // While the queue is empty the worker polls every 100 ms.
                if (queue.isEmpty()) {
                    Thread.sleep(100);
                } else if (queue.size() > 0) {
                    Object[] request;
                    // Taken whole, so a remove between the two steps can't drop another request.
                    synchronized (queue) {
                        request = (Object[]) (Object[]) queue
                                .elementAt(0);
                        queue.removeElementAt(0);
                    }
                    handleRequest(request);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is logged and the loop carries
                // on.
                MscLogger.logException("HttpManager", e);
            }
        }
    }

    public void stop() {

        // The null check makes a second stop call do nothing except reset instance.
        if (queue != null) {
            flag = false;
            queue.removeAllElements();
            queue = null;
        }
        instance = null;

    }
}
