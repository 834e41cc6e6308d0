/*
 * Stand-in for the match server's RPC client (com.moca.rpc.nano): it opens no connection. A connection is made
 * to the in-process MatchServer (the stand-in of the match server, which plays the other player): requests go to
 * it at once, and what it sends back is handed to the listener, in order, on the thread that runs loop().
 */
package com.moca.rpc.nano;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RPC {
    final String url;
    private final RPCEventListener listener;
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
    private long lastId;

    private RPC(String url, RPCEventListener listener) {
        this.url = url;
        this.listener = listener;
        events.add(new Runnable() {
            public void run() {
                RPC.this.listener.onConnected(RPC.this);
                RPC.this.listener.onEstablished(RPC.this);
            }
        });
        MatchServer.opened(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private RPCEventListener listener;

        public Builder connect(String url) {
            this.url = url;
            return this;
        }

        public Builder listener(RPCEventListener listener) {
            this.listener = listener;
            return this;
        }

        public RPC build() throws UnknownHostException {
            if (url == null || url.startsWith(":") || url.isEmpty()) {
                throw new UnknownHostException(url);
            }
            return new RPC(url, listener);
        }
    }

    /** Hands what has arrived to the listener; waits up to 100 ms for something to arrive. */
    public void loop() throws InterruptedException {
        for (Runnable event = events.poll(100, TimeUnit.MILLISECONDS); event != null; event = events.poll()) {
            event.run();
        }
    }

    /** Makes a waiting loop() return. */
    public void breakLoop() {
        events.add(new Runnable() {
            public void run() {
            }
        });
    }

    public void close() {
        MatchServer.closed(this);
    }

    public synchronized void request(int code, Map<String, String> params) {
        MatchServer.request(this, ++lastId, code, new HashMap<String, String>(params));
    }

    /** The server's answer to request id. */
    void respond(final long id, final int code, String key, String value) {
        final KeyValuePair[] p = {new KeyValuePair(key, value)};
        events.add(new Runnable() {
            public void run() {
                listener.onResponse(RPC.this, id, code, p, 0);
            }
        });
    }

    /** A message the server sends by itself. */
    void push(String key, String value) {
        final KeyValuePair[] p = {new KeyValuePair(key, value)};
        events.add(new Runnable() {
            public void run() {
                listener.onRequest(RPC.this, 0, 0, p, 0);
            }
        });
    }
}
