/*
 * Drives the Swing window that Main opens with -gui, and reads and presses its private components
 * by field name through reflection. Each test writes a settings XML, opens the window with it,
 * acts on buttons on the Event Dispatch Thread, and checks the fields, the files written or a
 * local server's store. Buttons that open a modal file chooser are clicked with invokeLater, so
 * the test thread stays free to find the chooser and approve a file. Other waits poll through
 * waitFor. open keeps the window it finds in a field, so closeWindow can dispose it after each
 * test.
 */
package hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brarovex.Main;
import testsupport.mp3Files;
import testsupport.syncServer;

/**
 * Drives the window as brarovex.Main opens it; needs a display (Xvfb).
 */
public class userInterfaceTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * open sets this to the new userInterface frame; it stays null when no window was opened,
	 * which closeWindow checks.
	 */
	private userInterface window;

	@After
	public void closeWindow()
	{
		if (window != null)
			window.dispose();
	}

	@Test
	public void opensWithTheTabsAndTheFieldsOfTheSettingsFile() throws Exception
	{
		open(settings("settings.xml", "http://music.example", "alice", "/music", "/repository", "false"));

		JTabbedPane tabs = part("jTabbedPane");
		assertEquals("Status Configure About", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
		// fields() joins the server, username, password, music and repository values with spaces,
		// and the password comes from the settings file.
		assertEquals("http://music.example alice secret /music /repository", fields());
		assertFalse(this.<JCheckBox>part("jCheckBoxFormatStructure").isSelected());
		// The dispose is needed because open returns as soon as window is showing, so a previous
		// window left open would satisfy it before the new one is found.
		window.dispose();

		// new.xml does not exist, so the window shows its default values and the format box comes
		// up checked.
		open(new File(temp.getRoot(), "new.xml"));
		assertEquals("http://demo.musicserver.example myUserName passWord specify location for music specify location for sync file", fields());
		assertTrue(this.<JCheckBox>part("jCheckBoxFormatStructure").isSelected());
		window.dispose();

		// Without a settings file after -c, the default config.xml is used.
		open("-gui", "-c");
		assertEquals("config.xml", this.<JTextComponent>part("jTextFieldConfigSettingsFile").getText());
	}

	@Test
	public void loadFillsTheFieldsFromTheChosenSettingsFile() throws Exception
	{
		open(settings("settings.xml", "http://music.example", "alice", "/music", "/repository", "false"));
		File other = settings("other.xml", "http://other.example", "bob", "/songs", "/store", "true");

		// pressLater is used here because the chooser is modal and would block an invokeAndWait.
		pressLater("jButtonLoad");
		JFileChooser chooser = chooser();
		// The chooser's filter accepts folders and .xml names in any case, and rejects other
		// extensions.
		assertTrue(chooser.getFileFilter().accept(temp.getRoot()));
		assertTrue(chooser.getFileFilter().accept(new File("SETTINGS.XML")));
		assertFalse(chooser.getFileFilter().accept(new File("settings.txt")));
		approve(chooser, other);

		// The fields are filled after the chooser closes on the Event Dispatch Thread, so the test
		// polls for them.
		waitFor(() -> fields().equals("http://other.example bob secret /songs /store"));
		assertEquals(other.getPath(), this.<JTextComponent>part("jTextFieldConfigSettingsFile").getText());
		// other.xml has uploadFormatted true, so loading it must check the box.
		assertTrue(this.<JCheckBox>part("jCheckBoxFormatStructure").isSelected());
	}

	@Test
	public void saveWritesTheFieldsToTheSettingsFileNamed() throws Exception
	{
		open(settings("settings.xml", "http://music.example", "alice", "/music", "/repository", "false"));
		File saved = new File(temp.getRoot(), "saved.xml");
		// The edits run through invokeAndWait, so they are finished before Save reads the fields.
		SwingUtilities.invokeAndWait(() -> {
			this.<JTextComponent>part("jTextFieldUsername").setText("Zo\u00eb");
			this.<JTextComponent>part("jTextFieldServerName").setText("http://saved.example");
			this.<JCheckBox>part("jCheckBoxFormatStructure").setSelected(true);
			this.<JTextComponent>part("jTextFieldConfigSettingsFile").setText(saved.getPath());
		});

		// Save writes to the file named in the settings-file field, saved.xml, not to the file
		// that was opened.
		press("jButtonSave");

		Element root = new SAXBuilder().build(saved).getRootElement();
		// The password, music and repository values carry over from the loaded file, and the ë
		// checks the encoding of the write.
		assertEquals("http://saved.example Zo\u00eb secret /music /repository true", root.getChildText("server") + " "
				+ root.getChildText("username") + " " + root.getChildText("password") + " " + root.getChildText("musicLocation")
				+ " " + root.getChildText("repository") + " " + root.getChildText("uploadFormatted"));
	}

	@Test
	public void theBrowseButtonsPutTheChosenPathInTheirFields() throws Exception
	{
		open(settings("settings.xml", "http://music.example", "alice", "/music", "/repository", "false"));
		// Each pair is a browse button and the text field it fills.
		String[][] buttonsAndFields = { { "jButtonLocation", "jTextFieldSyncDirectory" },
				{ "jButtonRepository", "jTextFieldRepositoryDirectory" }, { "jButtonSettings", "jTextFieldConfigSettingsFile" } };
		for (String[] buttonAndField : buttonsAndFields)
		{
			// Naming each folder after its button keeps the three chosen paths distinct.
			File chosen = temp.newFolder(buttonAndField[0]);
			pressLater(buttonAndField[0]);
			approve(chooser(), chosen);
			waitFor(() -> this.<JTextComponent>part(buttonAndField[1]).getText().equals(chosen.getPath()));
		}
	}

	@Test
	public void buildListsTheMusicFolderAndAddsItToTheDatabase() throws Exception
	{
		File music = temp.newFolder("music");
		File repository = temp.newFolder("repository");
		File one = mp3Files.plain(new File(music, "one.mp3"));
		new File(music, "album").mkdir();
		File two = mp3Files.plain(new File(music, "album/two.mp3"));
		// cover.jpg has no .mp3 extension, so it must be missing from both the list and the
		// database.
		Files.write(new File(music, "cover.jpg").toPath(), new byte[] { 1 });
		open(settings("settings.xml", "http://music.example", "alice", music.getPath(), repository.getPath(), "false"));

		// Build writes the list outputFiles.dat and the database outputFiles.xml into the
		// repository folder.
		press("jButtonBuild");

		HashSet<String> expected = new HashSet<String>(Arrays.asList(one.getAbsolutePath(), two.getAbsolutePath()));
		assertEquals(expected, new HashSet<String>(Files.readAllLines(new File(repository, "outputFiles.dat").toPath())));
		HashSet<String> inDatabase = new HashSet<String>();
		for (Object entry : new SAXBuilder().build(new File(repository, "outputFiles.xml")).getRootElement().getChildren("FILE"))
			inDatabase.add(((Element) entry).getChildText("filename"));
		assertEquals(expected, inDatabase);
	}

	@Test
	public void startUploadsTheDatabaseToTheServer() throws Exception
	{
		File store = temp.newFolder("store");
		// The repository already holds a database with two tagged files for Start to upload.
		File repository = repositoryWith(2);
		syncServer server = new syncServer(store, "alice", "secret");
		try
		{
			open(settings("settings.xml", server.url, "alice", "/music", repository.getPath(), "true"));

			press("jButtonStart");

			// The label reaches 100.0% once every entry has been handled.
			waitFor(() -> this.<JLabel>part("jLabelPercentage").getText().equals("100.0%"));
			assertEquals(2, store.list().length);
			assertTrue(this.<JTextArea>part("jUploadOutputText").getText().contains("Synchronisation STARTED"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void pauseAndStopHaltTheUploadAndStartGoesOn() throws Exception
	{
		File store = temp.newFolder("store");
		File repository = repositoryWith(4);
		syncServer server = new syncServer(store, "alice", "secret");
		try
		{
			open(settings("settings.xml", server.url, "alice", "/music", repository.getPath(), "false"));
			// Pause is tried first and Stop second. Each time, Start runs until at least one more
			// file is stored, the halt is pressed, and the test waits for one more STOPPED banner.
			// The counts are taken before Start so only new files and banners are seen.
			for (String halt : new String[] { "jButtonPause", "jButtonStop" })
			{
				int stored = store.list().length;
				int stopped = stoppedBanners();
				press("jButtonStart");
				waitFor(() -> store.list().length > stored);
				press(halt);
				waitFor(() -> stoppedBanners() == stopped + 1);
			}
			// Fewer than four stored files shows that the halts took effect before the upload
			// ended.
			assertTrue(store.list().length < 4);

			// A third Start must finish the rest, which leaves all four files in the store.
			press("jButtonStart");
			waitFor(() -> this.<JLabel>part("jLabelPercentage").getText().equals("100.0%"));
			assertEquals(4, store.list().length);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void donateOpensTheDonationPageInTheBrowser() throws Exception
	{
		// The test expects the opened page to appear as a line of the file named by
		// BROWSER_STUB_LOG, and deleting the file first means only this press can pass the check.
		File log = new File(System.getenv("BROWSER_STUB_LOG"));
		log.delete();
		open(settings("settings.xml", "http://music.example", "alice", "/music", "/repository", "false"));

		press("jDonateButton");

		waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).contains("http://www.musicsync.example/donate"));
	}

	private void open(File settingsFile) throws Exception
	{
		open("-gui", "-c", settingsFile.getPath());
	}

	private void open(String... args) throws Exception
	{
		// Frames that already exist are noted, so an earlier window is never picked as the new
		// one.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		Main.main(args);
		waitFor(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof userInterface && frame.isShowing() && !before.contains(frame))
					window = (userInterface) frame;
			return window != null && window.isShowing();
		});
	}

	private File settings(String name, String server, String username, String music, String repository, String uploadFormatted) throws Exception
	{
		File file = new File(temp.getRoot(), name);
		// The settings are written without an XML declaration, and the password is always
		// "secret".
		Files.write(file.toPath(), Arrays.asList("<CONFIG>", "<username>" + username + "</username>", "<password>secret</password>",
				"<server>" + server + "</server>", "<musicLocation>" + music + "</musicLocation>",
				"<repository>" + repository + "</repository>", "<uploadFormatted>" + uploadFormatted + "</uploadFormatted>", "</CONFIG>"));
		return file;
	}

	// A repository folder whose database lists that many tagged mp3 files.
	private File repositoryWith(int count) throws Exception
	{
		File repository = temp.newFolder("repository");
		File list = new File(repository, "list.dat");
		for (int i = 0; i < count; i++)
		{
			File song = mp3Files.withV1(new File(repository, "song" + i + ".mp3"), "Song " + i, "Artist", "Album");
			// CREATE with APPEND builds list.dat one line per song.
			Files.write(list.toPath(), Arrays.asList(song.getPath()), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		}
		// The database mode turns the list into outputFiles.xml, the same name that Build writes
		// in the repository folder.
		Main.main(new String[] { "-database", "-d", new File(repository, "outputFiles.xml").getPath(), "-l", list.getPath() });
		return repository;
	}

	private String fields()
	{
		return this.<JTextComponent>part("jTextFieldServerName").getText() + " " + this.<JTextComponent>part("jTextFieldUsername").getText()
				+ " " + this.<JTextComponent>part("jPasswordField").getText() + " " + this.<JTextComponent>part("jTextFieldSyncDirectory").getText()
				+ " " + this.<JTextComponent>part("jTextFieldRepositoryDirectory").getText();
	}

	private int stoppedBanners()
	{
		// With limit -1 the trailing empty piece is kept, so a banner at the very end still
		// counts. For example, text with two banners splits into 3 pieces, which gives 2.
		return this.<JTextArea>part("jUploadOutputText").getText().split("Synchronisation STOPPED", -1).length - 1;
	}

	@SuppressWarnings("unchecked")
	private <T> T part(String name)
	{
		try
		{
			// getDeclaredField reaches private fields declared in userInterface itself, and a
			// missing name becomes an IllegalStateException.
			Field field = userInterface.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(window);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void press(String button) throws Exception
	{
		// invokeAndWait runs the click on the Event Dispatch Thread and returns only after its
		// handler is done.
		SwingUtilities.invokeAndWait(() -> this.<AbstractButton>part(button).doClick());
	}

	// For the buttons that open a modal chooser.
	private void pressLater(String button)
	{
		// invokeLater lets the modal chooser block the Event Dispatch Thread rather than the test
		// thread.
		SwingUtilities.invokeLater(() -> this.<AbstractButton>part(button).doClick());
	}

	private static JFileChooser chooser() throws Exception
	{
		// The one-element array lets the lambda store its result.
		JFileChooser[] found = new JFileChooser[1];
		waitFor(() -> {
			// The first showing window that contains a chooser is used.
			for (Window open : Window.getWindows())
				if (open.isShowing() && found[0] == null)
					found[0] = find(open);
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * A depth-first search of the component tree that returns the first JFileChooser found, or
	 * null.
	 */
	private static JFileChooser find(Component component)
	{
		if (component instanceof JFileChooser)
			return (JFileChooser) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}

	private static void approve(JFileChooser chooser, File file) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			// approveSelection closes the chooser as if OK had been pressed, and the button's
			// handler then reads the selected file.
			chooser.approveSelection();
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// 300 tries 100 ms apart give about 30 seconds before the wait fails.
		for (int i = 0; i < 300; i++)
		{
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
