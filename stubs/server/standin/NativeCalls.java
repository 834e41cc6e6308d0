/* The calls that reached the native game's stand-in (stubs/cocos2dcpp.c hands each line here), for tests to see. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeCalls {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private NativeCalls() {
    }

    public static void add(String call) {
        CALLS.add(call);
    }
}
