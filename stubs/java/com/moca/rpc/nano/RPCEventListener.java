/* Stand-in for the match server's RPC client (com.moca.rpc.nano): what a connection tells its user. */
package com.moca.rpc.nano;

import java.io.InputStream;

public interface RPCEventListener {
    void onConnected(RPC rpc);

    void onDisconnected(RPC rpc);

    void onError(RPC rpc, Throwable error);

    void onEstablished(RPC rpc);

    void onPayload(RPC rpc, long id, InputStream stream, boolean last);

    void onRequest(RPC rpc, long id, int code, KeyValuePair[] p, int flags);

    void onResponse(RPC rpc, long id, int code, KeyValuePair[] p, int flags);
}
