/*
 * Maps record store names to files in the app's private files directory.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the record stores in the app's private files; RecordStore writes getFileName(name) +
 * ".dat" there.
 */
public final class FileStore {

    public static String getFileName(final String name) {
        // Names are used as they stand: the store "save" lives in "save.dat".
        return name;
    }

    private static File file(final String name) {
        return new File(AppContext.getActivity().getFilesDir(), getFileName(name) + ".dat");
    }

    public static boolean exists(final String name) {
        return file(name).exists();
    }

    public static InputStream openInput(final String name) throws IOException {
        // Throws FileNotFoundException, an IOException, when the file is missing; exists can check
        // first.
        return new FileInputStream(file(name));
    }
}
