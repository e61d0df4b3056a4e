/*
 * Persists progress and level layouts in the MIDP record store named Score.btb, which all
 * instances share through one static field. Record 1 holds stage and level progress, the total
 * score and the name table kept in GameCanvas; records 2 to 8 each hold one level layout taken
 * from GameData and GameCanvas.flags. saveRecord writes fields with DataOutputStream and
 * loadRecord reads them back in exactly the same order, so the two must change together. The
 * constructor opens or creates the store and loads record 1, and it must run before either static
 * method is used.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    /**
     * Stays null until a ScoreStore is constructed; loadRecord and saveRecord both dereference it.
     */
    public static RecordStore recordStore = null;

    public ScoreStore() {

        // This default total score survives only when record 1 is not loaded, since loading
        // replaces it.
        GameCanvas.totalScore = 500900L;
        if (recordStore == null) {
            try {
                // Opening without create first keeps an existing store, and the second attempt
                // creates one. If both fail, the store stays null and the getVersion call below
                // throws into a catch that only prints the trace.
                recordStore = RecordStore.openRecordStore("Score.btb", false);
            } catch (Exception e) {
                try {
                    recordStore = RecordStore.openRecordStore("Score.btb", true);
                } catch (Exception e2) {
                    System.out.println("RecordStore ERROR");
                }
            }
        }

        try {
            // A version of 0 is taken to mean nothing has been written yet, so there is no record
            // 1 to read; saveRecord uses the same test before creating its slots.
            if (recordStore.getVersion() != 0) {
                loadRecord(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills static state from one record and returns nothing. Each value is stored as soon as it
     * is read, so a read failure is printed and leaves the fields partly updated. Indexes outside
     * 1 to 8 parse nothing.
     */
    public static final void loadRecord(int index) {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;

        try {
            try {
                
                byteStream = new ByteArrayInputStream(recordStore.getRecord(index));
                dataStream = new DataInputStream(byteStream);


                // Record 1 holds seven triples of booleans, then progressCount pairs of a byte and
                // a boolean, then the total score, name count and bonus count as ints, then
                // nameCount pairs of a UTF string and an int. With progressCount 27 and no names,
                // that is 21 + 54 + 12 = 87 bytes.
                if (index == 1) {
                    for (int stage = 0; stage < 7; ++stage) {
                        GameData.stageUnlocked[stage] = dataStream.readBoolean();
                        GameData.stageStarred[stage] = dataStream.readBoolean();
                        GameData.stageCleared[stage] = dataStream.readBoolean();
                    }

                    for (int level = 0; level < GameCanvas.progressCount; ++level) {
                        GameData.progressBytes[level] = dataStream.readByte();
                        GameData.levelCompleted[level] = dataStream.readBoolean();
                    }

                    // Widened from the int that saveRecord writes, so only scores within int range
                    // round-trip.
                    GameCanvas.totalScore = (long) dataStream.readInt();
                    GameCanvas.nameCount = dataStream.readInt();
                    GameCanvas.bonusCount = dataStream.readInt();
                    // A count of 0 or less reads no name entries.
                    if (GameCanvas.nameCount > 0) {
                        for (int entry = 0; entry < GameCanvas.nameCount; ++entry) {
                            GameCanvas.playerNames[entry] = dataStream.readUTF();
                            GameCanvas.playerScores[entry] = dataStream.readInt();
                        }
                    }
                } else if (index >= 2 && index <= 8) {
                
                    // Counts and row lengths are single signed bytes, so they must stay within 0
                    // to 127 to come back as written.
                    byte rowCount = dataStream.readByte();
                    GameData.cutLines = new short[rowCount][];
                    // Red and green counts are added onto the existing flags and are never reset
                    // here. Callers should clear flags before loading.
                    GameCanvas.flags[2] = rowCount;
                    byte rowLength = 0;

                    for (int row = 0; row < rowCount; ++row) {
                        rowLength = dataStream.readByte();
                        GameData.cutLines[row] = new short[rowLength];

                        for (int col = 0; col < rowLength; ++col) {
                            GameData.cutLines[row][col] = dataStream.readShort();
                        }
                    }

                    // Object rows follow the same count, length and shorts shape as the cut lines.
                    rowCount = dataStream.readByte();
                    GameData.levelObjects = new short[rowCount][];

                    for (int row = 0; row < rowCount; ++row) {
                        rowLength = dataStream.readByte();
                        GameData.levelObjects[row] = new short[rowLength];

                        for (int col = 0; col < rowLength; ++col) {
                            GameData.levelObjects[row][col] = dataStream.readShort();
                            // Column 3 holds the object type. Types 4 and 5 are counted into
                            // flags[0] and flags[1].
                            if (col == 3) {
                                switch (GameData.levelObjects[row][3]) {
                                case 4:
                                    GameCanvas.flags[0] += 1;
                                    break;
                                case 5:
                                    GameCanvas.flags[1] += 1;
                                default:
                                    break;
                                }
                            }
                        }
                    }

                    // Three optional points follow, in the order pinA, pinC, pinB. Each is a
                    // presence boolean, followed by two shorts when it is true, and presence sets
                    // flags 4, 6 and 5 respectively. A missing point leaves both the pin and its
                    // flag untouched.
                    boolean hasPoint = false;
                    hasPoint = dataStream.readBoolean();
                    if (hasPoint) {
                        GameData.pinA[0] = dataStream.readShort();
                        GameData.pinA[1] = dataStream.readShort();
                        GameCanvas.flags[4] = 1;
                    }

                    hasPoint = dataStream.readBoolean();
                    if (hasPoint) {
                        GameData.pinC[0] = dataStream.readShort();
                        GameData.pinC[1] = dataStream.readShort();
                        GameCanvas.flags[6] = 1;
                    }

                    hasPoint = dataStream.readBoolean();
                    if (hasPoint) {
                        GameData.pinB[0] = dataStream.readShort();
                        GameData.pinB[1] = dataStream.readShort();
                        GameCanvas.flags[5] = 1;
                    }

                    // fixedLines is not stored. Every load resets it to empty.
                    GameData.fixedLines = new short[0][];
                    // cutCount is the last field of a level record.
                    GameData.cutCount = dataStream.readShort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                byteStream.close();
                dataStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Serializes the chosen record and returns true only after setRecord succeeds. Any exception,
     * including from a null store or null level arrays, is printed and yields false. Indexes
     * outside 1 to 8 still attempt to write an empty byte array at that index.
     */
    public static final boolean saveRecord(int index) {

        byte[] byteArray = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;

        try {
            try {

                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);
                if (index == 1) {
                    for (int stage = 0; stage < 7; ++stage) {
                        dataStream.writeBoolean(GameData.stageUnlocked[stage]);
                        dataStream.writeBoolean(GameData.stageStarred[stage]);
                        dataStream.writeBoolean(GameData.stageCleared[stage]);
                    }

                    for (int level = 0; level < GameCanvas.progressCount; ++level) {
                        dataStream.writeByte(GameData.progressBytes[level]);
                        dataStream.writeBoolean(GameData.levelCompleted[level]);
                    }

                    // Narrowed to int to match the readInt in loadRecord.
                    dataStream.writeInt((int) GameCanvas.totalScore);
                    dataStream.writeInt(GameCanvas.nameCount);
                    dataStream.writeInt(GameCanvas.bonusCount);

                    // A count of 0 or less writes no entries.
                    for (int entry = 0; entry < GameCanvas.nameCount; ++entry) {
                        dataStream.writeUTF(GameCanvas.playerNames[entry]);
                        dataStream.writeInt(GameCanvas.playerScores[entry]);
                    }
                } else if (index >= 2 && index <= 8) {
                    int rowCount = GameData.cutLines.length;

                    // The cast keeps only the low 8 bits, matching the readByte in loadRecord.
                    dataStream.writeByte((byte) rowCount);

                    for (int row = 0; row < rowCount; ++row) {
                        int rowLength = GameData.cutLines[row].length;
                        dataStream.writeByte((byte) rowLength);

                        for (int col = 0; col < rowLength; ++col) {
                            dataStream.writeShort(GameData.cutLines[row][col]);
                        }
                    }

                    rowCount = GameData.levelObjects.length;
                    dataStream.writeByte((byte) rowCount);

                    for (int row = 0; row < rowCount; ++row) {
                        int rowLength = GameData.levelObjects[row].length;
                        dataStream.writeByte((byte) rowLength);

                        for (int col = 0; col < rowLength; ++col) {
                            dataStream.writeShort(GameData.levelObjects[row][col]);
                        }
                    }

                    // Any nonzero flag writes the point, and loadRecord restores the flag as 1, so
                    // other nonzero values come back as 1. The order A, C, B must match
                    // loadRecord.
                    byte flag = GameCanvas.flags[4];
                    if (flag == 0) {
                        dataStream.writeBoolean(false);
                    } else {
                        dataStream.writeBoolean(true);
                        dataStream.writeShort(GameData.pinA[0]);
                        dataStream.writeShort(GameData.pinA[1]);
                    }

                    flag = GameCanvas.flags[6];
                    if (flag == 0) {
                        dataStream.writeBoolean(false);
                    } else {
                        dataStream.writeBoolean(true);
                        dataStream.writeShort(GameData.pinC[0]);
                        dataStream.writeShort(GameData.pinC[1]);
                    }

                    flag = GameCanvas.flags[5];
                    if (flag == 0) {
                        dataStream.writeBoolean(false);
                    } else {
                        dataStream.writeBoolean(true);
                        dataStream.writeShort(GameData.pinB[0]);
                        dataStream.writeShort(GameData.pinB[1]);
                    }

                    dataStream.writeShort(GameData.cutCount);
                }

                // The record is built fully in memory before the store is touched, so a failure
                // during serialization leaves the stored record unchanged.
                byteArray = byteStream.toByteArray();

                // A fresh store gets all eight record slots created up front.
                if (recordStore.getVersion() == 0) {

                    // New record IDs start at 1, so these eight empty adds create IDs 1 to 8 for
                    // setRecord below to overwrite; setRecord fails on an ID that does not exist.
                    for (int slot = 0; slot < 8; ++slot) {
                        recordStore.addRecord(null, 0, 0);
                    }
                }

                // Replaces the whole record at index with the new bytes.
                recordStore.setRecord(index, byteArray, 0, byteArray.length);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                byteStream.close();
                dataStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }
}
