// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3.v2;

import org.blinkenlights.jid3.ID3Tag;

/**
 * An ID3 v2.3.0 tag at the start of a file; its title, artist and album are the frames TIT2, TPE1
 * and TALB.
 */
public class ID3V2_3_0Tag extends ID3Tag
{
}
