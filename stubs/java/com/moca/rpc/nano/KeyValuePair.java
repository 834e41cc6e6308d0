/* Stand-in for the match server's RPC client (com.moca.rpc.nano): one key and its value in a message. */
package com.moca.rpc.nano;

public class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
