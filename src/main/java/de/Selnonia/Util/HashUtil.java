/*
 * Computes MD5 digests as 32-character lowercase hex. The input is either a stream read in
 * 4096-byte chunks or a string taken as ISO-8859-1 bytes. Both hex conversions write the high
 * nibble and then the low nibble of each byte.
 */
package de.Selnonia.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtil
{

    private static char[] hexDigits =
	    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String md5(InputStream is) throws IOException
    {
	String md5 = "";
	try
	{
	    byte[] bytes = new byte[4096];
	    int read = 0;
	    MessageDigest digest = MessageDigest.getInstance("MD5");
	
	    // The stream is read to its end and left open for the caller to close.
	    while ( (read = is.read(bytes)) != -1)
	    {
		digest.update(bytes, 0, read);
	    }
	    byte[] messageDigest = digest.digest();
	    StringBuilder sb = new StringBuilder(32);
	    for (byte b : messageDigest)
	    {
		// Masking after the signed shift picks the right high nibble even for negative bytes. For
		// example, 0xA7 gives 'a' and then '7'.
		sb.append(hexDigits[(b >> 4) & 0x0f]);
		sb.append(hexDigits[b & 0x0f]);
	    }
	    md5 = sb.toString();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	
	// Any failure is only printed, and md5 is returned still holding its initial value.
	return md5;
    }
    
    public static String getMD5FromString(String text) {
		String hashResult = null;
			
		    // Null or empty text returns null, as does any exception below.
		    if (text != null && text.length() != 0)
		        try {
		           java.security.MessageDigest hashEngine = java.security.MessageDigest.getInstance("MD5");
		           // ISO-8859-1 maps each char to one byte, so text.length() equals the byte
		           // count.
		           hashEngine.update(text.getBytes("iso-8859-1"), 0, text.length());
		           hashResult = convertToHex(hashEngine.digest());
		        } catch (Exception e) {
		        }
		
		return hashResult;
    }
    
    private static final String convertToHex(final byte[] by) {
		if (by != null && by.length != 0) {
		    StringBuffer buffer = new StringBuffer();
		    for (int i = 0; i < by.length; i++) {
		        int halfbyte = (by[i] >>> 4) & 0x0F;
		        int two_halfs = 0;
		        // upper nibble first, then lower nibble
		        do {
		            if (0 <= halfbyte && halfbyte <= 9)
		                buffer.append((char) ('0' + halfbyte));
		            else
		                buffer.append((char) ('a' + (halfbyte - 10)));
		            // Loads the low nibble for the loop's second and last pass. The condition
		            // two_halfs++ < 1 holds only after the first pass.
		            halfbyte = by[i] & 0x0F;
		        } while (two_halfs++ < 1);
		    }
		    return buffer.toString();
		}
	
		return null;
    }
}
