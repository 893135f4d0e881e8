package unnamed;

/**
 * Thrown by RecordStore.isOpen when a method runs on a store that is not open.
 */
public final class RecordStoreNotOpenException extends RecordStoreException {
    private static final long serialVersionUID = 1L;
}
