/*
 * Drives level one through GameCanvas key handling and frame ticks from the shared Phone harness,
 * checking a win, a loss, a timeout, the locked and paid level path and the top list that
 * ScoreStore keeps. All tests share the static game state, so each one sets what it relies on,
 * such as levelCompleted, before it navigates.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the built-in levels through the game's own key handling.
 */
public class GameTest extends Phone
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	/**
	 * From state 2 this key sequence picks level one and starts it; screen 0 with phase 1 is the
	 * running level that run() keeps stepping.
	 */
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
		// One frame more than 60 * 50 keeps run() going past the level's countdown, so only time
		// can end it.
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
		ok(BTB.instance.formTopScore);
		assertEquals(7, GameCanvas.screenState);
		assertEquals("ANNA", GameCanvas.playerNames[0]);

		// Clearing the values in memory first means the asserts after loadRecord(1) can only pass
		// on what the store kept.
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
