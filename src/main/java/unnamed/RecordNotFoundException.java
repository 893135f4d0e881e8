/*
 * Thrown by RecordStore when a requested record id is not in its map.
 */
package unnamed;

public final class RecordNotFoundException extends RecordStoreException {
    private static final long serialVersionUID = 1L;
}
