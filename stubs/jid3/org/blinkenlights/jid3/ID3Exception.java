// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3;

public class ID3Exception extends Exception
{
	public ID3Exception(String message, Throwable cause)
	{
		super(message, cause);
	}
}
