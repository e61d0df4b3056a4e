/*
 * Runs a mobile puzzle game on one full-screen canvas: the thread started by the constructor calls
 * tick and repaint about every 20 ms, and keyPressed and paint both branch on the static
 * screenState. Built-in levels, downloaded levels and the editor's test all go through playLevel,
 * which turns the arrays in GameData into bodies, static lines and rope joints in a PhysicsWorld.
 * tick steps that world and decides win or loss, and cut removes a rope or a line. The editor
 * changes GameData's arrays in place and numbers its shapes as objects, then cut lines, then pins
 * A to C. Forms shown by BTB pass values back through createParams, lastState and editorForm, and
 * those values are applied when setState returns to the editor.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Body;
import unnamed.BoxShape;
import unnamed.CircleShape;
import unnamed.Grid;
import unnamed.LevelCanvas;
import unnamed.PhysicsWorld;
import unnamed.PoolPoint;
import unnamed.RopeJoint;
import unnamed.Segment;
import unnamed.StaticBody;

/**
 * The game: menus, the level select, play with the physics world, the leaderboard and the other
 * screens. screenState names the screen; one thread ticks the game and repaints it every frame.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public static GameCanvas instance = null;

	/**
	 * 0 play, 1 main menu, 2 level select, 3 help, 4 about, 5 settings, 6 pause menu, 7
	 * leaderboard, 8 purchase, 9 custom slots, 10 editor, 11 editor menu, 12 save menu; 18, 20 and
	 * 21 are levelCanvas's pause, online and local screens.
	 */
	public static byte screenState = 1;
	/**
	 * Counts every tick on every screen; paint divides it by 8 to make the selected item blink,
	 * switching every 8 frames.
	 */
	public static int updateCount = 0;
	/**
	 * While this is set the loop keeps sleeping but neither ticks nor repaints; clearing running
	 * ends the thread instead.
	 */
	public static boolean stopRequested = false;
	public static boolean running = true;
	public static boolean exiting = false;

	/**
	 * Sum of levelScore over the built-in levels won in this run; startLevel zeroes it only when
	 * level 0 starts, and endRun tests it against the top list.
	 */
	public static long totalScore = 0L;
	/**
	 * The number of built-in levels, /level1.bin and on; record 1 of ScoreStore holds this many.
	 */
	public static int progressCount = 4;
	/**
	 * How many entries of playerNames and playerScores are in use, 0 to 5; the leaderboard's reset
	 * key sets it back to 0 without clearing the arrays.
	 */
	public static int nameCount = 0;
	/**
	 * Grows by the unused cuts each time a built-in level is won.
	 */
	public static int bonusCount = 0;
	public static String[] playerNames = new String[5];
	public static int[] playerScores = new int[5];
	/**
	 * 0 red objects, 1 green objects, 2 cuttable lines; 4, 5 and 6 are set while pins A, B and C
	 * are present.
	 */
	public static byte[] flags = new byte[7];

	/**
	 * The editor's X, Y, then width, height or radius, mass, Step and Cut.
	 */
	public int[] createParams = { 0, 0, 0, 0, 10, 5, 1 };
	/**
	 * The screen that BTB goes back to after a form.
	 */
	public byte lastState = 1;
	public LevelCanvas levelCanvas = null;
	public UploadForm uploadForm = null;

	/**
	 * At 20 ms a frame there are 50 frames a second, which matches FRAMES_PER_SECOND and makes
	 * SETTLE_FRAMES one second long.
	 */
	private static final int FRAME_MS = 20;
	private static final int FRAMES_PER_SECOND = 50;
	private static final int LEVEL_SECONDS = 60;
	/**
	 * Consecutive calm frames, with no red object on screen and no green one off it, needed before
	 * a level counts as won.
	 */
	private static final int SETTLE_FRAMES = 50;
	private static final float GRAVITY = 800.0f;
	/**
	 * Built-in levels with an index below this open at once; later ones go through the purchase
	 * screen.
	 */
	private static final int FREE_LEVELS = 2;

	private BTB midlet;
	private PhysicsWorld world;
	private int menuIndex = 0;
	/**
	 * The screen that help, about, settings and the leaderboard go back to; mainMenu sets it to 1,
	 * pauseMenu to 6 and editorMenu to 11.
	 */
	private byte returnState = 1;

	/**
	 * -1 for a downloaded level, -2 for the test of a custom one.
	 */
	private int currentLevel = 0;
	/**
	 * The custom slot in the editor, 0..6.
	 */
	public int customSlot = 0;
	/**
	 * The editor's chosen shape: -1 the cursor, then the objects, the lines and pins A, B and C.
	 */
	private int chosen = -1;
	private int cursorX = 120;
	private int cursorY = 160;
	/**
	 * Which form the editor opened: 1 the size form, 2 the step form.
	 */
	private int editorForm = 0;
	private int selectedLevel = 0;
	private int purchaseLevel = 0;
	private int purchaseKeys = 0;
	/**
	 * 0 waiting for a key, 1 running, 2 won, 3 lost.
	 */
	int phase = 0;
	/**
	 * The play bodies, in the order of GameData.levelObjects; objectTypes[i] holds row[3] of the
	 * same row, so the two are rebuilt together.
	 */
	private ObjectList objects = new ObjectList();
	private int[] objectTypes = new int[0];
	/**
	 * Cuttable line bodies followed by rope joints made from pins; cut and paintPlay tell the two
	 * kinds apart with instanceof.
	 */
	private ObjectList cuttables = new ObjectList();
	private ObjectList fixedLines = new ObjectList();
	/**
	 * Index into cuttables of the item that select would cut; the wrap in playKey and the reset in
	 * cut keep it in range.
	 */
	private int selectedCut = 0;
	private int cutsLeft = 0;
	int timeLeft = 0;
	private int frameCount = 0;
	/**
	 * Calm frames in a row so far; any red object still on screen sets it back to 0.
	 */
	private int settleCount = 0;
	private int levelScore = 0;
	/**
	 * Drawing zoom, which the pause menu cycles through 1.0, 0.75 and 0.5; view scales about the
	 * point 120,160.
	 */
	private float scale = 1.0f;
	private int helpOffset = 0;
	private boolean musicOn = false;
	private MidiPlayer music = null;

	private static final String helpText = "切断线和绳子，让红色物体全部落出屏幕，绿色物体留在屏幕上。"
		+ "上下键或左右键选择要切的线或绳子，确定键切断，可切割数用完就不能再切。"
		+ "左软键打开菜单，右软键重置本关。时间用完或绿色物体落出屏幕即失败。"
		+ "编辑器：方向键移动光标或所选图形，1加球，2加方块，3加线，4加钉子，5换红绿，"
		+ "7改位置大小，9改步长质量切割数，确定键选下一图形，星号键删除。";

	/**
	 * The thread starts last, after the world, levelCanvas and uploadForm exist, so the first tick
	 * finds every field set.
	 */
	public GameCanvas(BTB midlet)
	{
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
		ObjectPool.initPools();
		// Gravity of 800 along positive y, which points down the canvas because canvas y grows
		// downward.
		world = new PhysicsWorld(new PoolPoint(0.0f, GRAVITY), 4, new Grid(40));
		levelCanvas = new LevelCanvas(this);
		uploadForm = new UploadForm();
		new Thread(this).start();
	}

	public final void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			if (!stopRequested)
			{
				tick();
				repaint();
			}
			// wait is what is left of the 20 ms; a frame that ran long still sleeps 1 ms, so the
			// loop always yields.
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every screen change resets the menu cursor and the help scroll; coming back to the editor
	 * with a form still open first copies that form's values into the level.
	 */
	public final synchronized void setState(byte state)
	{
		if (state == 10 && editorForm != 0)
			applyEditorForm();
		screenState = state;
		menuIndex = 0;
		helpOffset = 0;
	}

	/**
	 * One frame: the purchase flow is polled and the level is stepped while it runs.
	 */
	public final synchronized void tick()
	{
		updateCount++;
		// levelCanvas's pause screen sets the state back to play; the game canvas then comes back.
		if (screenState == 0 && midlet.display.getCurrent() == levelCanvas)
			midlet.display.setCurrent(this);
		// On the purchase screen the keys gathered since the last frame go to PurchaseManager once
		// and are then cleared; result 6 starts the bought level and -2 goes back to level select.
		if (screenState == 8)
		{
			int result = PurchaseManager.updateState(purchaseKeys);
			purchaseKeys = 0;
			if (result == 6)
				startLevel(purchaseLevel);
			else if (result == -2)
				setState((byte) 2);
			return;
		}
		// Nothing below runs before the first key or after the result, so the world stays still
		// then.
		if (screenState != 0 || phase != 1)
			return;
		world.step();
		frameCount++;
		// With 50 frames a second, frames 50, 100, 150 and so on each take one second off, so 60
		// seconds last 3000 frames.
		if (frameCount % FRAMES_PER_SECOND == 0)
			timeLeft--;
		boolean redLeft = false;
		boolean greenLost = false;
		// Type 4 is red and 5 green; a single red object on screen or a single green one off it
		// decides the frame.
		for (int i = 0; i < objects.size(); i++)
		{
			PoolPoint p = ((Body) objects.get(i)).getPosition();
			boolean outside = GameData.isOutsideScreen(p.x, p.y);
			if (objectTypes[i] == 4 && !outside)
				redLeft = true;
			if (objectTypes[i] == 5 && outside)
				greenLost = true;
		}
		// A lost green object wins over everything else; otherwise the level is won only after
		// SETTLE_FRAMES calm frames in a row, so a red object drifting back into view restarts the
		// wait.
		if (greenLost)
			phase = 3;
		else if (redLeft)
			settleCount = 0;
		else if (++settleCount >= SETTLE_FRAMES)
			winLevel();
		// Tested after the win, so a level won on its last second stays won, because winLevel has
		// already set phase to 2.
		if (phase == 1 && timeLeft <= 0)
			phase = 3;
	}

	/**
	 * Only a built-in level adds to totalScore, bonusCount and the progress arrays; a custom test
	 * only marks its slot cleared and a downloaded level (-1) changes neither, but record 1 is
	 * saved each time.
	 */
	private void winLevel()
	{
		phase = 2;
		// Example: 42 seconds left and 2 unused cuts give 420 + 200 = 620.
		levelScore = timeLeft * 10 + cutsLeft * 100;
		if (currentLevel == -2)
			GameData.stageCleared[customSlot] = true;
		if (currentLevel >= 0)
		{
			totalScore += levelScore;
			bonusCount += cutsLeft;
			GameData.levelCompleted[currentLevel] = true;
			// No unused cuts gives 1 star, one gives 2, and two or more give 3; a replay never
			// lowers the stored stars.
			byte stars = (byte) (1 + Math.min(cutsLeft, 2));
			if (stars > GameData.progressBytes[currentLevel])
				GameData.progressBytes[currentLevel] = stars;
		}
		ScoreStore.saveRecord(1);
	}

	/**
	 * Starts built-in level i from its resource file; level 0 starts a new run.
	 */
	private void startLevel(int level)
	{
		// Index 0 loads /level1.bin, so the file number is one above the level index.
		if (level == 0)
			totalScore = 0L;
		currentLevel = level;
		// Flags and pins are cleared before loading because the loader sets only what the file
		// holds; pinsFromPoints then flags each pin that the loader placed.
		clearLevel();
		DataLoader.loadData("/level" + (level + 1) + ".bin");
		pinsFromPoints();
		playLevel();
	}

	/**
	 * Clears the flags and the pins before a level is loaded, which sets only what it has.
	 */
	private static void clearLevel()
	{
		for (int i = 0; i < flags.length; i++)
			flags[i] = 0;
		GameData.pinA = new short[2];
		GameData.pinB = new short[2];
		GameData.pinC = new short[2];
	}

	/**
	 * A loader that keeps no pin flags leaves a pin that is not 0,0 where it set one.
	 */
	private static void pinsFromPoints()
	{
		// Example: pin A at 0,40 sets flags[4], while a pin at exactly 0,0 counts as unset.
		for (int i = 0; i < 3; i++)
			flags[4 + i] = (byte) (pin(i)[0] != 0 || pin(i)[1] != 0 ? 1 : 0);
	}

	/**
	 * Builds the world from the level in GameData and waits for a key.
	 */
	private void playLevel()
	{
		// Every start, restart and retry rebuilds from GameData, whose rows the physics never
		// moves, so each attempt begins from the loaded layout.
		world.reset();
		objects.clear();
		cuttables.clear();
		fixedLines.clear();
		// Brings the red, green and line counts in flags[0..2] up to date for the level about to
		// be played.
		countLayout();
		objectTypes = new int[GameData.levelObjects.length];
		for (int i = 0; i < GameData.levelObjects.length; i++)
		{
			// Row layout: [0] 0 for a circle and any other value for a box, [1] and [2] position,
			// [3] type, [4] radius or width, [5] height, [6] mass, where 0 or less becomes 1.
			short[] row = GameData.levelObjects[i];
			Body body = new Body(row[0] == 0 ? (unnamed.Shape) new CircleShape(row[4]) : new BoxShape(row[4], row[5]),
				row[6] > 0 ? row[6] : 1, row[1], row[2]);
			world.addBody(body);
			objects.add(body);
			objectTypes[i] = row[3];
		}
		// Cut lines go into cuttables first and ropes are appended after them, so selectedCut 0 is
		// the first cut line when there is one.
		for (int i = 0; i < GameData.cutLines.length; i++)
			cuttables.add(addLine(GameData.cutLines[i]));
		for (int i = 0; i < GameData.fixedLines.length; i++)
			fixedLines.add(addLine(GameData.fixedLines[i]));
		for (int i = 0; i < 3; i++)
		{
			// A pin is skipped when its flag is clear or there is no object to tie it to.
			if (flags[4 + i] == 0 || objects.size() == 0)
				continue;
			// A pin ties the object nearest to it.
			Body nearest = null;
			float best = Float.MAX_VALUE;
			PoolPoint pin = new PoolPoint(pin(i)[0], pin(i)[1]);
			for (int j = 0; j < objects.size(); j++)
			{
				Body body = (Body) objects.get(j);
				// The strict less-than keeps the earlier object when two are equally close.
				if (body.getPosition().distance(pin) < best)
				{
					best = body.getPosition().distance(pin);
					nearest = body;
				}
			}
			// The rope runs from the pin's point to the nearest body and also goes into cuttables,
			// so the player can cut it like a line.
			RopeJoint rope = new RopeJoint(nearest, pin.x, pin.y);
			world.addJoint(rope);
			cuttables.add(rope);
		}
		// Counters are reset once the world is built; phase 0 keeps tick from stepping until a key
		// is pressed.
		cutsLeft = GameData.cutCount;
		timeLeft = LEVEL_SECONDS;
		frameCount = 0;
		settleCount = 0;
		selectedCut = 0;
		phase = 0;
		setState((byte) 0);
	}

	/**
	 * A line becomes a static segment placed at its first end, with the second end given relative
	 * to it: 10,20 to 70,20 becomes 0,0 to 60,0 placed at 10,20.
	 */
	private Body addLine(short[] line)
	{
		Body body = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(line[2] - line[0], line[3] - line[1])), line[0], line[1]);
		world.addBody(body);
		return body;
	}

	private void cut()
	{
		// With no cuts left or nothing to cut the key does nothing and no cut is spent.
		if (cutsLeft <= 0 || cuttables.size() == 0)
			return;
		// Removal shifts later items down, so the selection now names the next item; past the end
		// it wraps to 0.
		Object item = cuttables.removeAt(selectedCut);
		if (item instanceof RopeJoint)
			world.removeJoint((RopeJoint) item);
		else
			world.removeBody((Body) item);
		cutsLeft--;
		if (selectedCut >= cuttables.size())
			selectedCut = 0;
	}

	/**
	 * Plays the level that SaveStore.loadLevel put in GameData when LevelCanvas.startGame is set.
	 */
	public final synchronized void resumeGame()
	{
		// The flag is cleared before play so one load starts one game; currentLevel -1 keeps
		// winLevel from adding score or progress.
		if (!LevelCanvas.startGame)
			return;
		LevelCanvas.startGame = false;
		currentLevel = -1;
		pinsFromPoints();
		playLevel();
	}

	/**
	 * Ends a run: a score that belongs in the top list asks for a name first.
	 */
	private void endRun()
	{
		// playerScores[nameCount - 1] is read only when the list is full, since the first test
		// short-circuits; with 5 entries the run must beat playerScores[4].
		if (totalScore > 0 && (nameCount < playerNames.length || totalScore > playerScores[nameCount - 1]))
		{
			// After the name form BTB comes back to the leaderboard, whose back key then leads to
			// the main menu.
			lastState = 7;
			returnState = 1;
			midlet.display.setCurrent(midlet.formTopScore);
		}
		else
			setState((byte) 1);
	}

	/**
	 * Puts the typed name and totalScore into the top list, best first, and saves it.
	 */
	public final synchronized void saveTopScore()
	{
		String name = midlet.tfTopScore.getString();
		// A full list starts at the last slot, so the lowest score there is overwritten.
		int place = nameCount < playerNames.length ? nameCount : playerNames.length - 1;
		// Insertion from the bottom: with 500 and 300 listed, a new 400 starts at place 2, moves
		// 300 down to index 2, stops at 500 and lands at index 1; an equal score stays above the
		// new one.
		while (place > 0 && playerScores[place - 1] < totalScore)
		{
			playerNames[place] = playerNames[place - 1];
			playerScores[place] = playerScores[place - 1];
			place--;
		}
		playerNames[place] = name;
		// The long total is narrowed to int for the list.
		playerScores[place] = (int) totalScore;
		if (nameCount < playerNames.length)
			nameCount++;
		ScoreStore.saveRecord(1);
	}

	/**
	 * Makes the leaderboard the screen that BTB returns to.
	 */
	public final void showTopScores()
	{
		lastState = 7;
	}

	protected final void hideNotify()
	{
		// An interruption pauses the level on levelCanvas's pause screen.
		if (screenState == 0 && !exiting)
		{
			screenState = 18;
			midlet.display.setCurrent(levelCanvas);
		}
	}

	protected final synchronized void keyReleased(int key)
	{
		// KeyState keeps the keys currently held; the purchase screen reads its flags.
		KeyState.removeKey(key);
	}

	protected final synchronized void keyPressed(int key)
	{
		// Added before the switch, so KeyState.getKeyFlags already holds this key when the
		// purchase case reads it.
		KeyState.addKey(key);
		// -1 and -3 both count as up, -2 and -4 as down, and -5 and -6 both select.
		boolean up = key == -1 || key == -3;
		boolean down = key == -2 || key == -4;
		boolean select = key == -5 || key == -6;
		switch (screenState)
		{
			case 0:
				playKey(key, up, down);
				break;
			case 1:
				if (!moveMenu(key, GameData.mainMenuLabels.length) && select)
					mainMenu();
				break;
			case 2:
				levelSelectKey(key);
				break;
			case 3:
				// Help scrolls by 8 characters a key and stops moving down once the offset plus 56
				// reaches the end of the text.
				if (key == -2 && helpOffset + 56 < helpText.length())
					helpOffset += 8;
				else if (key == -1 && helpOffset > 0)
					helpOffset -= 8;
				else if (key == -7)
					setState(returnState);
				break;
			case 4:
				if (key == -7)
					setState(returnState);
				break;
			case 5:
				if (select)
					toggleMusic();
				else if (key == -7)
					setState(returnState);
				break;
			case 6:
				if (!moveMenu(key, GameData.pauseMenuLabels.length) && select)
					pauseMenu();
				else if (key == -7)
					setState((byte) 0);
				break;
			case 7:
				if (key == -6)
				{
					// The names and scores stay in the arrays but are no longer drawn or compared
					// once nameCount is 0.
					nameCount = 0;
					ScoreStore.saveRecord(1);
				}
				else if (key == -7)
				{
					byte back = returnState;
					setState(back);
					// setState has reset menuIndex, so on return to the pause menu it is set to 2,
					// the leaderboard entry.
					if (back == 6)
						menuIndex = 2;
				}
				break;
			case 8:
				// Fire and the left soft key confirm, the right soft key goes back.
				purchaseKeys |= (KeyState.getKeyFlags() & 0x10) | (key == -6 ? 0x20 : 0) | (key == -7 ? 0x40 : 0);
				break;
			case 9:
				if (!moveMenu(key, GameData.stageUnlocked.length) && select)
					openSlot(menuIndex);
				else if (key == -7)
					setState((byte) 2);
				break;
			case 10:
				editorKey(key);
				break;
			case 11:
				if (!moveMenu(key, GameData.editorMenuLabels.length) && select)
					editorMenu();
				else if (key == -7)
					setState((byte) 10);
				break;
			case 12:
				if (!moveMenu(key, GameData.saveMenuLabels.length) && select)
					saveMenu();
				else if (key == -7)
					setState((byte) 11);
				break;
		}
	}

	/**
	 * Moves the cursor with wrap-around and returns true only for up and down, so callers act on
	 * select only when the key was not a move; with 6 entries, up from 0 gives (0 - 1 + 6) % 6 =
	 * 5.
	 */
	private boolean moveMenu(int key, int count)
	{
		if (key == -1)
			menuIndex = (menuIndex - 1 + count) % count;
		else if (key == -2)
			menuIndex = (menuIndex + 1) % count;
		else
			return false;
		return true;
	}

	private void mainMenu()
	{
		returnState = 1;
		switch (menuIndex)
		{
			case 0:
				setState((byte) 2);
				break;
			case 1:
				setState((byte) 3);
				break;
			case 2:
				setState((byte) 4);
				break;
			case 3:
				setState((byte) 5);
				break;
			case 4:
				// loadLevels picks levelCanvas's local screen 21 or online screen 20 before that
				// canvas is shown.
				screenState = (byte) (levelCanvas.loadLevels() ? 21 : 20);
				levelCanvas.requestRefresh();
				midlet.display.setCurrent(levelCanvas);
				break;
			case 5:
				BTB.quitApp();
				break;
		}
	}

	private void pauseMenu()
	{
		returnState = 6;
		switch (menuIndex)
		{
			case 0:
				setState((byte) 0);
				break;
			case 1:
				setState((byte) 5);
				break;
			case 2:
				setState((byte) 7);
				break;
			case 3:
				// Each press takes 0.25 off the zoom down to 0.5, then starts again at 1.0: 1.0,
				// 0.75, 0.5, 1.0.
				scale = scale <= 0.5f ? 1.0f : scale - 0.25f;
				break;
			case 4:
				setState((byte) 2);
				break;
			case 5:
				endRun();
				break;
		}
	}

	private void toggleMusic()
	{
		musicOn = !musicOn;
		// The player is created on the first toggle only and reused after that.
		if (music == null)
			music = new MidiPlayer("/music.mid");
		if (musicOn)
			music.play();
		else
			music.stop();
	}

	private void levelSelectKey(int key)
	{
		// Up and down step one level; left and right jump a page of 6, clamped to 0 and
		// progressCount - 1, so with 4 levels right from 2 gives 3.
		if (key == -1 && selectedLevel > 0)
			selectedLevel--;
		else if (key == -2 && selectedLevel < progressCount - 1)
			selectedLevel++;
		else if (key == -3)
			selectedLevel = Math.max(selectedLevel - 6, 0);
		else if (key == -4)
			selectedLevel = Math.min(selectedLevel + 6, progressCount - 1);
		else if (key == -7)
			setState((byte) 1);
		else if (key == -6)
			setState((byte) 9);
		else if (key == -5 && isUnlocked(selectedLevel))
			openLevel(selectedLevel);
	}

	/**
	 * Past the free trial a level starts only through the purchase.
	 */
	private void openLevel(int level)
	{
		if (level < FREE_LEVELS)
			startLevel(level);
		else
		{
			purchaseLevel = level;
			// The state is reset so each visit to the purchase screen starts its flow from the
			// beginning.
			PurchaseManager.state = 0;
			setState((byte) 8);
		}
	}

	private static boolean isUnlocked(int level)
	{
		// Level 0 is always open and level n needs level n - 1 completed, so levelCompleted is
		// read up to index progressCount - 2.
		return level == 0 || GameData.levelCompleted[level - 1];
	}

	private void playKey(int key, boolean up, boolean down)
	{
		// Before the result the left soft key opens the pause menu and the right one restarts; in
		// phase 0 any other key only starts the clock.
		if (key == -6 && phase < 2)
			setState((byte) 6);
		else if (key == -7 && phase < 2)
			playLevel();
		else if (phase == 0)
			phase = 1;
		else if (phase == 1 && cuttables.size() > 0)
		{
			if (up)
				selectedCut = (selectedCut - 1 + cuttables.size()) % cuttables.size();
			else if (down)
				selectedCut = (selectedCut + 1) % cuttables.size();
			else if (key == -5)
				cut();
		}
		else if (phase == 2 && key == -6 && currentLevel >= 0)
		{
			if (currentLevel + 1 < progressCount)
				openLevel(currentLevel + 1);
			else
				endRun();
		}
		else if (phase == 3 && key == -6)
			playLevel();
		else if (phase >= 2 && key == -7)
			leaveLevel();
	}

	/**
	 * Back to where the level came from: the level select, or the browser for a downloaded one.
	 */
	private void leaveLevel()
	{
		// Built-in levels go back to level select and a custom test to the editor; only a
		// downloaded level returns to levelCanvas's local screen.
		if (currentLevel >= 0 || currentLevel == -2)
		{
			setState((byte) (currentLevel >= 0 ? 2 : 10));
			return;
		}
		screenState = 21;
		levelCanvas.requestRefresh();
		midlet.display.setCurrent(levelCanvas);
	}

	/**
	 * Opens the editor on a custom slot: its saved layout, or an empty level.
	 */
	private void openSlot(int slot)
	{
		// A slot starts empty with the editor's default cut count, and a saved slot then fills
		// GameData from record slot + 2, so slot records start at 2.
		customSlot = slot;
		clearLevel();
		GameData.levelObjects = new short[0][];
		GameData.cutLines = new short[0][];
		GameData.fixedLines = new short[0][];
		GameData.cutCount = (short) createParams[6];
		if (GameData.stageUnlocked[slot])
			ScoreStore.loadRecord(slot + 2);
		// chosen -1 selects the cursor, which goes back to 120,160.
		chosen = -1;
		cursorX = 120;
		cursorY = 160;
		setState((byte) 10);
	}

	/**
	 * Counts red and green objects and cuttable lines into flags[0..2], as ScoreStore does.
	 */
	private static void countLayout()
	{
		// flags[0] counts red rows and flags[1] green rows with byte increments; flags[2] takes
		// the number of cut lines.
		flags[0] = flags[1] = 0;
		for (int i = 0; i < GameData.levelObjects.length; i++)
		{
			if (GameData.levelObjects[i][3] == 4)
				flags[0]++;
			else if (GameData.levelObjects[i][3] == 5)
				flags[1]++;
		}
		flags[2] = (byte) GameData.cutLines.length;
	}

	private static short[][] addRow(short[][] grid, short[] row)
	{
		// The rows are shared, not copied, so the caller's short arrays stay live in the new
		// table.
		short[][] grown = new short[grid.length + 1][];
		System.arraycopy(grid, 0, grown, 0, grid.length);
		grown[grid.length] = row;
		return grown;
	}

	private static short[][] removeRow(short[][] grid, int index)
	{
		short[][] shrunk = new short[grid.length - 1][];
		// Example: removing index 1 of 3 rows copies row 0, then row 2 into index 1.
		System.arraycopy(grid, 0, shrunk, 0, index);
		System.arraycopy(grid, index + 1, shrunk, index, shrunk.length - index);
		return shrunk;
	}

	private static short[] pin(int i)
	{
		// Any index other than 0 or 1 gives pin C.
		return i == 0 ? GameData.pinA : i == 1 ? GameData.pinB : GameData.pinC;
	}

	/**
	 * Whether the editor's shape index names a shape: an object, a line, or a pin that is set.
	 */
	private static boolean isShape(int index)
	{
		// Shape indices run through the objects, then the cut lines, then pins A to C; pinIndex
		// counts past the last line and is a shape only below 3 with that pin's flag set.
		int pinIndex = index - GameData.levelObjects.length - GameData.cutLines.length;
		return index >= 0 && (pinIndex < 0 || pinIndex < 3 && flags[4 + pinIndex] != 0);
	}

	private void chooseShape(int direction)
	{
		// The cursor at -1 plus count indices makes count + 1 stops in the cycle.
		int count = GameData.levelObjects.length + GameData.cutLines.length + 3;
		do
			chosen = (chosen + 1 + direction + count + 1) % (count + 1) - 1;
		while (chosen >= 0 && !isShape(chosen));
	}

	private void editorKey(int key)
	{
		int objects = GameData.levelObjects.length;
		int lines = GameData.cutLines.length;
		int step = createParams[5];
		int dx = key == -3 ? -step : key == -4 ? step : 0;
		int dy = key == -1 ? -step : key == -2 ? step : 0;
		// A move shifts the chosen shape or the cursor by the step and returns before countLayout,
		// since a move changes no counts.
		if (dx != 0 || dy != 0)
		{
			if (chosen < 0)
			{
				cursorX += dx;
				cursorY += dy;
			}
			else if (chosen < objects)
			{
				GameData.levelObjects[chosen][1] += dx;
				GameData.levelObjects[chosen][2] += dy;
			}
			else if (chosen < objects + lines)
			{
				// Both ends move by the same amount, so a line keeps its length and angle.
				short[] line = GameData.cutLines[chosen - objects];
				line[0] += dx;
				line[1] += dy;
				line[2] += dx;
				line[3] += dy;
			}
			else
			{
				pin(chosen - objects - lines)[0] += dx;
				pin(chosen - objects - lines)[1] += dy;
			}
			return;
		}
		switch (key)
		{
			case KEY_NUM1:
				// A new ball sits at the cursor with plain type 0, radius 12 and the editor's
				// mass, and becomes the chosen shape because it takes index objects.
				GameData.levelObjects = addRow(GameData.levelObjects, new short[] { 0, (short) cursorX, (short) cursorY, 0, 12, 0, (short) createParams[4] });
				chosen = objects;
				break;
			case KEY_NUM2:
				// A new box is 30 by 30 and is chosen the same way.
				GameData.levelObjects = addRow(GameData.levelObjects, new short[] { 1, (short) cursorX, (short) cursorY, 0, 30, 30, (short) createParams[4] });
				chosen = objects;
				break;
			case KEY_NUM3:
				// A new line runs 60 to the right of the cursor; its index objects + lines is the
				// first one past the old lines.
				GameData.cutLines = addRow(GameData.cutLines, new short[] { (short) cursorX, (short) cursorY, (short) (cursorX + 60), (short) cursorY });
				chosen = objects + lines;
				break;
			case KEY_NUM4:
				// The first unused pin of A, B and C goes to the cursor; with all three set the
				// key does nothing.
				for (int i = 0; i < 3; i++)
				{
					if (flags[4 + i] == 0)
					{
						flags[4 + i] = 1;
						pin(i)[0] = (short) cursorX;
						pin(i)[1] = (short) cursorY;
						chosen = objects + lines + i;
						break;
					}
				}
				break;
			case KEY_NUM5:
				// Plain, red, green, and round again.
				if (chosen >= 0 && chosen < objects)
				{
					short type = GameData.levelObjects[chosen][3];
					// Type 4 becomes 5, 5 becomes 0, and any other type becomes 4.
					GameData.levelObjects[chosen][3] = (short) (type == 4 ? 5 : type == 5 ? 0 : 4);
				}
				break;
			case KEY_NUM7:
				if (chosen >= 0)
					openSizeForm(objects, lines);
				break;
			case KEY_NUM9:
				// The step form is filled with the step, the mass and the level's cut count.
				openForm(2, BTB.instance.formCreateStep);
				BTB.instance.tfCreateStep.setString(String.valueOf(createParams[5]));
				BTB.instance.tfCreateM.setString(String.valueOf(createParams[4]));
				BTB.instance.tfCreateC.setString(String.valueOf(GameData.cutCount));
				break;
			case KEY_STAR:
				if (chosen < 0)
					break;
				// Deleting shifts later indices down, so chosen goes back to the cursor instead of
				// naming a different shape.
				if (chosen < objects)
					GameData.levelObjects = removeRow(GameData.levelObjects, chosen);
				else if (chosen < objects + lines)
					GameData.cutLines = removeRow(GameData.cutLines, chosen - objects);
				else
				{
					// A deleted pin clears its flag and goes back to 0,0, which pinsFromPoints
					// reads as unset.
					flags[4 + chosen - objects - lines] = 0;
					pin(chosen - objects - lines)[0] = pin(chosen - objects - lines)[1] = 0;
				}
				chosen = -1;
				break;
			case -5:
				chooseShape(1);
				break;
			case -7:
				chooseShape(-1);
				break;
			case -6:
				setState((byte) 11);
				break;
		}
		// Counts are refreshed after every editor key other than a move, so flags[0..2] match the
		// arrays.
		countLayout();
	}

	private void openForm(int form, javax.microedition.lcdui.Form shown)
	{
		// editorForm tells applyEditorForm which values to take when setState returns to 10, and
		// lastState 10 makes BTB return to the editor.
		editorForm = form;
		lastState = 10;
		midlet.display.setCurrent(shown);
	}

	/**
	 * Shows X and Y of the chosen shape, then its radius, its width and height, or a line's end;
	 * a field's place in the form is its createParams index.
	 */
	private void openSizeForm(int objects, int lines)
	{
		short[] values;
		if (chosen < objects)
		{
			short[] row = GameData.levelObjects[chosen];
			// A circle gives three values and a box four; a line's four end values and a pin's two
			// are used as they stand.
			values = row[0] == 0 ? new short[] { row[1], row[2], row[4] } : new short[] { row[1], row[2], row[4], row[5] };
		}
		else if (chosen < objects + lines)
			values = GameData.cutLines[chosen - objects];
		else
			values = pin(chosen - objects - lines);
		// The third field is the radius field only for a circle; a line shows its second end in
		// the width and height fields, and a pin shows only X and Y.
		javax.microedition.lcdui.TextField[] fields = { midlet.tfCreateX, midlet.tfCreateY,
			values.length == 3 ? midlet.tfCreateR : midlet.tfCreateW, midlet.tfCreateH };
		midlet.formCreateSize.deleteAll();
		for (int i = 0; i < values.length; i++)
		{
			// createParams[0..n-1] takes the values in field order, the same indices
			// applyEditorForm reads back.
			createParams[i] = values[i];
			fields[i].setString(String.valueOf(values[i]));
			midlet.formCreateSize.append(fields[i]);
		}
		openForm(1, midlet.formCreateSize);
		// The form is filled anew each time, so the first field is given the focus again.
		midlet.display.setCurrentItem(fields[0]);
	}

	/**
	 * Puts what BTB took from the form into the chosen shape, or into the level's cut count.
	 */
	private void applyEditorForm()
	{
		int objects = GameData.levelObjects.length;
		int lines = GameData.cutLines.length;
		// The step form sets only the level's cut count from createParams[6]; the mass and step
		// stay in createParams for new shapes.
		if (editorForm == 2)
			GameData.cutCount = (short) createParams[6];
		else if (chosen >= 0 && chosen < objects)
		{
			short[] row = GameData.levelObjects[chosen];
			row[1] = (short) createParams[0];
			row[2] = (short) createParams[1];
			row[4] = (short) createParams[2];
			// Only a box takes the height, so a circle keeps row[5] unchanged.
			if (row[0] == 1)
				row[5] = (short) createParams[3];
		}
		else if (chosen >= objects && chosen < objects + lines)
		{
			for (int i = 0; i < 4; i++)
				GameData.cutLines[chosen - objects][i] = (short) createParams[i];
		}
		else if (chosen >= 0)
		{
			pin(chosen - objects - lines)[0] = (short) createParams[0];
			pin(chosen - objects - lines)[1] = (short) createParams[1];
		}
		// Cleared so a later return to the editor does not apply the same values again.
		editorForm = 0;
	}

	private void editorMenu()
	{
		// returnState 11 makes help go back to the editor menu.
		returnState = 11;
		switch (menuIndex)
		{
			case 0:
				// -2 marks a test of the slot, which leaveLevel sends back to the editor and
				// winLevel records in stageCleared.
				currentLevel = -2;
				playLevel();
				break;
			case 1:
				setState((byte) 12);
				break;
			case 2:
				setState((byte) 3);
				break;
			case 3:
				setState((byte) 10);
				break;
			case 4:
				setState((byte) 9);
				break;
		}
	}

	private void saveMenu()
	{
		switch (menuIndex)
		{
			case 0:
				// Saving marks the slot as holding a level, writes its record slot + 2, and writes
				// record 1 as well.
				GameData.stageUnlocked[customSlot] = true;
				ScoreStore.saveRecord(customSlot + 2);
				ScoreStore.saveRecord(1);
				setState((byte) 10);
				break;
			case 1:
				// After the upload form BTB comes back to the save menu.
				lastState = 12;
				midlet.display.setCurrent(uploadForm.form);
				break;
			case 2:
				setState((byte) 11);
				break;
		}
	}

	private void paintEditor(Graphics g)
	{
		// The editor draws level coordinates directly, without the play zoom.
		GameData.fillColoredRect(g, 0, 0, 240, 320, 0x102030);
		int objects = GameData.levelObjects.length;
		int lines = GameData.cutLines.length;
		boolean blink = updateCount / 8 % 2 == 0;
		for (int i = 0; i < lines; i++)
		{
			short[] line = GameData.cutLines[i];
			GameData.drawLine(g, line[0], line[1], line[2], line[3], chosen == objects + i && blink ? 0xFF00FF : 0xFFFF00);
		}
		for (int i = 0; i < objects; i++)
		{
			short[] row = GameData.levelObjects[i];
			int color = chosen == i && blink ? 0xFF00FF : row[3] == 4 ? 0xFF0000 : row[3] == 5 ? 0x00FF00 : 0xC0C0C0;
			if (row[0] == 0)
				GameData.fillCircle(g, row[1] - row[4], row[2] - row[4], row[4] * 2, color);
			else
				GameData.fillColoredRect(g, row[1] - row[4] / 2, row[2] - row[5] / 2, row[4], row[5], color);
		}
		for (int i = 0; i < 3; i++)
		{
			if (flags[4 + i] == 0)
				continue;
			int color = chosen == objects + lines + i && blink ? 0xFF00FF : 0xFFFFFF;
			GameData.drawDot(g, pin(i)[0], pin(i)[1], 4, color);
			// Each pin is labelled A, B or C from its index.
			GameData.drawText(g, String.valueOf((char) ('A' + i)), pin(i)[0] + 4, pin(i)[1], 20, color, GameData.smallFont);
		}
		GameData.drawLine(g, cursorX - 6, cursorY, cursorX + 6, cursorY, 0xFFFFFF);
		GameData.drawLine(g, cursorX, cursorY - 6, cursorX, cursorY + 6, 0xFFFFFF);
		GameData.drawText(g, GameData.playLabels[6] + GameData.cutCount + "  Step:" + createParams[5] + "  " + (customSlot + 1), 3, 2, 20, 0xFFFFFF, GameData.smallFont);
		paintSoftKeys(g, GameData.commandLabels[7], GameData.commandLabels[9]);
	}

	protected final synchronized void paint(Graphics g)
	{
		// Nothing is drawn once the app is exiting.
		if (exiting)
			return;
		switch (screenState)
		{
			case 0:
				paintPlay(g);
				break;
			case 1:
				paintMenu(g, null, GameData.mainMenuLabels, "确定", null);
				break;
			case 2:
				paintLevelSelect(g);
				break;
			case 3:
				GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
				GameData.fillColoredRect(g, 20, 60, 200, 190, 0xFFFFCC);
				GameData.drawOutlinedText(g, GameData.mainMenuLabels[1], 120, 20, 17, 0, 0xFFFFFF, GameData.largeBoldFont);
				GameData.drawWrappedText(g, helpText, 30, 66, 0, helpOffset, 0, 0, GameData.boldMediumFont);
				GameData.drawScrollBar(g, helpText, 211, 66, 180, helpOffset, 8, 0);
				paintSoftKeys(g, null, GameData.commandLabels[2]);
				break;
			case 4:
				GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
				GameData.drawOutlinedText(g, GameData.mainMenuLabels[2], 120, 20, 17, 0, 0xFFFFFF, GameData.largeBoldFont);
				for (int i = 0; i < GameData.aboutLines.length; i++)
					GameData.drawText(g, GameData.aboutLines[i], 120, 90 + i * 30, 17, 0xFFFF00, GameData.boldMediumFont);
				paintSoftKeys(g, null, GameData.commandLabels[2]);
				break;
			case 5:
				paintMenu(g, GameData.mainMenuLabels[3], new String[] { musicOn ? "音乐: 开" : "音乐: 关" }, "确定", GameData.commandLabels[2]);
				break;
			case 6:
				String[] items = new String[GameData.pauseMenuLabels.length];
				System.arraycopy(GameData.pauseMenuLabels, 0, items, 0, items.length);
				// The zoom entry shows the percentage: scale 0.75 adds 75%.
				items[3] = items[3] + (int) (scale * 100) + "%";
				paintMenu(g, GameData.playLabels[8], items, "确定", GameData.pauseMenuLabels[0]);
				break;
			case 7:
				GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
				GameData.drawOutlinedText(g, GameData.commandLabels[3], 120, 20, 17, 0, 0xFFFFFF, GameData.largeBoldFont);
				for (int i = 0; i < nameCount; i++)
				{
					GameData.drawText(g, (i + 1) + ". " + playerNames[i], 30, 70 + i * 30, 20, 0xFFFF00, GameData.boldMediumFont);
					GameData.drawText(g, String.valueOf(playerScores[i]), 210, 70 + i * 30, 24, 0xFFFF00, GameData.boldMediumFont);
				}
				paintSoftKeys(g, GameData.commandLabels[4], GameData.commandLabels[2]);
				break;
			case 8:
				GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
				PurchaseManager.drawMessages(g, new String[] { "", "购买完整版", "解锁全部关卡", "", "确定: 购买", "返回: 选关" });
				break;
			case 9:
				String[] slots = new String[GameData.stageUnlocked.length];
				// Slot labels add marks for empty, cleared and starred slots.
				for (int i = 0; i < slots.length; i++)
					slots[i] = "关卡" + (i + 1) + (GameData.stageUnlocked[i] ? "" : " 空") + (GameData.stageCleared[i] ? " 过" : "") + (GameData.stageStarred[i] ? " *" : "");
				paintMenu(g, GameData.commandLabels[10], slots, "确定", GameData.commandLabels[2]);
				break;
			case 10:
				paintEditor(g);
				break;
			case 11:
				paintMenu(g, GameData.commandLabels[10], GameData.editorMenuLabels, "确定", GameData.commandLabels[2]);
				break;
			case 12:
				paintMenu(g, GameData.editorMenuLabels[1], GameData.saveMenuLabels, "确定", GameData.commandLabels[2]);
				break;
		}
	}

	private void paintSoftKeys(Graphics g, String left, String right)
	{
		if (left != null)
			GameData.drawText(g, left, 3, 317, 36, 0xFFFF00, GameData.boldMediumFont);
		if (right != null)
			GameData.drawText(g, right, 237, 317, 40, 0xFFFF00, GameData.boldMediumFont);
	}

	/**
	 * A black menu with the chosen entry red and the others yellow.
	 */
	private void paintMenu(Graphics g, String title, String[] items, String left, String right)
	{
		GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
		if (title != null)
			GameData.drawOutlinedText(g, title, 120, 20, 17, 0, 0xFFFFFF, GameData.largeBoldFont);
		// Rows 34 apart are centred on y 160 but start no higher than 70: 3 items start at 160 -
		// 51 = 109, while 6 items would start at 58 and start at 70 instead.
		int top = Math.max(160 - items.length * 17, 70);
		for (int i = 0; i < items.length; i++)
			GameData.drawText(g, items[i], 120, top + i * 34, 17, i == menuIndex ? 0xFF0000 : 0xFFFF00, GameData.largeBoldFont);
		paintSoftKeys(g, left, right);
	}

	private void paintLevelSelect(Graphics g)
	{
		GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
		GameData.drawOutlinedText(g, GameData.playLabels[2], 120, 8, 17, 0, 0xFFFFFF, GameData.largeBoldFont);
		// Levels show in pages of six; selectedLevel 8 shows levels 6 to 11, or fewer when
		// progressCount ends sooner.
		int first = selectedLevel / 6 * 6;
		for (int i = first; i < progressCount && i < first + 6; i++)
		{
			int x = GameData.levelButtonRects[(i - first) * 2];
			int y = GameData.levelButtonRects[(i - first) * 2 + 1];
			int color = i == selectedLevel ? 0xFF0000 : 0xFFFF00;
			GameData.drawRectOutline(g, x, y, 126, 30, color);
			String stars = "";
			// One star per stored progress byte; a locked level shows a lock mark instead.
			for (int s = 0; s < GameData.progressBytes[i]; s++)
				stars += "*";
			GameData.drawText(g, "第" + (i + 1) + "关 " + (isUnlocked(i) ? stars : "锁"), x + 63, y + 8, 17, color, GameData.boldMediumFont);
		}
		paintSoftKeys(g, GameData.commandLabels[10], GameData.commandLabels[2]);
	}

	private void paintPlay(Graphics g)
	{
		GameData.fillColoredRect(g, 0, 0, 240, 320, 0x102030);
		PoolPoint a = new PoolPoint();
		PoolPoint b = new PoolPoint();
		for (int i = 0; i < fixedLines.size(); i++)
			paintLine(g, (Body) fixedLines.get(i), a, b, 0x808080);
		for (int i = 0; i < cuttables.size(); i++)
		{
			Object item = cuttables.get(i);
			// Only the selected item blinks, and only while the level runs.
			int color = i == selectedCut && phase == 1 && updateCount / 8 % 2 == 0 ? 0xFF00FF : 0xFFFF00;
			if (item instanceof RopeJoint)
			{
				RopeJoint rope = (RopeJoint) item;
				view(rope.anchor, a);
				// A rope is drawn from its anchor to the centre of the body it holds.
				view(rope.body.getPosition(), b);
				// Other ropes are brown; the selected one takes the blink colour.
				g.setColor(i == selectedCut && phase == 1 ? color : 0xC08040);
				GameData.drawThickSegment(g, a, b);
				GameData.drawDot(g, (int) a.x, (int) a.y, 4, 0xFFFFFF);
			}
			else
				paintLine(g, (Body) item, a, b, color);
		}
		for (int i = 0; i < objects.size(); i++)
		{
			Body body = (Body) objects.get(i);
			int color = objectTypes[i] == 4 ? 0xFF0000 : objectTypes[i] == 5 ? 0x00FF00 : 0xC0C0C0;
			g.setColor(color);
			if (body.getShape() instanceof CircleShape)
			{
				view(body.getPosition(), a);
				// The size is multiplied by scale so a ball zooms with the view.
				int size = (int) (((CircleShape) body.getShape()).getRadius() * 2 * scale);
				GameData.fillCircle(g, (int) a.x - size / 2, (int) a.y - size / 2, size, color);
			}
			else
			{
				// A box is filled as two triangles, corners 0,1,2 and 0,3,2, which share the
				// diagonal from corner 0 to 2; the corner points go back to ObjectPool afterwards.
				PoolPoint[] corners = ((BoxShape) body.getShape()).getVertices(body.getPosition(), body.getAngle());
				PoolPoint c = new PoolPoint();
				view(corners[0], a);
				view(corners[1], b);
				view(corners[2], c);
				GameData.drawTriangle(g, a, b, c);
				view(corners[3], b);
				GameData.drawTriangle(g, a, b, c);
				for (int j = 0; j < 4; j++)
					ObjectPool.releasePoint(corners[j]);
			}
		}
		GameData.drawText(g, GameData.playLabels[0] + timeLeft, 3, 2, 20, 0xFFFFFF, GameData.smallFont);
		GameData.drawText(g, GameData.playLabels[6] + cutsLeft, 3, 16, 20, 0xFFFFFF, GameData.smallFont);
		GameData.drawText(g, GameData.playLabels[7] + totalScore, 237, 2, 24, 0xFFFFFF, GameData.smallFont);
		if (phase == 0)
			GameData.drawOutlinedText(g, GameData.playLabels[5], 120, 150, 17, 0xFFFFFF, 0, GameData.largeBoldFont);
		else if (phase == 1 && settleCount > 0)
			GameData.drawOutlinedText(g, GameData.playLabels[4] + ((SETTLE_FRAMES - settleCount) / 10 + 1), 120, 150, 17, 0xFFFFFF, 0, GameData.largeBoldFont);
		if (phase < 2)
		{
			paintSoftKeys(g, GameData.commandLabels[7], GameData.commandLabels[1]);
			return;
		}
		GameData.fillColoredRect(g, 40, 110, 160, 80, 0);
		GameData.drawRectOutline(g, 40, 110, 160, 80, 0xFFFFFF);
		if (phase == 2)
		{
			GameData.drawOutlinedText(g, GameData.playLabels[1], 120, 120, 17, 0xFF0000, 0xFFFFFF, GameData.largeBoldFont);
			GameData.drawText(g, GameData.playLabels[7] + levelScore, 120, 155, 17, 0xFFFF00, GameData.boldMediumFont);
			boolean last = currentLevel + 1 >= progressCount;
			// Only built-in levels get a left key, either the next level or commandLabels[5] after
			// the last one; other levels show just the back key.
			paintSoftKeys(g, currentLevel < 0 ? null : last ? GameData.commandLabels[5] : GameData.playLabels[3], currentLevel < 0 ? GameData.commandLabels[2] : GameData.playLabels[2]);
		}
		else
		{
			GameData.drawOutlinedText(g, "失败", 120, 135, 17, 0x00FF00, 0xFFFFFF, GameData.largeBoldFont);
			paintSoftKeys(g, GameData.commandLabels[8], currentLevel < 0 ? GameData.commandLabels[2] : GameData.playLabels[2]);
		}
	}

	private void paintLine(Graphics g, Body line, PoolPoint a, PoolPoint b, int color)
	{
		// Drawn from the body's position to that position plus the segment's normalX and normalY,
		// both mapped through view.
		Segment segment = (Segment) line.getShape();
		view(line.getPosition(), a);
		b.x = line.getPosition().x + segment.normalX();
		b.y = line.getPosition().y + segment.normalY();
		// view reads each coordinate before writing the same one, so b can be both input and
		// output.
		view(b, b);
		g.setColor(color);
		GameData.drawThickSegment(g, a, b);
	}

	/**
	 * Puts into out where the world point p is drawn at the chosen scale, around the screen centre.
	 */
	private void view(PoolPoint p, PoolPoint out)
	{
		// Example at scale 0.5: world 200,160 is drawn at 160,160, and the centre 120,160 stays in
		// place.
		out.x = 120 + (p.x - 120) * scale;
		out.y = 160 + (p.y - 160) * scale;
	}
}
