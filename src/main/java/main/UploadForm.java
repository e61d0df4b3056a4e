package main;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.HttpRequest;

/**
 * The form that uploads the editor's level to the level service, with its name, author, tag and
 * difficulty.
 */
public final class UploadForm implements CommandListener
{
	/**
	 * Name and author take at most 16 characters and the tag 60. The service sees them only as
	 * encode writes them.
	 */
	public Form form = new Form("上传");
	TextField name = new TextField("关卡名称:", null, 16, TextField.ANY);
	TextField author = new TextField("上传者名称:", null, 16, TextField.ANY);
	TextField tag = new TextField("标签:", null, 60, TextField.ANY);
	ChoiceGroup difficulty = new ChoiceGroup("难度:", ChoiceGroup.EXCLUSIVE, new String[] { "易", "难" }, null);
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command backCommand = new Command("返回", Command.BACK, 1);

	public UploadForm()
	{
		form.append(name);
		form.append(author);
		form.append(tag);
		form.append(difficulty);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	/**
	 * OK posts the layout in GameData, and HttpRequest marks the slot uploaded once the service
	 * answers success; back returns to the editor.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		// OK leaves this form on screen; only the back command changes the display.
		if (c == okCommand)
		{
			new HttpRequest(uploadUrl(), 1);
			return;
		}
		// State 10 is the editor screen, the one EditorTest.openSlot ends on.
		GameCanvas.instance.setState((byte) 10);
		BTB.instance.display.setCurrent(GameCanvas.instance);
	}

	final String uploadUrl()
	{
		// pointType is the selected index, 0 for 易 and 1 for 难. Every typed value goes through
		// encode, so an & or = in a name cannot start a new parameter.
		return "http://levels.example/physics/out/interface.action?method=upload&pointName=" + encode(name.getString())
			+ "&pointAuthor=" + encode(author.getString()) + "&pointTag=" + encode(tag.getString())
			+ "&pointType=" + difficulty.getSelectedIndex() + "&appId=1";
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s; letters, digits and -_.~ stay as they are.
	 */
	static String encode(String s)
	{
		StringBuffer out = new StringBuffer();
		try
		{
			byte[] bytes = s.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++)
			{
				// Masking turns the signed byte into 0..255. 关 starts with byte 0xE5, which as a
				// byte is -27; shifted unmasked, it would index the hex table below 0.
				int b = bytes[i] & 0xFF;
				if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0)
					out.append((char) b);
				else
					out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// If UTF-8 is refused, nothing has been appended yet, so the result is empty.
			e.printStackTrace();
		}
		return out.toString();
	}
}
