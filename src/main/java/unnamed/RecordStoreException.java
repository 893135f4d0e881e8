/*
 * Base checked exception for record store failures; RecordStore wraps load and save errors in it.
 */
package unnamed;

public class RecordStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public RecordStoreException() {
    }

    public RecordStoreException(String message) {
        super(message);
    }
}
