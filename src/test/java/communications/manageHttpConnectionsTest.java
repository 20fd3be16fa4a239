/*
 * Starts a local sync server and checks that connectToURL, given only the server URL, prints the
 * server's reply to a plain request.
 */
package communications;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.console;
import testsupport.syncServer;

public class manageHttpConnectionsTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void connectToURLPrintsTheRawReplyToAPlainRequest() throws Exception
	{
		syncServer server = new syncServer(temp.newFolder("store"), "user", "secret");
		try
		{
			// The reply is printed rather than returned, so it is captured from standard output,
			// and trim drops the line break.
			String printed = console.capture(() -> new manageHttpConnections(server.url).connectToURL());

			assertEquals("1004", printed.trim());
		}
		finally
		{
			server.stop();
		}
	}
}
