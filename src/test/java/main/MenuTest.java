/*
 * Plays level one for 120 frames, then checks that the pause menu and an interruption through
 * hideNotify both hold the countdown and return to the level where it stood. Phone's keys and run
 * drive GameCanvas directly.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pause menu and the pause of an interruption, in the middle of level 1.
 */
public class MenuTest extends Phone
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	static void playLevelOne(int frames)
	{
		game.setState((byte) 2);
		keys(-1, -1, -1, -5, -5);
		run(frames);
		assertEquals(1, game.phase);
		assertEquals(58, game.timeLeft);
	}

	@Test
	public void thePauseMenuReachesItsScreensAndTheLevelGoesOnWhereItStood()
	{
		playLevelOne(120);
		keys(-6);
		assertEquals(6, GameCanvas.screenState);
		for (int i = 0; i < 200; i++)
			game.tick();
		assertEquals(58, game.timeLeft);
		// 设置 and back, 排行榜 and back.
		keys(-2, -5);
		assertEquals(5, GameCanvas.screenState);
		keys(-7);
		assertEquals(6, GameCanvas.screenState);
		keys(-2, -2, -5);
		assertEquals(7, GameCanvas.screenState);
		keys(-7);
		assertEquals(6, GameCanvas.screenState);
		// 返回游戏.
		keys(-1, -1, -5);
		assertEquals(0, GameCanvas.screenState);
		// Frames 29 and 30 after resuming pin the exact frame where the next second is taken, so a
		// pause that lost or added frames fails here.
		run(29);
		assertEquals(58, game.timeLeft);
		run(1);
		assertEquals(57, game.timeLeft);
		// 选关 leaves the level.
		keys(-6, -1, -1, -5);
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void anInterruptionPausesOnTheBrowsersPauseScreenUntilAKey() throws Exception
	{
		playLevelOne(120);
		// hideNotify switches to screen 18, which levelCanvas shows, so the resuming key goes to
		// that canvas and not to the game.
		game.hideNotify();
		assertEquals(18, GameCanvas.screenState);
		waitFor(game.levelCanvas);
		game.tick();
		assertEquals(58, game.timeLeft);
		game.levelCanvas.keyPressed(-5);
		assertEquals(0, GameCanvas.screenState);
		game.tick();
		waitFor(game);
		run(100);
		assertEquals(56, game.timeLeft);
	}
}
