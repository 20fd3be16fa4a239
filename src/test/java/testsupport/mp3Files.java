package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes small mp3 files for the tests: a few audio bytes with an ID3 v1.0 block, an ID3 v2.3 tag,
 * or no tag. A null field is left empty (v1) or has no frame (v2.3).
 */
public class mp3Files
{
	public static final byte[] AUDIO = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 1, 2, 3, 4, 5, 6, 7, 8 };

	public static File plain(File file) throws IOException
	{
		Files.write(file.toPath(), AUDIO);
		return file;
	}

	public static File withV1(File file, String title, String artist, String album) throws IOException
	{
		byte[] block = new byte[128];
		System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, block, 0, 3);
		String[] fields = { title, artist, album };
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] != null)
			{
				byte[] text = fields[i].getBytes(StandardCharsets.ISO_8859_1);
				System.arraycopy(text, 0, block, 3 + 30 * i, text.length);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(AUDIO);
		out.write(block);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/** The title frame is in ISO-8859-1, the artist and album frames in UTF-16. */
	public static File withV2(File file, String title, String artist, String album) throws IOException
	{
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", title, 0);
		frame(frames, "TPE1", artist, 1);
		frame(frames, "TALB", album, 1);
		frame(frames, "TYER", "2008", 0);
		frames.write(new byte[16]);
		int size = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0,
				(byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f), (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f) });
		frames.writeTo(out);
		out.write(AUDIO);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private static void frame(ByteArrayOutputStream frames, String id, String text, int encoding) throws IOException
	{
		if (text == null)
			return;
		byte[] body = text.getBytes(encoding == 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16);
		frames.write(id.getBytes(StandardCharsets.ISO_8859_1));
		frames.write(ByteBuffer.allocate(4).putInt(body.length + 1).array());
		frames.write(new byte[] { 0, 0, (byte) encoding });
		frames.write(body);
	}
}
