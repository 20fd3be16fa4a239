/*
 * Runs the program's command-line modes end to end through Main.main and checks what they print or
 * leave on disk. The filelist mode is checked against its list files and standard output, and the
 * database mode against the XML it writes. The httpConnect mode uploads to a local server process
 * whose store folder receives the files, and it reads a database built by an earlier database run
 * in the same test. The test mode runs in a child JVM whose working folder is the temporary
 * folder.
 */
package brarovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.console;
import testsupport.mp3Files;
import testsupport.syncServer;

public class MainTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void filelistWritesTheMatchingPathsToEachListOrToStandardOutput() throws Exception
	{
		// The walk should find one.mp3 at the top and two.mp3 one folder down, and skip notes.txt
		// because it lacks the extension.
		File music = temp.newFolder("music");
		File first = mp3Files.plain(new File(music, "one.mp3"));
		new File(music, "album").mkdir();
		File second = mp3Files.plain(new File(music, "album/two.mp3"));
		Files.write(new File(music, "notes.txt").toPath(), "text".getBytes());
		File listA = new File(temp.getRoot(), "a.dat");
		File listB = new File(temp.getRoot(), "b.dat");
		// The paths are compared as sets because the test does not rely on the order of the walk.
		HashSet<String> expected = new HashSet<String>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()));

		// With two -L options, each list file must get the full set of paths, so both are read
		// back.
		Main.main(new String[] { "-filelist", "-D", music.getPath(), "-F", ".mp3", "-L", listA.getPath(), "-L", listB.getPath() });

		assertEquals(expected, new HashSet<String>(Files.readAllLines(listA.toPath())));
		assertEquals(expected, new HashSet<String>(Files.readAllLines(listB.toPath())));

		// Without -L the paths go to standard output, and splitting on \R accepts any platform
		// line break.
		String printed = console.capture(() -> Main.main(new String[] { "-filelist", "-D", music.getPath(), "-F", ".mp3" }));
		assertEquals(expected, new HashSet<String>(Arrays.asList(printed.trim().split("\\R"))));

		// An option in the last place is read as well.
		assertTrue(console.capture(() -> Main.main(new String[] { "-filelist", "-H" })).startsWith("filesearch Help"));
	}

	@Test
	public void databaseAddsEachExistingFileOfTheList() throws Exception
	{
		File song = mp3Files.plain(temp.newFile("song.mp3"));
		// The non-ASCII name checks that such a path reaches the database intact.
		File other = mp3Files.plain(temp.newFile("\u00f6ther.mp3"));
		File list = temp.newFile("list.dat");
		// The list names gone.mp3, which does not exist, so only two entries are expected, in the
		// list's order.
		Files.write(list.toPath(), Arrays.asList(song.getPath(), new File(temp.getRoot(), "gone.mp3").getPath(), other.getPath()));
		File database = new File(temp.getRoot(), "database.xml");

		Main.main(new String[] { "-database", "-d", database.getPath(), "-l", list.getPath() });

		Element root = new SAXBuilder().build(database).getRootElement();
		assertEquals("SYNC_LIST", root.getName());
		List<?> entries = root.getChildren("FILE");
		assertEquals(2, entries.size());
		Element entry = (Element) entries.get(0);
		assertEquals(song.getPath(), entry.getChildText("filename"));
		// A new entry has status and errors both false, and modify holds the file's lastModified
		// value in milliseconds.
		assertEquals("false", entry.getChildText("status"));
		assertEquals(Long.toString(song.lastModified()), entry.getChildText("modify"));
		assertEquals("false", entry.getChildText("errors"));
		assertEquals(other.getPath(), ((Element) entries.get(1)).getChildText("filename"));
	}

	@Test
	public void httpConnectUploadsTheUnsyncedFilesAndRecordsTheOutcome() throws Exception
	{
		File store = temp.newFolder("store");
		// The first file carries a v1 tag and the second a v2.3 tag, and the third is deleted
		// after the databases are built, so its entry points at no file.
		File first = mp3Files.withV1(temp.newFile("first.mp3"), "One", "Artist", "Album");
		File second = mp3Files.withV2(temp.newFile("second.mp3"), "Two", "Artist", "Album");
		File missing = mp3Files.plain(temp.newFile("missing.mp3"));
		File list = temp.newFile("list.dat");
		Files.write(list.toPath(), Arrays.asList(first.getPath(), second.getPath(), missing.getPath()));
		File database = new File(temp.getRoot(), "database.xml");
		File refused = new File(temp.getRoot(), "refused.xml");
		// Both databases come from the same list, so each upload run starts from entries that are
		// not yet synced: one run uses the right password and one the wrong one.
		Main.main(new String[] { "-database", "-d", database.getPath(), "-l", list.getPath() });
		Main.main(new String[] { "-database", "-d", refused.getPath(), "-l", list.getPath() });
		missing.delete();
		syncServer server = new syncServer(store, "user", "secret");
		try
		{
			Main.main(new String[] { "-httpConnect", "-dir", database.getPath(), "-url", server.url, "-usr", "user", "-pwd", "secret" });

			assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(store, "first.mp3").toPath()));
			assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(store, "second.mp3").toPath()));
			// Each string is "status errors": the two uploaded files read true false, and the
			// missing file stays false false.
			assertEquals(Arrays.asList("true false", "true false", "false false"), statusAndErrors(database));

			// A second run finds nothing left to upload.
			new File(store, "first.mp3").delete();
			new File(store, "second.mp3").delete();
			Main.main(new String[] { "-httpConnect", "-dir", database.getPath(), "-url", server.url, "-usr", "user", "-pwd", "secret" });
			assertEquals(0, store.list().length);

			// With the wrong password nothing is stored, the two existing files get errors true
			// with status still false, and the missing file's entry is unchanged.
			Main.main(new String[] { "-httpConnect", "-dir", refused.getPath(), "-url", server.url, "-usr", "user", "-pwd", "wrong" });
			assertEquals(0, store.list().length);
			assertEquals(Arrays.asList("false true", "false true", "false false"), statusAndErrors(refused));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void testModeSetsTheServerOfTheSettingsFile() throws Exception
	{
		// With no settings file, the run prints the default server and then "value", and it
		// creates the file with "value" as its server.
		assertEquals(Arrays.asList("http://demo.musicserver.example", "value"), runTestMode());
		File settings = new File(temp.getRoot(), "C:\\mediasync.example\\working\\config.xml");
		assertEquals("value", new SAXBuilder().build(settings).getRootElement().getChildText("server"));

		// An existing settings file is read, and its other values are written back unchanged.
		Files.write(settings.toPath(), Arrays.asList("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>",
				"<CONFIG><username>Zo\u00eb</username><server>http://old.example</server></CONFIG>"), StandardCharsets.ISO_8859_1);
		// This time the server printed first is the old one from the file, and the username with ë
		// must survive the ISO-8859-1 round trip.
		assertEquals(Arrays.asList("http://old.example", "value"), runTestMode());
		assertEquals("Zo\u00eb", new SAXBuilder().build(settings).getRootElement().getChildText("username"));
	}

	// The mode's settings file is a fixed relative name, so it runs in a folder of its own.
	private List<String> runTestMode() throws Exception
	{
		// Running java from java.home with the test's own class path starts the same classes in a
		// separate process, so its working folder can be set, and its error output is merged into
		// what is read.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "brarovex.Main", "-test")
				.directory(temp.getRoot()).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child while the test
		// waits.
		String printed = new String(readAll(process), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		return Arrays.asList(printed.trim().split("\\R"));
	}

	@Test
	public void aMissingOrUnknownModeIsReported() throws Exception
	{
		// An empty argument list and an unknown mode each print a single error line.
		assertEquals("Error: No mode selected", console.capture(() -> Main.main(new String[0])).trim());
		assertEquals("Error: Invalid mode selected", console.capture(() -> Main.main(new String[] { "-upload" })).trim());
	}

	private static List<String> statusAndErrors(File database) throws Exception
	{
		List<String> outcomes = new java.util.ArrayList<String>();
		// Gives one "status errors" string per FILE entry, in document order.
		for (Object entry : new SAXBuilder().build(database).getRootElement().getChildren("FILE"))
			outcomes.add(((Element) entry).getChildText("status") + " " + ((Element) entry).getChildText("errors"));
		return outcomes;
	}

	private static byte[] readAll(Process process) throws Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The read returns -1 at end of stream, which comes once the child closes its output.
		for (int n; (n = process.getInputStream().read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
