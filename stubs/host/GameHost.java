/*
 * The host stand-in: it plays the game's host (the Unity engine and the game's Lua side) so that
 * the Java side runs as in the game. Robolectric launches MainActivity, the PD server stand-in
 * answers on 127.0.0.1:18765, a Lua state made by the native stand-in goes to InitLua and the Lua
 * loader runs; then the Lua side's calls come from the file -Dhost.input names, one a line:
 *   async TYPE CBID JSON | sync TYPE JSON | invoke TYPE JSON | lua CODE   (# starts a comment)
 * After each line it prints the call's return, the Lua callbacks received (method, cbid, msg),
 * the activities started and the latest dialog and toast.
 * Run: mvn -B -q test -Dtest=GameHost -Dhost.input=FILE (default: stubs/host/sample.calls)
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenix.ejoysdk.GameTestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private int callbacksShown;
    private String dialogShown;
    private String toastShown;

    @Test
    public void play() throws Exception {
        PdServer server = PdServer.start();
        try {
            GameTestSupport.startLua(GameTestSupport.launch().get());
            System.out.println("game started");
            report();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("host.input", "stubs/host/sample.calls")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                System.out.println("  return " + GameTestSupport.lua(toLua(line.trim())));
                report();
            }
        } finally {
            server.stop();
        }
    }

    /** The line as Lua code; texts go in long brackets, so JSON needs no escaping. */
    private static String toLua(String line) {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+", w[0].equals("async") ? 3 : 2);
        switch (w[0]) {
            case "lua":
                return rest;
            case "async":
                return "return ejoysdk.async_call(" + text(a[0]) + ", " + a[1] + ", " + text(a[2]) + ")";
            case "sync":
                return "return ejoysdk.sync_call(" + text(a[0]) + ", " + text(a[1]) + ")";
            case "invoke":
                return "return ejoysdk.invoke(" + text(a[0]) + ", " + text(a[1]) + ")";
            default:
                throw new IllegalArgumentException("not a call: " + line);
        }
    }

    private static String text(String s) {
        return "[==[" + s + "]==]";
    }

    /** The texts a view shows, each in quotes. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() == 0 ? "" : " \"" + ((TextView) v).getText() + "\"";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Runs the main looper for half a second, then prints what reached the Lua side and the screen. */
    private void report() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String callbacks = GameTestSupport.lua("local t = {} for i = " + (callbacksShown + 1) + ", #ejoysdk_callbacks do"
                + " local c = ejoysdk_callbacks[i] t[#t + 1] = '  callback ' .. c.method .. ' ' .. c.cbid .. ' '"
                + " .. tostring(c.msg) end return table.concat(t, '\\n')");
        callbacksShown = Integer.parseInt(GameTestSupport.lua("return #ejoysdk_callbacks"));
        if (!callbacks.isEmpty()) {
            System.out.println(callbacks);
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + i);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        String dialog = d == null ? null : d.getClass().getSimpleName() + (d.isShowing() ? ":" : " (closed):")
                + texts(d.getWindow().getDecorView());
        if (dialog != null && !dialog.equals(dialogShown)) {
            System.out.println("  dialog " + dialog);
        }
        dialogShown = dialog;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(toastShown)) {
            System.out.println("  toast " + toast);
        }
        toastShown = toast;
    }
}
