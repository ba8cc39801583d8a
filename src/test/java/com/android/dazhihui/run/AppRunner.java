package com.android.dazhihui.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command: runs the app in Robolectric from its launcher with the stand-in servers up,
 * performs the steps of a text file and after each step prints the screen's text and writes
 * run/out/step-NN.png.
 * mvn -q test -Dtest=AppRunner -Dsteps=run/example.steps
 * Steps, one a line ('#' starts a comment):
 *   tap TEXT | tap #id      touch the visible view showing TEXT (exact, else containing; a table's row by a
 *                           cell) or with that id,
 *                           scrolled into view first; a view not shown or of no size is refused
 *   longtap TEXT | #id      the same touch held past the long-press time
 *   swipe left|right|up|down  a drag across the window's content
 *   type #id TEXT           put TEXT into the field with that id (or whose hint/text is the first word), scrolled into view
 *   back                    press the back key
 *   wait N                  let N ms pass (real time for the servers, looper time for the app)
 *   allow | deny            answer the pending permission request
 *   page TEXT               touch the button showing TEXT on the web page the screen shows (WebPage)
 *   location LAT LON        give the device that position (DeviceCapture.location: a GPS fix)
 * The device's camera and recorder are DeviceCapture's: a picture taken is a plain JPEG, a recording a short clip.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceCapture.DeviceCamera.class, DeviceCapture.DeviceRecorder.class})
public class AppRunner {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> failures = new ArrayList<>();
    /** Class names of the activities opened so far, in order. */
    public final List<String> opened = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    /**
     * The pending permission request as the framework sends it (an activity for result, also for a framework
     * Fragment's request, which the activity's shadow does not record), and the activity that asked.
     */
    private Intent permissionRequest;
    private Activity permissionRequester;
    private String lastToast;

    @Test
    public void run() throws Exception {
        File steps = new File(System.getProperty("steps", "run/example.steps"));
        File out = new File(System.getProperty("out", "run/out"));
        out.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(out, "log.txt")), true, "UTF-8");
        PrintStream print = System.out;
        start();
        int n = 0;
        show(print, out, n, "start " + launcherName());
        for (String line : Files.readAllLines(steps.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            show(print, out, ++n, line);
        }
        assertTrue("steps that failed: " + failures, failures.isEmpty());
    }

    /** Starts the stand-ins and the launcher activity the manifest names. */
    public void start() throws Exception {
        stubs.StandIns.start();
        connectBinds();
        // the device's media framework: each source opens as a track of the stand-in programmes' length (2 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // its cameras and recorder (DeviceCapture): a picture taken is a plain JPEG, a recording a short clip
        DeviceCapture.install();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        intent.setClassName(context(), launcherName());
        open(intent);
        settle();
    }

    public static String launcherName() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(main, 0);
        return found.get(0).activityInfo.name;
    }

    public void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        boolean ok = true;
        switch (w[0]) {
            case "tap":
            case "longtap":
                boolean hold = "longtap".equals(w[0]);
                View shown = findShown(arg, false);
                Object[] row = shown == null ? findRow(arg) : null;
                View v = shown != null || row != null ? shown : find(arg, false);
                ok = v != null ? user(() -> {
                    if (hold) {
                        ScreenSteps.longTap(v);
                    } else {
                        ScreenSteps.tap(v);
                    }
                }) : row != null && user(() -> {
                    if (hold) {
                        ScreenSteps.longTapRow((TableLayoutGroup) row[0], (Integer) row[1]);
                    } else {
                        ScreenSteps.tapRow((TableLayoutGroup) row[0], (Integer) row[1]);
                    }
                });
                break;
            case "swipe":
                ok = current() != null && user(() -> ScreenSteps.swipe(current(), arg.trim()));
                break;
            case "type":
                String[] a = arg.split("\\s+", 2);
                View f = find(a[0], true);
                ok = f instanceof TextView && user(() -> ScreenSteps.reach(f));
                if (ok) {
                    f.requestFocus();
                    ((TextView) f).setText(value(a.length > 1 ? a[1] : ""));
                }
                break;
            case "back":
                ok = current() != null;
                if (!ok) {
                    break;
                }
                View root = roots().get(roots().size() - 1);
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                for (long t = Long.parseLong(arg.trim()); t > 0; t -= 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, t)));
                    settle();
                }
                break;
            case "page":
                String answer = WebPage.press(roots(), arg);
                ok = answer != null;
                System.out.println("[page] " + arg + " -> " + answer);
                break;
            case "location":
                String[] at = arg.trim().split("\\s+");
                DeviceCapture.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                break;
            case "allow":
            case "deny":
                ok = answerPermissions("allow".equals(w[0]));
                break;
            default:
                ok = false;
        }
        if (!ok) {
            failures.add(line);
        }
        settle();
    }

    /** Runs what is due on the main looper, opens the activities and services the app started, drops finished ones. */
    public void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            DeviceCapture.surfaces(roots());
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity act = stack.get(i).get();
                if (act.isFinishing() || act.isDestroyed()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    if (!act.isDestroyed()) {
                        (stopped.remove(c) ? c : c.pause().stop()).destroy();
                    }
                    if (i > 0 && i == stack.size() && stopped.remove(stack.get(i - 1))) {
                        ActivityController<? extends Activity> prev = stack.get(i - 1);
                        try {
                            shadowOf(prev.get()).receiveResult(act.getIntent(),
                                    shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without startActivityForResult: no result to hand back
                        }
                        prev.restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void open(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission dialog: answered by an 'allow' or 'deny' step
            permissionRequest = intent;
            permissionRequester = current();
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = context().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null) {
                System.out.println("[not opened: nothing in the manifest handles " + intent + "]");
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[not opened: " + cn.getClassName() + " is not built]");
            failures.add("open " + cn.getClassName());
            return;
        }
        if (singleTask(cn)) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> task = stack.get(i);
                if (task.get().getClass() == cls && !task.get().isFinishing()) {
                    // the running instance of a singleTask activity: those above it close, it gets onNewIntent
                    ActivityController<? extends Activity> above = stack.get(stack.size() - 1);
                    if (above != task && !stopped.contains(above)) {
                        above.pause();
                    }
                    boolean wasStopped = stopped.remove(task);
                    if (!wasStopped) {
                        task.pause();
                    }
                    task.newIntent(intent);
                    (wasStopped ? task.restart() : task).resume();
                    while (stack.size() > i + 1) {
                        above = stack.remove(stack.size() - 1);
                        if (!above.get().isDestroyed()) {
                            (stopped.remove(above) ? above : above.stop()).destroy();
                        }
                    }
                    return;
                }
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing() && stopped.add(top)) {
            top.pause().stop();
        }
        opened.add(cls.getName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private static boolean singleTask(ComponentName cn) {
        try {
            return context().getPackageManager().getActivityInfo(cn, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A started (or bound) service is created once, as Android does, and given each start command. */
    private void startService(Intent intent) {
        try {
            service(intent).withIntent(intent).startCommand(0, services.size());
        } catch (Exception e) {
            System.out.println("[service not started: " + intent + ": " + e + "]");
        }
    }

    private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            services.put(name, c);
            c.get().onCreate(); // as the system does: the app's queue runs after, not inside
        }
        return c;
    }

    /**
     * A bind to one of the app's services by its class connects as on a device: to the one instance of the
     * service (created if the start that comes with the bind has not been run yet), through its onBind binder.
     * A service of its own process (FileDownloader's) is up from the start: here it shares the app's process and
     * singletons, and its side of a shared one (FileDownloader's message flow) is to be set before the app's.
     */
    private void connectBinds() throws Exception {
        ServiceInfo[] declared = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo s : declared == null ? new ServiceInfo[0] : declared) {
            final Intent bind = new Intent().setClassName(context(), s.name);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), new Binder() {
                        @Override
                        public IInterface queryLocalInterface(String descriptor) {
                            try {
                                IBinder real = service(bind).get().onBind(bind);
                                return real == null ? null : real.queryLocalInterface(descriptor);
                            } catch (ClassNotFoundException e) {
                                return null;
                            }
                        }
                    });
            if (s.processName != null && !s.processName.equals(context().getApplicationInfo().processName)) {
                service(bind);
            }
        }
    }

    private boolean answerPermissions(boolean allow) {
        if (permissionRequest != null) {
            String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            Intent request = permissionRequest;
            permissionRequest = null;
            answered = shadowOf(permissionRequester).getLastRequestedPermission();
            shadowOf(permissionRequester).receiveResult(request, Activity.RESULT_OK, answer);
            return true;
        }
        Activity act = current();
        ShadowActivity.PermissionsRequest req = act == null ? null : shadowOf(act).getLastRequestedPermission();
        if (req == null || req == answered) {
            return false;
        }
        answered = req;
        int[] results = new int[req.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return true;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The windows of the current screen: the current activity's and those opened over it (dialogs). */
    public List<View> roots() {
        List<View> all = new ArrayList<>();
        Activity act = current();
        if (act == null) {
            return all;
        }
        all.add(act.getWindow().getDecorView());
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(name);
            if (v != null && !all.contains(v) && v.getVisibility() == View.VISIBLE && activityOf(v.getContext()) == act) {
                all.add(v);
            }
        }
        return all;
    }

    private static Activity activityOf(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The visible text of the current screen, one line a view, dialogs after the activity. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            if (sb.length() > 0) {
                sb.append("-- window --\n");
            }
            collect(root, sb);
        }
        for (String[] button : WebPage.buttons(roots())) {
            sb.append("[page] ").append(button[0]).append('\n');
        }
        String pageLog = WebPage.log(roots());
        if (pageLog != null) {
            sb.append("[page log] ").append(pageLog).append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            sb.append("[toast] ").append(toast).append('\n');
        }
        lastToast = toast;
        ShadowActivity.PermissionsRequest req = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        if (permissionRequest != null) {
            sb.append("[permission request] ").append(String.join(", ",
                    permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append('\n');
        } else if (req != null && req != answered) {
            sb.append("[permission request] ").append(String.join(", ", req.requestedPermissions)).append('\n');
        }
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TableLayoutGroup) {
            for (TableLayoutGroup.TableRow2 row : ((TableLayoutGroup) v).getDataModel()) {
                sb.append("[row] ").append(String.join(" ", cells(row))).append('\n');
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s != null && s.length() > 0) {
                sb.append(v instanceof EditText ? "[field] " : "").append(s).append('\n');
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                sb.append(v instanceof EditText ? "[field] (" + t.getHint() + ")" : t.getHint()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /**
     * What a 'type' step enters: "=#id" the text another view shows (a picture code), "sms:phone" the last key
     * the trade stand-in sent that phone by SMS, else the text itself.
     */
    private String value(String arg) {
        if (arg.startsWith("=")) {
            View shown = find(arg.substring(1), false);
            return shown instanceof TextView ? ((TextView) shown).getText().toString() : "";
        }
        if (arg.startsWith("sms:")) {
            return stubs.StandIns.trade.getState().commPassword(arg.substring(4));
        }
        return arg;
    }

    /**
     * '#name' finds by id; else the visible view whose text (or a field's hint) is arg, then one that contains it;
     * one on the window before one with a size elsewhere, before one without. Not found, the lists and scrolling
     * views of the screen are scrolled through, as a user looks for it.
     */
    private View find(String arg, boolean field) {
        View v = findShown(arg, field);
        if (v != null) {
            return v;
        }
        List<View> scrollers = new ArrayList<>();
        for (View root : roots()) {
            scrollers(root, scrollers);
        }
        for (View s : scrollers) {
            for (int dir : new int[]{1, -1}) {
                for (int page = 0; v == null && page < 30 && s.canScrollVertically(dir); page++) {
                    if (s instanceof AbsListView) {
                        ((AbsListView) s).scrollListBy(dir * s.getHeight() * 2 / 3);
                    } else {
                        s.scrollBy(0, dir * s.getHeight() * 2 / 3);
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    v = findShown(arg, field);
                }
            }
        }
        return v;
    }

    private View findShown(String arg, boolean field) {
        List<View> roots = roots();
        View found = null;
        for (int pass = 0; pass < 2 && found == null; pass++) {
            for (int r = roots.size() - 1; r >= 0; r--) {
                View v = find(roots.get(r), arg, pass == 1, field);
                if (v != null && (found == null || rank(v) > rank(found))) {
                    found = v;
                }
            }
        }
        return found;
    }

    private View find(View v, String arg, boolean contains, boolean field) {
        if (!v.isShown()) {
            return null;
        }
        View found = null;
        int sp = arg.indexOf(' ');
        if (arg.startsWith("#") && sp > 0) {
            View in = find(v, arg.substring(0, sp), contains, false);
            return in == null ? null : find(in, arg.substring(sp + 1), contains, field);
        }
        if (arg.startsWith("#")) {
            int id = context().getResources().getIdentifier(arg.substring(1), "id", context().getPackageName());
            if (id != 0 && v.getId() == id) {
                found = v;
            }
        } else if (v instanceof TextView && (!field || v instanceof EditText)) {
            TextView t = (TextView) v;
            String s = String.valueOf(t.getText().length() == 0 || field ? t.getHint() : t.getText());
            String text = t.getText().toString();
            if (contains ? s.contains(arg) || text.contains(arg) : s.equals(arg) || text.equals(arg)) {
                found = v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0 && (found == null || rank(found) < 2); i--) {
                View inner = find(g.getChildAt(i), arg, contains, field);
                if (inner != null && (found == null || rank(inner) > rank(found))) {
                    found = inner;
                }
            }
        }
        return found;
    }

    /** A match on the window (2), one with a size elsewhere (1: a pager's other page, below a scroll), one with none (0). */
    private static int rank(View v) {
        return v.getHeight() == 0 ? 0 : v.getGlobalVisibleRect(new Rect()) ? 2 : 1;
    }

    /** The row of a shown table (TableLayoutGroup draws its cells) with a cell that is arg, else one containing it; a table on the window goes before one off it (a pager's other page). */
    private Object[] findRow(String arg) {
        List<View> roots = roots();
        Object[] off = null;
        for (int pass = 0; pass < 2 && off == null; pass++) {
            for (int r = roots.size() - 1; r >= 0; r--) {
                List<TableLayoutGroup> tables = new ArrayList<>();
                ScreenSteps.collect(roots.get(r), TableLayoutGroup.class, tables);
                for (TableLayoutGroup t : tables) {
                    for (int i = 0; t.isShown() && i < t.getDataModel().size(); i++) {
                        for (String cell : cells(t.getDataModel().get(i))) {
                            if (pass == 0 ? cell.equals(arg) : cell.contains(arg)) {
                                if (rank(t) == 2) {
                                    return new Object[]{t, i};
                                }
                                off = off == null ? new Object[]{t, i} : off;
                            }
                        }
                    }
                }
            }
        }
        return off;
    }

    /** The texts a table row shows: its cells and its code. */
    private static List<String> cells(TableLayoutGroup.TableRow2 row) {
        List<String> out = new ArrayList<>();
        for (String cell : row.values != null ? row.values : row.data != null ? row.data : new String[0]) {
            out.add(String.valueOf(cell));
        }
        if (row.code != null && !out.contains(row.code)) {
            out.add(row.code);
        }
        return out;
    }

    /** The shown views that scroll their content vertically. */
    private static void scrollers(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Runs a user's touch; a touch that a user could not make (ScreenSteps refuses it) fails the step, saying why. */
    private static boolean user(Runnable touch) {
        try {
            touch.run();
            return true;
        } catch (AssertionError refused) {
            System.out.println("[refused] " + refused.getMessage());
            return false;
        }
    }

    private void show(PrintStream print, File out, int n, String step) throws Exception {
        Activity act = current();
        String name = String.format("step-%02d.png", n);
        print.println(String.format("== %02d %s -> %s", n, step, act == null ? "(no activity)" : act.getClass().getName()));
        print.print(screenText());
        if (act != null) {
            try (OutputStream os = new FileOutputStream(new File(out, name))) {
                picture().compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            print.println("[png] " + new File(out, name).getPath());
        }
    }

    /** The current activity's window with the windows over it drawn centred on a dimmed copy. */
    public Bitmap picture() {
        List<View> roots = roots();
        View base = roots.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View w : roots.subList(1, roots.size())) {
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((bmp.getWidth() - w.getWidth()) / 2f, (bmp.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
