/*
 * Checks that a fileData database keeps its entries across a close and reopen, and that
 * removeFileData drops only the named file. Two entries are added and saved, the file is reopened,
 * one entry is removed and saved again, and then the XML is read back directly.
 */
package filedatabase;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.mp3Files;

public class fileDataTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void removeFileDataTakesTheFileOutOfTheDatabase() throws Exception
	{
		String kept = mp3Files.plain(temp.newFile("kept.mp3")).getPath();
		String removed = mp3Files.plain(temp.newFile("removed.mp3")).getPath();
		String databaseName = new File(temp.getRoot(), "database.xml").getPath();
		fileData database = new fileData(databaseName);
		database.addFileData(kept);
		database.addFileData(removed);
		database.closeDatabase(true);

		// Reopening from databaseName makes the removal act on what the first closeDatabase(true)
		// saved, not on state still in memory.
		database = new fileData(databaseName);
		database.removeFileData(removed);
		database.closeDatabase(true);

		List<?> entries = new SAXBuilder().build(databaseName).getRootElement().getChildren("FILE");
		assertEquals(1, entries.size());
		assertEquals(kept, ((Element) entries.get(0)).getChildText("filename"));
	}
}
