package main;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataLoader {
    /**
     * Loads records from a resource into GameData; returns false when the resource is missing or
     * closing fails, and true otherwise, even after a read error.
     */
    public static final boolean loadData(final String str) {
        short n = 0;
        short n2 = 0;
        short n3 = 0;
        short n4 = 0;
        final short[] array = new short[7];
        short n5 = 0;
        InputStream stream = null;
        DataInputStream in = null;
        System.out.println(new StringBuffer().append("load path:").append(str).toString());
        try {
            stream = DataLoader.class.getResourceAsStream(str);
            if (stream == null) {
                return false;
            }
            // Records of 15 shorts each; the first short is the record type, unused slots hold 999.
            final short n6 = (short)((in = new DataInputStream(stream)).readShort() / 30);
            final short[][] array2 = new short[n6][16];
            for (short n7 = 0; n7 < n6; ++n7) {
                short n8;
                short n9;
                for (n8 = (short)(n9 = 0); n8 < 15; ++n8) {
                    array2[n7][n8] = in.readShort();
                    if (array2[n7][n8] != 999) {
                        ++n9;
                    }
                }
                // Slot 15 holds the number of values after the type, that is the non-999 count
                // minus the type itself.
                array2[n7][n8] = (short)(n9 - 1);
                if (array2[n7][n8] != 0) {
                    final short[] array3 = array;
                    final short n10 = array2[n7][0];
                    // Only records with at least one value are counted for the grid sizes, so an
                    // empty type 0, 1 or 6 record would index past the allocated array below.
                    ++array3[n10];
                }
            }
            // Types 0, 1 and 6 each get a jagged array sized by how many records of that type were
            // counted.
            GameData.levelObjects = new short[array[0]][];
            GameData.cutLines = new short[array[1]][];
            GameData.cutCount = 0;
            GameData.fixedLines = new short[array[6]][];
            for (short n11 = 0; n11 < n6; ++n11) {
                switch (array2[n11][0]) {
                    case 0: {
                        GameData.levelObjects[n] = new short[array2[n11][15]];
                        break;
                    }
                    case 1: {
                        GameData.cutLines[n2] = new short[array2[n11][15]];
                        break;
                    }
                    case 6: {
                        GameData.fixedLines[n5] = new short[array2[n11][15]];
                        break;
                    }
                }
                // Values start at slot 1 because slot 0 holds the record type.
                short n12 = 1;
                for (short n13 = 0; n13 < array2[n11][15]; ++n13) {
                    switch (array2[n11][0]) {
                        case 0: {
                            GameData.levelObjects[n][n13] = array2[n11][n12];
                            break;
                        }
                        case 1: {
                            GameData.cutLines[n2][n13] = array2[n11][n12];
                            break;
                        }
                        case 2: {
                            GameData.pinA[n13] = array2[n11][n12];
                            break;
                        }
                        case 3: {
                            GameData.pinB[n13] = array2[n11][n12];
                            break;
                        }
                        case 4: {
                            GameData.pinC[n13] = array2[n11][n12];
                            break;
                        }
                        case 5: {
                            // Type 5 keeps only its last value, since each one overwrites the
                            // counter.
                            GameData.cutCount = array2[n11][n12];
                            break;
                        }
                        case 6: {
                            GameData.fixedLines[n5][n13] = array2[n11][n12];
                            break;
                        }
                    }
                    ++n12;
                }
                switch (array2[n11][0]) {
                    case 0: {
                        ++n;
                        break;
                    }
                    case 1: {
                        ++n2;
                        break;
                    }
                    case 6: {
                        ++n5;
                        break;
                    }
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                // Returning from finally discards any exception still propagating from the try
                // block.
                if (stream == null) {
                    return false;
                }
                stream.close();
                return true;
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
            return false;
        }
    }
}
