/*
 * Launches the app through AppHost and checks which surface SplashActivity shows at each step and
 * whether the ImageLinkThread service is running. Agreeing to the EULA is remembered across a
 * shutdown and relaunch. Pressing home stops the service and returning starts it again, and
 * disagreeing leaves no activity on top.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkThread;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the EULA and the waiting screen, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        host.shutdown();
    }

    private int surface() {
        return ((SplashActivity) host.top()).getCurrentSurfaceType();
    }

    @Test
    public void agreeingLeadsToTheWaitingScreenAndLaterStartsSkipTheEula() {
        host.launch();
        assertEquals(SplashActivity.SurfaceType.EULA_VIEW, surface());

        host.tap("eula_yes");
        assertEquals(SplashActivity.SurfaceType.SPLASH_VIEW, surface());
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.SEARCH_VIEW, 8000));
        assertTrue(host.isRunning(ImageLinkThread.class));

        // A fresh launch after shutdown goes straight to the splash surface, so the agreement
        // outlives the run that made it.
        host.shutdown();
        host.launch();
        assertEquals(SplashActivity.SurfaceType.SPLASH_VIEW, surface());
    }

    @Test
    public void homeOnTheWaitingScreenStopsTheLinkServiceAndReturningStartsItAgain() {
        host.startToWaitingScreen();
        assertTrue(host.isRunning(ImageLinkThread.class));

        host.home();
        assertFalse(host.isRunning(ImageLinkThread.class));
        // getAppStatus follows the service: false while away, true again after returning.
        assertFalse(CmnUtil.getAppStatus());

        host.returnToApp();
        assertTrue(host.isRunning(ImageLinkThread.class));
        assertTrue(CmnUtil.getAppStatus());
    }

    @Test
    public void disagreeingClosesTheApp() {
        host.launch();
        host.tap("eula_no");
        assertEquals(null, host.top());
    }
}
