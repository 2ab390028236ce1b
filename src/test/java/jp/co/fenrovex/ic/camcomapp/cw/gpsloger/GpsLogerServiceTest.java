/*
 * Drives the location logger end to end: it grants fine location, enables the GPS provider and
 * opens the waiting screen through AppHost, starts the logger service with its button, feeds three
 * fixes a minute apart, then stops the service. The single numbered log file left behind is read
 * back with GpsLogFileAnalizer. Capture times a second after each fix are added to the reader, and
 * each NMEA position it produces is converted back to degrees and compared with the fix that was
 * fed.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location logger from the waiting screen, fed by the device's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class GpsLogerServiceTest {
    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        host.shutdown();
        // Log files are removed after each test so the next one starts with none; the test relies
        // on this when it asserts exactly one file, named 000000001.LOG.
        for (File log : GpsLogFileAnalizer.getLogFilePathList()) {
            log.delete();
        }
    }

    /**
     * Builds a GPS-provider fix whose time is in epoch milliseconds, the same unit the start-time
     * check compares.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /** Latitude and longitude of the $GPGGA sentence of an NMEA pair ((d)ddmm.mmmmm, hemisphere). */
    private static double[] position(String nmea) {
        // Fields 2 and 3 hold latitude and N/S, fields 4 and 5 hold longitude and E/W; the loop
        // index picks the pair.
        String[] f = nmea.split(",");
        double[] degrees = new double[2];
        for (int i = 0; i < 2; i++) {
            double value = Double.parseDouble(f[2 + 2 * i]);
            // The hundreds are whole degrees and the rest are minutes. For example, 7037.5 with W
            // gives 70 + 37.5/60 = 70.625, negated to -70.625, and 3515.0 with N gives 35.25.
            double whole = Math.floor(value / 100);
            degrees[i] = (whole + (value - whole * 100) / 60) * ("NE".contains(f[3 + 2 * i]) ? 1 : -1);
        }
        return degrees;
    }

    @Test
    public void theLoggedLocationsParseBackFromANumberedLogFile() {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = host.app.getSystemService(LocationManager.class);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.startToWaitingScreen();

        host.tap("logger_button");
        assertTrue(host.isRunning(GpsLogerService.class));
        // Epoch seconds one hour back, scaled to milliseconds, so start falls on a whole second:
        // 1,700,000,123,456 ms becomes 1,699,996,523,000. Each capture time built from start is
        // then a whole second, so the seconds-only pattern below loses nothing.
        long start = (System.currentTimeMillis() / 1000 - 3600) * 1000;
        // The third position lies south and west, so the negative hemisphere sign in position is
        // checked too.
        double[][] positions = {{35.1, 139.5}, {35.25, 139.75}, {-5.5, -70.625}};
        for (int i = 0; i < positions.length; i++) {
            shadowOf(device).simulateLocation(fix(positions[i][0], positions[i][1], start + i * 60_000));
            // Runs pending main-thread work so each simulated fix is handled before the next one
            // is sent.
            host.run();
        }
        // The wait dialog closes a second after the first fix is logged; then the start notice.
        host.runFor(1200);
        host.press(Dialog.BUTTON_POSITIVE);
        // A second tap stops the logger, and its dialog is confirmed before the check that the
        // service has ended.
        host.tap("logger_button");
        host.press(Dialog.BUTTON_POSITIVE);
        assertFalse(host.isRunning(GpsLogerService.class));

        List<File> logs = GpsLogFileAnalizer.getLogFilePathList();
        assertEquals(1, logs.size());
        assertEquals("000000001.LOG", logs.get(0).getName());
        GpsLogFileAnalizer reader = new GpsLogFileAnalizer();
        assertTrue(reader.setLogFile(logs.get(0)));
        assertEquals(start, reader.getStartTime());
        // A capture a second after each fix is matched to that fix (the file closes at the current time).
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Resets the reader's data list so that only the three capture times added below are
        // matched against the log.
        reader.setGpsInfoDataList(null);
        for (int i = 0; i < positions.length; i++) {
            reader.getGpsInfoDataList().getCaptureTimeList().add(utc.format(new Date(start + i * 60_000 + 1000)));
        }
        assertTrue(reader.analizeExecute());
        for (int i = 0; i < positions.length; i++) {
            assertArrayEquals(positions[i], position(reader.getGpsInfoDataList().getNmeaList().get(i)), 1e-6);
        }
    }
}
