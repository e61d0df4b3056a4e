/*
 * Draws the about lines in white on black over the full screen. It then switches to the game
 * canvas in state 1 after 2.5 seconds or on the first key press, whichever comes first.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.BTB;
import main.GameCanvas;
import main.GameData;

/**
 * The first screen: the studio's lines for a moment, or until a key is pressed; then the main menu.
 */
public final class SplashScreen extends Canvas
{
	private BTB midlet;
	private GameCanvas canvas;
	private Timer timer = new Timer();
	private boolean finished = false;

	public SplashScreen(BTB midlet, GameCanvas canvas)
	{
		this.midlet = midlet;
		this.canvas = canvas;
		setFullScreenMode(true);
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				finish();
			}
		}, 2500);
	}

	protected final void paint(Graphics g)
	{
		GameData.fillColoredRect(g, 0, 0, 240, 320, 0);
		for (int i = 0; i < GameData.aboutLines.length; i++)
			GameData.drawText(g, GameData.aboutLines[i], 120, 100 + i * 25, 17, 0xFFFFFF, GameData.boldMediumFont);
	}

	protected final void keyPressed(int key)
	{
		finish();
	}

	/**
	 * The timer thread and the key handler can both get here. The lock and the flag let the switch
	 * happen once, and cancel drops a timer that has not fired.
	 */
	private synchronized void finish()
	{
		if (finished)
			return;
		finished = true;
		timer.cancel();
		canvas.setState((byte) 1);
		midlet.display.setCurrent(canvas);
	}
}
