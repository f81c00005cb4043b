/*
 * Only static fields with no code, so each is null or false until the application assigns it, and
 * reads before that see those defaults.
 */
package com.elnoren.util;

import android.net.Uri;

import java.io.File;

/**
 * Paths, actions and URIs that the application fills in at start-up.
 */
public class ConstantModule {

	/**
	 * Util.getBookDirectory and Util.getOpenIntent put each book's folder directly under this
	 * folder.
	 */
	public static File homeFolder;
	public static String subFolderRelativePath;
	public static String USER_ROOT_DIR;
	public static String USER_AGENT;
	public static String SS_VER;
	public static String packageName;
	public static String provider_package_name;
	public static boolean isLibrary;
	public static boolean oneUserDb;
	public static boolean isAutoRetryDownload;
	/** The login of the OPDS library the latest book download came from. */
	public static String LoginName;
	public static String LoginPw;

	/**
	 * Util.getOpenIntent uses this as the action of the reader's intent.
	 */
	public static String ReaderExAction;
	public static String PathRequestActivityAction;
	public static String BookShelfAction;
	public static String HttpServerAction;
	public static String BookDownloadManagerAction;
	public static String BookUploadManagerAction;
	public static String RSSDownloadServiceAction;
	public static String HostActivityAction;

	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
}
