// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.blinkenlights.jid3.v1.ID3V1_0Tag;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

/**
 * A file whose ID3 v1.0 and v2.3.0 tags are read from disk.
 */
public abstract class MediaFile
{
	private static final Charset ISO = StandardCharsets.ISO_8859_1;

	private File mediaFile;
	private ID3V1_0Tag id3V1Tag;
	private ID3V2_3_0Tag id3V2Tag;

	protected MediaFile(File file)
	{
		mediaFile = file;
	}

	/**
	 * The v1 tag comes first, then the v2.3 one; a file with neither gives an empty array.
	 */
	public ID3Tag[] getTags() throws ID3Exception
	{
		byte[] data = read();
		List<ID3Tag> tags = new ArrayList<ID3Tag>();
		int v1Start = v1Start(data);
		if (v1Start < data.length)
		{
			ID3V1_0Tag tag = new ID3V1_0Tag();
			tag.setTitle(v1Field(data, v1Start + 3));
			tag.setArtist(v1Field(data, v1Start + 33));
			tag.setAlbum(v1Field(data, v1Start + 63));
			tags.add(tag);
		}
		if (v2Length(data) > 0)
		{
			ID3V2_3_0Tag tag = new ID3V2_3_0Tag();
			for (byte[] frame : v2Frames(data))
			{
				String id = new String(frame, 0, 4, ISO);
				if (id.equals("TIT2"))
					tag.setTitle(frameText(frame));
				else if (id.equals("TPE1"))
					tag.setArtist(frameText(frame));
				else if (id.equals("TALB"))
					tag.setAlbum(frameText(frame));
			}
			tags.add(tag);
		}
		return tags.toArray(new ID3Tag[tags.size()]);
	}

	/**
	 * Attaches the tag to this file in memory.
	 */
	public void setID3Tag(ID3V1_0Tag tag)
	{
		id3V1Tag = tag;
	}

	public void setID3Tag(ID3V2_3_0Tag tag)
	{
		id3V2Tag = tag;
	}

	private byte[] read() throws ID3Exception
	{
		try
		{
			return Files.readAllBytes(mediaFile.toPath());
		}
		catch (IOException e)
		{
			throw new ID3Exception("Cannot read " + mediaFile, e);
		}
	}

	// Where the 128-byte v1 block starts, or the file's length when it has none.
	private static int v1Start(byte[] data)
	{
		int start = data.length - 128;
		if (start >= 0 && new String(data, start, 3, ISO).equals("TAG"))
			return start;
		return data.length;
	}

	// A 30-byte field, padded with NULs or spaces.
	private static String v1Field(byte[] data, int offset)
	{
		return new String(data, offset, 30, ISO).trim();
	}

	// The length of the v2.3 tag at the start, its 10-byte header included; 0 when there is none.
	private static int v2Length(byte[] data)
	{
		if (data.length < 10 || !new String(data, 0, 3, ISO).equals("ID3") || data[3] != 3)
			return 0;
		int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
		return Math.min(10 + size, data.length);
	}

	// Each frame whole, header and body; the padding after the last frame is left out.
	private static List<byte[]> v2Frames(byte[] data)
	{
		List<byte[]> frames = new ArrayList<byte[]>();
		int end = v2Length(data);
		int at = 10;
		while (at + 10 <= end && data[at] != 0)
		{
			int frameEnd = at + 10 + ByteBuffer.wrap(data, at + 4, 4).getInt();
			if (frameEnd < at + 10 || frameEnd > end)
				break;
			frames.add(Arrays.copyOfRange(data, at, frameEnd));
			at = frameEnd;
		}
		return frames;
	}

	// A text frame's first byte gives the encoding: 0 ISO-8859-1, 1 UTF-16 with a byte-order mark.
	private static String frameText(byte[] frame)
	{
		if (frame.length <= 10)
			return null;
		Charset charset = (frame[10] == 1) ? StandardCharsets.UTF_16 : ISO;
		String text = new String(frame, 11, frame.length - 11, charset);
		int end = text.indexOf('\0');
		return (end < 0) ? text : text.substring(0, end);
	}
}
