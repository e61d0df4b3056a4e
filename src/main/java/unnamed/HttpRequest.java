/*
 * Sends one HTTP exchange for the game on its own thread and applies the server's reply to shared
 * game and level-list state. The constructor picks a request type (0 to 3), serialises level data
 * into requestBuffer for type 1 only, and starts worker, which executes run(). run() posts that
 * buffer for type 1 or issues a GET for every other type, then passes a 200 reply to
 * handleResponse. handleResponse decodes the reply for the same type and either fills LevelCanvas
 * statics or shows an alert.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;

import main.BTB;
import main.GameCanvas;
import main.GameData;
import main.ScoreStore;

public final class HttpRequest extends Thread
{
    /**
     * 连接句柄
     */
    private HttpConnection connection = null;
    /**
     * 输出流句柄
     */
    private OutputStream outputStream;
    /**
     * 请求数据缓冲
     */
    private ByteArrayOutputStream requestBuffer;
    /**
     * 请求数据写入流
     */
    private DataOutputStream requestData;
    /**
     * 请求URL
     */
    private String url = null;
    /**
     * 线程句柄
     */
    private volatile Thread worker;
    /**
     * 通信类型
     */
    private int requestType;
    /**
     * Holds the alert built by the most recent upload or vote reply.
     */
    private Alert returnAlert;

    /**
     * 通信构造函数
     */
    public HttpRequest(String argUrl, int argRequestType)
    {
        url = argUrl;
        System.out.println("url = " + url);
        requestType = argRequestType;
        connection = null;
        requestBuffer = new ByteArrayOutputStream();
        requestData = new DataOutputStream(requestBuffer);
        // Only type 1 carries a request body; types 0, 2 and 3 leave requestBuffer empty and go
        // out as a plain GET.
        switch (argRequestType)
        {
            case 0:
                break;
            case 1:
                try
                {
                    // Payload layout: a byte count of cut lines, then for each line a byte length
                    // and that many shorts; the same is written for level objects. For example,
                    // cutLines {{1,2},{3}} writes byte 2, byte 2, short 1, short 2, byte 1, short
                    // 3.
                    int i, j, k;
                    int cutLineCount = GameData.cutLines.length;
                    int objectCount = GameData.levelObjects.length;
                    requestData.writeByte((byte) cutLineCount);
                    for (j = 0; j < cutLineCount; j++)
                    {
                        k = GameData.cutLines[j].length;
                        requestData.writeByte((byte) k);
                        for (i = 0; i < k; i++)
                            requestData.writeShort(GameData.cutLines[j][i]);
                    }
                    requestData.writeByte((byte) objectCount);
                    for (j = 0; j < objectCount; j++)
                    {
                        k = GameData.levelObjects[j].length;
                        requestData.writeByte((byte) k);
                        for (i = 0; i < k; i++)
                            requestData.writeShort(GameData.levelObjects[j][i]);
                    }
                    // Each pin is a boolean flag, followed by two shorts only when the
                    // flag is true. The order is A, C, B, driven by flags indexes 4, 6, 5. The
                    // reader must follow this exact order.
                    if (GameCanvas.flags[4] == 0)
                    {
                        requestData.writeBoolean(false);
                    }
                    else
                    {
                        requestData.writeBoolean(true);
                        requestData.writeShort(GameData.pinA[0]);
                        requestData.writeShort(GameData.pinA[1]);
                    }
                    if (GameCanvas.flags[6] == 0)
                    {
                        requestData.writeBoolean(false);
                    }
                    else
                    {
                        requestData.writeBoolean(true);
                        requestData.writeShort(GameData.pinC[0]);
                        requestData.writeShort(GameData.pinC[1]);
                    }
                    if (GameCanvas.flags[5] == 0)
                    {
                        requestData.writeBoolean(false);
                    }
                    else
                    {
                        requestData.writeBoolean(true);
                        requestData.writeShort(GameData.pinB[0]);
                        requestData.writeShort(GameData.pinB[1]);
                    }
                    // The cut count closes the payload as one short, after the three pin entries.
                    requestData.writeShort(GameData.cutCount);
                }
                catch (IOException e)
                {
                    // A failed write is only logged, and the worker still starts and sends
                    // whatever bytes were buffered.
                    e.printStackTrace();
                }
                break;
            case 2:
                break;
            case 3:
                break;
        }
        // The request is sent by worker, a separate Thread wrapping this object, so building an
        // HttpRequest starts network I/O at once.
        worker = new Thread(this);
        worker.start();
    }

    public final void run()
    {
        DataInputStream responseData = null;
        int responseCode = 0;
        try
        {
            System.out.println("UrlStr = " + url);
            // Type 1 posts the serialised buffer as an octet stream; every other type opens the
            // URL read-only and sends a GET.
            if (requestType == 1)
            {
                // 打开连接，以 sms 开头的地址使用 XConnection
                XConnection smsConnection = new XConnection();
                Object opened;
                if (url.startsWith("sms"))
                    opened = smsConnection;
                else
                    opened = Connector.open(url);
                connection = (HttpConnection) opened;

                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                byte[] data = requestBuffer.toByteArray();
                if (data != null)
                {
                    // The Content-Length header is the exact number of buffered bytes, so the
                    // server can read the body without depending on how the stream ends.
                    connection.setRequestProperty("Content-Length", data.length + "");
                }
                outputStream = connection.openDataOutputStream();
                outputStream.write(data);
                if (outputStream != null)
                {
                    outputStream.close();
                    outputStream = null;
                }
            }
            else
            {
                // 打开连接，以 sms 开头的地址使用 XConnection
                XConnection smsConnection = new XConnection();
                Object opened;
                if (url.startsWith("sms"))
                    opened = smsConnection;
                else
                    opened = Connector.open(url, Connector.READ, false);
                connection = (HttpConnection) opened;
                connection.setRequestMethod(HttpConnection.GET);
            }
            // 获取响应码
            responseCode = connection.getResponseCode();
            // Only a 200 reply is parsed. Any other code closes the connection without calling
            // handleResponse, so no alert is shown and no list or level data changes.
            if (responseCode == HttpConnection.HTTP_OK)
            {
                responseData = connection.openDataInputStream();
                // The request bytes are no longer needed once a reply arrives, so the buffer is
                // emptied and its writer closed before the reply is parsed.
                requestBuffer.reset();
                if (requestData != null)
                {
                    requestData.close();
                    requestData = null;
                }
                handleResponse(responseData);
            }
            if (responseData != null)
                responseData.close();
            connection.close();
            connection = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A request that fails is answered as refused, so an upload or a vote shows its
            // failure alert.
            if (requestType == 1 || requestType == 2)
                handleResponse(new DataInputStream(new ByteArrayInputStream(new byte[] { 1 })));
        }
    }

    /**
     * Reads the reply in the order the server writes it, with one branch for each requestType.
     * Every branch catches its own IOException, so a truncated reply is only logged and never
     * reaches run().
     */
    private void handleResponse(DataInputStream dataInputStream)
    {
        int i, j, k;
        String str, str1;
        byte[] tmpBytes;
        switch (requestType)
        {
            case 0:
                try
                {
                    // The leading int of a list reply is read only to move past it; its value is
                    // not used.
                    i = dataInputStream.readInt();
                    int size = dataInputStream.readInt();
                    System.out.println("size = " + size);
                    // A negative record count is rejected before any array is sized from it.
                    if (size < 0)
                        throw new IOException("size " + size);
                    Vector pointList = new Vector();
                    Vector levelList = new Vector();
                    Vector authorList = new Vector();
                    for (k = 0; k < size; k++)
                    {
                        pointList.addElement(new Integer(dataInputStream.readInt()));
                        int len1 = 0;
                        // Lengths are signed shorts, so a prefix above 32767 reads as negative and
                        // readBytes throws.
                        len1 = dataInputStream.readShort();
                        tmpBytes = readBytes(dataInputStream, len1);
                        str1 = new String(tmpBytes, "UTF-8");
                        levelList.addElement(str1);
                        int len2 = 0;
                        len2 = dataInputStream.readShort();
                        tmpBytes = readBytes(dataInputStream, len2);
                        str1 = new String(tmpBytes, "UTF-8");
                        authorList.addElement(str1);
                    }
                    // The LevelCanvas arrays are replaced only after every record has parsed. If a
                    // failure occurs partway, the previous list stays intact. With size 2, the
                    // three vectors each hold two entries and are copied into new arrays of length
                    // 2.
                    LevelCanvas.levelCount = size;
                    LevelCanvas.levelName = new String[size];
                    LevelCanvas.authorName = new String[size];
                    LevelCanvas.pointNo = new int[size];
                    levelList.copyInto(LevelCanvas.levelName);
                    authorList.copyInto(LevelCanvas.authorName);
                    for (k = 0; k < size; k++)
                        LevelCanvas.pointNo[k] = ((Integer) pointList.elementAt(k)).intValue();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
            case 1:
                try
                {
                    // available() is only printed and does not control how much is read.
                    System.out.println("dis.len = " + dataInputStream.available());
                    // Byte 0 means success; any other value means failure. Either alert shows for
                    // 1500 ms and then returns to uploadForm.form. Success also marks the editor's
                    // slot uploaded.
                    byte responseValue = dataInputStream.readByte();
                    System.out.println("res = " + responseValue);
                    if (responseValue == 0x00)
                    {
                        returnAlert = new Alert("上传结果");
                        returnAlert.setString("上传成功");
                        GameData.stageStarred[GameCanvas.instance.customSlot] = true;
                        ScoreStore.saveRecord(1);
                        returnAlert.setTimeout(1500);
                        BTB.instance.display.setCurrent(returnAlert, BTB.instance.gameCanvas.uploadForm.form);
                    }
                    else
                    {
                        returnAlert = new Alert("上传结果");
                        returnAlert.setString("上传失败");
                        returnAlert.setTimeout(1500);
                        BTB.instance.display.setCurrent(returnAlert, BTB.instance.gameCanvas.uploadForm.form);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
            case 2:
                try
                {
                    // A vote reply uses the same rule as an upload: byte 0 is success and anything
                    // else is failure. Either way, levelCanvas is shown after a 1500 ms alert.
                    byte responseValue = dataInputStream.readByte();
                    if (responseValue == 0x00)
                    {
                        returnAlert = new Alert("评价结果");
                        returnAlert.setString("评价成功");
                        returnAlert.setTimeout(1500);
                        BTB.instance.display.setCurrent(returnAlert, BTB.instance.gameCanvas.levelCanvas);
                        // Full-screen mode is set again on levelCanvas, which is the display shown
                        // after the alert.
                        BTB.instance.gameCanvas.levelCanvas.setFullScreenMode(true);
                    }
                    else
                    {
                        returnAlert = new Alert("评价结果");
                        returnAlert.setString("评价失败");
                        returnAlert.setTimeout(1500);
                        BTB.instance.display.setCurrent(returnAlert, BTB.instance.gameCanvas.levelCanvas);
                        BTB.instance.gameCanvas.levelCanvas.setFullScreenMode(true);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
            case 3:
                try
                {
                    // Layout: a short-length UTF-8 tag, an int, an int length, then that many
                    // level bytes. selectedTag is set before levelData is read, so a later failure
                    // leaves the new tag with no data, which viewState 4 does not save.
                    int len1 = dataInputStream.readShort();
                    tmpBytes = readBytes(dataInputStream, len1);
                    str = new String(tmpBytes, "UTF-8");
                    LevelCanvas.selectedTag = str;
                    // The int between the tag and the data length is read only to move past it.
                    i = dataInputStream.readInt();
                    int len = dataInputStream.readInt();
                    System.out.println("len = " + len);
                    // The data length is a full int. A negative value throws inside readBytes and
                    // leaves selectedLevelData unchanged.
                    LevelCanvas.selectedLevelData = readBytes(dataInputStream, len);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads exactly len bytes or throws. A negative len throws IOException and an early end of
     * stream throws EOFException; a len of 0 returns an empty array without reading.
     */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException
    {
        if (len < 0)
            throw new IOException("length " + len);
        // The scratch buffer is capped at 1024 bytes. For example, len 2500 is read through a
        // 1024-byte chunk in at least three reads, without allocating the whole length up front.
        byte[] chunk = new byte[Math.min(len, 1024)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0)
        {
            // read may return fewer bytes than requested. The loop keeps going until remaining
            // reaches 0, and only a return of -1 counts as the end of the stream.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
