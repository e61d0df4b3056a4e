// Stand-in for the level server (levels.example) and the billing gateway (pay.example), written for
// this project: the real ones cannot be had. It keeps uploaded levels in memory and always answers
// the gateway unpaid, unless a test in the same JVM calls setPaid.
//
// Run: java stubs/LevelServer.java [port]   (listens on 127.0.0.1, port 8765 when none is given)

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LevelServer
{
	static class Level
	{
		int pointNo;
		String name;
		String author;
		String tag;
		int type;
		byte[] data;
		int downloads;
		int votes;
	}

	private static volatile boolean paid = false;
	private final List<Level> levels = new ArrayList<Level>();
	private HttpServer server;

	/**
	 * Makes the gateway answer paid (status 1300) from now on; only a test's own call does this.
	 */
	public static void setPaid(boolean answerPaid)
	{
		paid = answerPaid;
	}

	/**
	 * Starts a server on 127.0.0.1 and the given port (0 for any free one) and returns its port.
	 */
	public static int start(int port) throws IOException
	{
		LevelServer stand = new LevelServer();
		stand.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stand.server.createContext("/", stand::handle);
		stand.server.start();
		return stand.server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("level server stand-in on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = readAll(exchange.getRequestBody());
		byte[] answer;
		if ("pay.example".equals(exchange.getRequestHeaders().getFirst("X-Online-Host")))
			answer = (paid ? "hRet=0\r\nstatus=1300\r\n" : "hRet=1\r\nstatus=115\r\n").getBytes("UTF-8");
		else
			answer = levelService(query(exchange.getRequestURI().getRawQuery()), body);
		if (answer == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// Every answer closes its connection, so the phone never reuses one the server has dropped.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private synchronized byte[] levelService(Map<String, String> q, byte[] body) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String method = q.get("method");
		if ("query".equals(method))
		{
			int type = number(q.get("pointType"));
			int search = number(q.get("pointSearch"));
			List<Level> found = new ArrayList<Level>();
			for (Level level : levels)
				if (level.type == type)
					found.add(level);
			// 1 newest first, 2 most downloaded, 3 most voted.
			found.sort((a, b) -> search == 2 ? b.downloads - a.downloads : search == 3 ? b.votes - a.votes : b.pointNo - a.pointNo);
			int count = Math.min(found.size(), Math.max(number(q.get("pageSize")), 0));
			out.writeInt(0);
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				out.writeInt(found.get(i).pointNo);
				writeText(out, found.get(i).name);
				writeText(out, found.get(i).author);
			}
		}
		else if ("getPoint".equals(method))
		{
			Level level = find(number(q.get("pointNo")));
			if (level == null)
				return null;
			level.downloads++;
			writeText(out, level.tag);
			out.writeInt(level.pointNo);
			out.writeInt(level.data.length);
			out.write(level.data);
		}
		else if ("vote".equals(method))
		{
			Level level = find(number(q.get("pointNo")));
			if (level != null)
				level.votes += "0".equals(q.get("pointEva")) ? 1 : -1;
			out.writeByte(level != null ? 0 : 1);
		}
		else if ("upload".equals(method))
		{
			boolean stored = q.get("pointName") != null && body.length > 0;
			if (stored)
			{
				Level level = new Level();
				level.pointNo = levels.size() + 1;
				level.name = q.get("pointName");
				level.author = q.containsKey("pointAuthor") ? q.get("pointAuthor") : "";
				level.tag = q.containsKey("pointTag") ? q.get("pointTag") : "";
				level.type = number(q.get("pointType"));
				level.data = body;
				levels.add(level);
			}
			out.writeByte(stored ? 0 : 1);
		}
		else
			return null;
		return bytes.toByteArray();
	}

	private Level find(int pointNo)
	{
		for (Level level : levels)
			if (level.pointNo == pointNo)
				return level;
		return null;
	}

	private static void writeText(DataOutputStream out, String text) throws IOException
	{
		byte[] utf8 = text.getBytes("UTF-8");
		out.writeShort(utf8.length);
		out.write(utf8);
	}

	private static int number(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = in.read(chunk)) > 0; )
			all.write(chunk, 0, n);
		return all.toByteArray();
	}
}
