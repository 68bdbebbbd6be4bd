package com.bravator.sdk.protocol.cmd;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/* Logging and the small byte/text helpers of the protocol classes. */
public final class ErrorLogger {
	private static final String TAG = "bravator";

	public static void log(Exception e) {
		Log.w(TAG, e);
	}

	public static void logError(IOException e) {
		Log.e(TAG, "transport", e);
	}

	public static boolean isEmpty(WQTransferData.Session session) {
		return session.getId().length() == 0;
	}

	public static void copyBytes(byte[] to, int toOffset, byte[] from, int fromOffset, int length) {
		System.arraycopy(from, fromOffset, to, toOffset, length);
	}

	public static void wipe(byte[] data) {
		Arrays.fill(data, (byte) 0);
	}

	// the cache name of a file the ad config names only by FileName
	public static String toFileGuid(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes()).toString();
	}

	public static String extractValue(String text, String tag) {
		List<String> values = extractValues(text, tag);
		return values.isEmpty() ? "" : values.get(0);
	}

	// the texts of every <tag>...</tag> in text
	public static List<String> extractValues(String text, String tag) {
		List<String> values = new ArrayList<String>();
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int i = text.indexOf(open);
		int j;
		while (i >= 0 && (j = text.indexOf(close, i)) >= 0) {
			values.add(text.substring(i + open.length(), j).trim());
			i = text.indexOf(open, j);
		}
		return values;
	}
}
