package unnamed;

/**
 * RecordStoreException subtype with no state; catching the base type also catches it.
 */
public final class RecordTooLargeException extends RecordStoreException {
    private static final long serialVersionUID = 1L;
}
