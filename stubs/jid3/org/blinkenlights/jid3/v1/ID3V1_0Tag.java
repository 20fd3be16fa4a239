// Stand-in for the JID3 library, which no registry serves: only what brarovex calls.
package org.blinkenlights.jid3.v1;

import org.blinkenlights.jid3.ID3Tag;

/**
 * An ID3 v1.0 tag: the "TAG" block in the last 128 bytes of a file.
 */
public class ID3V1_0Tag extends ID3Tag
{
}
