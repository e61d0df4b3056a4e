package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the MIDlet in MicroEmulator without a window and plays through its own key handling. The
 * game loop is held, so each test steps the game itself.
 */
public class GameTest
{
	static GameCanvas game;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "main.BTB" });
		game = BTB.instance.bc;
		GameCanvas.stopRequested = true;
		waitFor(game);
	}

	/**
	 * Display changes reach the emulator through its event thread.
	 */
	static void waitFor(Object displayable) throws InterruptedException
	{
		for (int i = 0; i < 100 && BTB.instance.dis.getCurrent() != displayable; i++)
			Thread.sleep(50);
		assertSame(displayable, BTB.instance.dis.getCurrent());
	}

	static void keys(int... codes)
	{
		for (int i = 0; i < codes.length; i++)
			game.keyPressed(codes[i]);
	}

	static void run(int frames)
	{
		for (int i = 0; i < frames && game.phase == 1; i++)
			game.tick();
	}

	static void startLevelOne()
	{
		game.setState((byte) 2);
		keys(-1, -1, -1, -5, -5);
		assertEquals(0, GameCanvas.screenState);
		assertEquals(1, game.phase);
	}

	@Test
	public void levelOneIsWonWhenItsRedBallFallsOffTheScreen()
	{
		startLevelOne();
		keys(-5);
		run(600);
		assertEquals(2, game.phase);
		assertTrue(GameData.levelCompleted[0]);
		assertTrue(GameCanvas.totalScore > 0);
	}

	@Test
	public void levelOneIsLostWhenItsGreenBallFallsOffTheScreen()
	{
		startLevelOne();
		keys(-2, -5);
		run(600);
		assertEquals(3, game.phase);
	}

	@Test
	public void runningOutOfTimeLosesTheLevel()
	{
		startLevelOne();
		run(60 * 50 + 1);
		assertEquals(3, game.phase);
	}

	@Test
	public void aLockedLevelWaitsAndAPaidOneGoesThroughThePurchase()
	{
		GameData.levelCompleted[1] = false;
		game.setState((byte) 2);
		keys(-1, -1, -1, -2, -2, -5);
		assertEquals(2, GameCanvas.screenState);
		GameData.levelCompleted[1] = true;
		keys(-5);
		assertEquals(8, GameCanvas.screenState);
		game.tick();
		keys(-7);
		game.tick();
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void aRunEndsWithTheTypedNameInTheTopListWhichSurvivesTheStore() throws Exception
	{
		startLevelOne();
		keys(-5);
		run(600);
		long score = GameCanvas.totalScore;
		// 退出游戏 in the pause menu of the next level ends the run.
		keys(-6, -5, -6, -1, -5);
		waitFor(BTB.instance.formTopScore);
		BTB.instance.tfTopScore.setString("ANNA");
		java.lang.reflect.Field ok = BTB.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		BTB.instance.commandAction((javax.microedition.lcdui.Command) ok.get(BTB.instance), BTB.instance.formTopScore);
		assertEquals(7, GameCanvas.screenState);
		assertEquals("ANNA", GameCanvas.playerNames[0]);

		GameCanvas.playerNames[0] = null;
		GameCanvas.playerScores[0] = 0;
		GameData.levelCompleted[0] = false;
		GameData.progressBytes[0] = 0;
		ScoreStore.loadRecord(1);
		assertEquals("ANNA", GameCanvas.playerNames[0]);
		assertEquals(score, GameCanvas.playerScores[0]);
		assertTrue(GameData.levelCompleted[0]);
		assertEquals(1, GameData.progressBytes[0]);
	}
}
