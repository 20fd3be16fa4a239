/*
 * Checks that fileList.visitAllDirs, given the filter "music", writes the absolute paths of the
 * matching folders at any depth to the output file.
 */
package filesearch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class fileListTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void visitAllDirsListsTheMatchingFoldersOnly() throws Exception
	{
		File root = temp.newFolder("root");
		File rock = new File(root, "rock-music");
		File old = new File(rock, "old-music");
		old.mkdirs();
		new File(root, "jazz").mkdir();
		// loose-music matches the filter by name but is a plain file, so the walk must leave it
		// out.
		Files.write(new File(root, "loose-music").toPath(), "x".getBytes());
		File output = new File(temp.getRoot(), "dirs.dat");

		// The constructor takes the filter list, the folder list and the output file list.
		fileList folders = new fileList(new ArrayList<String>(Arrays.asList("music")),
				new ArrayList<String>(Arrays.asList(root.getPath())), new ArrayList<String>(Arrays.asList(output.getPath())));
		folders.visitAllDirs(root);

		assertEquals(new HashSet<String>(Arrays.asList(rock.getAbsolutePath(), old.getAbsolutePath())),
				new HashSet<String>(Files.readAllLines(output.toPath())));
	}
}
