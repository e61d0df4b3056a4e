package main;

import javax.microedition.lcdui.Form;

/**
 * The form that uploads the editor's level.
 */
public final class UploadForm
{
	public Form form = new Form("上传");
}
