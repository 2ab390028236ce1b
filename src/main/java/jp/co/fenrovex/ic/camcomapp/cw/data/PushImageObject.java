package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.net.Uri;

/**
 * An object received from a camera push: an ImageObject with the Uri of its saved file.
 */
public class PushImageObject extends ImageObject {
    private Uri registeredUri;

    public PushImageObject() {
        super(0);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    public boolean isGeotag() {
        return getGeotag();
    }

    public Uri getRegisteredUri() {
        return registeredUri;
    }

    public void setRegisteredUri(Uri uri) {
        registeredUri = uri;
    }
}
