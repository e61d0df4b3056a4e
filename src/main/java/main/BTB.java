/*
 * Runs as the application's MIDlet: the constructor builds the score store, the game canvas and
 * three input forms that share one OK command, then shows a splash screen. commandAction is the
 * single listener for those forms; it parses their numeric fields into gameCanvas.createParams, or
 * saves a top score, and after any OK hands the display back to the canvas. quitApp sets
 * GameCanvas's static stop flags before destroyApp saves scores and closes the record store, and
 * it relies on the static instance assigned near the end of the constructor.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashScreen;

public class BTB extends MIDlet implements CommandListener
{
	/**
	 * Assigned only after the GameCanvas is built, so code running inside the GameCanvas
	 * constructor still sees null here; quitApp dereferences it.
	 */
	public static BTB instance = null;
		
	public GameCanvas gameCanvas = null;
	public Display display = null;
	
	public ScoreStore record = null;
	
	//输入最高纪录
	public Form formTopScore = null;
	public TextField tfTopScore = null;
	private Command okCommand = null;

	//输入创建大小
	public Form formCreateSize = null;
	public TextField tfCreateW = null;
	public TextField tfCreateH = null;
	public TextField tfCreateX = null;
	public TextField tfCreateY = null;
	public TextField tfCreateR = null;
	public TextField tfCreateStep = null;
	public TextField tfCreateM = null;
	public TextField tfCreateC = null;
	
	public Form formCreateStep = null;
	
	public SplashScreen splash = null; 
	
	public BTB()
	{
		formTopScore = new Form(null);
		// Name entry is limited to 8 characters and is cleared after each OK, so the next entry
		// starts empty.
		tfTopScore = new TextField("请输入姓名:", null, 8, TextField.ANY);

		okCommand = new Command("OK", Command.OK, 1);
		
		formTopScore.append(tfTopScore);
		formTopScore.addCommand(okCommand);
		formTopScore.setCommandListener(this);
		
		formCreateSize = new Form(null);
		tfCreateW = new TextField("宽:", null, 3, TextField.NUMERIC);
		tfCreateH = new TextField("高:", null, 3, TextField.NUMERIC);
		tfCreateX = new TextField("X:", null, 3, TextField.NUMERIC);
		tfCreateY = new TextField("Y:", null, 3, TextField.NUMERIC);
		tfCreateR = new TextField("半径:", null, 3, TextField.NUMERIC);
		
		tfCreateStep = new TextField("Step:", null, 3, TextField.NUMERIC);
		tfCreateM = new TextField("质量:", null, 4, TextField.NUMERIC);
		tfCreateC = new TextField("Cut", null, 4, TextField.NUMERIC);
		
		formCreateStep = new Form(null);
		
		formCreateStep.append(tfCreateStep);
		formCreateStep.append(tfCreateM);
		formCreateStep.append(tfCreateC);
		
		formCreateStep.addCommand(okCommand);
		formCreateStep.setCommandListener(this);
		
		// commandAction reads whatever items this form holds when OK is pressed, and each item's
		// position on the form becomes its createParams index, so the order in which fields are
		// appended decides the slot they fill.
		formCreateSize.addCommand(okCommand);
		formCreateSize.setCommandListener(this);
				
		record = new ScoreStore();
		
		gameCanvas = new GameCanvas(this);
		display = Display.getDisplay(this);
		instance = this;
		
		splash = new SplashScreen(this,gameCanvas);
		display.setCurrent(splash);
	}
	
	public void startApp()
	{
		
	}
	
	public void pauseApp()
	{
		
	}
	
	public void destroyApp(boolean unconditional) 
	{
		// A failure to close the shared static store is only printed, so shutdown still continues.
		ScoreStore.saveRecord(1);
		try
		{
			ScoreStore.recordStore.closeRecordStore();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static final void quitApp()
	{
		ScoreStore.saveRecord(1);
		// stop the game loop before shutting down
		GameCanvas.stopRequested = true;
		GameCanvas.running = false;
		GameCanvas.exiting = true;
		// destroyApp runs before notifyDestroyed, so the store is closed before the platform is
		// told the MIDlet has ended.
		instance.destroyApp(true);
		instance.notifyDestroyed();		
	}

	public final void commandAction(Command c, Displayable d)
	{
		// One OK command serves all three forms, so the Displayable that sent it decides which
		// branch runs.
		if(c.equals(okCommand))
		{
			if(d.equals(formCreateSize))
			{
				String text = null;
				
				int value;
				int size = formCreateSize.size();
				TextField tf;
				
				for(int i = 0;i < size;i ++)
				{
					tf = (TextField)formCreateSize.get(i);
					text = tf.getString();
					// Blank fields are skipped, which leaves the earlier createParams value in
					// that slot.
					if(text.equals(""))
						continue;
					value = Integer.parseInt(tf.getString());
					
					if(tf.equals(tfCreateX) || tf.equals(tfCreateY))
					{
						// Position values are taken as typed, with no lower bound.
						gameCanvas.createParams[i] = value;
					}
					else if(tf.equals(tfCreateW) 
						|| tf.equals(tfCreateH) 
						|| tf.equals(tfCreateR))
					{
						// Width, height and radius below 20 are dropped: typing 15 for width keeps
						// the old value, while 25 replaces it.
						if(value >= 20)
							gameCanvas.createParams[i] = value;
					}
				}
				
				// After this the form is empty, so its fields must be appended again before it is
				// next shown.
				formCreateSize.deleteAll();
			}
			else if(d.equals(formTopScore))
			{
				gameCanvas.saveTopScore();
				tfTopScore.setString("");

				// The name field is cleared before the table is shown, so a later entry starts
				// blank.
				gameCanvas.showTopScores();
			}
			else if(d.equals(formCreateStep))
			{
				String text = null;
				
				int value;
				
				text = tfCreateStep.getString();
				if(!text.equals(""))
					gameCanvas.createParams[5] = Integer.parseInt(tfCreateStep.getString());
				
				text = tfCreateM.getString();
				if(!text.equals(""))
				{
					value = Integer.parseInt(text);
					if(value > 0)
						gameCanvas.createParams[4] = value;
				}
				
				text = tfCreateC.getString();
				if(!text.equals(""))
				{
					value = Integer.parseInt(text);
					if(value > 0)
						gameCanvas.createParams[6] = value;
				}
			}
			// Reached after any of the three branches, so each form hands control back to the
			// canvas.
			gameCanvas.setState(gameCanvas.lastState);
			gameCanvas.setFullScreenMode(true);
			display.setCurrent(gameCanvas);
		}
	}

}
