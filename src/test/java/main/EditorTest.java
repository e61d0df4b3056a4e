package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Custom levels: the editor's own keys and forms, the slots of ScoreStore, the test play and the
 * upload form.
 */
public class EditorTest extends Phone
{
	/**
	 * The MIDlet starts only once, so state carries from test to test. The tests therefore use
	 * different slots.
	 */
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	/**
	 * From the level select, opens the editor on custom slot `slot`.
	 */
	static void openSlot(int slot)
	{
		// Starts from state 2, then checks for screen 9, the slots, and after the choice screen
		// 10, the editor.
		game.setState((byte) 2);
		keys(-6);
		assertEquals(9, GameCanvas.screenState);
		// One move down for each slot, counting from the first.
		for (int i = 0; i < slot; i++)
			keys(-2);
		keys(-5);
		assertEquals(10, GameCanvas.screenState);
	}

	static String layout()
	{
		// Flattens the layout into one string. Each row's numbers are joined by commas and end
		// with ';', then come the pins with their flags, the cut count and the flags, so one
		// compare checks all of it.
		StringBuffer text = new StringBuffer();
		short[][][] grids = { GameData.levelObjects, GameData.cutLines };
		for (int g = 0; g < 2; g++)
			for (int i = 0; i < grids[g].length; i++)
				for (int j = 0; j < grids[g][i].length; j++)
					text.append(grids[g][i][j]).append(j + 1 < grids[g][i].length ? "," : ";");
		short[][] pins = { GameData.pinA, GameData.pinB, GameData.pinC };
		for (int i = 0; i < 3; i++)
			text.append(" pin").append(GameCanvas.flags[4 + i]).append(':').append(pins[i][0]).append(',').append(pins[i][1]);
		return text.append(" cut").append(GameData.cutCount).append(" flags").append(GameCanvas.flags[0]).append(GameCanvas.flags[1]).append(GameCanvas.flags[2]).toString();
	}

	@Test
	public void aLayoutBuiltInTheEditorSurvivesSavingToItsSlotAndLoadingBack() throws Exception
	{
		openSlot(2);
		// A red ball; the cursor down 20; a green box; a line moved down 10; a second line; pins A
		// and B.
		keys('1', '5', -5, -2, -2, -2, -2, '2', '5', '5', -5, '3', -2, -2, '3', '4', '4');
		// Pin B to 30,40 through the size form; three cuts through the step form.
		keys('7');
		BTB.instance.tfCreateX.setString("30");
		BTB.instance.tfCreateY.setString("40");
		ok(BTB.instance.formCreateSize);
		keys('9');
		BTB.instance.tfCreateC.setString("3");
		ok(BTB.instance.formCreateStep);
		String built = layout();
		assertEquals("0,120,160,4,12,0,10;1,120,180,5,30,30,10;120,190,180,190;120,180,180,180; pin1:120,180 pin1:30,40 pin0:0,0 cut3 flags112", built);
		// 保存, then 保存 in the save menu.
		keys(-6, -2, -5, -5);
		assertTrue(GameData.stageUnlocked[2]);
		// 退出 to the slots, and the slot opened again.
		keys(-6, -1, -5);
		assertEquals(9, GameCanvas.screenState);
		// Emptying the objects means the compare below passes only if opening the slot loads them
		// back.
		GameData.levelObjects = new short[0][];
		keys(-2, -2, -5);
		assertEquals(built, layout());
	}

	@Test
	public void aCustomLayoutIsPlayedAndWonLikeABuiltInOne()
	{
		openSlot(3);
		// A red ball, and a line under it moved left.
		keys('1', '5', -5, -2, -2, -2, -2, '3', -3, -3, -3, -3, -3, -3);
		keys(-6, -5);
		assertEquals(0, GameCanvas.screenState);
		keys(-5);
		// After 100 runs the phase must be 1. After a further 600 it must be 2, which also marks
		// slot 3 cleared.
		run(100);
		assertEquals(1, game.phase);
		keys(-5);
		run(600);
		assertEquals(2, game.phase);
		assertTrue(GameData.stageCleared[3]);
		// 返回 goes back to the editor with the layout as it was.
		keys(-7);
		assertEquals(10, GameCanvas.screenState);
		// One line is left, so test play did not change the editor's layout.
		assertEquals(1, GameData.cutLines.length);
	}

	@Test
	public void theUploadUrlCarriesTheTypedValuesEncoded()
	{
		UploadForm upload = game.uploadForm;
		// The space, & and = must all be escaped, and each Chinese character becomes three UTF-8
		// bytes, six %XX in all.
		upload.name.setString("关卡 A&B");
		upload.author.setString("Ann");
		upload.tag.setString("x=1");
		// Index 1 is 难 and is sent as pointType=1.
		upload.difficulty.setSelectedIndex(1, true);
		assertEquals("http://levels.example/physics/out/interface.action?method=upload&pointName=%E5%85%B3%E5%8D%A1%20A%26B"
			+ "&pointAuthor=Ann&pointTag=x%3D1&pointType=1&appId=1", upload.uploadUrl());
	}
}
