/*
 * Starts the server script as a child java process on a free local port and gives tests its URL;
 * stop ends that process. The constructor blocks until the process's log shows "listening", for up
 * to about 30 seconds, and throws if the process exits first.
 */
package testsupport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Runs the music server stand-in, stubs/server/SyncServer.java, as its README starts it, on a free
 * port of this machine.
 */
public class syncServer
{
	public final String url;
	private final Process process;

	public syncServer(File store, String username, String password) throws Exception
	{
		int port;
		// A socket bound to port 0 gets a free port and is closed at once, so the child can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port;
		// The log sits beside the store folder, not inside it, so store.list() counts only
		// uploaded files.
		File log = new File(store.getParentFile(), "server.log");
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/server/SyncServer.java", Integer.toString(port), store.getPath(), username, password)
				.redirectErrorStream(true).redirectOutput(log).start();
		// The log is polled 100 ms apart, up to 300 times, and the loop also ends once the text is
		// seen.
		for (int i = 0; i < 300 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("listening")); i++)
		{
			if (!process.isAlive())
				throw new IllegalStateException("SyncServer did not start");
			Thread.sleep(100);
		}
	}

	public void stop()
	{
		process.destroy();
	}
}
