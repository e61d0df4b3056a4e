/*
 * Keeps the currently held directions and fire as one static bit mask, set as keys go down,
 * cleared as they come up, and read through getKeyFlags.
 */
package main;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    /**
     * Holds bits 1, 2, 4, 8 and 16 as produced by keyToMask.
     */
    private static int keyFlags;

    static {
        KeyState.keyFlags = 0;
    }

    public static final int getKeyFlags() {
        return KeyState.keyFlags;
    }

    public static final void addKey(final int n) {
        KeyState.keyFlags |= keyToMask(n);
    }

    public static final void removeKey(final int n) {
        // Clears every bit the key maps to, so releasing a diagonal key clears both of its
        // directions even if another held key set one of them.
        KeyState.keyFlags &= ~keyToMask(n);
    }

    /**
     * Maps soft-key codes -1 to -5 and the digit keys to direction bits: up 1, down 2,
     * left 4, right 8, fire 16. Keys 1, 3, 7 and 9 give two bits each for diagonals, so 5 is up
     * plus left.
     */
    private static final int keyToMask(final int n) {
        switch (n) {
            case -1:
            case Canvas.KEY_NUM2: {
                return 1;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                return 2;
            }
            case Canvas.KEY_NUM1: {
                return 5;
            }
            case -3:
            case Canvas.KEY_NUM4: {
                return 4;
            }
            case -4:
            case Canvas.KEY_NUM6: {
                return 8;
            }
            case Canvas.KEY_NUM3: {
                return 9;
            }
            case -5:
            case Canvas.KEY_NUM5: {
                return 16;
            }
            case Canvas.KEY_NUM7: {
                return 6;
            }
            case Canvas.KEY_NUM9: {
                return 10;
            }
            // Unmapped keys give 0, which leaves the mask unchanged in both addKey and removeKey.
            default: {
                return 0;
            }
        }
    }
}
