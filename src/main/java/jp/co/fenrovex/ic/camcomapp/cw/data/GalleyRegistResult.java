package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.net.Uri;

/**
 * A file saved to the phone and the content Uri the media scanner registered it under (null when
 * it could not be registered).
 */
public class GalleyRegistResult {
    private final String path;
    private final Uri uri;

    public GalleyRegistResult(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
