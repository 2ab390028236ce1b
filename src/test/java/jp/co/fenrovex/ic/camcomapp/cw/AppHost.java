package jp.co.fenrovex.ic.camcomapp.cw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's part of Android where Robolectric leaves it out: it starts the launcher activity,
 * runs the main looper, starts and stops the services the app asks for, and opens and closes the
 * app's own activities as a task stack (singleTask SplashActivity gets onNewIntent; CLEAR_TOP
 * closes what stands above). Intents for other apps are kept in {@link #outside}. The device
 * reports 4 GiB free storage; HostMediaScanner answers media scans.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app sent to other apps (share, hand-off), as the device would receive them. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the app as the launcher does and runs it until it is quiet. */
    public SplashActivity launch() {
        // The device's clock shows the time of day, as the app's own System.currentTimeMillis does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The device's storage: 4 GiB free where the app saves.
        ShadowStatFs.registerStats(DataDefine.getPathSdcard(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        stack.add(Robolectric.buildActivity(SplashActivity.class, main).setup());
        run();
        return (SplashActivity) stack.get(0).get();
    }

    /**
     * Starts the app as a later start does (an earlier one agreed to the EULA), runs it past the
     * splash to the waiting screen and closes the one-time notice there, as the user would.
     */
    public SplashActivity startToWaitingScreen() {
        CmnUtil.setAgreeEula(app, true);
        CmnUtil.setLastVersionCode(app, CmnUtil.getCurrentVersionCode(app));
        SplashActivity splash = launch();
        if (!runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.SEARCH_VIEW, 8000)) {
            throw new AssertionError("the waiting screen did not show");
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof AlertDialog && notice.isShowing()) {
            press(AlertDialog.BUTTON_POSITIVE);
        }
        return splash;
    }

    /** Presses that button (AlertDialog.BUTTON_POSITIVE, ...) of the showing dialog, then runs the app. */
    public void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog shows");
        }
        ((AlertDialog) dialog).getButton(which).performClick();
        run();
    }

    /** The activity on top of the task. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Whether the app has that service started. */
    public boolean isRunning(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** Clicks the view of that id name on the top activity, then runs the app. */
    public void tap(String idName) {
        View view = top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top());
        }
        view.performClick();
        run();
    }

    /** Runs what is due on the main looper and answers service and activity starts, until quiet. */
    public void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
        } while (answerServices() | answerActivities());
    }

    /** Lets real and looper time pass together, for work done on other threads. */
    public void runFor(long millis) {
        for (long t = 0; t < millis; t += 20) {
            run();
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        run();
    }

    /** Runs the app until the condition holds; false when it did not within the time. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        for (long t = 0; !done.getAsBoolean(); t += 20) {
            if (t >= millis) {
                return false;
            }
            runFor(20);
        }
        return true;
    }

    /** Presses Home: the top activity hears that the user leaves, is paused and stopped, then saves its state. */
    public void home() {
        stack.get(stack.size() - 1).userLeaving().pause().stop().saveInstanceState(new Bundle());
        run();
    }

    /** Brings the app back from the background, as its recents entry does. */
    public void returnToApp() {
        stack.get(stack.size() - 1).restart().resume();
        run();
    }

    /** Closes every activity and service, as when the process ends. */
    public void shutdown() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
            run();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        run();
    }

    /** Presses and releases that key (KeyEvent.KEYCODE_MENU, ...) on the top activity, then runs the app. */
    public void key(int keyCode) {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run();
    }

    /** Touches the shown item at that position of the list or grid of that id name, as a finger does. */
    public void tapItem(String idName, int position) {
        AdapterView<?> list = top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        touch(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /**
     * Touches the middle of that view as a finger does (down, then up at the same place), then
     * runs the app. The view's middle must show on the screen.
     */
    public void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        runFor(200);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(ComponentName component) {
        try {
            return (Class<T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean answerServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
            any = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(AppHost.<Service>classOf(intent.getComponent()), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            any = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                any = true;
            }
        }
        return any;
    }

    private boolean answerActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> done = stack.remove(i);
                (wasTop ? done.pause().stop() : done).destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                any = true;
            }
        }
        // Robolectric hands out the started intents last first; the system takes them in order.
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            any = true;
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(intent);
                continue;
            }
            Class<Activity> cls = classOf(intent.getComponent());
            int existing = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    existing = i;
                }
            }
            boolean singleTask = SplashActivity.class.equals(cls);
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (existing >= 0 && (singleTask || clearTop)) {
                boolean onTop = stack.size() == existing + 1;
                if (!onTop) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                while (stack.size() > existing + 1) {
                    stack.remove(stack.size() - 1).destroy();
                }
                ActivityController<? extends Activity> found = stack.get(existing);
                if (singleTask && onTop) {
                    found.pause().newIntent(intent).resume();
                    continue;
                } else if (singleTask) {
                    found.newIntent(intent).restart().resume();
                    continue;
                }
                (onTop ? found.pause().stop() : found).destroy();
                stack.remove(existing);
            } else if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        }
        return any;
    }

    /**
     * Starts the activity that the intent names as the system does for an intent from outside
     * the app (an NFC tag's NDEF_DISCOVERED, ...): over the app's task. Then runs the app.
     */
    public Activity deliver(Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<Activity> started = Robolectric.buildActivity(AppHost.<Activity>classOf(intent.getComponent()), intent);
        stack.add(started.setup());
        run();
        return started.get();
    }

    /**
     * Joins the Wi-Fi network that the app last enabled to connect to (enableNetwork(id, true),
     * then reassociate), as the device does: the connection info names that network and has an
     * address, and the network state change is broadcast. False, and nothing done, while the app
     * has asked for no join.
     */
    public boolean joinWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager device = shadowOf(wifi);
        Pair<Integer, Boolean> asked = device.getLastEnabledNetwork();
        if (asked == null || !asked.second || wifi.getConnectionInfo().getNetworkId() == asked.first) {
            return false;
        }
        WifiConfiguration network = device.getWifiConfiguration(asked.first);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        ShadowWifiInfo info = shadowOf(joined);
        info.setSSID(network.SSID.substring(1, network.SSID.length() - 1));
        info.setBSSID(network.BSSID);
        info.setNetworkId(network.networkId);
        info.setInetAddress(InetAddress.getLoopbackAddress());
        device.setConnectionInfo(joined);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, network.BSSID)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, joined));
        run();
        return true;
    }

    /**
     * An NFC tag in reach of the phone, as the phone's NFC controller reads and writes it
     * (Robolectric has none): {@link #tag} reads {@link #message}, taking {@link #readTime} ms,
     * and a write replaces it.
     */
    public static final class NfcTag {
        public volatile NdefMessage message;
        public volatile long readTime;
        public final Tag tag;

        public NfcTag(NdefMessage message) {
            this.message = message;
            Bundle ndef = new Bundle();
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 8192);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_OTHER);
            INfcTag controller = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                    new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "ndefRead":
                    sleep(readTime);
                    return this.message;
                case "ndefWrite":
                    this.message = (NdefMessage) args[1];
                    return 0;
                case "isNdef":
                case "isPresent":
                case "ndefIsWritable":
                case "isTagUpToDate":
                    return true;
                default:
                    return method.getReturnType() == int.class ? (Object) 0
                            : method.getReturnType() == boolean.class ? (Object) false : null;
                }
            });
            tag = new Tag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0L, controller);
            // Robolectric's connect() and close() mark only the Ndef object; the tag stays on NDEF.
            tag.setConnectedTechnology(TagTechnology.NDEF);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
