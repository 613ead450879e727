package com.torbenix.ejoysdk;

/**
 * Where EjoySDK posts the Lua callbacks it delivers (MainActivity queues them until InitLua).
 */
public interface LuaCallbackHandler {
    void post(Runnable runnable);
}
