// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3;

import java.io.File;

public class MP3File extends MediaFile
{
	public MP3File(File mp3File)
	{
		super(mp3File);
	}
}
