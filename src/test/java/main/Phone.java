package main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

/**
 * Starts the MIDlet once in MicroEmulator without a window, on the test's own classes, and holds
 * the game loop so that each test steps the game itself.
 */
class Phone
{
	static GameCanvas game;

	static synchronized void start() throws Exception
	{
		// Only the first call starts the emulator; later test classes in the same JVM share its
		// game and its static state.
		if (game != null)
			return;
		// --usesystemclassloader makes the emulator load main.BTB from the test classpath, so the
		// statics the tests read and write are the game's own.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "main.BTB" });
		game = BTB.instance.gameCanvas;
		GameCanvas.stopRequested = true;
		waitFor(game);
	}

	/**
	 * Display changes reach the emulator through its event thread, which hides the screen before
	 * only after it has shown the new one; the test goes on once that hide has run as well.
	 */
	static void waitFor(Object displayable) throws InterruptedException
	{
		waitUntil(() -> BTB.instance.display.getCurrent() == displayable);
		java.util.concurrent.atomic.AtomicBoolean queueRun = new java.util.concurrent.atomic.AtomicBoolean();
		BTB.instance.display.callSerially(() -> queueRun.set(true));
		waitUntil(queueRun::get);
	}

	/**
	 * Presses and releases each key in turn.
	 */
	static void keys(int... codes)
	{
		for (int i = 0; i < codes.length; i++)
		{
			game.keyPressed(codes[i]);
			game.keyReleased(codes[i]);
		}
	}

	/**
	 * Steps a running level until it ends or the frames are used up.
	 */
	static void run(int frames)
	{
		// Stops as soon as the phase leaves 1, so surplus frames never step a finished level or
		// another screen.
		for (int i = 0; i < frames && game.phase == 1; i++)
			game.tick();
	}

	/**
	 * Presses OK on one of BTB's forms, as the user does.
	 */
	static void ok(Object form) throws Exception
	{
		BTB.instance.commandAction((Command) field(BTB.instance, "okCommand"), (javax.microedition.lcdui.Displayable) form);
	}

	static Object field(Object owner, String name) throws Exception
	{
		return field(owner, name, owner.getClass());
	}

	/**
	 * getDeclaredField sees only the fields that this class itself declares, hence this overload
	 * for a field declared in a superclass.
	 */
	static Object field(Object owner, String name, Class declaring) throws Exception
	{
		java.lang.reflect.Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Waits up to five seconds for the condition, which another thread makes true.
	 */
	static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// 100 tries of 50 ms give the five seconds; the check after the loop fails the test if the
		// wait ran out.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
