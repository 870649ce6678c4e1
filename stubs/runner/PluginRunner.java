/* Stand-in for Unity calling the plugin (Unity is not available here). Not a test: surefire's default
 * includes skip it; it runs with -Dtest=PluginRunner (see README "Run it as Unity does"). It launches
 * MainActivity under Robolectric, creates VelsavexPlugin as Unity does and runs the ";"-separated steps of
 * -Dsteps: "NAME ARG..." calls that plugin method, "press positive|negative" and "back" act as the user,
 * "example adview|rankplat ..." runs examples/. After each step it prints what the app did. */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import examples.AdViewExample;
import examples.RankPlatExample;
import jp.co.velsavex.NinjaPingPong.MainActivity;
import jp.co.velsavex.NinjaPingPong.VelsavexPlugin;

@RunWith(RobolectricTestRunner.class)
public class PluginRunner {
    private static final long QUIET_MS = 2500;
    private static final long MAX_MS = 15000;

    private MainActivity activity;
    private int logsShown;

    @Test
    public void run() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        VelsavexPlugin plugin = new VelsavexPlugin();
        System.out.println("== MainActivity started, VelsavexPlugin created");
        report();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] w = step.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("== " + step.trim());
            try {
                doStep(plugin, w);
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("  could not run it: " + e);
            }
            report();
        }
    }

    private void doStep(VelsavexPlugin plugin, String[] w) throws Exception {
        AlertDialog dialog = shownDialog();
        if (w[0].equals("press")) {
            if (dialog == null) {
                System.out.println("  no dialog on screen");
            } else {
                int which = w[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
                dialog.getButton(which).performClick();
            }
        } else if (w[0].equals("back")) {
            Window.Callback target = dialog != null ? dialog : activity;
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (w[0].equals("example") && w[1].equals("adview")) {
            Intent intent = new Intent(activity, AdViewExample.class);
            intent.putExtra(AdViewExample.EXTRA_APP_ID, w.length > 2 ? w[2] : "NinjaPingPong");
            Robolectric.buildActivity(AdViewExample.class, intent).setup();
        } else if (w[0].equals("example") && w[1].equals("rankplat")) {
            Intent intent = RankPlatExample.rankingIntent(activity, w[2], w[3],
                    w.length > 5 ? Long.parseLong(w[5]) : 1, Long.parseLong(w[4]), w.length > 6 ? w[6] : "");
            Robolectric.buildService(RankPlatExample.class, intent).create().startCommand(0, 1);
        } else {
            // Takes the first public method whose name and argument count match, ignoring
            // parameter types, while Unity's AndroidJavaObject.Call picks the overload whose
            // signature fits the C# argument types.
            for (Method m : VelsavexPlugin.class.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals(w[0]) && types.length == w.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = convert(w[i + 1], types[i]);
                    }
                    m.invoke(plugin, args);
                    return;
                }
            }
            System.out.println("  no plugin method " + w[0] + " with " + (w.length - 1) + " argument(s)");
        }
    }

    /**
     * Only int and boolean parameters are converted; any other type gets the word as a String, so
     * a long or float parameter makes invoke throw, where Unity passes such values typed.
     */
    private static Object convert(String word, Class<?> type) {
        if (type == int.class) return Integer.valueOf(word);
        if (type == boolean.class) return Boolean.valueOf(word);
        return word;
    }

    /** Idles the main looper until nothing new is logged for 2.5 s (at most 15 s), then prints what the app did. */
    private void report() throws InterruptedException {
        long start = System.currentTimeMillis();
        long changed = start;
        int logs = -1;
        while (System.currentTimeMillis() - changed < QUIET_MS && System.currentTimeMillis() - start < MAX_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogs().size() != logs) {
                logs = ShadowLog.getLogs().size();
                changed = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + describe(started));
        }
        AlertDialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("  dialog: title \"" + shadowOf(dialog).getTitle() + "\", message \""
                    + shadowOf(dialog).getMessage() + "\", buttons" + button(dialog, AlertDialog.BUTTON_POSITIVE)
                    + button(dialog, AlertDialog.BUTTON_NEGATIVE) + button(dialog, AlertDialog.BUTTON_NEUTRAL));
        }
        List<String> views = new ArrayList<String>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).findViewById(android.R.id.content) == null) {
                adViews(decor.getChildAt(i), views);
            }
        }
        System.out.println("  ad views shown: " + (views.isEmpty() ? "none" : String.join(", ", views)));
        System.out.println("  activity finishing: " + activity.isFinishing());
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        for (; logsShown < all.size(); logsShown++) {
            ShadowLog.LogItem l = all.get(logsShown);
            System.out.println("  log " + "??VDIWEA".charAt(l.type) + "/" + l.tag + ": " + l.msg
                    + (l.throwable == null ? "" : " " + l.throwable));
        }
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String button(AlertDialog dialog, int which) {
        Button b = dialog.getButton(which);
        return b == null || b.getVisibility() != View.VISIBLE ? "" : " [" + b.getText() + "]";
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(" data ").append(intent.getData());
        if (intent.getType() != null) sb.append(" type ").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(" ").append(key).append("=").append(extras.get(key));
            }
        }
        return sb.toString();
    }

    /** Visible views inside plain android.widget layouts, by class name (TextViews with their text). */
    private static void adViews(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup && v.getClass().getName().startsWith("android.widget.")) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                adViews(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        } else {
            out.add(v.getClass().getSimpleName());
        }
    }
}
