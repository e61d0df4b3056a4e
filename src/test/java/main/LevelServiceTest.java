package main;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.HttpRequest;
import unnamed.LevelCanvas;
import unnamed.SaveStore;

/**
 * Level sharing against the stand-in level server of stubs/, which the emulator reaches through
 * the proxy options as the start command sets them.
 */
public class LevelServiceTest extends Phone
{
	static final String SERVICE = "http://levels.example/physics/out/interface.action?method=";
	/**
	 * With it, the saved level's header of name, author, tag and number is over 127 bytes, and
	 * holds an '&' beside those between the fields.
	 */
	static final String TAG = "难 & tag 标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签标签";

	@BeforeClass
	public static void startServer() throws Exception
	{
		start();
		// LevelServer is in the default package, which a named package cannot import, so it is
		// reached by reflection; port 0 lets the system pick a free port.
		int port = (Integer) Class.forName("LevelServer").getMethod("start", int.class).invoke(null, 0);
		// The tests below rely on each new connection reading these options again: they cut the
		// service off, or point at another server, by changing http.proxyPort alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * A port that nothing listens on.
	 */
	static String closedPort() throws Exception
	{
		// Bound and then closed at once, the port is free and nothing answers on it; getLocalPort
		// still gives the port after the close.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return String.valueOf(socket.getLocalPort());
	}

	/**
	 * Waits for the request's worker thread to finish.
	 */
	static void finish(HttpRequest request) throws Exception
	{
		((Thread) field(request, "worker")).join(5000);
	}

	static void upload(String name) throws Exception
	{
		assertEquals("上传成功", send(name));
	}

	/**
	 * Uploads the editor's layout through the upload form and returns the result alert's text.
	 */
	static String send(String name) throws Exception
	{
		// An earlier result alert times out first, so that the one seen is this upload's.
		waitUntil(() -> !(BTB.instance.display.getCurrent() instanceof Alert));
		game.uploadForm.name.setString(name);
		game.uploadForm.author.setString("Ann");
		game.uploadForm.tag.setString(TAG);
		game.uploadForm.difficulty.setSelectedIndex(1, true);
		BTB.instance.display.setCurrent(game.uploadForm.form);
		// Calls the form's listener with its own OK command, because the test has no soft key to
		// press for it.
		game.uploadForm.commandAction((Command) field(game.uploadForm, "okCommand"), game.uploadForm.form);
		return alert("上传");
	}

	/**
	 * Opens 更多游戏 from the main menu, as the user does.
	 */
	static void openBrowser() throws Exception
	{
		game.setState((byte) 1);
		keys(-2, -2, -2, -2, -5);
		waitFor(game.levelCanvas);
	}

	/**
	 * The names that the browser's list shows.
	 */
	static String[] shown()
	{
		return java.util.Arrays.copyOf(LevelCanvas.levelName, LevelCanvas.levelCount);
	}

	/**
	 * Waits for HttpRequest's result alert whose text starts so, and returns its text.
	 */
	static String alert(String start) throws InterruptedException
	{
		// Both checks are needed: another alert may still be showing, and only the text tells this
		// result apart from it.
		waitUntil(() -> BTB.instance.display.getCurrent() instanceof Alert
			&& ((Alert) BTB.instance.display.getCurrent()).getString().startsWith(start));
		return ((Alert) BTB.instance.display.getCurrent()).getString();
	}

	static void browserKey(int key) throws InterruptedException
	{
		game.levelCanvas.keyPressed(key);
		// The test does not step the browser, so each key gets a fixed pause; results that depend
		// on the network are still waited for by their own condition.
		Thread.sleep(250);
	}

	@Test
	public void anUploadedLayoutComesBackSavesLocallyAndLoadsAsItWasMade() throws Exception
	{
		EditorTest.openSlot(5);
		keys('2', '5', -5, '1', '5', '5', -5, '3', '4', -2, '4');
		String made = EditorTest.layout();
		upload("第一关");

		// 更多游戏: no saved levels yet, so the online browser; 难, by time, the list, the level.
		openBrowser();
		assertEquals(20, GameCanvas.screenState);
		browserKey(-2);
		browserKey(-5);
		// Cleared so that the wait for the download below cannot pass on data left from before.
		LevelCanvas.selectedLevelData = null;
		browserKey(-5);
		waitUntil(() -> LevelCanvas.levelName != null && LevelCanvas.levelCount == 1);
		assertEquals("第一关", LevelCanvas.levelName[0]);
		assertEquals("Ann", LevelCanvas.authorName[0]);
		browserKey(-5);
		waitUntil(() -> LevelCanvas.selectedLevelData != null);
		assertEquals(TAG, LevelCanvas.selectedTag);
		byte[] downloaded = LevelCanvas.selectedLevelData;
		browserKey(-6);
		assertEquals("保存成功", alert("保存"));

		// With the service out of reach, the level asked for again does not come, and 保存 keeps
		// nothing; a new query's list does not come either, and offers nothing to choose.
		String port = System.getProperty("http.proxyPort");
		// Requests through the proxy now meet a refused connection.
		System.setProperty("http.proxyPort", closedPort());
		try
		{
			browserKey(-7);
			browserKey(-5);
			browserKey(-6);
			browserKey(-7);
			browserKey(-7);
			browserKey(-5);
			browserKey(-5);
			// None of the keys pressed while the service was cut off moves the browser out of
			// viewState 2.
			assertEquals((byte) 2, field(game.levelCanvas, "viewState"));
		}
		finally
		{
			// Restored in finally, so a failed assert here does not leave the later tests without
			// the service.
			System.setProperty("http.proxyPort", port);
		}

		// The browser still answers. A header that its length byte cannot hold is not saved.
		browserKey(-7);
		assertEquals((byte) 1, field(game.levelCanvas, "viewState"));
		browserKey(-5);
		waitUntil(() -> LevelCanvas.levelCount == 1);
		browserKey(-5);
		waitUntil(() -> LevelCanvas.selectedLevelData != null);
		waitUntil(() -> !(BTB.instance.display.getCurrent() instanceof Alert));
		// Doubling the tag pushes the header past what its length byte can count, so this 保存 must
		// fail.
		LevelCanvas.selectedTag = TAG + TAG;
		browserKey(-6);
		assertEquals("保存失败", alert("保存"));

		// The store holds only the first save, with the bytes as they were downloaded, so neither
		// the cut-off 保存 nor the failed one added a level.
		assertTrue(game.levelCanvas.loadLevels());
		assertArrayEquals(new String[] { "第一关" }, shown());
		assertArrayEquals(downloaded, game.levelCanvas.levelDataList[0]);
		// With the objects and flags emptied, the layout compared below can come only from
		// loadLevel.
		GameData.levelObjects = new short[0][];
		for (int i = 0; i < GameCanvas.flags.length; i++)
			GameCanvas.flags[i] = 0;
		SaveStore.loadLevel(0);
		LevelCanvas.startGame = true;
		game.resumeGame();
		assertEquals(0, GameCanvas.screenState);
		assertEquals(made, EditorTest.layout());
	}

	@Test
	public void aVoteIsAnsweredAndCounted() throws Exception
	{
		upload("A");
		upload("B");
		// Nothing has been voted on yet, so in the most-voted order the levels keep their upload
		// order, and B, uploaded last, is the last row.
		HttpRequest query = new HttpRequest(SERVICE + "query&pointType=1&pointSearch=3&pageSize=50&appId=1", 0);
		finish(query);
		int last = LevelCanvas.levelCount - 1;
		assertEquals("B", LevelCanvas.levelName[last]);
		finish(new HttpRequest(SERVICE + "vote&pointNo=" + LevelCanvas.pointNo[last] + "&pointEva=0", 2));
		assertEquals("评价成功", alert("评价"));
		finish(new HttpRequest(SERVICE + "query&pointType=1&pointSearch=3&pageSize=50&appId=1", 0));
		assertEquals("B", LevelCanvas.levelName[0]);
	}

	@Test
	public void aNegativeCountOrAShortStreamLeavesTheEarlierList() throws Exception
	{
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", exchange -> {
			// A length of 0 makes HttpServer send the body chunked with no length given, so the
			// reader finds the end only when the stream closes.
			exchange.sendResponseHeaders(200, 0);
			DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
			// This leading 0 sits where LevelServer's query answer puts its 0, before the count.
			out.writeInt(0);
			if (exchange.getRequestURI().getPath().equals("/negative"))
				out.writeInt(-1);
			else
			{
				// Two entries are announced, one and a half arrive.
				out.writeInt(2);
				out.writeInt(7);
				out.writeShort(1);
				out.write('X');
				out.writeShort(1);
				out.write('Y');
				out.writeInt(8);
				// This second name announces 30 bytes, and only one arrives before the stream
				// ends.
				out.writeShort(30);
				out.write('Z');
			}
			exchange.close();
		});
		bad.start();
		// A list that neither bad answer may replace.
		LevelCanvas.levelName = new String[] { "kept" };
		LevelCanvas.levelCount = 1;
		try
		{
			String base = "http://127.0.0.1:" + bad.getAddress().getPort();
			finish(new HttpRequest(base + "/negative", 0));
			finish(new HttpRequest(base + "/short", 0));
		}
		finally
		{
			bad.stop(0);
		}
		assertArrayEquals(new String[] { "kept" }, LevelCanvas.levelName);
		assertEquals(1, LevelCanvas.levelCount);
	}

	/**
	 * `*` in the saved list, which must then show these names; then 试玩 on the chosen level,
	 * which must be the one with these cuts.
	 */
	static void deleteAndPlay(String[] left, int cuts) throws InterruptedException
	{
		browserKey(42);
		assertArrayEquals(left, shown());
		browserKey(-5);
		browserKey(-5);
		waitUntil(() -> GameCanvas.screenState == 0);
		assertEquals(cuts, GameData.cutCount);
	}

	@Test
	public void starDeletesTheChosenSavedLevelAndTrialPlayLoadsTheChosenOne() throws Exception
	{
		// Levels that other tests saved go first, and the browser starts as on its first opening.
		SaveStore store = (SaveStore) field(game.levelCanvas, "stageStore");
		// At most 20 deletions, so the loop ends even if loadLevels keeps answering true.
		for (int i = 0; i < 20 && game.levelCanvas.loadLevels(); i++)
			store.deleteRecord(0);
		for (String name : new String[] { "viewState", "downloadState", "difficultyIndex", "sortIndex", "pageOffset", "selectedRow" })
		{
			java.lang.reflect.Field state = LevelCanvas.class.getDeclaredField(name);
			state.setAccessible(true);
			// Byte fields need a Byte: Field.set does not narrow an Integer to a byte and throws
			// instead.
			state.set(game.levelCanvas, state.getType() == byte.class ? (Object) (byte) 0 : (Object) 0);
		}
		// Three uploads told apart by their cuts: Alpha 1, Tower 2, Alpha 3.
		EditorTest.openSlot(6);
		keys('1');
		String[] names = { "Alpha", "Tower", "Alpha" };
		for (int i = 0; i < 3; i++)
		{
			// Each upload carries its own cut count, which is how deleteAndPlay tells the saved
			// levels apart.
			GameData.cutCount = (short) (i + 1);
			upload(names[i]);
		}

		// The online list of 难 by time shows the newest first; each is saved, oldest first.
		openBrowser();
		browserKey(-2);
		browserKey(-5);
		// Cleared so that the wait below sees the new list and not an earlier one.
		LevelCanvas.levelName = null;
		browserKey(-5);
		waitUntil(() -> LevelCanvas.levelName != null);
		browserKey(-2);
		browserKey(-2);
		for (int i = 0; i < 3; i++)
		{
			if (i > 0)
			{
				browserKey(-7);
				browserKey(-1);
			}
			LevelCanvas.selectedLevelData = null;
			browserKey(-5);
			waitUntil(() -> LevelCanvas.selectedLevelData != null);
			browserKey(-6);
		}

		openBrowser();
		// With saved levels, 更多游戏 opens the saved list (21); with none, it opened the online
		// browser (20), as in the first test.
		assertEquals(21, GameCanvas.screenState);
		assertArrayEquals(names, shown());
		// Tower, in the middle, goes; the chosen row is then the second Alpha, which 试玩 plays.
		browserKey(-2);
		deleteAndPlay(new String[] { "Alpha", "Alpha" }, 3);

		// Back in the list, that Alpha goes; the first one is left, chosen and played.
		openBrowser();
		browserKey(-7);
		deleteAndPlay(new String[] { "Alpha" }, 1);

		openBrowser();
		browserKey(-7);
		// Deleting the last saved level leaves both the list and the store empty.
		browserKey(42);
		assertEquals(0, LevelCanvas.levelCount);
		assertFalse(game.levelCanvas.loadLevels());
	}

	@Test
	public void anUploadMarksItsSlotOnlyWhenTheServiceAnswersSuccess() throws Exception
	{
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			// A well-formed answer whose one byte is 1, which is what LevelServer gives for an
			// upload it did not store.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write(1);
			exchange.close();
		});
		refusing.start();
		String port = System.getProperty("http.proxyPort");
		EditorTest.openSlot(4);
		keys('1');
		// Cleared first, so that only a successful upload can set it again.
		GameData.stageStarred[4] = false;
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try
		{
			assertEquals("上传失败", send("X"));
			// The upload cannot connect.
			System.setProperty("http.proxyPort", closedPort());
			assertEquals("上传失败", send("X"));
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
			refusing.stop(0);
		}
		assertFalse(GameData.stageStarred[4]);
		upload("X");
		assertTrue(GameData.stageStarred[4]);
	}
}
