// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3;

/**
 * The title, artist and album of a tag; an empty or absent field reads as null.
 */
public abstract class ID3Tag
{
	private String title;
	private String artist;
	private String album;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String newTitle)
	{
		title = nullIfEmpty(newTitle);
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String newArtist)
	{
		artist = nullIfEmpty(newArtist);
	}

	public String getAlbum()
	{
		return album;
	}

	public void setAlbum(String newAlbum)
	{
		album = nullIfEmpty(newAlbum);
	}

	private static String nullIfEmpty(String text)
	{
		return (text == null || text.isEmpty()) ? null : text;
	}
}
