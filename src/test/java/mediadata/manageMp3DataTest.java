/*
 * Checks that manageMp3Data reads the title, artist and album from v1 and v2.3 tags made by
 * mp3Files, and that isIDComplete is true only when all three are present. fixIDData is checked by
 * reading the file again with a new manageMp3Data, so the test sees what was written to disk.
 */
package mediadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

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
		// The artist is stored in UTF-16 with É and a CJK character, and the null album gives no
		// frame, so it reads as null.
		File song = mp3Files.withV2(temp.newFile("v2.mp3"), "Title Two", "Artist \u00c9\u4e00", null);
		manageMp3Data data = new manageMp3Data(song.getPath());

		assertFalse(data.isIDComplete());
		assertEquals("Title Two", data.TrackTitle);
		assertEquals("Artist \u00c9\u4e00", data.ArtistName);
		assertNull(data.AlbumName);
	}

	@Test
	public void fixIDDataWritesTheFilledInFieldsIntoTheFile() throws Exception
	{
		File v1 = mp3Files.withV1(temp.newFile("v1.mp3"), "Title One", "Artist One", null);
		File v2 = mp3Files.withV2(temp.newFile("v2.mp3"), "Title Two", null, "Album Two");
		for (File song : new File[] { v1, v2 })
		{
			manageMp3Data data = new manageMp3Data(song.getPath());
			assertFalse(data.isIDComplete());
			// Both files lack one field, so fixIDData has something to fill in each.
			data.fixIDData();
		}

		manageMp3Data fixedV1 = new manageMp3Data(v1.getPath());
		assertTrue(fixedV1.isIDComplete());
		assertEquals("Title One", fixedV1.TrackTitle);
		assertEquals("Artist One", fixedV1.ArtistName);
		// The missing album reads back as this filler, and the title and artist are kept.
		assertEquals("Unkown", fixedV1.AlbumName);
		manageMp3Data fixedV2 = new manageMp3Data(v2.getPath());
		assertTrue(fixedV2.isIDComplete());
		assertEquals("Title Two", fixedV2.TrackTitle);
		assertEquals("Unkown", fixedV2.ArtistName);
		assertEquals("Album Two", fixedV2.AlbumName);
		byte[] bytes = Files.readAllBytes(v2.toPath());
		// The audio bytes still end the v2 file, so rewriting the tag left them intact, and the
		// TYER frame is still present.
		assertArrayEquals(mp3Files.AUDIO, Arrays.copyOfRange(bytes, bytes.length - mp3Files.AUDIO.length, bytes.length));
		assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("TYER"));
	}

	@Test
	public void aFileWithoutTagsIsIncomplete() throws Exception
	{
		manageMp3Data data = new manageMp3Data(mp3Files.plain(temp.newFile("plain.mp3")).getPath());

		// A file with no tag gives an incomplete result rather than an exception.
		assertFalse(data.isIDComplete());
	}

	/**
	 * The constructor throws ID3Exception when the file does not exist.
	 */
	@Test(expected = ID3Exception.class)
	public void aFileThatCannotBeReadThrows() throws Exception
	{
		new manageMp3Data(new File(temp.getRoot(), "missing.mp3").getPath());
	}
}
