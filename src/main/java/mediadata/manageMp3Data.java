/*
 * Reads ID3 tags from an MP3 file with the JID3 library, reports whether artist, title and album
 * are all present, and fills in any that are missing before writing the tag back. The constructor
 * keeps each v1.0 or v2.3.0 tag it finds and records the version of the last one. isIDComplete
 * must run before fixIDData, because fixIDData decides what to fill from the fields isIDComplete
 * loaded.
 */
package mediadata;

import java.io.File;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.ID3Tag;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v1.ID3V1_0Tag;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

public class manageMp3Data
{ 
	
	/**
	 * Only these two tag versions are recognised; other tag types are skipped, and if none is
	 * found the version stays null.
	 */
	enum tIDVersion {v1_0, v_2_3_0};
	
	private File oSourceFile=null;
	private MediaFile oMediaFile;
	private ID3Tag[] aoID3Tag=null;
	ID3V1_0Tag	ID3_1=null;
	ID3V2_3_0Tag ID3_2=null;
	
	String ArtistName=null;
	String TrackTitle=null;
	String AlbumName=null;
	
	private tIDVersion IdVersion;
	
	public manageMp3Data(String mp3) throws ID3Exception
	{
		oSourceFile = new File(mp3);
		oMediaFile = new MP3File(oSourceFile);
		aoID3Tag = oMediaFile.getTags();
		
		// When a file carries both tags, the later one in the array sets IdVersion, so only that
		// tag is read and updated afterwards.
		for (int i=0; i< aoID3Tag.length; i++)
		{
			if ( aoID3Tag[i] instanceof ID3V1_0Tag)
			{
				IdVersion = tIDVersion.v1_0;
				ID3_1 = ((ID3V1_0Tag)aoID3Tag[i]);
			}
			else if ( aoID3Tag[i] instanceof ID3V2_3_0Tag)
			{
				IdVersion = tIDVersion.v_2_3_0;
				ID3_2 = ((ID3V2_3_0Tag)aoID3Tag[i]);
			}
		}
	}
	
	public boolean isIDComplete()
	{
		// With a null version neither branch runs, the fields stay null, and the method returns
		// false.
		if (IdVersion == tIDVersion.v1_0)
		{
			ArtistName = ID3_1.getArtist();
			TrackTitle = ID3_1.getTitle();
			AlbumName = ID3_1.getAlbum();
		}
		if (IdVersion == tIDVersion.v_2_3_0)
		{
			ArtistName = ID3_2.getArtist();
			TrackTitle = ID3_2.getTitle();
			AlbumName = ID3_2.getAlbum();
		}
			
		if ((ArtistName!=null) && (TrackTitle!=null) && (AlbumName!=null))
			return true;
		else
			return false;
	}
	
	public boolean fixIDData()
	{
		boolean modified=false;
		
		try
		{
			// The title falls back to the file name with its extension, e.g. "track01.mp3".
			if (TrackTitle==null)
			{
				TrackTitle=oSourceFile.getName();
				modified=true;
				if (IdVersion == tIDVersion.v1_0)
					ID3_1.setTitle(TrackTitle);
				else if (IdVersion == tIDVersion.v_2_3_0)
					ID3_2.setTitle(TrackTitle);
			}
			if (ArtistName==null)
			{
				ArtistName="Unkown";
				modified=true;
				if (IdVersion == tIDVersion.v1_0)
					ID3_1.setArtist(ArtistName);
				else if (IdVersion == tIDVersion.v_2_3_0)
					ID3_2.setArtist(ArtistName);
			}
			if (AlbumName==null)
			{
				AlbumName="Unkown";
				modified=true;
				if (IdVersion == tIDVersion.v1_0)
					ID3_1.setAlbum(AlbumName);
				else if (IdVersion == tIDVersion.v_2_3_0)
					ID3_2.setAlbum(AlbumName);
			}
		}
		catch (Exception e) {
			// Tag setters can throw; whatever was set before the failure is still attached below,
			// but the fix is reported as failed.
			e.printStackTrace();
			modified=false;
		}
		
		// The tag is attached to the media file, then written into the file.
		if (IdVersion == tIDVersion.v1_0)
			oMediaFile.setID3Tag(ID3_1);
		else if (IdVersion == tIDVersion.v_2_3_0)
			oMediaFile.setID3Tag(ID3_2);
		try
		{
			// Writes the attached tag into the file on disk; a failure here is only printed and
			// does not change the returned value.
			oMediaFile.sync();
		}
		catch (ID3Exception e) {
			e.printStackTrace();
		}
		
		// Returns true only when a missing field was filled in.
		return modified;
	}
	
	/**
	 * Prints "artist - album - title" when artist and title are set; a null album prints as
	 * "null", and nothing is printed when no version was detected.
	 */
	public void getID() throws ID3Exception
	{
		// Print the tag that matches the last detected ID3 version.
		if (IdVersion == tIDVersion.v1_0)
		{
			if ((ID3_1.getTitle()!=null) && (ID3_1.getArtist() != null))
				System.out.println (ID3_1.getArtist() + " - " + ID3_1.getAlbum()  + " - " + ID3_1.getTitle());
		}
		else if (IdVersion == tIDVersion.v_2_3_0)
		{
			if ((ID3_2.getArtist() != null) && (ID3_2.getTitle()!=null))
				System.out.println (ID3_2.getArtist() + " - " + ID3_2.getAlbum()  + " - " + ID3_2.getTitle());
		}
	}
}
