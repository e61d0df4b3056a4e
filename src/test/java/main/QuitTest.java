package main;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * 退出 in the main menu ends the MIDlet, so it has a phone of its own.
 */
public class QuitTest extends Phone
{
	@Test
	public void quittingSavesTheProgressAndStopsTheLoop() throws Exception
	{
		start();
		GameData.levelCompleted[2] = true;
		GameData.progressBytes[2] = 3;
		game.setState((byte) 1);
		keys(-1, -5);
		assertFalse(GameCanvas.running);

		// Cleared so that the asserts below can pass only from the stored record.
		GameData.levelCompleted[2] = false;
		GameData.progressBytes[2] = 0;
		// Opened without create, so this throws unless quitting left the store behind.
		ScoreStore.recordStore = RecordStore.openRecordStore("Score.btb", false);
		ScoreStore.loadRecord(1);
		assertTrue(GameData.levelCompleted[2]);
		assertEquals(3, GameData.progressBytes[2]);
	}
}
