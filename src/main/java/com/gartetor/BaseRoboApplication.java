/*
 * Prepares process-wide state when the app starts. onCreate stores the application context, fills
 * ConstantModule with the home folder, action names and content URIs, then derives HDD_INFO and
 * UNIQUE_ID. It also makes the home folder with a .nomedia marker, unpacks bundled raw zip
 * resources on a background thread when they are missing or older than the packaged version, and
 * records the installed version in Global. The order matters, because the folder and unzip steps
 * read ConstantModule.homeFolder, which initGlobalVariables sets. exit stops the pooled services,
 * starts an icon cleanup task and clears the stored context.
 */
package com.gartetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.elnoren.ReaderApplication;
import com.elnoren.document.Global;
import com.elnoren.util.ConstantModule;
import com.gartetor.logic.DeleteDatedIconTask;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class BaseRoboApplication extends ReaderApplication {
	
	/**
	 * Built once, when the class loads, from the device model, SDK level and release.
	 */
	public static final String USER_AGENT;
	
	private static final String TAG = BaseRoboApplication.class.getSimpleName();
	
	
	/**
	 * Set in onCreate to the decimal hashCode of the Wi-Fi MAC address, or of the telephony device
	 * id when no MAC is available.
	 */
	public static String UNIQUE_ID ;
	
	/**
	 * A random nonzero int persisted under HDDINFO in the ssreader preferences, so it stays the
	 * same across launches.
	 */
	public static int HDD_INFO ;
	
	/**
	 * Set in onCreate and cleared in exit, so getContext returns null outside that span.
	 */
	private static Context context;
	
	static {
		USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2(" + Build.MODEL + ","
				+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ")";

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// The cookie sync manager has to exist before WebView cookie syncing is used.
		CookieSyncManager.createInstance(getApplicationContext());
		initGlobalVariables();
		initModulesGlobalVariables();
		initHomeFolder();
		unZipFontFile();
		initGlobal();
	}

	/**
	 * The .nomedia marker tells the Android media scanner to skip the folder's files. A failure to
	 * create it is only printed.
	 */
	private void initHomeFolder() {
		if(!ConstantModule.homeFolder.exists()){
			ConstantModule.homeFolder.mkdirs();
		}
		File nomedia = new File(ConstantModule.homeFolder, ".nomedia");
		if(!nomedia.exists()){
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initModulesGlobalVariables() {
		HDD_INFO = getHDDInfo();
		UNIQUE_ID = getDeviceUniqueId();
		L.i(TAG, "HDDINFO:" + HDD_INFO + ", uniqueId.hashCode() :" + UNIQUE_ID);
	}
	
	/**
	 * Only a hash is kept, never the raw MAC or device id. When neither is available, the hash of
	 * the empty string is used.
	 */
	private String getDeviceUniqueId() {
		String uniqueId = "";
        String mac = getLocalMacAddress();
        if(mac != null && mac.length() > 0) {
            uniqueId = mac;
        } else {
            String devId = getTelephonyDeviceId();
            if(devId != null && devId.length() > 0) {
                uniqueId = devId;
            }
        }
        return "" + uniqueId.hashCode();
	}
	
	/**
	 * Zero means nothing is stored yet, so the loop draws again until the value is nonzero and
	 * that marker is never saved. The saved value may be negative.
	 */
	private int getHDDInfo() {
		int HDDINFO;
		SharedPreferences preferences = getSharedPreferences("ssreader", Context.MODE_PRIVATE);
		HDDINFO = preferences.getInt("HDDINFO", 0);

		if (HDDINFO == 0) {
			Random r = new Random(System.nanoTime());
			while (HDDINFO == 0) {
				HDDINFO = r.nextInt();
			}
			preferences.edit().putInt("HDDINFO", HDDINFO).commit();
		}
		return HDDINFO;
	}
	
	
    /**Initialize global variables
     * 
     * which is used in many place.
     */
    protected void initGlobalVariables() {
    	
		// homeFolder is a fixed subfolder of the external storage root. The rest of this method
		// sets fixed action names and content URIs that are read through ConstantModule.
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(),
				"elnoren/iLibrary");
		/** user agent */
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";

		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";

		/**package name of superlib*/
		ConstantModule.packageName = "com.superlib";

		/** path request activity action */
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";

		/** The bookShelf action. */
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";

		/** http server action */
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		
		/**book download manager action*/
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		
		/** local resource host activity action */
		ConstantModule.HostActivityAction = "com.gartetor.ui.LocalResourceHostActivity";
        
		
		/** Authority of Books Provider for getting all books */
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.dao/books");
		/** Authority of Books Provider for getting book by id */
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.dao/book/");
		
		/**URI for BookShelfProvider which queries simple information for all books*/
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/books");
		
		/**URI for BookShelfProvider which queries simple information for one book*/
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/book/");
		/** Authority of BookShelf Provider for getting all books */
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://com.gartetor.dao/shelf/books");
		/** Authority of BookShelf Provider for getting book by id */
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://com.gartetor.dao/shelf/book/");
		
    }
    
    /**
     * Get the local mac address
     * 
     * @return The mac address , "" if no wifi connection info is available.
     */
	private String getLocalMacAddress() {
		// A null WifiManager or null connection info gives an empty string. getMacAddress itself
		// may return null, which getDeviceUniqueId checks for.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String rst = "";
		if (wifi == null) {
			rst = "";
		} else {

			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				rst = "";
			} else {
				rst = info.getMacAddress();
			}
		}
		return rst;
	}

	/**
	 * Get device id of the device
	 * 
	 * <p>
	 * Note that the id is not definitely correct , use it carefully
	 * </p>
	 * 
	 * @return The device id , may be null
	 */
	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Unzips the bundled resources into the home folder when they are
	 * missing or older than the packaged version.
	 */
	private void unZipFontFile() {
		// Extraction needs mounted external storage; without it, nothing is unpacked on this
		// launch.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (sdCardExist) {

			final File configFileDir = new File(ConstantModule.homeFolder,
					"resources");
			File skinFileDir = new File(ConstantModule.homeFolder, "skin_res");
			/* 动态的释放文件 */
			final int newVersion = Integer.valueOf(getResources().getString(
					R.string.resources_version));
			// localVer stays 0 when the resources folder is missing, and that case already forces
			// extraction.
			int localVer = 0;
			if (configFileDir.exists() && configFileDir.isDirectory()) {
				localVer = getLocalResVersion(configFileDir.getAbsolutePath());
			}
			// Example: a packaged version of 5 and a version file holding 3 gives 3 < 5, so both
			// archives are unpacked again. Equal versions with both folders present skip the work.
			if (!configFileDir.exists() || !configFileDir.isDirectory() || !skinFileDir.exists()
					|| !skinFileDir.isDirectory() || localVer < newVersion) {
				// Unpacking runs on a new thread so that onCreate does not wait for it.
				Thread thread = new Thread() {
					@Override
					public void run() {
						InputStream dataSource = getResources()
								.openRawResource(R.raw.resources);
						if (dataSource != null) {// 不为空时，把文件释放到目录中
							float f = SystemClock.currentThreadTimeMillis();
							boolean unzipped = unzip(dataSource, ConstantModule.homeFolder
									.getAbsolutePath());
							float f1 = SystemClock.currentThreadTimeMillis();
							// The version is recorded only after the resources unzip whole, so if
							// it fails or the process stops first the next launch extracts again.
							if (unzipped) {
								setLocalResVersion(configFileDir.getAbsolutePath(), newVersion);
							}
						}
						// 拷贝一份默认的skin_res资源
						copyDefaultReadBk();
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * Unpacks the raw skin_res archive into the home folder, overwriting existing files, and
	 * ignores the unzip result.
	 */
	private void copyDefaultReadBk() {
		InputStream dataSource = getResources()
				.openRawResource(R.raw.skin_res);
		if (dataSource != null) {// 不为空时，把文件释放到目录中
			unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
		}
	}

	/**
	 * Writes msg in the platform default charset and returns 0 on success or -1 after any
	 * exception. The stream is closed even when the write fails.
	 */
	public int writeFileSdcard(String fileName, String msg) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = msg.getBytes();
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Returns an
	 * empty string when the file cannot be opened or read.
	 */
	public String readFileSdcard(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Creates the version file if needed, writes the number as decimal text and returns
	 * writeFileSdcard's result.
	 */
	private int setLocalResVersion(String resDir, int newVer) {
        int result = 0;
        String versionPath = resDir + "/version";
        File configFile = new File(resDir, "version");
        if(!configFile.exists() || !configFile.isFile()){
            try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        if(configFile.exists() && configFile.isFile()){
            result = writeFileSdcard(versionPath, String.valueOf(newVer));
        }
        return result;
    }

	/**
	 * A missing version file is created empty, and an empty file reads as version 0, so a folder
	 * without one is treated as outdated.
	 */
	private int getLocalResVersion(String resDir) {
        int rtVer = 0;
        String versionPath = resDir + "/version";
        File configFile = new File(resDir, "version");
        if (!configFile.exists() || !configFile.isFile()) {
            try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        if(configFile.exists() && configFile.isFile()){
            String sVer = readFileSdcard(versionPath);
            if(!sVer.equals("")){
                rtVer = Integer.valueOf(sVer);
            } else {
            	rtVer = 0;
            }
        }
        return rtVer;
    }

	/**
	 * unzip a file
	 * 
	 * @param zipStream
	 *            the stream to be uncompressed
	 * @param outputDirectory
	 *            the destination to save to
	 * @return false when an entry could not be read or written
	 */
	private boolean unzip(InputStream zipStream, String outputDirectory) {
		// Each entry's path is joined under outputDirectory. Only the outermost directory is made
		// here, so an entry's parent folders must come as directory entries before it.
		ZipInputStream in = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			File file = new File(outputDirectory);
			if (!file.exists()) {
				file.mkdir();
			}

			entry = in.getNextEntry();

			while (entry != null) {
				if (!entry.isDirectory()) {
					file = new File(outputDirectory + File.separator
							+ entry.getName());
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at the end of the current entry, not the whole archive,
						// so this loop copies exactly one entry.
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} else {
					String name = entry.getName();
					// Drops the trailing separator of the zip directory name. mkdir then makes
					// only the last level of the path.
					name = name.substring(0, name.length() - 1);
					file = new File(outputDirectory + File.separator + name);
					file.mkdir();
				}
				entry = in.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the ZipInputStream also closes the raw resource stream that was passed
				// in.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	    
	private void checkUpdate() {
		Thread thread = new Thread() {

			@Override
			public void run() {
			}
		};
		thread.start();
	}

	/**
	 * Reads versionCode and versionName for this app's own package and sets serverVersion to 1. A
	 * lookup failure is only printed, and the earlier values are kept.
	 */
	private void initGlobal() {
		try {
			Global.localVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			Global.localVerName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			Global.serverVersion = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void exit() {
		super.exit();
		// Stops each service whose class name is in serviceNamePool. A name that does not resolve
		// to a class is printed and skipped.
		for(String serviceName : serviceNamePool) {
			try {
				stopService(new Intent(this, Class.forName(serviceName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		DeleteDatedIconTask task = new DeleteDatedIconTask();
		task.execute();
		// After this, getContext returns null.
		context = null;
	}
	
	public static Context getContext() {
		return context;
	}
}
