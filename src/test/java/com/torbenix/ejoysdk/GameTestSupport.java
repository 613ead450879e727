package com.torbenix.ejoysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as its host does: MainActivity launched, a Lua state made by the native
 * stand-in and handed to InitLua, the Lua loader run. Lua callbacks are read back from the
 * loader's ejoysdk_callbacks table.
 */
public class GameTestSupport {
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static long startLua(MainActivity activity) {
        long state = EjoySDK.luaNewState();
        activity.InitLua(state);
        EjoySDK.getInstance().initLuaLoader();
        return state;
    }

    public static String lua(String code) {
        EjoySDK.getInstance().doString(code);
        return EjoySDK.getInstance().getLastResult();
    }

    /** The Lua callbacks received so far, one "METHOD cbid msg" a line. */
    public static String callbacks() {
        return lua("local t = {} for _, c in ipairs(ejoysdk_callbacks) do "
                + "t[#t + 1] = c.method .. ' ' .. c.cbid .. ' ' .. tostring(c.msg) end return table.concat(t, '\\n')");
    }

    /** Runs the main looper until condition holds (Volley and other threads post there); 10 s at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
