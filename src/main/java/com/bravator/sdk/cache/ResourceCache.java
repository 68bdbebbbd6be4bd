/*
 * Stores resource files as raw bytes, either in a res folder on external storage when it is
 * mounted or in the same relative folder inside the app's files directory. Every public call
 * checks the mount state again and picks its location for that call. Reads and touchFile set a
 * file's modification time to now. trimOldFiles uses those times to delete old, day-old entries
 * once the folder grows past its limit.
 */
package com.bravator.sdk.cache;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResourceCache {

	/**
	 * Relative to the external storage root; file names are appended directly to it.
	 */
	private static String resFolder = "/bravator/res/";

	/**
	 * Appended to the app's files directory by getResFilePath for the internal location.
	 */
	private static String resFolderPath = "/bravator/res/";

	/**
	 * Set after the first trimOldFiles call even when nothing was deleted, so later calls in the
	 * same process do nothing.
	 */
	private static boolean cleaned = false;

	public static void trimOldFiles(Context context) {
		if (!cleaned) {
			File file = null;
			int maxFiles = 0;
			boolean sdPresent = android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			// The entry limit is 200 on external storage and 50 internally.
			if (sdPresent) {
				file = new File(Environment.getExternalStorageDirectory(),
						resFolder);
				maxFiles = 200;
			} else {
				file = new File(getResFilePath(context, ""));
				maxFiles = 50;
			}
			if (file.exists()) {
				File[] files = file.listFiles();
				int fileCount = files.length;
				long now = System.currentTimeMillis();

				if (fileCount > maxFiles) {
					// keep the newest half of the limit, delete older entries untouched for over a day
					List<Long> fileDates = new ArrayList<Long>();
					for (int i = 0; i < fileCount; i++) {
						fileDates.add(files[i].lastModified());
					}
					Collections.sort(fileDates,
							Collections.reverseOrder());
					// Dates are sorted newest first, so the entry at index maxFiles/2 is the
					// boundary. With 250 external files that is index 100, the 101st newest date.
					// Only entries strictly older than it and untouched for more than 24 hours
					// (86400000 ms) are deleted, so at least the 101 newest survive.
					long dateBoundries = (fileDates.get((int) (maxFiles * .5f)));
					for (int i = 0; i < fileCount; i++) {
						File rFile = files[i];
						if (rFile.lastModified() < dateBoundries
								&& now - rFile.lastModified() > 86400000) {
							// Entries may be folders, so they are removed together with their
							// contents.
							deleteRecursively(rFile);
						}
					}
				}
			}
			cleaned = true;
		}
	}

	public static void saveFile(Context context, String fileName, byte[] content) {
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			File file = new File(Environment.getExternalStorageDirectory(),
					resFolder);
			file.mkdirs();
			String path = resFolder + fileName;
			File fi = new File(Environment.getExternalStorageDirectory(), path);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(fi);
				fileOutputStream.write(content);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				ErrorLogger.log(e);
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		} else {
			try {
				String resFilePath = getResFilePath(context, fileName);
				FileOutputStream fileOutputStream;
				// A path containing a separator is opened as a File; a bare name is opened in the
				// app's private files directory.
				if (resFilePath.contains("\\") || resFilePath.contains("/")) {
					File fi = new File(resFilePath);
					fileOutputStream = new FileOutputStream(fi);
				} else {
					fileOutputStream = context.openFileOutput(resFilePath,
							Context.MODE_PRIVATE);
				}
				fileOutputStream.write(content);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				ErrorLogger.log(e);
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Children are deleted before the directory itself, because File.delete fails on a non-empty
	 * directory; failures are ignored.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(fileOrDirectory, children[i]);
				if (file.isDirectory()) {
					deleteRecursively(file);
				} else {
					file.delete();
				}
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Sets the modification time to now so trimOldFiles treats the file as recent, then reports
	 * whether it exists. Setting the time does not create a missing file, and any exception yields
	 * false.
	 */
	public static boolean touchFile(String fileName, Context context) {
		boolean result = false;
		try {
			boolean sdPresent = android.os.Environment
					.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED);

			File file = null;
			if (sdPresent) {
				file = new File(Environment.getExternalStorageDirectory(),
						resFolder + fileName);
			} else {
				String resFilePath = getResFilePath(context, fileName);
				file = new File(resFilePath);
			}
			file.setLastModified(System.currentTimeMillis());
			result = file.exists();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns null when the file cannot be found or read; errors are logged, not thrown.
	 */
	public static byte[] readFile(Context context, String fileName) {
		byte[] buffer;
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			buffer = readExternalFile(resFolder + fileName);
		} else {
			buffer = readInternalFile(context, getResFilePath(context, fileName));
		}
		return buffer;
	}

	private static byte[] readExternalFile(String fileName) {
		File fi = new File(Environment.getExternalStorageDirectory(), fileName);
		FileInputStream fileInputStream;
		byte[] buffer = null;
		try {
			if (fi.exists()) {
				fileInputStream = new FileInputStream(fi);
				buffer = new byte[fileInputStream.available()];
				fileInputStream.read(buffer);
				fileInputStream.close();
				// Marks the file as recently used after a successful read, so trimOldFiles keeps
				// it.
				fi.setLastModified(System.currentTimeMillis());
			}
		} catch (FileNotFoundException e) {
			ErrorLogger.log(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		return buffer;
	}

	/**
	 * Creates the internal res folder as a side effect. With an empty file name, as trimOldFiles
	 * passes, the result is the folder path itself, ending in a slash.
	 */
	private static String getResFilePath(Context context, String fileName) {
		String parentName = context.getFilesDir().getAbsolutePath()
				+ resFolderPath;
		File folder = new File(parentName);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String fullName = parentName + fileName;
		return fullName;
	}

	private static byte[] readInternalFile(Context context, String fileName) {
		byte[] buffer = null;
		try {
			FileInputStream fileInputStream;
			if (fileName.contains("\\") || fileName.contains("/")) {
				File fi = new File(fileName);
				fileInputStream = new FileInputStream(fi);
				// Only paths with a separator get their time refreshed; names opened through
				// openFileInput do not.
				fi.setLastModified(System.currentTimeMillis());
			} else {
				fileInputStream = context.openFileInput(fileName);
			}
			buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			ErrorLogger.log(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		return buffer;
	}
}
