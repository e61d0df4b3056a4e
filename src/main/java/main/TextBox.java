/*
 * Breaks text into lines that fit a fixed-width box and draws the visible ones clipped to that
 * box. wrapText must run before paint, because it builds the line list that paint reads. Each line
 * is stored as start and end offsets into the kept text, and wrapLine splits any line too wide for
 * the box.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
    private Font font;
    private int color;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int contentHeight;
    /**
     * Spacing between lines is four thirds of the font height; a height of 12 gives 48 / 3 = 16.
     */
    private int lineHeight;
    /**
     * The y of the first line, equal to clipY after construction and after each wrapText.
     */
    private int scrollY;
    private String text;
    private Vector lines;

    /**
     * The box position and size are fixed at 40,90 and 160 by 130 no matter which position and size
     * are passed.
     */
    public TextBox(final Font font, final int color, final int x, final int y, final int width, final int height) {
        this.font = font;
        this.color = color;
        this.clipX = 40;
        this.clipY = 90;
        this.clipWidth = 160;
        this.clipHeight = 130;
        this.contentHeight = 0;
        this.lineHeight = font.getHeight() << 2;
        this.lineHeight /= 3;
        this.scrollY = this.clipY;
    }

    public final void wrapText(String text) {
        int lineStart = 0;
        this.contentHeight = 0;
        this.lines = new Vector();
        int[] line = new int[2];
        this.scrollY = this.clipY;
        // The text must not be empty, because charAt(length - 1) throws then. A final newline is
        // added so the same loop also handles the last line.
        if (text.charAt(text.length() - 1) != '\n') {
            text = new StringBuffer().append(text).append('\n').toString();
        }
        this.text = text;
        for (int i = 0; i < this.text.length(); ++i) {
            if (this.text.charAt(i) == '\n') {
                final String substring = this.text.substring(lineStart, i);
                if (this.font.stringWidth(substring) <= this.clipWidth) {
                    line[0] = lineStart;
                    line[1] = i;
                    this.lines.addElement(line);
                    this.contentHeight += this.lineHeight;
                    // A fresh array is needed each time, since the Vector keeps a reference to the
                    // one just added.
                    line = new int[2];
                }
                else {
                    this.wrapLine(substring, lineStart);
                }
                lineStart = i + 1;
            }
        }
        System.gc();
    }

    public final void paint(final Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // The clip is reset to the full 240 by 320 area before clipRect intersects it with the
        // box, and it is reset again after drawing.
        graphics.setClip(0, 0, 240, 320);
        graphics.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int y = this.scrollY;
        for (int i = 0; i < this.lines.size(); ++i) {
            final String substring = this.text.substring(((int[])this.lines.elementAt(i))[0], ((int[])this.lines.elementAt(i))[1]);
            // A line is drawn when its top lies within one line height above the box or inside it,
            // so partly visible lines at the top still show and the clip cuts the rest.
            if (y > this.clipY - this.lineHeight && y < this.clipY + this.clipHeight) {
                // An anchor of 0 is treated as top-left.
                graphics.drawString(substring, this.clipX, y, 0);
            }
            y += this.lineHeight;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // Splits a line that is wider than the box into pieces that fit.
    private void wrapLine(final String line, final int lineStart) {
        int pieceStart = 0;
        int[] piece = new int[2];
        for (int i = 0; i < line.length(); ++i) {
            // A piece ends at i when the characters from pieceStart to i fit and adding the next
            // one would not, or when the line ends; with 8-pixel characters and a width of 160,
            // the first piece covers characters 0 to 19.
            if (this.font.substringWidth(line, pieceStart, i - pieceStart + 1) <= this.clipWidth && (i + 1 >= line.length() || this.font.substringWidth(line, pieceStart, i + 1 - pieceStart + 1) > this.clipWidth)) {
                // The offsets are shifted by lineStart so they index the whole text, as paint
                // expects.
                piece[0] = lineStart + pieceStart;
                piece[1] = lineStart + i + 1;
                this.lines.addElement(piece);
                pieceStart = i + 1;
                this.contentHeight += this.lineHeight;
                piece = new int[2];
            }
        }
    }
}
