/*
 * Persists offline ads by serializing OfflineADs and CacheOfflineADs to XML through
 * PojoXmlFactory, into cc.wq and ads.wq. Each cached ad's images are written as separate files
 * named from its ad id plus an index. Files go into a bravator folder on external storage when it
 * is mounted, and otherwise are stored as bare names in the app's private files directory. Every
 * read, write, list and delete checks the mount state again. Loading the cached list parses ads.wq
 * first, then reattaches images found by ad id prefix, and unzip extracts an archive stream into a
 * destination path.
 */
package com.bravator.sdk.offlinead;

import android.content.Context;
import android.os.Environment;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.model.OfflineADs;
import com.bravator.sdk.pojoxml.core.PojoXmlFactory;
import com.bravator.sdk.pojoxml.util.StringUtil;
import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class OfflineAdStorage {

	private static String offlineAdsFileName = "cc.wq";

	private static String adsFileName = "ads.wq";

	private static String baseFolder = "/bravator/";

	/**
	 * Shared by all static methods: createPojoXml serves both directions for OfflineADs, while
	 * cached ads are parsed with CreateCacheOfflineAds.
	 */
	private static PojoXmlFactory pojoXmlFactory = new PojoXmlFactory();

	/**
	 * Returns a new empty CacheOfflineADs when ads.wq is absent or parsing throws. An exception
	 * while reloading images leaves the parsed list holding the images read so far.
	 */
	public static CacheOfflineADs loadCacheOfflineADs(Context context) {
		CacheOfflineADs cacheOfflineADs = new CacheOfflineADs();
		try {
			byte[] buffer = readFile(context, adsFileName);
			if (buffer != null) {
				String string = new String(buffer);
				cacheOfflineADs = (CacheOfflineADs) pojoXmlFactory
						.CreateCacheOfflineAds().getPojo(string,
								CacheOfflineADs.class);
				
				if (cacheOfflineADs != null) {
					
					// reload each ad's cached images from files named after its ad id
					List<AdvertisementProperties> list = cacheOfflineADs.getOfflineADs();
					for (AdvertisementProperties advertisementProperties : list) {
						
						List files = listFiles(context, advertisementProperties.getAdID());
						// Each ad starts with an empty list, so only bytes read back from its
						// files are attached.
						advertisementProperties.setImageList(new ArrayList<byte[]>());
						for (Object fileName : files) {
							byte[] bmpBuffer = readFile(context, (String) fileName);
							if(bmpBuffer.length > 0){
								advertisementProperties.addImage(bmpBuffer);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
		return cacheOfflineADs;
	}

	/**
	 * Builds where a name would sit under the bravator folder: a fixed /sdcard prefix when
	 * external storage is mounted, else the app's files directory.
	 */
	public static String getFilePath(Context context, String fileName) {
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			return "/sdcard" + baseFolder + fileName;
		}
		return context.getFilesDir().getAbsolutePath() + baseFolder + fileName;
	}

	/**
	 * Resets every ad's running count to 0 before writing, so the saved XML holds 0. Images are
	 * written first and ads.wq last, and a failure on one ad's images is logged without stopping
	 * the others.
	 */
	public static void saveCacheOfflineADs(Context context,
			CacheOfflineADs cacheOfflineADs) {
		try {
			List offAdvertisementProperties = cacheOfflineADs.getOfflineADs();
			for (Object item : offAdvertisementProperties) {
				AdvertisementProperties advertisementProperties = (AdvertisementProperties) item;
				advertisementProperties.setRunningCount(0);
				
				try {
					List bmps = advertisementProperties.getImageList();
					if (bmps != null) {
						// Holding the ad's lock while iterating keeps code that changes the image
						// list under the same lock from altering it mid-write.
						synchronized (advertisementProperties) {
							int index = 0;
							for (Object object : bmps) {
								// Names are the ad id, then the index, then .cache: ad "A7" with
								// two images yields A70.cache and A71.cache, which
								// loadCacheOfflineADs finds by the A7 prefix.
								writeFile(context, advertisementProperties.getAdID()
										+ "" + index++ + ".cache", (byte[]) object);
							}
						}
					}
				} catch (Exception e) {
					StringUtil.PrintExceptionStatck(e);
				}
			}
			String xmlDoc = pojoXmlFactory.createPojoXml().getXml(
					cacheOfflineADs);
			byte[] content = xmlDoc.getBytes();
			writeFile(context, adsFileName, content);
		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
	}

	public static void saveOfflineADs(Context context,
			OfflineADs offlineADs) {
		try {
			// Nothing is written for null or zero ads, so the previous cc.wq stays in place.
			if (offlineADs != null && offlineADs.getAD().length > 0) {
				String xmlDoc = pojoXmlFactory.createPojoXml().getXml(
						offlineADs);
				byte[] content = xmlDoc.getBytes();
				writeFile(context, offlineAdsFileName, content);
			}
		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
	}

	private static void writeFile(Context context,
			String fileName,
			byte[] content) {
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			File file = new File(Environment.getExternalStorageDirectory(),
					baseFolder);

			file.mkdirs();
			String path = baseFolder + fileName;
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
				// Internal files are stored without the bravator folder, as bare names in the
				// app's files directory.
				FileOutputStream fileOutputStream = context
						.openFileOutput(fileName, Context.MODE_PRIVATE);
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
	 * Extracts each entry to destinationPath plus the entry name, creating parent folders as
	 * needed; IO errors are logged, not thrown.
	 */
	public static void unzip(InputStream inputStream,
			String destinationPath) {
		byte data[] = new byte[4096];
		try {
			ZipEntry entry;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
			// basePath is the canonical folder holding destinationPath's last segment.
			// "/data/out/" becomes "/data/out/x", whose parent gives "/data/out/".
			// "/data/out/pre_" also gives "/data/out/".
			String basePath = new File(destinationPath + "x").getAbsoluteFile()
					.getParentFile().getCanonicalPath() + File.separator;
			while ((entry = zis.getNextEntry()) != null) {

				File fmd = new File(destinationPath + entry.getName());
				// Entries whose canonical path does not fall under basePath, such as names using
				// "../" to climb out of it, are skipped.
				if (!(fmd.getCanonicalPath() + File.separator).startsWith(basePath)) {
					zis.closeEntry();
					continue;
				}
				if (!entry.isDirectory()) {

					File fileParent = fmd.getParentFile();

					if (!fileParent.exists()) {
						fileParent.mkdirs();
					}

					FileOutputStream fout = new FileOutputStream(fmd);

					int count;
					// Copies the entry in 4096-byte chunks until it ends.
					while ((count = zis.read(data)) > 0) {
						fout.write(data, 0, count);
					}
					fout.close();
				} else {
					fmd.mkdirs();
				}

				zis.closeEntry();
			}
			zis.close();

		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Deletes every file whose name starts with displayName in the current storage location;
	 * delete results are ignored.
	 */
	public static void deleteFiles(String displayName,
			Context context) {
		List files = listFiles(context,displayName);
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		for (Object fileName : files) {
			File file = sdPresent ? new File(Environment.getExternalStorageDirectory(), baseFolder + fileName)
					: context.getFileStreamPath((String) fileName);
			Boolean result = file.delete();
		}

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
			}
		} catch (FileNotFoundException e) {
			ErrorLogger.log(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		return buffer;
	}

	public static OfflineADs loadOfflineADs(Context context) {
		OfflineADs offlineADs = new OfflineADs();
		try {
			byte[] buffer = readFile(context, offlineAdsFileName);
			if (buffer != null) {
				String string = new String(buffer);
				offlineADs = (OfflineADs) pojoXmlFactory
						.createPojoXml().getPojo(string,
								OfflineADs.class);
			}

		} catch (Exception e) {
			StringUtil.PrintExceptionStatck(e);
		}
		return offlineADs;
	}
	/**
	 * Returns bare names, not paths. A missing external folder gives a null list, which is treated
	 * as empty.
	 */
	private static List listFiles(Context context, String prefix)
	{
		List result;
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			result = new ArrayList();

			File file = new File(Environment.getExternalStorageDirectory(),
					baseFolder);
			String[] fileList = file.list();
			for (String fileName : fileList == null ? new String[0] : fileList) {
				if(fileName.startsWith(prefix))
				{
					result.add(fileName);
				}
			}
		}else
		{
			result = listInternalFiles(context, prefix);
		}
		return result;
	}
	private static List listInternalFiles(Context context, String prefix) {
		List result;
		result = new ArrayList();

		// fileList names files directly in the app's private files directory, which is where
		// writeFile stores them internally.
		String[] fileList = context.fileList();
		for (String fileName : fileList) {
			if(fileName.startsWith(prefix))
			{
				result.add(fileName);
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the file is missing or unreadable; errors are logged.
	 */
	private static byte[] readFile(Context context, String fileName) {
		byte[] buffer;
		boolean sdPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdPresent) {
			buffer = readExternalFile(baseFolder + fileName);
		} else {
			buffer = readInternalFile(context, fileName);
		}
		return buffer;
	}

	private static byte[] readInternalFile(Context context, String fileName) {
		byte[] buffer = null;
		try {
			FileInputStream fileInputStream = context
					.openFileInput(fileName);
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
