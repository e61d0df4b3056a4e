/*
 * Holds shared static game state and drawing helpers for a 240 by 320 screen. The level data
 * (levelObjects, cutLines, fixedLines, the three two-short pins and cutCount) and the progress
 * arrays are plain static fields that ScoreStore fills and reads, so every part of the program
 * sees one copy. The static block fetches the fonts once and caches their heights for layout math.
 * Most drawing helpers reset the clip to the full screen first, so a clip set by the caller does
 * not carry into them.
 */
package main;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FloatPoint;

public final class GameData {
    /**
     * One generator, seeded once when the class loads, serves every randomChoice call.
     */
    private static Random random = new Random();
    public static Font largeBoldFont;
    public static Font mediumFont;
    public static Font boldMediumFont;
    public static Font proportionalBoldFont;
    public static Font smallFont;
    /**
     * Blank final, so the static block must assign it exactly once; the font height is narrowed to
     * short.
     */
    public static final short smallFontHeight;
    public static final short boldFontHeight;
    public static final int[] iconRegions = {
        0, 283, 70, 37, 170, 283, 70, 37
    };

    /**
     * Each of these four tables is a flat run of four-int groups: hitAreas1 holds five groups,
     * hitAreas2 three, hitAreas3 seven and hitAreas4 eight.
     */
    public static final int[] hitAreas1 = {
        10, 0, 20, 20, 30, 0, 20, 20, 50, 0, 20, 20, 70, 0, 20, 20, 90, 0, 20, 20
    };
    public static final int[] hitAreas2 = {
        130, 0, 20, 20, 160, 0, 20, 20, 190, 0, 20, 20
    };
    public static final int[] hitAreas3 = {
        60, 30, 30, 20, 130, 30, 30, 20, 95, 33, 10, 10, 95, 46, 10, 10, 190, 30, 30, 20, 225, 33, 10, 10, 225, 46, 10, 10
    };
    public static final int[] hitAreas4 = {
        15, 60, 30, 20, 65, 60, 30, 20, 115, 60, 30, 20, 185, 60, 30, 20, 150, 63, 10, 10, 150, 76, 10, 10, 220, 63, 10, 10, 220, 76, 10, 10
    };
    public static final String[] editorMenuLabels = {
        "测试", "保存", "帮助", "返回", "退出"
    };
    public static final String[] saveMenuLabels = {
        "保存", "上传", "返回"
    };

    /**
     * One short array per object row; ScoreStore reads column 3 of each row as the object type.
     * Starts null.
     */
    public static short[][] levelObjects = null;
    public static short[][] cutLines = null;
    /**
     * pinA, pinB and pinC each hold two shorts, which ScoreStore fills only when the matching
     * presence boolean in a level record is true.
     */
    public static short[] pinA = new short[2];
    public static short[] pinB = new short[2];
    public static short[] pinC = new short[2];
    public static short cutCount = 0;
    public static short[][] fixedLines = null;
    public static final byte[] unlockFlags = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    /**
     * unlockFlags, progressBytes and levelCompleted each have 27 entries, so
     * GameCanvas.progressCount must not exceed 27 when ScoreStore loops over them.
     */
    public static byte[] progressBytes = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public static boolean[] levelCompleted = {
        false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false
    };
    /**
     * The three stage arrays have seven entries, matching the fixed loop of seven in the record 1
     * format of ScoreStore.
     */
    public static boolean[] stageUnlocked = {
        false, false, false, false, false, false, false
    };
    public static boolean[] stageStarred = {
        false, false, false, false, false, false, false
    };
    public static boolean[] stageCleared = {
        false, false, false, false, false, false, false
    };
    public static final String[] mainMenuLabels = {
        "开始", "帮  助", "关  于", "设 置", "更多游戏", "退出"
    };
    public static final String[] labels5 = {
        "服务器", "客户端", "类型1", "类型2"
    };
    public static final String[] pauseMenuLabels = {
        "返回游戏", "设  置", "排行榜", "缩放:", "选  关", "退出游戏"
    };
    public static final String[] commandLabels = {
        "退出", "重置", "返回", "排行榜", "清除", "确定", "跳过", "菜单", "继续", "上一图形", "自制关卡", "下载"
    };
    public static final String[] playLabels = {
        "剩余时间:", "完成", "选  关", "下一关", "等待:", "按任意键开始", "可切割数:", "分数:", "暂停"
    };
    public static final int[] levelButtonRects = {
        54, 44, 54, 79, 54, 114, 54, 149, 54, 184, 54, 218
    };
    public static final int[] arrowPoints = {
        65, 116, 73, 156
    };
    public static final int[] markerPoints1 = {
        60, 111, 48, 150
    };
    public static final int[] markerPoints2 = {
        61, 114, 61, 157
    };
    public static final String[] aboutLines = {
        "示例工作室荣誉出品", "客服电话:", "010-55501234", "Email:", "help@studio.example"
    };

    static {
        // Font.getFont may return the closest available match rather than the exact face, style
        // and size, so the heights below are read from the fonts actually returned.
        largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        proportionalBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Heights are read once here so the rectangle tables below can space their rows by font
        // height.
        smallFontHeight = (short) smallFont.getHeight();
        boldFontHeight = (short) boldMediumFont.getHeight();
        // Rows step down by boldFontHeight plus 10 pixels; with a height of 16, y runs 94, 120,
        // 146, 172 and 198.
        int[] tmpRects1 = {
            20, 94, 202, boldFontHeight,
            20, 104 + boldFontHeight, 202, boldFontHeight,
            20, 114 + (boldFontHeight << 1), 202, boldFontHeight,
            20, 124 + boldFontHeight * 3, 202, boldFontHeight,
            20, 134 + (boldFontHeight << 2), 202, boldFontHeight
        };
        // The first six groups reuse the x and y pairs from levelButtonRects with width 126 and
        // height 36; the seventh group is raised by smallFontHeight so that its bottom edge sits
        // at y 150.
        int[] tmpRects2 = {
            54, 44, 126, 36,
            54, 79, 126, 36,
            54, 114, 126, 36,
            54, 149, 126, 36,
            54, 184, 126, 36,
            54, 218, 126, 36,
            73, 150 - smallFontHeight, 94, smallFontHeight, 73, 170, 94, smallFontHeight,
            70, 117, 170, 39,
            77, 157, 163, 39,
            64, 112, 176, 39,
            53, 151, 187, 39,
            62, 113, 178, 39,
            61, 152, 179, 39
        };
        int[] tmpRects3 = {
            90, 300, 25, 20,
            125, 300, 25, 20,
            100, 275, 40, 20,
            75, 275, 40, 20,
            125, 275, 40, 20
        };
        int[] tmpRects4 = {
            105, 240, 30, 20,
            65, 265, 30, 20,
            100, 265, 40, 20,
            145, 265, 30, 20,
            105, 290, 30, 20,
            145, 290, 30, 20
        };
        // Uses the same spacing rule as tmpRects1, starting at y 100, for three rows.
        int[] tmpRects5 = {
            20, 100, 202, boldFontHeight,
            20, 110 + boldFontHeight, 202, boldFontHeight,
            20, 120 + (boldFontHeight << 1), 202, boldFontHeight
        };
        String[] labels3 = {
            "上", "左", "确定", "右", "下", "删除"
        };
    }

    /**
     * Returns null after printing the path when the image cannot be created, so callers must check
     * for null before drawing.
     */
    public static final Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("----------------->create image error:").append(path).toString());
        }
        return image;
    }

    /**
     * The clip is narrowed to the rectangle for the fill and then reset to the full 240 by 320
     * screen, so any clip the caller had set is lost afterwards.
     */
    public static final void fillColoredRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a 4-pixel filled circle centred on x, y by moving the bounding box back by 2 in each
     * direction.
     */
    public static final void drawDot(Graphics g, int x, int y, int size, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
    }

    /**
     * Fakes a thicker line with three parallel strokes half a pixel apart, using the current
     * colour. The casts truncate, so for p1.x of 10.3 the three start x values are 9, 10 and 10,
     * and two strokes can coincide.
     */
    public static final void drawThickSegment(Graphics g, FloatPoint p1, FloatPoint p2) {
        g.setClip(0, 0, 240, 320);
        g.drawLine((int) (p1.x - 0.5F), (int) (p1.y - 0.5F), (int) (p2.x - 0.5F), (int) (p2.y - 0.5F));
        g.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
        g.drawLine((int) (p1.x + 0.5F), (int) (p1.y + 0.5F), (int) (p2.x + 0.5F), (int) (p2.y + 0.5F));
    }

    /**
     * Uses the same three-stroke technique as drawThickSegment, but the end point is given as an
     * offset dx, dy from x, y.
     */
    public static final void drawThickLine(Graphics g, float x, float y, float dx, float dy) {
        g.setClip(0, 0, 240, 320);
        g.drawLine((int) (x - 0.5F), (int) (y - 0.5F), (int) (x + dx - 0.5F), (int) (y + dy - 0.5F));
        g.drawLine((int) x, (int) y, (int) (x + dx), (int) (y + dy));
        g.drawLine((int) (x + 0.5F), (int) (y + 0.5F), (int) (x + dx + 0.5F), (int) (y + dy + 0.5F));
    }

    public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws ten overlapping horizontal lines on row y, centred on x 120. Each later line is 5
     * pixels shorter per side and 20 steps redder: with x 60 the first spans 60 to 180 in red 55
     * and the last spans 105 to 135 in red 235, so the centre ends up brightest. The clip is left
     * as it was.
     */
    public static final void drawGradientLine(Graphics g, int x, int y) {
        for (int i = 0; i < 10; i++) {
            g.setColor(55 + i * 20, 0, 0);
            g.drawLine(120 - x + i * 5, y, x + 120 - i * 5, y);
        }
    }

    public static final void drawRectOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    /**
     * x and y are the top-left corner of the bounding square and size is the diameter, unlike
     * drawDot, which centres on its point.
     */
    public static final void fillCircle(Graphics g, int x, int y, int size, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillArc(x, y, size, size, 0, 360);
    }

    /**
     * Uses whatever colour is already set on g.
     */
    public static final void fillCircleAt(Graphics g, int x, int y, int size) {
        g.setClip(0, 0, 240, 320);
        g.fillArc(x, y, size, size, 0, 360);
    }

    /**
     * The int casts truncate the corners toward zero; the fill uses the current colour.
     */
    public static final void drawTriangle(Graphics g, FloatPoint p1, FloatPoint p2, FloatPoint p3) {
        g.setClip(0, 0, 240, 320);
        g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
    }

    // Returns a pseudo-random value in 0..2; the arguments are not used.
    public static final int randomChoice(int count, int excludeIndex) {
        // The unsigned shift clears the sign bit, so the remainder is never negative.
        return (random.nextInt() >>> 1) % 3;
    }

    /**
     * A null font keeps the font already set on g.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color, Font font) {
        g.setClip(0, 0, 240, 320);
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The outline colour is drawn first at four one-pixel offsets and the text colour last, on
     * top; drawing them in the other order would cover the text.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor, Font font) {
        g.setClip(0, 0, 240, 320);
        if (font != null) {
            g.setFont(font);
        }
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Text shorter than 8 characters is drawn in one black call at x 30 with anchor 20 (TOP |
     * LEFT), without consulting startIndex. Longer text is cut into 8-character lines starting at
     * startIndex, each one font height lower than the last.
     */
    public static final void drawWrappedText(Graphics g, String text, int startX, int startY, int len1, int startIndex, int maxChars, int lineHeight, Font font) {
        g.setClip(0, 0, 240, 320);
        if (text.length() < 8) {
            drawText(g, text, 30, startY, 20, 0, font);
            return;
        }

        g.setClip(0, 0, 240, 320);
        if (font != null) {
        	g.setFont(font);
        }
        // The height comes from the current font of g, which is the one just set whenever font is
        // not null.
        int fontHeight = g.getFont().getHeight();
        int drawY = startY;
        int chunkLen = 0;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        int offset = 0;
        // For 20 characters from index 0, the loop draws 0 to 8, then 8 to 16, then finds 24 past
        // the end, draws 16 to 20 and stops.
        for (int i = startIndex; i < text.length(); i += 8) {
            if ((chunkLen = i + 8) >= text.length()) {
                g.drawString(text.substring(i, text.length()), 30, drawY, 20);
                break;
            }
            g.drawString(text.substring(i, chunkLen), 30, drawY, 20);
            drawY += fontHeight;
            offset++;
            // Stopping after seven lines caps the visible text at 56 characters; drawScrollBar is
            // built on the same 56 and 8.
            if (offset == 7) {
                break;
            }
        }
    }

    /**
     * Sizes a yellow thumb against the 56-character window of drawWrappedText, with each
     * 8-character scroll step moving it by barHeight. For 120 characters, scrollRange is 72,
     * barHeight is 180 / 9 = 20, and pos 16 fills 40 pixels.
     */
    public static final void drawScrollBar(Graphics g, String text, int x, int y, int h, int pos, int w, int itemIndex) {
        int barHeight = 0;
        int scrollRange = text.length() - 48;

        // Requiring more than 56 characters keeps scrollRange / 8 at 1 or more, so the division is
        // never by zero.
        if (text.length() > 56) {
            barHeight = 180 / (scrollRange / 8);
        }

        int filledHeight = barHeight * (pos / 8);
        // At position 0 a 2-pixel stub is drawn so the thumb stays visible.
        if (filledHeight == 0) {
            if (pos == 0) {
                filledHeight = 2;
            }
        }

        // When the last window is in view, the thumb fills the whole 178-pixel track.
        if (pos + 56 >= text.length()) {
            filledHeight = 178;
        }

        // The frame sits at fixed x 211 to 218 and from y - 1 to y + 180; 13421772 and 16776960
        // are the RGB values 0xCCCCCC and 0xFFFF00.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.drawRect(211, y - 1, 7, 181);
        g.drawRect(212, y, 5, 179);
        g.setColor(13421772);
        g.drawRect(213, y + 1, 3, 177);
        g.setColor(16776960);
        g.fillRect(214, y + 1, 2, filledHeight);
    }

    /**
     * The bounds are strict, so a point exactly on an edge, such as x 0 or y 320, counts as
     * outside.
     */
    public static final boolean isOutsideScreen(float x, float y) {
        return !(x > 0.0F && x < 240.0F && y > 0.0F && y < 320.0F);
    }

    /**
     * Masking with 0xFF stops sign extension; without it a low byte of -1 would set every upper
     * bit. High 0x12 with low 0xFF gives 0x12FF, and high 0xFF with low 0 gives 0xFF00, which the
     * cast turns into -256.
     */
    public static final short bytesToShort(byte high, byte low) {
        int i = high;
        i &= 0xFF;
        i <<= 8;
        i |= low & 0xFF;
        return (short) i;
    }
}
