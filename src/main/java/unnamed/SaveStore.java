/*
 * Keeps up to 20 saved levels in an MIDP record store and parses built-in level bytes into
 * GameData. Record 1 holds the static slotFlags table, which the constructor creates or reads
 * back, and slot n lives in record n + 2. Each store method opens the store itself and closes
 * this.store in a finally block; failures are printed rather than thrown. saveRecord marks its
 * slot in memory only, so save must run later to persist the flags, while deleteRecord saves them
 * itself. loadLevel does not touch the store and decodes one entry of the level canvas's byte
 * table into GameData fields.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import main.GameData;
import main.GameCanvas;
import main.ObjectList;

public final class SaveStore {
    /**
     * Reassigned by every open, so it refers to whichever store handle was opened last.
     */
    private RecordStore store;
    private String storeName;
    // Record 1 holds these flags; slot n is stored in record n + 2.
    private static byte[] slotFlags = new byte[20];

    /**
     * On an empty store the 20 zero flags become record 1, the first id RMS assigns; otherwise
     * record 1 replaces slotFlags, which is static and so shared by every instance.
     */
    public SaveStore(String name) {
        this.storeName = name;

        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            if(this.store.getNumRecords() == 0) {
                this.store.addRecord(slotFlags, 0, 20);
            } else {
                // Later code reads 20 entries from this array, one per slot.
                slotFlags = this.store.getRecord(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }

    }

    /**
     * Writes the in-memory flags over record 1, which the constructor created.
     */
    public final void save() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            this.store.setRecord(1, slotFlags, 0, 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }

    }

    /**
     * Each grid is a row count, then per row a column count and two bytes per value. A flag byte
     * precedes each point, read in order A, C, B, and the cut count is the last two bytes.
     * Counts are signed bytes, so one above 127 is negative and the allocation throws.
     */
    public static void loadLevel(int level) {
        // offset walks the level's bytes strictly in order; each read advances it.
        int offset = 0;
        GameData.cutLines = null;
        byte[][] levelData = GameCanvas.instance.levelCanvas.levelDataList;
        // Example: bytes 2, 3, ... give two rows, the first holding three shorts built from the
        // next six bytes.
        byte rowCount = levelData[level][0];
        offset++;
        GameData.cutLines = new short[rowCount][];

        for(int row = 0; row < rowCount; ++row) {
            byte columnCount = levelData[level][offset];
            GameData.cutLines[row] = new short[columnCount];
            offset++;

            for(int column = 0; column < columnCount; ++column) {
                byte first = levelData[level][offset];
                offset++;
                byte second = levelData[level][offset];
                offset++;
                GameData.cutLines[row][column] = GameData.bytesToShort(first, second);
            }
        }

        // Same row layout as cutLines, decoded into levelObjects.
        byte objectCount = levelData[level][offset];
        offset++;
        GameData.levelObjects = null;
        GameData.levelObjects = new short[objectCount][];

        for(int row = 0; row < objectCount; ++row) {
            byte columnCount = levelData[level][offset];
            GameData.levelObjects[row] = new short[columnCount];
            offset++;

            for(int column = 0; column < columnCount; ++column) {
                byte first = levelData[level][offset];
                offset++;
                byte second = levelData[level][offset];
                offset++;
                GameData.levelObjects[row][column] = GameData.bytesToShort(first, second);
            }
        }

        // Each point is read only when its flag byte is set, as the upload wrote it.
        byte first;
        byte second;
        GameData.pinA = null;
        GameData.pinA = new short[2];
        // The offset++ in the test consumes the flag byte whether or not it is set; an unset flag
        // reads no coordinates and leaves the point at (0, 0).
        if(levelData[level][offset++] != 0) {
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinA[0] = GameData.bytesToShort(first, second);
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinA[1] = GameData.bytesToShort(first, second);
        }
        GameData.pinC = new short[2];
        if(levelData[level][offset++] != 0) {
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinC[0] = GameData.bytesToShort(first, second);
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinC[1] = GameData.bytesToShort(first, second);
        }
        GameData.pinB = new short[2];
        if(levelData[level][offset++] != 0) {
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinB[0] = GameData.bytesToShort(first, second);
        first = levelData[level][offset];
        offset++;
        second = levelData[level][offset];
        offset++;
        GameData.pinB[1] = GameData.bytesToShort(first, second);
        }

        GameData.fixedLines = null;
        // fixedLines is left empty after every load.
        GameData.fixedLines = new short[0][];
        first = levelData[level][offset];
        offset++;
        // The second byte is read without advancing offset because the cut count is the last
        // field.
        GameData.cutCount = GameData.bytesToShort(first, levelData[level][offset]);
    }

    /**
     * Returns the contents of occupied slots in slot order, an empty or partial list if a read
     * fails, and null when the store holds fewer than two records. The finally block closes the
     * store before any of these returns.
     */
    public final ObjectList loadRecords() {
        ObjectList records = new ObjectList();

        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            int recordCount = this.store.getNumRecords();
            // Records 2 to recordCount map to slots 0 to recordCount - 2.
            if(recordCount >= 2) {
                for(int recordId = 2; recordId <= recordCount; ++recordId) {
                    // Only occupied slots are returned, in slot order. deleteRecord takes a
                    // position in this list and finds its slot.
                    if(slotFlags[recordId - 2] == 1) {
                        byte[] record = this.store.getRecord(recordId);
                        records.add(record);
                    }
                }

                return records;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return records;
        } finally {
            if(this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }

        }

        return null;
    }

    /**
     * Stores data in the lowest free slot; returns false when all 20 slots are in use or the write
     * fails.
     */
    public final boolean saveRecord(byte[] data) {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            int recordId = 0;

            for(int slot = 0; slot < 20; ++slot) {
                if(slotFlags[slot] == 0) {
                    // Slot records start at id 2, so 0 can mean that no free slot was found.
                    recordId = slot + 2;
                    break;
                }
            }

            if(recordId == 0) {
                return false;
            }

            // Slots fill lowest first and deleteRecord overwrites instead of deleting, so an
            // append here receives id recordId; a freed slot's record already exists and is
            // overwritten.
            if(recordId > this.store.getNumRecords()) {
                this.store.addRecord(data, 0, data.length);
            } else {
                this.store.setRecord(recordId, data, 0, data.length);
            }

            // Changed only in memory; save must write it to record 1.
            slotFlags[recordId - 2] = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The record was not written, so the slot stays free.
            return false;
        } finally {
            if(this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }

        }

        return true;
    }

    /**
     * Frees the slot of the level at this position in the list that loadRecords returns.
     */
    public final void deleteRecord(int index) {
        try {
            int slot = 0;
            // Skips free slots, and occupied ones until index of them have passed.
            while (slotFlags[slot] == 0 || index-- > 0) {
                ++slot;
            }
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // The slot's record is overwritten with a placeholder rather than removed, so its id
            // stays valid for the next saveRecord.
            byte[] placeholder = "@".getBytes();
            this.store.setRecord(slot + 2, placeholder, 0, placeholder.length);
            slotFlags[slot] = 0;
            // Persists the cleared flag; save opens and closes the store itself.
            this.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }

        }

    }
}
