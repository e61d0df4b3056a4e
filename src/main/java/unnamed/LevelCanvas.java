/*
 * Runs the level-browsing screens. One is an online browser: it picks a difficulty and a sort
 * order, lists the levels the server returns, and saves one of them into a local record store. The
 * other lists saved levels, which can be played, voted on or deleted. keyPressed only stores the
 * last key code. The loop in run applies that key to the screen chosen by GameCanvas.screenState
 * and by viewState or downloadState, clears it and repaints, and paint draws from the same fields.
 * Both lists share the static arrays levelName and authorName and the window held in pageOffset
 * and selectedRow, so opening one list replaces the other.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.BTB;
import main.GameCanvas;
import main.GameData;
import main.KeyState;
import main.ObjectList;
import main.TextBox;

/**
 * Level browser screen. While GameCanvas.screenState is 20 it browses levels from the server.
 * While it is 21 it lists levels saved in the local SaveStore. While it is 18 it shows a pause
 * screen. A single background thread handles key input and repaints.
 */
public final class LevelCanvas
extends Canvas
implements Runnable
{
	    private byte status;
	    private GameCanvas gameCanvas;
	    /**
	     * Sub-state of screen 20: 0 is the difficulty menu, 1 the sort menu, 2 the online list, 4
	     * the detail of one online level. Both paint and run switch on it.
	     */
	    private byte viewState;
	    /**
	     * Sub-state of screen 21: 0 is the list of saved levels and 1 the detail of one saved
	     * level, which offers play and voting.
	     */
	    private byte downloadState;
	    /**
	     * Written by keyPressed on the event thread and read by the run loop. The loop sets it
	     * back to 0 after each handled pass, so each press is acted on at most once.
	     */
	    private int lastKey;
	    /**
	     * Shown after a save attempt with a success or failure message. It closes on its own after
	     * its timeout.
	     */
	    private Alert resultAlert;
	    /**
	     * Set to true just before the display switches to the game canvas to play a saved level.
	     */
	    public static boolean startGame;
	    /**
	     * The run loop handles keys and repaints only while this is true. It is set by
	     * requestRefresh and by a key on the pause screen, and cleared when the display is handed
	     * to the game canvas.
	     */
	    private static boolean needsUpdate;
	    /**
	     * Parallel to difficultyPositions: name i is drawn at point i, and the index of the chosen
	     * entry is sent as pointType.
	     */
	    private static final String[] difficultyNames;
	    private static final int[][] difficultyPositions;
	    /**
	     * Index into difficultyNames. The up and down keys wrap it around, so it stays within 0
	     * and length minus 1.
	     */
	    private int difficultyIndex;
	    private static final String[] sortNames;
	    private static final int[][] sortPositions;
	    /**
	     * Index into sortNames. It is sent to the server as pointSearch after adding 1, so entry 0
	     * goes out as 1.
	     */
	    private int sortIndex;
	    /**
	     * Holds the names of whichever list is open, online or saved. Read together with
	     * authorName at the same index. Both lists draw nothing while it is null.
	     */
	    public static String[] levelName;
	    public static String[] authorName;
	    /**
	     * Server numbers of the online levels, at the same index as levelName. Used to ask for one
	     * level's data and written into the header of a saved record.
	     */
	    public static int[] pointNo;
	    /**
	     * Nine screen slots, one per visible row. Their count matches pageSize, and a row's author
	     * is drawn 120 to the right of its name.
	     */
	    private static final int[][] levelListPositions;
	    /**
	     * Row of the highlight within the visible window, not within the whole list. The level it
	     * marks is pageOffset plus selectedRow.
	     */
	    private static int selectedRow;
	    /**
	     * Rows per page. It must not exceed the number of slots in levelListPositions.
	     */
	    private static int pageSize;
	    /**
	     * Number of levels in the open list. Confirming is ignored while it is 0.
	     */
	    public static int levelCount;
	    /**
	     * Index of the level shown in the first row. Paging moves it by pageSize, and scrolling
	     * moves it by one.
	     */
	    private static int pageOffset;
	    /**
	     * Copied from the list on confirm, so that the detail view keeps showing it even after the
	     * window moves.
	     */
	    private static String selectedLevelName;
	    private static String selectedAuthorName;
	    /**
	     * Free text shown wrapped in the panel of a detail view. A null value means it has not
	     * arrived, so the panel is skipped.
	     */
	    public static String selectedTag;
	    /**
	     * Data bytes of the online level in view. The save step refuses to write while this is
	     * null.
	     */
	    public static byte[] selectedLevelData;
	    private Thread drawThread;
	    private static boolean paused;
	    private long startTime;
	    private long sleepTime;
	    /**
	     * Text box over the same rectangle as the outline drawn in the detail views, at 40,90 with
	     * size 160 by 130. It is created on entering those views.
	     */
	    private TextBox panel;
	    /**
	     * Record store holding saved levels, one record per level, in the layout that loadLevels
	     * parses.
	     */
	    private SaveStore stageStore;
	    /**
	     * Per saved level, the bytes that follow the header in its record.
	     */
	    public byte[][] levelDataList;
	    /**
	     * Tag and server level number of each saved level, at the same index as levelName. levelNo
	     * is what a vote sends.
	     */
	    private String[] tag;
	    private int[] levelNo;

	    /**
	     * Starts the background loop at once. Since needsUpdate begins false, the loop only sleeps
	     * until requestRefresh is called.
	     */
	    public LevelCanvas(final GameCanvas gameCanvas) {
	        super();
	        this.status = 0;
	        this.lastKey = 0;
	        this.resultAlert = null;
	        this.drawThread = null;
	        this.startTime = 0L;
	        this.sleepTime = 0L;
	        this.stageStore = new SaveStore("stageStore");
	        this.gameCanvas = gameCanvas;
	        this.setFullScreenMode(true);
	        // pageOffset is static, so creating a canvas also resets the window that any earlier
	        // canvas was using.
	        LevelCanvas.pageOffset = 0;
	        (this.resultAlert = new Alert("保存结果")).setTimeout(1500);
	        LevelCanvas.paused = false;
	        LevelCanvas.needsUpdate = false;
	        (this.drawThread = new Thread(this)).start();
	    }

	    /**
	     * Wakes the run loop so that it handles keys and repaints again. Callers use it when they
	     * bring this screen back after it was left.
	     */
	    public final void requestRefresh() {
	        GameCanvas.updateCount++;
	        LevelCanvas.needsUpdate = true;
	    }

	    /**
	     * Reads every record in the local SaveStore into the parallel name, author, tag, number
	     * and data arrays. It returns false and leaves those arrays as they were when the store
	     * has no records.
	     */
	    public final boolean loadLevels() {
	        System.out.println("rmstable=" + this.stageStore);
	        final ObjectList records = this.stageStore.loadRecords();
	        int size = 0;
	        if (records != null) {
	            size = records.size;
	        }
	        // levelCount is set before the empty check. On an empty store it becomes 0 while the
	        // old arrays stay, and every list path that indexes them first checks levelCount.
	        LevelCanvas.levelCount = size;
	        if (LevelCanvas.levelCount == 0) {
	            System.out.println("rms中没有关卡");
	            return false;
	        }
	        LevelCanvas.levelName = new String[size];
	        LevelCanvas.authorName = new String[size];
	        this.tag = new String[size];
	        this.levelNo = new int[size];
	        this.levelDataList = new byte[size][];
	        // Each record: header length byte, header "name&author&tag&levelNo", then the level data
	        for (int i = 0; i < size; ++i) {
	            final byte[] record;
	            // The length byte is read unsigned, so a header of 128 to 255 bytes reads back whole.
	            final int headerLength = (record = (byte[]) records.get(i))[0] & 0xFF;
	            final byte[] headerBytes = new byte[headerLength];
	            // The data is whatever follows the header. For example, a 50-byte record with a
	            // 20-byte header gives 29 data bytes, copied from offset 21.
	            this.levelDataList[i] = new byte[record.length - 1 - headerBytes.length];
	            System.arraycopy(record, 1, headerBytes, 0, headerBytes.length);
	            System.arraycopy(record, headerLength + 1, this.levelDataList[i], 0, record.length - 1 - headerLength);
	            try {
	                final String header;
	                // The header has four fields split by '&'. The number follows the last '&', so a
	                // tag may hold '&'; a name or author that contains '&' would move the later
	                // fields out of place.
	                final int authorStart = (header = new String(headerBytes, "UTF-8")).indexOf("&");
	                final int tagStart = header.indexOf("&", authorStart + 1);
	                final int numberStart = header.lastIndexOf('&');
	                // Example: the header "Hill&Ann&fun&42" gives authorStart 4, tagStart 8 and
	                // numberStart 12, so the name is "Hill", the author "Ann", the tag "fun" and
	                // the number 42.
	                LevelCanvas.levelName[i] = header.substring(0, authorStart);
	                LevelCanvas.authorName[i] = header.substring(authorStart + 1, tagStart);
	                this.tag[i] = header.substring(tagStart + 1, numberStart);
	                this.levelNo[i] = Integer.parseInt(header.substring(numberStart + 1));
	            }
	            catch (UnsupportedEncodingException ex) {
	                // If decoding fails, this entry's name, author and tag stay null and its
	                // number stays 0, while the other entries still load.
	                ex.printStackTrace();
	            }
	        }
	        return true;
	    }

	    /**
	     * Draws only from state that run has already set. Each branch clears the whole 240 by 320
	     * screen before drawing its labels and rows.
	     */
	    protected final void paint(final Graphics graphics) {
	        final LevelCanvas levelCanvas = this;
	        switch (GameCanvas.screenState) {
	            // Pause screen: any key leaves it through keyPressed.
	            case 18: {
	                GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                GameData.drawOutlinedText(graphics, "暂停中", 120, 145, 33, 0, 16777215, GameData.largeBoldFont);
	                GameData.drawText(graphics, "按任意键返回", 120, 175, 17, 16777215, GameData.smallFont);
	                break;
	            }
	            case 20: {
	                switch (levelCanvas.viewState) {
	                    // Difficulty menu. The chosen entry is drawn in a second color value, and
	                    // the rest are drawn in the same color as the soft-key labels.
	                    case 0: {
	                        GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                        GameData.drawOutlinedText(graphics, "关卡难度", 120, 20, 17, 0, 16777215, GameData.largeBoldFont);
	                        for (int i = 0; i < LevelCanvas.difficultyNames.length; ++i) {
	                            if (i == levelCanvas.difficultyIndex) {
	                                GameData.drawText(graphics, LevelCanvas.difficultyNames[i], LevelCanvas.difficultyPositions[i][0], LevelCanvas.difficultyPositions[i][1], 33, 16711680, GameData.largeBoldFont);
	                            }
	                            else {
	                                GameData.drawText(graphics, LevelCanvas.difficultyNames[i], LevelCanvas.difficultyPositions[i][0], LevelCanvas.difficultyPositions[i][1], 33, 16776960, GameData.largeBoldFont);
	                            }
	                        }
	                        GameData.drawText(graphics, "确定", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "返回", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                        return;
	                    }
	                    // Sort menu, laid out the same way as the difficulty menu, with three
	                    // entries.
	                    case 1: {
	                        GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                        GameData.drawOutlinedText(graphics, "排列方式", 120, 20, 17, 0, 16777215, GameData.largeBoldFont);
	                        for (int j = 0; j < LevelCanvas.sortNames.length; ++j) {
	                            if (j == levelCanvas.sortIndex) {
	                                GameData.drawText(graphics, LevelCanvas.sortNames[j], LevelCanvas.sortPositions[j][0], LevelCanvas.sortPositions[j][1], 33, 16711680, GameData.largeBoldFont);
	                            }
	                            else {
	                                GameData.drawText(graphics, LevelCanvas.sortNames[j], LevelCanvas.sortPositions[j][0], LevelCanvas.sortPositions[j][1], 33, 16776960, GameData.largeBoldFont);
	                            }
	                        }
	                        GameData.drawText(graphics, "确定", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "返回", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                        return;
	                    }
	                    // Online list. Until both arrays are set, nothing is drawn and the
	                    // previous frame stays on screen.
	                    case 2: {
	                        if (LevelCanvas.levelName != null && LevelCanvas.authorName != null) {
	                            GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                            GameData.drawText(graphics, "确定", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "返回", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "←", 100, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "→", 150, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "翻页", 120, 317, 33, 16776960, GameData.boldMediumFont);
	                            // The two column headings sit at x 60 and 180, above the name slot
	                            // and the author slot 120 to its right.
	                            GameData.drawText(graphics, "关卡名称", 60, 30, 33, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "上传者名称", 180, 30, 33, 16776960, GameData.boldMediumFont);
	                            // When the whole list fits on one page, paging never moves
	                            // pageOffset off 0, because the forward check needs pageOffset at
	                            // most levelCount minus 10. Slots can therefore be indexed by the
	                            // level index itself.
	                            if (LevelCanvas.levelCount <= LevelCanvas.pageSize) {
	                                for (int k = LevelCanvas.pageOffset; k < LevelCanvas.levelCount; ++k) {
	                                    if (k == LevelCanvas.selectedRow) {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[k], LevelCanvas.levelListPositions[k][0], LevelCanvas.levelListPositions[k][1], 33, 16711680, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[k], LevelCanvas.levelListPositions[k][0] + 120, LevelCanvas.levelListPositions[k][1], 33, 16711680, GameData.largeBoldFont);
	                                    }
	                                    else {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[k], LevelCanvas.levelListPositions[k][0], LevelCanvas.levelListPositions[k][1], 33, 16776960, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[k], LevelCanvas.levelListPositions[k][0] + 120, LevelCanvas.levelListPositions[k][1], 33, 16776960, GameData.largeBoldFont);
	                                    }
	                                }
	                                return;
	                            }
	                            // n counts screen slots from 0 while l walks the levels of the
	                            // window. A window near the end, such as 18 to 26 out of 20
	                            // levels, fills only slots 0 and 1.
	                            int n = 0;
	                            for (int l = LevelCanvas.pageOffset; l < LevelCanvas.pageOffset + LevelCanvas.pageSize; ++l) {
	                                if (l < LevelCanvas.levelCount) {
	                                    // selectedRow is relative to the window, so the level to
	                                    // highlight is found by adding pageOffset.
	                                    if (l == LevelCanvas.selectedRow + LevelCanvas.pageOffset) {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[l], LevelCanvas.levelListPositions[n][0], LevelCanvas.levelListPositions[n][1], 33, 16711680, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[l], LevelCanvas.levelListPositions[n][0] + 120, LevelCanvas.levelListPositions[n][1], 33, 16711680, GameData.largeBoldFont);
	                                    }
	                                    else {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[l], LevelCanvas.levelListPositions[n][0], LevelCanvas.levelListPositions[n][1], 33, 16776960, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[l], LevelCanvas.levelListPositions[n][0] + 120, LevelCanvas.levelListPositions[n][1], 33, 16776960, GameData.largeBoldFont);
	                                    }
	                                }
	                                ++n;
	                            }
	                        }
	                        return;
	                    }
	                    // Detail of one online level: name, author and the tag wrapped inside a
	                    // framed panel. Only the -6 key saves it.
	                    case 4: {
	                        GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                        GameData.drawText(graphics, "保存", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "返回", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, LevelCanvas.selectedLevelName, 110, 30, 36, 15195251, GameData.largeBoldFont);
	                        GameData.drawText(graphics, LevelCanvas.selectedAuthorName, 200, 60, 40, 15195251, GameData.largeBoldFont);
	                        GameData.drawRectOutline(graphics, 40, 90, 160, 130, 11591910);
	                        // Until the tag has arrived, this falls through to the default branch,
	                        // so only the frame, labels and names are drawn.
	                        if (LevelCanvas.selectedTag != null) {
	                            levelCanvas.panel.wrapText(LevelCanvas.selectedTag);
	                            levelCanvas.panel.paint(graphics);
	                            return;
	                        }
	                    }
	                    default: {
	                        return;
	                    }
	                }
	            }
	            case 21: {
	                switch (levelCanvas.downloadState) {
	                    // Saved-level list, drawn with the same layout and window rules as the
	                    // online list. The right label marks the key that switches to the online
	                    // browser.
	                    case 0: {
	                        if (LevelCanvas.levelName != null && LevelCanvas.authorName != null) {
	                            GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                            GameData.drawText(graphics, "确定", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "下载", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "←", 100, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "→", 150, 317, 40, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "翻页", 120, 317, 33, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "关卡名称", 60, 30, 33, 16776960, GameData.boldMediumFont);
	                            GameData.drawText(graphics, "上传者名称", 180, 30, 33, 16776960, GameData.boldMediumFont);
	                            if (LevelCanvas.levelCount <= LevelCanvas.pageSize) {
	                                for (int n2 = LevelCanvas.pageOffset; n2 < LevelCanvas.levelCount; ++n2) {
	                                    if (n2 == LevelCanvas.selectedRow) {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[n2], LevelCanvas.levelListPositions[n2][0], LevelCanvas.levelListPositions[n2][1], 33, 16711680, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[n2], LevelCanvas.levelListPositions[n2][0] + 120, LevelCanvas.levelListPositions[n2][1], 33, 16711680, GameData.largeBoldFont);
	                                    }
	                                    else {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[n2], LevelCanvas.levelListPositions[n2][0], LevelCanvas.levelListPositions[n2][1], 33, 16776960, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[n2], LevelCanvas.levelListPositions[n2][0] + 120, LevelCanvas.levelListPositions[n2][1], 33, 16776960, GameData.largeBoldFont);
	                                    }
	                                }
	                                return;
	                            }
	                            int n3 = 0;
	                            for (int n4 = LevelCanvas.pageOffset; n4 < LevelCanvas.pageOffset + LevelCanvas.pageSize; ++n4) {
	                                if (n4 < LevelCanvas.levelCount) {
	                                    if (n4 == LevelCanvas.selectedRow + LevelCanvas.pageOffset) {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[n4], LevelCanvas.levelListPositions[n3][0], LevelCanvas.levelListPositions[n3][1], 33, 16711680, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[n4], LevelCanvas.levelListPositions[n3][0] + 120, LevelCanvas.levelListPositions[n3][1], 33, 16711680, GameData.largeBoldFont);
	                                    }
	                                    else {
	                                        GameData.drawText(graphics, LevelCanvas.levelName[n4], LevelCanvas.levelListPositions[n3][0], LevelCanvas.levelListPositions[n3][1], 33, 16776960, GameData.largeBoldFont);
	                                        GameData.drawText(graphics, LevelCanvas.authorName[n4], LevelCanvas.levelListPositions[n3][0] + 120, LevelCanvas.levelListPositions[n3][1], 33, 16776960, GameData.largeBoldFont);
	                                    }
	                                }
	                                ++n3;
	                            }
	                        }
	                        return;
	                    }
	                    // Detail of a saved level. Below the tag panel, two lines pair each vote
	                    // label with an arrow.
	                    case 1: {
	                        GameData.fillColoredRect(graphics, 0, 0, 240, 320, 0);
	                        GameData.drawText(graphics, "试玩", 3, 317, 36, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "返回", 237, 317, 40, 16776960, GameData.boldMediumFont);
	                        GameData.drawText(graphics, LevelCanvas.selectedLevelName, 110, 30, 36, 15195251, GameData.largeBoldFont);
	                        GameData.drawText(graphics, LevelCanvas.selectedAuthorName, 200, 60, 40, 15195251, GameData.largeBoldFont);
	                        GameData.drawRectOutline(graphics, 40, 90, 160, 130, 11591910);
	                        if (LevelCanvas.selectedTag != null) {
	                            levelCanvas.panel.wrapText(LevelCanvas.selectedTag);
	                            levelCanvas.panel.paint(graphics);
	                        }
	                        // These labels match the run loop: -1, the key that moves a list
	                        // selection back, votes with pointEva 0, and -2 votes with pointEva 1.
	                        GameData.drawText(graphics, "顶", 120, 290, 36, 15195251, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "↑", 100, 290, 36, 15195251, GameData.proportionalBoldFont);
	                        GameData.drawText(graphics, "踩", 120, 310, 36, 15195251, GameData.boldMediumFont);
	                        GameData.drawText(graphics, "↓", 100, 310, 36, 15195251, GameData.proportionalBoldFont);
	                        return;
	                    }
	                    default: {}
	                }
	                break;
	            }
	        }
	    }

	    /**
	     * Only records the key for the run loop. On the pause screen, the key instead returns
	     * screenState to 0 and is cleared, so it does not also act on the next screen.
	     */
	    public final void keyPressed(final int n) {
	        KeyState.removeKey(n);
	        this.lastKey = n;
	        if (GameCanvas.screenState == 18) {
	            this.lastKey = 0;
	            GameCanvas.screenState = 0;
	            LevelCanvas.needsUpdate = true;
	        }
	    }

	    /**
	     * Fixed-rate loop. On each pass with needsUpdate set, it applies lastKey to the current
	     * screen and sub-state, then clears the key and repaints.
	     */
	    public final void run() {
	        while (true) {
	            this.startTime = System.currentTimeMillis();
	            if (LevelCanvas.needsUpdate) {
	                final LevelCanvas canvas = this;
	                switch (GameCanvas.screenState) {
	                    case 21: {
	                        switch (canvas.downloadState) {
	                            case 0: {
	                                switch (canvas.lastKey) {
	                                    // Leaves the saved list for the online browser. viewState
	                                    // is kept, so the browser reopens on whichever sub-screen
	                                    // it was last showing.
	                                    case -7: {
	                                        GameCanvas.screenState = 20;
	                                        break;
	                                    }
	                                    case -5:
	                                    case -6: {
	                                        // Confirm, on either -5 or -6, opens the detail of the
	                                        // highlighted saved level with a new text panel. An
	                                        // empty list ignores it.
	                                        if (LevelCanvas.levelCount != 0) {
	                                            LevelCanvas.selectedLevelName = LevelCanvas.levelName[LevelCanvas.pageOffset + LevelCanvas.selectedRow];
	                                            LevelCanvas.selectedAuthorName = LevelCanvas.authorName[LevelCanvas.pageOffset + LevelCanvas.selectedRow];
	                                            LevelCanvas.selectedTag = canvas.tag[LevelCanvas.pageOffset + LevelCanvas.selectedRow];
	                                            canvas.panel = new TextBox(GameData.proportionalBoldFont, 11591910, 40, 90, 160, 130);
	                                            canvas.downloadState = 1;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // Pages forward only while a full page remains beyond the
	                                    // current one. With 20 levels and pageSize 9, pageOffset
	                                    // goes 0, 9, 18 and then stops, because 18 exceeds 20
	                                    // minus 9 minus 1, which is 10.
	                                    case -4: {
	                                        LevelCanvas.selectedRow = 0;
	                                        if (LevelCanvas.pageOffset <= LevelCanvas.levelCount - LevelCanvas.pageSize - 1) {
	                                            LevelCanvas.pageOffset += LevelCanvas.pageSize;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // Pages back by pageSize, clamping at 0. Both paging keys
	                                    // put the highlight on the first row.
	                                    case -3: {
	                                        LevelCanvas.selectedRow = 0;
	                                        if (LevelCanvas.pageOffset >= LevelCanvas.pageSize) {
	                                            LevelCanvas.pageOffset -= LevelCanvas.pageSize;
	                                            break;
	                                        }
	                                        LevelCanvas.pageOffset = 0;
	                                        break;
	                                    }
	                                    // On a long list, the highlight moves down until the last
	                                    // visible row, and after that the window scrolls by one.
	                                    // With 20 levels, scrolling stops at pageOffset 11, which
	                                    // shows levels 11 to 19. On a short list, the row is
	                                    // clamped to the last level.
	                                    case -2: {
	                                        if (LevelCanvas.levelCount > LevelCanvas.pageSize) {
	                                            if (LevelCanvas.selectedRow == LevelCanvas.pageSize - 1) {
	                                                if (LevelCanvas.pageOffset < LevelCanvas.levelCount - LevelCanvas.pageSize) {
	                                                    ++LevelCanvas.pageOffset;
	                                                    break;
	                                                }
	                                                break;
	                                            }
	                                            else {
	                                                if (LevelCanvas.selectedRow + LevelCanvas.pageOffset < LevelCanvas.levelCount - 1) {
	                                                    ++LevelCanvas.selectedRow;
	                                                    break;
	                                                }
	                                                break;
	                                            }
	                                        }
	                                        else if (++LevelCanvas.selectedRow >= LevelCanvas.levelCount - 1) {
	                                            LevelCanvas.selectedRow = LevelCanvas.levelCount - 1;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // While the window is scrolled, this scrolls back by one
	                                    // and keeps the row, so the highlight moves to the
	                                    // previous level. The row itself moves only once
	                                    // pageOffset is 0.
	                                    case -1: {
	                                        if (LevelCanvas.pageOffset > 0) {
	                                            --LevelCanvas.pageOffset;
	                                            break;
	                                        }
	                                        if (LevelCanvas.selectedRow > 0) {
	                                            --LevelCanvas.selectedRow;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // The '*' key removes the chosen level from the
	                                    // SaveStore and reads the list again. The selection stays
	                                    // at the same index, or moves to the new last level.
	                                    case KEY_STAR: {
	                                        if (LevelCanvas.levelCount > 0) {
	                                            int index = LevelCanvas.pageOffset + LevelCanvas.selectedRow;
	                                            canvas.stageStore.deleteRecord(index);
	                                            canvas.loadLevels();
	                                            if (index == LevelCanvas.levelCount && index > 0) {
	                                                --index;
	                                            }
	                                            // Example: with 12 levels, pageOffset 3 and row 8,
	                                            // index 11 is deleted. After reloading there are 11
	                                            // levels, index becomes 10, pageOffset stays min(3,
	                                            // 10) = 3, and the row becomes 7.
	                                            LevelCanvas.pageOffset = LevelCanvas.levelCount <= LevelCanvas.pageSize ? 0 : Math.min(LevelCanvas.pageOffset, index);
	                                            LevelCanvas.selectedRow = index - LevelCanvas.pageOffset;
	                                        }
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                            case 1: {
	                                switch (canvas.lastKey) {
	                                    // Back to the saved list. The window is kept, so the same
	                                    // level stays highlighted.
	                                    case -7: {
	                                        canvas.downloadState = 0;
	                                        canvas.panel = null;
	                                        break;
	                                    }
	                                    case -5:
	                                    case -6: {
	                                        // Plays the highlighted saved level. Clearing
	                                        // needsUpdate stops this loop from handling keys while
	                                        // the game canvas is shown, until requestRefresh is
	                                        // called again.
	                                        LevelCanvas.needsUpdate = false;
	                                        SaveStore.loadLevel(LevelCanvas.pageOffset + LevelCanvas.selectedRow);
	                                        LevelCanvas.startGame = true;
	                                        BTB.instance.display.setCurrent(canvas.gameCanvas);
	                                        canvas.gameCanvas.resumeGame();
	                                        break;
	                                    }
	                                    case -1: {
	                                        // Sends a vote for the saved level using its levelNo,
	                                        // read from its record header. The view does not
	                                        // change.
	                                        new HttpRequest("http://levels.example/physics/out/interface.action?method=vote&pointNo=" + canvas.levelNo[LevelCanvas.pageOffset + LevelCanvas.selectedRow] + "&pointEva=" + 0, 2);
	                                        break;
	                                    }
	                                    case -2: {
	                                        new HttpRequest("http://levels.example/physics/out/interface.action?method=vote&pointNo=" + canvas.levelNo[LevelCanvas.pageOffset + LevelCanvas.selectedRow] + "&pointEva=" + 1, 2);
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                        }
	                        break;
	                    }
	                    case 20: {
	                        switch (canvas.viewState) {
	                            case 0: {
	                                switch (canvas.lastKey) {
	                                    case -2: {
	                                        // Adding the length before % keeps the result
	                                        // non-negative, since Java's % keeps the dividend's
	                                        // sign. With two entries, index 1 moving down gives (1
	                                        // + 1 + 2) % 2 = 0, and index 0 moving up gives (0 - 1
	                                        // + 2) % 2 = 1.
	                                        canvas.difficultyIndex = (canvas.difficultyIndex + 1 + LevelCanvas.difficultyNames.length) % LevelCanvas.difficultyNames.length;
	                                        break;
	                                    }
	                                    case -1: {
	                                        canvas.difficultyIndex = (canvas.difficultyIndex - 1 + LevelCanvas.difficultyNames.length) % LevelCanvas.difficultyNames.length;
	                                        break;
	                                    }
	                                    // Confirming a difficulty moves on to the sort menu. The
	                                    // difficulty choice is kept for the query.
	                                    case -5:
	                                    case -6: {
	                                        canvas.viewState = 1;
	                                        break;
	                                    }
	                                    // Leaves the browser for the game canvas. needsUpdate is
	                                    // cleared so that this loop goes idle.
	                                    case -7: {
	                                        LevelCanvas.needsUpdate = false;
	                                        canvas.gameCanvas.setState((byte)1);
	                                        BTB.instance.display.setCurrent(BTB.instance.gameCanvas);
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                            case 1: {
	                                switch (canvas.lastKey) {
	                                    case -2: {
	                                        canvas.sortIndex = (canvas.sortIndex + 1 + LevelCanvas.sortNames.length) % LevelCanvas.sortNames.length;
	                                        break;
	                                    }
	                                    case -1: {
	                                        canvas.sortIndex = (canvas.sortIndex - 1 + LevelCanvas.sortNames.length) % LevelCanvas.sortNames.length;
	                                        break;
	                                    }
	                                    case -5:
	                                    case -6: {
	                                        // pointType is the difficulty index. pointSearch is
	                                        // the sort index counted from 1. The request asks for
	                                        // up to 50 levels. The list shown before, online or
	                                        // saved, goes first, so that nothing is chosen from it
	                                        // while the reply is awaited.
	                                        LevelCanvas.levelCount = 0;
	                                        LevelCanvas.pageOffset = 0;
	                                        LevelCanvas.selectedRow = 0;
	                                        new HttpRequest("http://levels.example/physics/out/interface.action?method=query&pointType=" + canvas.difficultyIndex + "&pointSearch=" + (canvas.sortIndex + 1) + "&pageSize=" + 50 + "&appId=" + 1, 0);
	                                        canvas.viewState = 2;
	                                        // The panel is made here, ahead of the detail view
	                                        // that follows from the list.
	                                        canvas.panel = new TextBox(GameData.proportionalBoldFont, 11591910, 40, 90, 160, 130);
	                                        break;
	                                    }
	                                    case -7: {
	                                        canvas.viewState = 0;
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                            case 2: {
	                                switch (canvas.lastKey) {
	                                    case -5:
	                                    case -6: {
	                                        if (LevelCanvas.levelCount != 0) {
	                                            // Asks for the full data of the selected level. Its
	                                            // reply is expected to fill selectedTag and
	                                            // selectedLevelData, which viewState 4 uses; those of
	                                            // the level before go first.
	                                            LevelCanvas.selectedTag = null;
	                                            LevelCanvas.selectedLevelData = null;
	                                            new HttpRequest("http://levels.example/physics/out/interface.action?method=getPoint&pointNo=" + LevelCanvas.pointNo[LevelCanvas.pageOffset + LevelCanvas.selectedRow], 3);
	                                            // Name and author come from the list at once, while
	                                            // the tag and data are only asked for, so the detail
	                                            // view can show the names before the reply arrives.
	                                            LevelCanvas.selectedLevelName = LevelCanvas.levelName[LevelCanvas.pageOffset + LevelCanvas.selectedRow];
	                                            LevelCanvas.selectedAuthorName = LevelCanvas.authorName[LevelCanvas.pageOffset + LevelCanvas.selectedRow];
	                                            canvas.viewState = 4;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // Paging and row movement follow the same rules as in the
	                                    // saved list above, applied to the online list.
	                                    case -4: {
	                                        LevelCanvas.selectedRow = 0;
	                                        if (LevelCanvas.pageOffset <= LevelCanvas.levelCount - LevelCanvas.pageSize - 1) {
	                                            LevelCanvas.pageOffset += LevelCanvas.pageSize;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    case -3: {
	                                        LevelCanvas.selectedRow = 0;
	                                        if (LevelCanvas.pageOffset >= LevelCanvas.pageSize) {
	                                            LevelCanvas.pageOffset -= LevelCanvas.pageSize;
	                                            break;
	                                        }
	                                        LevelCanvas.pageOffset = 0;
	                                        break;
	                                    }
	                                    case -2: {
	                                        if (LevelCanvas.levelCount > LevelCanvas.pageSize) {
	                                            if (LevelCanvas.selectedRow == LevelCanvas.pageSize - 1) {
	                                                if (LevelCanvas.pageOffset < LevelCanvas.levelCount - LevelCanvas.pageSize) {
	                                                    ++LevelCanvas.pageOffset;
	                                                    break;
	                                                }
	                                                break;
	                                            }
	                                            else {
	                                                if (LevelCanvas.selectedRow + LevelCanvas.pageOffset < LevelCanvas.levelCount - 1) {
	                                                    ++LevelCanvas.selectedRow;
	                                                    break;
	                                                }
	                                                break;
	                                            }
	                                        }
	                                        else if (++LevelCanvas.selectedRow >= LevelCanvas.levelCount - 1) {
	                                            LevelCanvas.selectedRow = LevelCanvas.levelCount - 1;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    case -1: {
	                                        if (LevelCanvas.pageOffset > 0) {
	                                            --LevelCanvas.pageOffset;
	                                            break;
	                                        }
	                                        if (LevelCanvas.selectedRow > 0) {
	                                            --LevelCanvas.selectedRow;
	                                            break;
	                                        }
	                                        break;
	                                    }
	                                    // Back to the sort menu. Clearing the arrays makes the
	                                    // list draw nothing until the next query fills them again.
	                                    case -7: {
	                                        canvas.viewState = 1;
	                                        LevelCanvas.pageOffset = 0;
	                                        LevelCanvas.selectedRow = 0;
	                                        LevelCanvas.levelName = null;
	                                        LevelCanvas.pointNo = null;
	                                        LevelCanvas.authorName = null;
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                            case 4: {
	                                switch (canvas.lastKey) {
	                                    case -6: {
	                                        // Nothing is saved before the level's data has come.
	                                        if (LevelCanvas.selectedLevelData == null) {
	                                            break;
	                                        }
	                                        // The record is laid out to match what loadLevels
	                                        // reads back: a length byte, then the header
	                                        // "name&author&tag&number" in UTF-8, then the level
	                                        // data. A header over 255 bytes does not fit its one
	                                        // length byte, and the save fails.
	                                        final byte[] header;
	                                        try {
	                                            // The number written is the server's pointNo, which
	                                            // loadLevels later reads into levelNo and the vote
	                                            // requests send.
	                                            header = (LevelCanvas.selectedLevelName + "&" + LevelCanvas.selectedAuthorName + "&" + LevelCanvas.selectedTag + "&" + LevelCanvas.pointNo[LevelCanvas.pageOffset + LevelCanvas.selectedRow]).getBytes("UTF-8");
	                                        }
	                                        catch (UnsupportedEncodingException ex) {
	                                            ex.printStackTrace();
	                                            break;
	                                        }
	                                        // One byte for the header length, then the header,
	                                        // then the data, so the total is data length plus
	                                        // header length plus 1.
	                                        final byte[] record = new byte[LevelCanvas.selectedLevelData.length + header.length + 1];
	                                        // The cast keeps only the low eight bits. A 200-byte
	                                        // header is stored as -56 and reads back as 200
	                                        // through the & 0xFF in loadLevels.
	                                        record[0] = (byte)header.length;
	                                        System.arraycopy(header, 0, record, 1, header.length);
	                                        System.arraycopy(LevelCanvas.selectedLevelData, 0, record, header.length + 1, LevelCanvas.selectedLevelData.length);
	                                        // Because of the && short circuit, a header of 256
	                                        // bytes or more is never passed to saveRecord and
	                                        // counts as a failed save.
	                                        final boolean saved = header.length < 256 && canvas.stageStore.saveRecord(record);
	                                        // The save result is shown in the alert. After the
	                                        // alert closes, the display moves to levelCanvas.
	                                        canvas.stageStore.save();
	                                        if (saved) {
	                                            canvas.resultAlert.setString("保存成功");
	                                        }
	                                        else {
	                                            canvas.resultAlert.setString("保存失败");
	                                        }
	                                        BTB.instance.display.setCurrent(canvas.resultAlert, BTB.instance.gameCanvas.levelCanvas);
	                                        BTB.instance.gameCanvas.levelCanvas.setFullScreenMode(true);
	                                        break;
	                                    }
	                                    // Back to the online list without touching the selection,
	                                    // so the same level stays highlighted.
	                                    case -7: {
	                                        canvas.viewState = 2;
	                                        break;
	                                    }
	                                }
	                                break;
	                            }
	                        }
	                        break;
	                    }
	                }
	                // The key is cleared after any pass that handled it, including passes where it
	                // matched no case. Nothing else is done with a key that has no meaning on the
	                // current screen.
	                this.lastKey = 0;
	                this.repaint();
	            }
	            // Keeps each pass at roughly 83 ms
	            this.sleepTime = System.currentTimeMillis() - this.startTime;
	            // Example: a pass that took 30 ms sleeps a further 53 ms, while a pass of 83 ms or
	            // more sleeps only 1 ms before the next pass.
	            if (this.sleepTime < 83L) {
	                try {
	                    Thread.sleep(83L - this.sleepTime);
	                }
	                catch (Exception ex) {
	                    ex.printStackTrace();
	                }
	            }
	            else {
	                try {
	                    Thread.sleep(1L);
	                }
	                catch (Exception ex2) {
	                    ex2.printStackTrace();
	                }
	            }
	        }
	    }

	    /**
	     * Redraws whenever the canvas becomes visible again, such as after the save alert closes.
	     */
	    protected final void showNotify() {
	        this.repaint();
	    }

	    static {
	        // The nine entries of levelListPositions, from y 60 to 300 in steps of 30, are the
	        // rows of one page, which is why pageSize is set to 9 at the end of this block.
	        LevelCanvas.startGame = false;
	        LevelCanvas.needsUpdate = false;
	        difficultyNames = new String[] { "易", "难" };
	        difficultyPositions = new int[][] { { 120, 120 }, { 120, 160 } };
	        sortNames = new String[] { "时间", "下载量", "推荐" };
	        sortPositions = new int[][] { { 120, 100 }, { 120, 140 }, { 120, 180 } };
	        levelListPositions = new int[][] { { 60, 60 }, { 60, 90 }, { 60, 120 }, { 60, 150 }, { 60, 180 }, { 60, 210 }, { 60, 240 }, { 60, 270 }, { 60, 300 } };
	        LevelCanvas.pageSize = 9;
	    }
    
}
