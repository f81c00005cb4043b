/*
 * Holds a static videoFolderPath, null until assigned.
 */
package com.elnoren.video.util;

public class VideoModuleConfig {

	public static String videoFolderPath;
}
