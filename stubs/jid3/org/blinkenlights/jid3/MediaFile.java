// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3;

import java.io.ByteArrayOutputStream;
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
 * A file whose ID3 v1.0 and v2.3.0 tags are read from disk, and written back by sync().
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

	/**
	 * Writes the attached tags into the file: a v1 tag as the last 128 bytes, a v2.3 tag at the
	 * start, keeping the frames it does not hold and the audio.
	 */
	public void sync() throws ID3Exception
	{
		byte[] data = read();
		int v2End = v2Length(data);
		int v1Start = v1Start(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (id3V2Tag != null)
			writeV2Tag(out, data);
		else
			out.write(data, 0, v2End);
		out.write(data, v2End, v1Start - v2End);
		if (id3V1Tag != null)
			writeV1Tag(out, data, v1Start);
		else
			out.write(data, v1Start, data.length - v1Start);
		try
		{
			Files.write(mediaFile.toPath(), out.toByteArray());
		}
		catch (IOException e)
		{
			throw new ID3Exception("Cannot write " + mediaFile, e);
		}
	}

	private void writeV1Tag(ByteArrayOutputStream out, byte[] data, int v1Start)
	{
		// Year, comment and genre are kept from the block there was.
		byte[] block = (v1Start < data.length) ? Arrays.copyOfRange(data, v1Start, data.length) : new byte[128];
		System.arraycopy("TAG".getBytes(ISO), 0, block, 0, 3);
		String[] fields = { id3V1Tag.getTitle(), id3V1Tag.getArtist(), id3V1Tag.getAlbum() };
		for (int i = 0; i < fields.length; i++)
		{
			byte[] text = (fields[i] == null) ? new byte[0] : fields[i].getBytes(ISO);
			Arrays.fill(block, 3 + 30 * i, 33 + 30 * i, (byte) 0);
			System.arraycopy(text, 0, block, 3 + 30 * i, Math.min(30, text.length));
		}
		out.write(block, 0, 128);
	}

	private void writeV2Tag(ByteArrayOutputStream out, byte[] data)
	{
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (byte[] frame : v2Frames(data))
		{
			String id = new String(frame, 0, 4, ISO);
			if (!id.equals("TIT2") && !id.equals("TPE1") && !id.equals("TALB"))
				frames.write(frame, 0, frame.length);
		}
		writeTextFrame(frames, "TIT2", id3V2Tag.getTitle());
		writeTextFrame(frames, "TPE1", id3V2Tag.getArtist());
		writeTextFrame(frames, "TALB", id3V2Tag.getAlbum());
		int size = frames.size();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f),
				(byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f) }, 0, 10);
		out.write(frames.toByteArray(), 0, size);
	}

	// Written in UTF-16 with a byte-order mark, encoding 1.
	private static void writeTextFrame(ByteArrayOutputStream frames, String id, String text)
	{
		if (text == null)
			return;
		byte[] body = text.getBytes(StandardCharsets.UTF_16);
		frames.write(id.getBytes(ISO), 0, 4);
		frames.write(ByteBuffer.allocate(4).putInt(body.length + 1).array(), 0, 4);
		frames.write(new byte[] { 0, 0, 1 }, 0, 3);
		frames.write(body, 0, body.length);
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
