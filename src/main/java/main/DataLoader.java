/*
 * Reads a binary level resource made of fixed-size short records and copies its values into static
 * arrays on GameData. A first pass reads every record and counts the rows each type needs. The
 * second pass can then size the arrays for types 0, 1 and 6 before copying values into them, while
 * types 2 to 5 write into other GameData fields. The return value tells whether the resource was
 * found and closed without error.
 */
package main;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataLoader {
    public static final boolean loadData(final String path) {
        short objectRow = 0;
        short cutLineRow = 0;
        // Row counts indexed by record type; only indexes 0, 1 and 6 are used below to size
        // arrays.
        final short[] typeCounts = new short[7];
        short fixedLineRow = 0;
        InputStream stream = null;
        DataInputStream in = null;
        System.out.println(new StringBuffer().append("load path:").append(path).toString());
        try {
            stream = DataLoader.class.getResourceAsStream(path);
            if (stream == null) {
                return false;
            }
            // Records of 15 shorts each; the first short is the record type, unused slots hold 999.
            final short recordCount = (short)((in = new DataInputStream(stream)).readShort() / 30);
            // Sixteen columns: the fifteen slots read from the stream plus one for the value
            // count.
            final short[][] records = new short[recordCount][16];
            for (short record = 0; record < recordCount; ++record) {
                short slot;
                short valueCount;
                for (slot = valueCount = 0; slot < 15; ++slot) {
                    records[record][slot] = in.readShort();
                    if (records[record][slot] != 999) {
                        ++valueCount;
                    }
                }
                // The loop leaves slot at 15, which stores the number of non-999 slots minus the
                // type slot; a record of 0, 10, 20 followed by twelve 999s stores 2.
                records[record][slot] = (short)(valueCount - 1);
                // A record with no values is not counted for its type.
                if (records[record][slot] != 0) {
                    ++typeCounts[records[record][0]];
                }
            }
            GameData.levelObjects = new short[typeCounts[0]][];
            GameData.cutLines = new short[typeCounts[1]][];
            GameData.cutCount = 0;
            GameData.fixedLines = new short[typeCounts[6]][];
            for (short record = 0; record < recordCount; ++record) {
                switch (records[record][0]) {
                    case 0: {
                        // The row length is the stored count, so the trailing 999 slots are
                        // dropped.
                        GameData.levelObjects[objectRow] = new short[records[record][15]];
                        break;
                    }
                    case 1: {
                        GameData.cutLines[cutLineRow] = new short[records[record][15]];
                        break;
                    }
                    case 6: {
                        GameData.fixedLines[fixedLineRow] = new short[records[record][15]];
                        break;
                    }
                }
                // Copying starts at slot 1 to skip the type and takes as many slots in order as
                // the stored count, so the values must come before any 999s; the example record
                // gives the row 10, 20.
                short slot = 1;
                for (short value = 0; value < records[record][15]; ++value) {
                    switch (records[record][0]) {
                        case 0: {
                            GameData.levelObjects[objectRow][value] = records[record][slot];
                            break;
                        }
                        case 1: {
                            GameData.cutLines[cutLineRow][value] = records[record][slot];
                            break;
                        }
                        case 2: {
                            GameData.pinA[value] = records[record][slot];
                            break;
                        }
                        case 3: {
                            GameData.pinB[value] = records[record][slot];
                            break;
                        }
                        case 4: {
                            GameData.pinC[value] = records[record][slot];
                            break;
                        }
                        case 5: {
                            // Type 5 keeps only its last value, since each one overwrites the
                            // cut count.
                            GameData.cutCount = records[record][slot];
                            break;
                        }
                        case 6: {
                            GameData.fixedLines[fixedLineRow][value] = records[record][slot];
                            break;
                        }
                    }
                    ++slot;
                }
                // Row indexes advance only for the three types that own row arrays, and only after
                // the row is filled.
                switch (records[record][0]) {
                    case 0: {
                        ++objectRow;
                        break;
                    }
                    case 1: {
                        ++cutLineRow;
                        break;
                    }
                    case 6: {
                        ++fixedLineRow;
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // The finally block sets the result: false if the resource was never found or closing
            // fails, otherwise true, even after a read error.
            try {
                if (in != null) {
                    in.close();
                }
                if (stream == null) {
                    return false;
                }
                stream.close();
                return true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }
}
