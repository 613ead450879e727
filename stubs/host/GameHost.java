/*
 * The host stand-in: it plays the game's host (Android, the Unity engine, the game's Lua side and a
 * player) so that the Java side runs as in the game. Robolectric launches MainActivity, the PD
 * server stand-in answers on 127.0.0.1:18765, a Lua state made by the native stand-in goes to
 * InitLua and the Lua loader runs; then the lines of the file -Dhost.input names are played, one a
 * line (# starts a comment):
 *   async TYPE CBID JSON | sync TYPE JSON | invoke TYPE JSON | lua CODE    the Lua side's calls
 *   tap TEXT | type FIELD TEXT | back                                     a player's input
 *   wait MS                                                               time passing
 * Each activity the game starts is created from its intent and is on top until it finishes. The
 * main looper runs with Robolectric's clock keeping pace with real time, and LuaCall.tick() is
 * polled as the engine does. After each line it prints the call's return, the Lua callbacks
 * received (method, cbid, msg), the activities started, the top window and the latest toast.
 * Run: mvn -B -q test -Dtest=GameHost -Dhost.input=FILE (default: stubs/host/sample.calls)
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /** The activities, the game at the bottom and the top one last. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<String> started = new ArrayList<>();
    private int callbacksShown;
    private String windowShown;
    private String toastShown;

    @Test
    public void play() throws Exception {
        PdServer server = PdServer.start();
        try {
            activities.add(GameTestSupport.launch());
            // A device has an id (guest accounts are kept per device).
            Settings.Secure.putString(top().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device-1");
            GameTestSupport.startLua((MainActivity) top());
            System.out.println("game started");
            report(500);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("host.input", "stubs/host/sample.calls")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] w = line.trim().split("\\s+", 3);
                switch (w[0]) {
                    case "wait":
                        report(Long.parseLong(w[1]));
                        continue;
                    case "tap":
                        String text = line.trim().substring(4).trim();
                        if (!tap(window(), text)) {
                            System.out.println("  nothing shows " + text);
                        }
                        break;
                    case "type":
                        Activity top = top();
                        View field = window().findViewById(top.getResources().getIdentifier(w[1], "id", top.getPackageName()));
                        if (field instanceof EditText) {
                            ((EditText) field).setText(w.length > 2 ? w[2] : "");
                        } else {
                            System.out.println("  no field " + w[1]);
                        }
                        break;
                    case "back":
                        Window.Callback target = dialog() != null ? dialog() : top();
                        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                            target.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                        }
                        break;
                    default:
                        System.out.println("  return " + GameTestSupport.lua(toLua(line.trim())));
                }
                report(500);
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

    /** Presses the visible view showing text (the clickable view holding it, or its list item). */
    private static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View p = v;
            while (!p.hasOnClickListeners() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
                p = (View) p.getParent();
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
            } else {
                p.performClick();
            }
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** The dialog on top, if one shows. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The top window: the top dialog, else the top activity. */
    private View window() {
        Dialog d = dialog();
        return (d != null ? d.getWindow() : top().getWindow()).getDecorView();
    }

    /** The top window's name: its dialog fragment's class, its dialog's, or the activity's. */
    private String windowName() {
        Dialog d = dialog();
        if (d == null) {
            return top().getClass().getSimpleName();
        }
        for (ActivityController<? extends Activity> a : activities) {
            for (Fragment f : a.get().getFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d) {
                    return f.getClass().getSimpleName();
                }
            }
        }
        return d.getClass().getSimpleName();
    }

    /** Starts each activity the game started, and takes each finished one off the top. */
    private void runActivities() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add("  started " + i);
            try {
                Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(c, i).setup());
            } catch (NullPointerException | ClassNotFoundException e) {
                // Not one of the game's activities (a browser, the settings, a chooser).
            }
        }
        for (int k = activities.size() - 1; k > 0; k--) {
            if (activities.get(k).get().isFinishing()) {
                activities.remove(k).pause().stop().destroy();
            }
        }
    }

    /**
     * Runs the main looper for ms of real time, the clock keeping pace, delivering LuaCall.tick()'s
     * queue and polling the activities; then prints what reached the Lua side and the screen.
     */
    private void report(long ms) throws InterruptedException {
        long start = System.nanoTime();
        for (long passed = 0; passed < ms; ) {
            Thread.sleep(10);
            long now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            shadowOf(Looper.getMainLooper()).idleFor(now - passed, TimeUnit.MILLISECONDS);
            passed = now;
            EjoySDK.getInstance().tick(false); // delivers all that LuaCall.tick() would poll
            runActivities();
        }
        String callbacks = GameTestSupport.lua("local t = {} for i = " + (callbacksShown + 1) + ", #ejoysdk_callbacks do"
                + " local c = ejoysdk_callbacks[i] t[#t + 1] = '  callback ' .. c.method .. ' ' .. c.cbid .. ' '"
                + " .. tostring(c.msg) end return table.concat(t, '\\n')");
        callbacksShown = Integer.parseInt(GameTestSupport.lua("return #ejoysdk_callbacks"));
        if (!callbacks.isEmpty()) {
            System.out.println(callbacks);
        }
        started.forEach(System.out::println);
        started.clear();
        String window = windowName() + ":" + texts(window());
        if (!window.equals(windowShown)) {
            System.out.println("  top " + window);
        }
        windowShown = window;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(toastShown)) {
            System.out.println("  toast " + toast);
        }
        toastShown = toast;
    }
}
