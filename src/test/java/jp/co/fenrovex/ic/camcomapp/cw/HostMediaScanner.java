package jp.co.fenrovex.ic.camcomapp.cw;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media scanner, which Robolectric leaves out: it registers each file it is asked to
 * scan and answers the listener from its own thread with the file's new content Uri, as Android's
 * scanner does. Registered for all runs in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner {
    private static final AtomicInteger registered = new AtomicInteger();
    private static final Map<Uri, String> files = new ConcurrentHashMap<>();

    /** The files registered so far, by their content Uri. */
    public static Map<Uri, String> registered() {
        return files;
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(registered.incrementAndGet()));
                files.put(uri, path);
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }
}
