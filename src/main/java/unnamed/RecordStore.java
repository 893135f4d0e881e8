/*
 * Keeps numbered byte-array records in memory and writes the whole set to one private app file
 * after each change. The file holds a version, a timestamp, the last issued id and a record count,
 * then each record as id, length and bytes; writeRecords and readRecords must keep that order in
 * step. openStore loads an existing file or writes an empty one. getRecord, getNumRecords and
 * closeStore reload from the file only when its version exceeds the one in memory. Every public
 * instance method first checks that the store is open.
 */
package unnamed;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RecordStore {
    private static final String PREFIX = "rms_";
    public static final int AUTHMODE_PRIVATE = 0;
    public static final int AUTHMODE_ANY = 1;
    public static final String LOG_TAG = "RMS";
    private HashSet listeners = new HashSet();
    /**
     * Maps an Integer id to its byte[]; keys come from lastRecordId.
     */
    private HashMap records = new HashMap();
    private boolean open;
    private String name;
    /**
     * Highest id issued so far; it is persisted, so ids keep rising across reopenings.
     */
    private int lastRecordId;
    /**
     * Total bytes across all records, e.g. records of 3 and 5 bytes give 8; recomputed after each
     * load and save.
     */
    private int dataSize;
    private long lastModified;
    /**
     * Incremented on each write and compared with the file's header to decide whether a reload is
     * needed.
     */
    private int version;
 
    private RecordStore(final String name) {
        this.name = name;
    }

    private void recalculateSize() {
        this.dataSize = 0;
        final Iterator<byte[]> iterator = this.records.values().iterator();
        while (iterator.hasNext()) {
            this.dataSize += iterator.next().length;
        }
    }

    // reloads the records only when the stored version is newer than the loaded one
    private synchronized void loadFromStorage() {
        if (FileStore.exists(PREFIX + this.name)) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(FileStore.openInput(PREFIX + this.name));
                // Only the leading int is read at first, so an unchanged file is not parsed. A
                // second stream rereads from the start because readRecords expects the full
                // header.
                final int storedVersion = dataInputStream.readInt();
                dataInputStream.close();
                if (storedVersion > this.version) {
                    final DataInputStream reloadStream = new DataInputStream(FileStore.openInput(PREFIX + this.name));
                    this.readRecords(reloadStream);
                    reloadStream.close();
                }
            } catch (final Exception ex) {
                // Read errors are logged and swallowed, leaving the in-memory records as they
                // were.
                Log.e(LOG_TAG, ex.getMessage());
            }
        }
    }

    private synchronized void saveToStorage() throws IOException {
        final String fileName = FileStore.getFileName(PREFIX + this.name);
        // Mode 0 is Context.MODE_PRIVATE, which replaces the file's contents on each save.
        final DataOutputStream dataOutputStream = new DataOutputStream(AppContext.getActivity().openFileOutput(fileName + ".dat", 0));
        this.writeRecords(dataOutputStream);
        dataOutputStream.flush();
        dataOutputStream.close();
        this.recalculateSize();
    }

    public static RecordStore openStore(final String storeName, final boolean createIfNecessary) throws RecordStoreException {
        final RecordStore recordStore = new RecordStore(storeName);
        if (FileStore.exists(PREFIX + storeName)) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(FileStore.openInput(PREFIX + storeName));
                recordStore.readRecords(dataInputStream);
                dataInputStream.close();
            } catch (final Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                throw new RecordStoreException();
            }
        } else {
            try {
                // A new store is written at once, so its file exists with version 1 and no
                // records.
                recordStore.saveToStorage();
            } catch (final Exception ex2) {
                Log.e(LOG_TAG, ex2.getMessage());
                throw new RecordStoreException();
            }
        }
        recordStore.open = true;
        return recordStore;
    }

    private synchronized void readRecords(final DataInputStream dataInputStream) throws IOException {
        // Fills the header fields and puts each record into the existing map. Taking the version
        // from the file means a later loadFromStorage reloads only after a newer write.
        this.version = dataInputStream.readInt();
        this.lastModified = dataInputStream.readLong();
        this.lastRecordId = dataInputStream.readInt();
        for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
            final int recordId = dataInputStream.readInt();
            final byte[] data = new byte[dataInputStream.readInt()];
            dataInputStream.read(data);
            this.records.put(recordId, data);
        }
        this.recalculateSize();
    }

    private synchronized void writeRecords(final DataOutputStream dataOutputStream) throws IOException {
        // The version is raised before writing, so the saved file's number exceeds that of the
        // file it replaces.
        ++this.version;
        dataOutputStream.writeInt(this.version);
        // The current time is written, not the lastModified field.
        dataOutputStream.writeLong(System.currentTimeMillis());
        dataOutputStream.writeInt(this.lastRecordId);
        dataOutputStream.writeInt(this.records.size());
        for (final Map.Entry entry : (Set<Map.Entry>) this.records.entrySet()) {
            dataOutputStream.writeInt((int) entry.getKey());
            final byte[] array = (byte[]) entry.getValue();
            dataOutputStream.writeInt(array.length);
            dataOutputStream.write(array);
        }
    }

    /**
     * Returns only true; on a closed store it throws instead.
     */
    private boolean isOpen() throws RecordStoreNotOpenException {
        if (!this.open) {
            Log.e(LOG_TAG, "RecordStoreNotOpenException");
            throw new RecordStoreNotOpenException();
        }
        return this.open;
    }

    public final void closeStore() throws RecordStoreNotOpenException {
        this.isOpen();
        // Reloads before clearing. Afterwards the map and listener set are null, but later calls
        // are stopped by isOpen first because open is false.
        this.loadFromStorage();
        this.listeners.clear();
        this.listeners = null;
        this.records.clear();
        this.open = false;
        this.records = null;
        this.name = null;
        System.gc();
    }

    /**
     * Replaces an existing record with a copy of data[offset, offset+length). An unknown id throws
     * RecordNotFoundException before anything is written.
     */
    public final void setRecord(final int recordId, final byte[] data, final int offset, final int length) throws RecordStoreException {
        this.isOpen();
        if (!this.records.containsKey(recordId)) {
            throw new RecordNotFoundException();
        }
        this.records.remove(recordId);
        final byte[] dst = new byte[length];
        System.arraycopy(data, offset, dst, 0, length);
        this.records.put(recordId, dst);
        try {
            // Save failures become RecordStoreException, as in addRecord.
            this.saveToStorage();
        } catch (Exception ex) {
            throw new RecordStoreException();
        }
        // registered listeners receive no notification
        for (Object listener : this.listeners) {
        }
    }

    public final int getNumRecords() throws RecordStoreNotOpenException {
        this.isOpen();
        this.loadFromStorage();
        return this.records.size();
    }

    public final int addRecord(final byte[] data, final int offset, final int length) throws RecordStoreException {
        this.isOpen();
        // Ids start at 1 for a new store and are not reused within it.
        ++this.lastRecordId;
        final byte[] array = new byte[length];
        // A zero length skips the copy, so data is not read and an empty record is stored.
        if (length != 0) {
            System.arraycopy(data, offset, array, 0, length);
        }
        this.records.put(this.lastRecordId, array);
        try {
            this.saveToStorage();
        } catch (Exception ex) {
            throw new RecordStoreException();
        }
        // registered listeners receive no notification
        for (Object listener : this.listeners) {
        }
        return this.lastRecordId;
    }

    public final byte[] getRecord(final int recordId) throws RecordNotFoundException, RecordStoreNotOpenException {
        this.isOpen();
        this.loadFromStorage();
        if (!this.records.containsKey(recordId)) {
            throw new RecordNotFoundException();
        }
        // The stored array itself is returned, so changing it alters the in-memory record until
        // the next reload.
        return (byte[]) this.records.get(recordId);
    }

}
