/*
 * Gives the lowercase hex MD5 of the text's UTF-8 bytes, the form in which callers pass passwords
 * to SollevelAPI.
 */
package com.sollevel.api;

import java.security.MessageDigest;

public class SollevelHash {
	
	public static String hashString(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			String hex = "";
			// %02x zero-pads each byte, so the result is always 32 characters.
			for(int i = 0; i < digest.length; i++) hex += String.format("%02x", digest[i]);
			return hex;
		}
		catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}
}
