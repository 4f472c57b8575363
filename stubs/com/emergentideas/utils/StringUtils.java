// Stand-in for the maker's utility library, written from its callers here.
package com.emergentideas.utils;

import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * Reads every byte of the stream and closes it.
	 */
	public static byte[] readStreamBytes(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		}
		finally {
			in.close();
		}
	}
}
