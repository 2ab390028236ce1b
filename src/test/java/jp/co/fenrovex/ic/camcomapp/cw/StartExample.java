package jp.co.fenrovex.ic.camcomapp.cw;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the app as Android starts it (ForDC_TheApp from the manifest, then the launcher
 * SplashActivity), with AppHost doing the host's part. Prints what shows after the start and after
 * each tap of -Dtaps (view id names, comma separated; "positive" / "negative" press the showing
 * dialog's buttons). Not part of the test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String[] SURFACES = {"EulaSurface", "SplashSurface", "SearchSurface", "ConnectedSurface"};

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        host.runFor(Long.getLong("wait", 6000));
        show(host, "start");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            if (tap.equals("positive") || tap.equals("negative")) {
                host.press(tap.equals("positive") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
            } else {
                host.tap(tap);
            }
            host.runFor(Long.getLong("wait", 6000));
            show(host, tap);
        }
        host.shutdown();
    }

    private static void show(AppHost host, String step) {
        Activity top = host.top();
        String screen = top == null ? "(app closed)" : top.getClass().getSimpleName();
        if (top instanceof SplashActivity && !top.isFinishing()) {
            int type = ((SplashActivity) top).getCurrentSurfaceType();
            screen += " / " + (type >= 0 && type < SURFACES.length ? SURFACES[type] : "surface " + type);
        }
        System.out.println("== after " + step + ": " + screen);
        if (top != null) {
            texts(top.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
