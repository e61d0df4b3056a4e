/*
 * Runs a paid unlock for the game as a small state machine that is driven by key bits and drawn on
 * a 240x320 screen. updateState moves the shared static state forward on each call. Confirming on
 * the action page starts a background thread whose run method posts an empty request through a
 * configured gateway and reads a status code from the reply. run then sets state 3 or fills the
 * tail of the error text and sets state 4, and drawMessages picks what to draw from that same
 * state. A one-byte record in the "buyGame" record store remembers a purchase, so state 0 can go
 * straight to 6 later.
 */
package main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.XConnection;

public final class PurchaseManager implements Runnable {
	private static final String[] successMessages = {
		"", "您已购买成功", "请继续游戏。",
		"", "扣除话费5元", "", "状态码：1300"
	};
	private static final String[] activationMessages = {
		"", "激活成功", "本次激活不扣费",
		"请继续游戏", "", "",
		"状态码：1301"
	};
	private static final String[] connectingMessages = {
		"", "", "", "",
		"", "正在连接网络", "请稍候……", ""
	};
	/**
	 * The nine rows are drawn top to bottom, one per line; run and resetState write only the last
	 * four slots (index 5 for unknown codes, 6 to 8 for known ones), so the earlier rows stay as
	 * given.
	 */
	private static final String[] errorMessages = {
		"", "", "激活失败", "",
		"", "", "", "",
		""
	};
	/**
	 * Chooses which block state 3 draws: true for status 1300 (paid), false for 1301 (activation
	 * without charge).
	 */
	private static boolean showSuccess = true;
	private static int margin = 5;
	/**
	 * Mirrors the stored record: loadBuyState reads it, and saveBuyState writes it as byte 1 or 0.
	 */
	private static boolean purchased = false;
	/**
	 * Holds the text after "status=" in the last reply; it stays empty when the reply has no body,
	 * and resetState clears it.
	 */
	private static String statusCode = "";
	// 0 start, 1 action page, 2 connecting, 3 success, 4 error, 6 already bought
	public static int state = -1;
	/**
	 * Set while a request thread exists, so repeated confirm presses in state 1 start at most one;
	 * states 3 and 4 clear it so a retry can start a new thread.
	 */
	private static PurchaseManager instance;
	
	/**
	 * Starts the network request as soon as the object is made, so construction alone triggers
	 * run.
	 */
	private PurchaseManager() {
		Thread t = new Thread(this);
		t.start();
	}
	
	private static int parseCode(String code) {
		int errCode = Integer.parseInt(code);
		return errCode;
	}
	
	/**
	 * Runs on its own thread and reports only through the static fields state, showSuccess,
	 * purchased, statusCode and errorMessages, which the UI thread polls.
	 */
	public void run() {
		InputStream dis = null;
		HttpConnection c = null;
		try {
			int retCode = 0;
			String host;
			String urlString = "http://pay.example";
			// The gateway is named by the JAD attribute Pay-Gateway; without it there is no network.
			String gateway = BTB.instance.getAppProperty("Pay-Gateway");
			// A missing property throws here and lands in the catch, which shows the network setup
			// message in state 4.
			if (gateway == null) {
				throw new IOException("Pay-Gateway");
			}
			int index = urlString.indexOf("//");
			if (index != -1) {
				index += 2;
				int index_slah = urlString.indexOf('/', index);
				if (index_slah != -1) {
					host = urlString.substring(index, index_slah);
					urlString = gateway + urlString.substring(index_slah);
				} else {
					host = urlString.substring(index);
					urlString = gateway;
				}
			}
			else {
				host = null;
			}
			XConnection smsConnection = new XConnection();
			// Whether the sms branch is taken depends only on the gateway value, because urlString
			// now starts with it.
			if (urlString.startsWith("sms")) {
				c = (HttpConnection) smsConnection;
			} else {
				c = (HttpConnection) Connector.open(urlString, Connector.READ, true);
			}
			
			// Passes the original host name in a header, since the connection itself is opened to
			// the gateway address.
			if (host != null) {
				c.setRequestProperty("X-Online-Host", host);
			}
			
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("accept", "application/vnd.oma.dd+xml, */*");
			c.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			c.setRequestProperty("Content-Length", "0");
			c.setRequestProperty("Content-Language", "en-US");

			// open the connection and get the response code
			retCode = c.getResponseCode();
			
			// Only a 200 reply opens a body stream; the length read below comes from the same
			// connection.
			if (retCode == 200) {
				dis = c.openInputStream();
			}

			int contentLength = (int) c.getLength();
			if (contentLength > 0) {
				int offset = 0;
				int actual = 0;
				byte[] httpData = new byte[contentLength];
				// Reads until the declared length is filled or read returns -1; each pass adds the
				// count just read to offset.
				while (offset != contentLength && actual != -1) {
					actual = dis.read(httpData, offset, contentLength - offset);
					offset += actual;
				}
				
				String rsp = new String(httpData);
				
				// the hRet value is only checked for presence, not kept
				String hRet = rsp.substring(rsp.indexOf("hRet=") + 5);
				hRet.substring(0, hRet.indexOf("\r"));
				
				// Takes the text after "status=" up to the next carriage return, so a body such as
				// "status=1300\r\n" yields "1300".
				String status = rsp.substring(rsp.indexOf("status=") + 7);
				statusCode = status.substring(0, status.indexOf("\r"));
			}
			
			// Only 1300 writes the record store, so an activation (1301) counts as purchased for
			// this session alone.
			if(statusCode.equals("1300")) {
				showSuccess = true;
				state = 3;
				purchased = true;
				saveBuyState();
			} else if(statusCode.equals("1301")) {
				showSuccess = false;
				state = 3;
				purchased = true;
			}else if(statusCode.equals("115")) {
				errorMessages[errorMessages.length - 3] = "您还没有订购本";
				errorMessages[errorMessages.length - 2] = "业务，请先订购";
				errorMessages[errorMessages.length - 1] = "状态码：" + 115;
				state = 4;
			}else if(statusCode.equals("118")) {
				errorMessages[errorMessages.length - 3] = "您已经订购本";
				errorMessages[errorMessages.length - 2] = "业务";
				errorMessages[errorMessages.length - 1] = "状态码：" + 118;
				state = 4;
			}else if(statusCode.equals("139")) {
				errorMessages[errorMessages.length - 3] = "您的手机号码无";
				errorMessages[errorMessages.length - 2] = "法使用本业务";
				errorMessages[errorMessages.length - 1] = "状态码：" + 139;
				state = 4;
			}else if(statusCode.equals("140")) {
				errorMessages[errorMessages.length - 3] = "您没有点播本";
				errorMessages[errorMessages.length - 2] = "业务";
				errorMessages[errorMessages.length - 1] = "状态码：" + 140;
				state = 4;
			}else if(statusCode.equals("141")) {
				errorMessages[errorMessages.length - 3] = "您的手机号码无";
				errorMessages[errorMessages.length - 2] = "法使用本业务";
				errorMessages[errorMessages.length - 1] = "状态码：" + 141;
				state = 4;
			}else if(statusCode.equals("1832")) {
				errorMessages[errorMessages.length - 3] = "此业务未上线，";
				errorMessages[errorMessages.length - 2] = "敬请期待";
				errorMessages[errorMessages.length - 1] = "状态码：" + 1832;
				state = 4;
			}else if(statusCode.equals("1836")) {
				errorMessages[errorMessages.length - 3] = "此业务待测试";
				errorMessages[errorMessages.length - 2] = "状态码：" + 1836;
				errorMessages[errorMessages.length - 1] = "";
				state = 4;
			}else if(statusCode.equals("1874")) {
				errorMessages[errorMessages.length - 3] = "您的手机号码无";
				errorMessages[errorMessages.length - 2] = "法使用本业务";
				errorMessages[errorMessages.length - 1] = "状态码：" + 1874;
				state = 4;
			}else if(statusCode.equals("1875")) {
				errorMessages[errorMessages.length - 3] = "无法获取您的手";
				errorMessages[errorMessages.length - 2] = "机号请稍候再试";
				errorMessages[errorMessages.length - 1] = "状态码：" + 1875;
				state = 4;
			}else if(statusCode.equals("1877")) {
				errorMessages[errorMessages.length - 3] = "请使用手机访问";
				errorMessages[errorMessages.length - 2] = "状态码：" + 1877;
				errorMessages[errorMessages.length - 1] = "";
				state = 4;
			} else if (parseCode(statusCode) >= 9000){
				errorMessages[errorMessages.length - 3] = "系统繁忙,";
				errorMessages[errorMessages.length - 2] = "请您稍后再试";
				errorMessages[errorMessages.length - 1] = "状态码：" + parseCode(statusCode);
				state = 4;
			}
			else{
				// An unknown code below 9000 writes only the index 5 slot, leaving slots 6 to 8 as
				// resetState left them.
				errorMessages[errorMessages.length - 4] = "错误号:" + statusCode;
				state = 4;
			}

			if (dis != null) {
				dis.close();
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			state = 4;
			errorMessages[errorMessages.length - 3] = "请确认您已经";
			errorMessages[errorMessages.length - 2] = "正确地配置了";
			errorMessages[errorMessages.length - 1] = "手机的上网方式";
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens only an existing store (create flag false) and overwrites record 1 with one byte;
	 * failures are printed and the state is not saved.
	 */
	private static void saveBuyState() {
		RecordStore rs = null;
		byte[] buyInfo = new byte[2];
		try {
			rs = RecordStore.openRecordStore("buyGame", false);
			buyInfo[0] = (byte) (purchased ? 1 : 0);
			rs.setRecord(1, buyInfo, 0, 1);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored flag; on first run the store is missing, so it is created with a zero
	 * byte as record 1 (the first id a new store hands out) and false is returned.
	 */
	private static boolean loadBuyState() {
		RecordStore rs = null;
		byte[] buyInfo = new byte[1];
		try {
			rs = RecordStore.openRecordStore("buyGame", false);
			buyInfo = rs.getRecord(1);
			purchased = buyInfo[0] == 1;
		} catch (RecordStoreNotFoundException e) {
			try {
				rs = RecordStore.openRecordStore("buyGame", true);
				rs.addRecord(buyInfo, 0, 1);
				rs.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			purchased = false;
			saveBuyState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return purchased;
	}
	
	// key bits: 0x10 and 0x20 confirm, 0x40 goes back
	protected static int updateState(int keyStates) {
		// Returns 6 when the game is bought (from the store or after success), -2 when back is
		// pressed on the action page, and 0 otherwise; state 2 waits for run to leave it.
		switch (state) {
			case 0:
				// State 0 looks at the store every time it is entered, so a saved purchase skips
				// the action page.
				if (loadBuyState()) {
					state = 6;
					return 6;
				} else {
					state = 1;
				}
				break;
			case 1:
				if ((keyStates & 0x10) != 0 ||
					(keyStates & 0x20) != 0) {
					state = 2;
					if (instance == null) {
						instance = new PurchaseManager();
					}
				}
				// Back is checked after confirm, so if both bits are set in one call, back wins
				// and state returns to 0, while the thread may already be started.
				if ((keyStates & 0x40) != 0) {
					resetState();
					return -2;
				}
				break;
			case 2:
				break;
			case 3:
				instance = null;
				if ((keyStates & 0x10) != 0 ||
					(keyStates & 0x20) != 0) {
					resetState();
					state = 6;
					return 6;
				}
				break;
			case 4:
				// Any of the three keys clears the error text and returns to the action page for
				// another try.
				instance = null;
				if ((keyStates & 0x10) != 0 ||
					(keyStates & 0x20) != 0 ||
					(keyStates & 0x40) != 0) {
					resetState();
					state = 1;
				}
				break;
		}
		return 0;
	}

	/**
	 * Clears the four writable error slots so text from an earlier failure is not shown again.
	 */
	private static void resetState() {
		state = 0;
		statusCode = "";
		errorMessages[errorMessages.length - 4] = "";
		errorMessages[errorMessages.length - 3] = "";
		errorMessages[errorMessages.length - 2] = "";
		errorMessages[errorMessages.length - 1] = "";
	}

	/**
	 * The messages argument is drawn only in state 1, left-aligned from x=120; the other states
	 * draw their own tables centred on x=120, half of the 240-pixel width.
	 */
	public static void drawMessages(Graphics gc, String[] messages) {
		gc.setFont(Font.getFont(0, 0, 8));
		switch (state) {
		case 1:
			drawFrame(gc);
			gc.setColor(0xFFFFFF);
			for (int i = 0; i < messages.length; i++) {
				// Rows are 20 pixels apart from y=5, so the ninth row of the error table starts at
				// 5 + 8 * 20 = 165.
				gc.drawString(messages[i], 120, margin + i * 20, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 2:
			drawFrame(gc);
			gc.setColor(0xFFFFFF);
			for (int i = 0; i < connectingMessages.length; i++) {
				gc.drawString(connectingMessages[i], 120, margin + i * 20,
						Graphics.HCENTER | Graphics.TOP);
			}
			break;
		case 3:
			drawFrame(gc);
			gc.setColor(0xFFFFFF);
			if (showSuccess) {
				for (int i = 0; i < successMessages.length; i++) {
					gc.drawString(successMessages[i], 120, margin + i * 20,
							Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				for (int i = 0; i < activationMessages.length; i++) {
					gc.drawString(activationMessages[i], 120, margin + i * 20,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			break;
		case 4:
			drawFrame(gc);
			gc.setColor(0xFFFFFF);
			for (int i = 0; i < errorMessages.length; i++) {
				gc.drawString(errorMessages[i], 120, margin + i * 20,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
	
	/**
	 * Fills a 230x310 black panel inset by the 5-pixel margin and outlines it one pixel inside, so
	 * the right and bottom edges stay on the panel.
	 */
	private static void drawFrame(Graphics gc) {
		gc.setColor(0x000000);
		gc.fillRect(margin, margin, 240 - 2 * margin, 320 - 2 * margin);
		gc.setColor(0xFFFFFF);
		gc.drawRect(margin, margin, 240 - 2 * margin - 1, 320 - 2 * margin - 1);
		// No soft-key labels while connecting, and state 3 shows only the confirm label, matching
		// updateState, which ignores back in states 2 and 3.
		if (state != 2) {
			gc.setColor(0xFF00FF00);
			gc.drawString("确定", 10, 295, Graphics.LEFT | Graphics.TOP);
			if (state != 3) {
				gc.drawString("返回", 230, 295, Graphics.RIGHT | Graphics.TOP);
			}
		}
	}
}
