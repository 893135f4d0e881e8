/*
 * Opens Java ME resources from the Android assets.
 */
package javax.microedition.enhance;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppContext;

/**
 * Resources of the Java ME jar, which the Android app keeps in its assets.
 */
public final class MIDPHelper {

    /** The stream of a resource path such as "/logo0.png". */
    public static InputStream getResourceAsStream(final String path) throws IOException {
        // Only one leading slash is dropped, since asset paths are relative: "/a/b.png" opens
        // asset "a/b.png".
        return AppContext.getActivity().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
}
