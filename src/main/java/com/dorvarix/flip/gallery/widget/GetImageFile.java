/*
 * Produces locations for numbered images whose names end in a number zero-padded to three digits
 * plus ".jpg". Two methods read external storage, listing or counting files by name prefix. The
 * others only build local paths or remote URLs from a number range and never touch the file
 * system.
 */
package com.dorvarix.flip.gallery.widget;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GetImageFile {
	/**
	 * 
	 * @param pubDate
	 * @param flip
	 * @param number
	 * @return
	 */
	public static String[] listFilesTN(String pubDate, String flip
			, int number) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(pubDate);
			Log.d("GetImageFile", "file.getPath()------------" + file.getPath());
			File[] filesearch = file.listFiles();

			// The array has exactly number slots: unused slots stay null, and more matches than
			// number throw ArrayIndexOutOfBoundsException.
			String[] imageList = new String[number];
			int count = 0;
			if (filesearch != null) {
				// File compares by pathname, so with zero-padded numbers the matches come out in
				// page order.
				Arrays.sort(filesearch);
				for (int i = 0; i < filesearch.length; i++) {
					if(filesearch[i].getName().startsWith(flip)){
						imageList[count] = filesearch[i].getPath();
						count+= 1;
					}
				}
				return imageList;
			} else {
				// null here means the path is not a readable directory, which is the same result
				// as unmounted storage.
				return null;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param file
	 * @param pubDate
	 * @param largeCount
	 * @return
	 */
	public static String[] getImagePath(String file, String pubDate,
			int largeCount) {

		String imageUrl = "";
		int j = 0;
		String[] largeImage = new String[largeCount];
		String temp = "";
		int index = 0;
		while (index < largeCount) {
			j++;
			// Pads to three digits: with pubDate "p", 7 gives "p007", 42 gives "p042" and 123
			// gives "p123"; 1000 and above get no padding.
			if (j < 10) {
				temp = pubDate + "00" + j;
			} else if (j < 100) {
				temp = pubDate + "0" + j;
			} else {
				temp = pubDate + j;
			}

			imageUrl = file + "/" + temp + ".jpg";
			largeImage[index] = imageUrl;
			index++;
		}
		return largeImage;
	}

	/**
	 * 
	 * @param startImage
	 * @param endImage
	 * @param file
	 * @param pubDate
	 * @param largeCount
	 * @return
	 */
	public static String[] getPartImagePath(String startImage, String endImage,
			String file, String pubDate, int largeCount) {
		// Both bounds must be decimal integer strings, or NumberFormatException is thrown. Entries
		// for startNum..endNum fill from index 0, so largeCount must be at least endNum - startNum
		// + 1, and slots beyond that stay null.
		int startNum = Integer.valueOf(startImage);
		int endNum = Integer.valueOf(endImage);

		String imageUrl = "";
		int j = startNum;
		String[] largeImage = new String[largeCount];
		String temp = "";
		int index = 0;
		while (j <= endNum) {
			if (j < 10) {
				temp = pubDate + "00" + j;
			} else if (j < 100) {
				temp = pubDate + "0" + j;
			} else {
				temp = pubDate + j;
			}

			imageUrl = file + "/" + temp + ".jpg";
			largeImage[index] = imageUrl;
			index++;
			j++;
		}
		return largeImage;
	}

	/**
	 * 
	 * @param flip
	 * @param pubDate
	 * @param flipType
	 * @param prefix
	 * @param resolution
	 * @return
	 */
	public static int getFileCount(String flip, String pubDate, String flipType,
			String prefix, String resolution) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File totalPath = new File(
					Environment.getExternalStorageDirectory().toString()
							+ File.separator + flip + File.separator + flipType
							+ File.separator + pubDate + File.separator
							+ resolution);

			// Only the parent (the pubDate directory) is created; if the resolution directory
			// itself is missing, listFiles returns null and the count is 0.
			if (!totalPath.getParentFile().exists()) {
				totalPath.getParentFile().mkdirs();
			}

			int count = 0;
			File[] filesearch = totalPath.listFiles();
			if (filesearch != null) {
				for (int i = 0; i < filesearch.length; i++) {
					if (filesearch[i].getName().startsWith(prefix)) {
						count ++;
					}
				}
				return count;
			}
		}
		return 0;
	}

	public static ArrayList<String> getImagesUrl(int startImage, int endImage,
			String imageurl, String host, String location, String resolution,
			String prefix) {
		ArrayList<String> imageList = new ArrayList<String>();
		String addZero = "";
		for (int i = startImage; i <= endImage; i++) {
			if (i < 10) {
				addZero = "00" + i;
			} else if (i < 100) {
				addZero = "0" + i;
			} else {
				addZero = "" + i;
			}

			if (host != null && location != null) {
				imageList.add(imageurl + host + "/" + location + "/"
						+ resolution + "/" + prefix + addZero + ".jpg");
			} else {
				imageList.add(imageurl + resolution + "/" + prefix + addZero
						+ ".jpg");
			}
		}

		return imageList;
	}

	/**
	 * Produces the same URLs as getImagesUrl for the same arguments, and an empty list when
	 * startImage is greater than endImage.
	 */
	public static ArrayList<String> getLargeImagesUrl(int startImage,
			int endImage, String imageurl, String host, String location,
			String resolution, String prefix) {
		ArrayList<String> imageList = new ArrayList<String>();
		String addZero = "";
		for (int i = startImage; i <= endImage; i++) {
			if (i < 10) {
				addZero = "00" + i;
			} else if (i < 100) {
				addZero = "0" + i;
			} else {
				addZero = "" + i;
			}

			if (host != null && location != null) {
				imageList.add(imageurl + host + "/" + location + "/"
						+ resolution + "/" + prefix + addZero + ".jpg");
			} else {
				imageList.add(imageurl + resolution + "/" + prefix + addZero
						+ ".jpg");
			}
		}

		return imageList;
	}
}
