package com.garrevex.icsterm.chat.utils;

public class ImageUtils {

	/** The thumbnail sits next to the picture with "th" before its name: "/d/a.jpg" gives "/d/tha.jpg". */
	public static String getThumbnailImagePath(String imagePath) {
		int slash = imagePath.lastIndexOf('/');
		return imagePath.substring(0, slash + 1) + "th" + imagePath.substring(slash + 1);
	}
}
