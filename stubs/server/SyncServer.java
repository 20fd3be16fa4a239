// Stand-in for the music server's sync.php, which can't be had here: it takes the client's
// multipart POSTs, checks the user, answers the duplicate check and stores uploaded files.
// Start: java stubs/server/SyncServer.java PORT STORE_DIR USERNAME PASSWORD
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer
{
	private static final Pattern FIELD_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException
	{
		File store = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sync.php", exchange -> {
			Map<String, String> fields = readFields(exchange);
			String reply = answer(fields, store, args[2], args[3]);
			System.out.println("mode=" + fields.get("mode") + " username=" + fields.get("username")
					+ " audioFileName=" + fields.get("audioFileName")
					+ " upload_structured=" + fields.get("upload_structured") + " reply=" + reply);
			byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.out.println("SyncServer listening on http://127.0.0.1:" + args[0] + "/sync.php");
	}

	// The parts of a multipart/form-data POST by name; the bytes of each value are kept as ISO-8859-1 text.
	private static Map<String, String> readFields(HttpExchange exchange) throws IOException
	{
		Map<String, String> fields = new HashMap<>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (!exchange.getRequestMethod().equals("POST") || contentType == null || !contentType.contains("boundary="))
			return fields;
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : ("\r\n" + body).split(Pattern.quote(boundary)))
		{
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = FIELD_NAME.matcher(part);
			if (headerEnd >= 0 && name.find() && name.start() < headerEnd)
				fields.put(name.group(1), part.substring(headerEnd + 4));
		}
		return fields;
	}

	private static String answer(Map<String, String> fields, File store, String username, String password)
	{
		String mode = fields.get("mode");
		if (!"IS_IT_A_DUPLICATE".equals(mode) && !"FILE_UPLOAD".equals(mode))
			return "1004";
		if (!username.equals(fields.get("username")) || !password.equals(fields.get("password")))
			return "1001";
		File target = new File(store, new File(String.valueOf(fields.get("audioFileName"))).getName());
		if (mode.equals("IS_IT_A_DUPLICATE"))
			return String.valueOf(target.exists());
		if (target.exists())
			return "1005";
		if (!fields.containsKey("audioFile"))
			return "1003 no audioFile part";
		try
		{
			Files.write(target.toPath(), fields.get("audioFile").getBytes(StandardCharsets.ISO_8859_1));
			return "1000";
		}
		catch (IOException e)
		{
			return "1003 " + e;
		}
	}
}
