package mediadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.blinkenlights.jid3.ID3Exception;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.mp3Files;

public class manageMp3DataTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void readsTheTitleArtistAndAlbumOfAV1Tag() throws Exception
	{
		File song = mp3Files.withV1(temp.newFile("v1.mp3"), "Title One", "Artist One", "Album One");
		manageMp3Data data = new manageMp3Data(song.getPath());

		assertTrue(data.isIDComplete());
		assertEquals("Title One", data.TrackTitle);
		assertEquals("Artist One", data.ArtistName);
		assertEquals("Album One", data.AlbumName);
	}

	@Test
	public void readsTheTextFramesOfAV23TagInEitherEncoding() throws Exception
	{
		File song = mp3Files.withV2(temp.newFile("v2.mp3"), "Title Two", "Artist \u00c9\u4e00", null);
		manageMp3Data data = new manageMp3Data(song.getPath());

		assertFalse(data.isIDComplete());
		assertEquals("Title Two", data.TrackTitle);
		assertEquals("Artist \u00c9\u4e00", data.ArtistName);
		assertNull(data.AlbumName);
	}

	@Test
	public void aFileWithoutTagsIsIncomplete() throws Exception
	{
		manageMp3Data data = new manageMp3Data(mp3Files.plain(temp.newFile("plain.mp3")).getPath());

		assertFalse(data.isIDComplete());
	}

	@Test(expected = ID3Exception.class)
	public void aFileThatCannotBeReadThrows() throws Exception
	{
		new manageMp3Data(new File(temp.getRoot(), "missing.mp3").getPath());
	}
}
