/*
 * Sets up the app's process-wide configuration and shared services. Static blocks run once when
 * the class loads, before onCreate, and fill shared config holders with the product id,
 * package-derived action names, storage paths, server addresses and content-provider URIs.
 * onCreate then stores the application context in a static field, sets up the image loader and the
 * map manager, and creates the shared area listener. The nested listeners read that static context
 * to show toasts or send the area-change broadcast, so they rely on onCreate having already run.
 */
package com.gartetor.wenhuatong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.share.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.wenhuatong.document.ResultInfo;

import java.io.File;

public class WenHuaTongApplication extends GarteTorRoboApplication {
	/**
	 * Evaluates to "WenHuaTongApplication" and is the log tag used when the area broadcast is
	 * sent.
	 */
	private static final String TAG = WenHuaTongApplication.class
			.getSimpleName();
	/**
	 * 拉文化通城市触发广播
	 */
	public static final String AREAACTION = "areaaction";
	/**
	 * Null until initEngineManager creates it; a later call reuses the existing instance.
	 */
	public BMapManager mBMapManager;
	/**
	 * Set in onCreate and read by getContext and both nested listeners; it stays null until
	 * onCreate runs.
	 */
	private static Context context;
	/**
	 * Replaced with a new instance on each onCreate, and null before the first one.
	 */
	public static SetAreaChangedListener listener;

	/**
	 * 产品正式id和版本号，给商店用。
	 */
	static {
		// Runs once at class load, so these values are in place before any instance or activity
		// code reads them.
		ProductConfig.productId = 65;
		ProductConfig.version = "6.2.1";
		ProductConfig.clientType = "androidphone";// 区分是那个端产品
	}
	static {
		ConstantModule.isLibrary = true;
		// 单用户数据库
		ConstantModule.oneUserDb = true;
		// Every action name built below starts with this value, so it has to be assigned before
		// them in this block.
		ConstantModule.packageName = "com.gartetor.wenhuatong.wuxi";
		// Built once here, ending in apkid=com.gartetor.wenhuatong.wuxi; a later change to
		// packageName does not update it.
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://mobile-portal.example/apis/other/apk.jspx?apkid="
				+ ConstantModule.packageName;
		// 文件夹命名考虑迁移问题，以后都用相对路径的命名方式
		ConstantModule.subFolderRelativePath = "elnoren/WenHuaTong";
		// Resolves to <external storage>/elnoren/WenHuaTong; the video folder set later in this
		// block is this path plus /video.
		ConstantModule.homeFolder = new File(
				Environment.getExternalStorageDirectory(),
				ConstantModule.subFolderRelativePath);
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.provider_package_name = "com.wenhuatong.wuxi.dao";
		// Resolves to com.gartetor.wenhuatong.wuxi.school.SchoolDistrictActivity.
		ApplicationConfig.SelectSchoolAction = ConstantModule.packageName
				+ ".school.SchoolDistrictActivity";
		ApplicationConfig.isUpdateVersion = true;
		ApplicationConfig.isVisibleHomeButton = true;
		ApplicationConfig.isVisibleAbout = false;
		ApplicationConfig.isAreaLibrary = true;
		ApplicationConfig.isShowSchoolsNearBy = false;
		ApplicationConfig.isShowNewsNavigationActivity = false;
		ScholarshipConfig.isAddResourceToFavorite = true;
		ApplicationConfig.isUpdateVersionInGartetor = false;

		// Both school URLs use the same area id; the count variant differs only by the extra
		// vs=true flag.
		WebInterfaces.URL_SCHOOLCOUNT = "http://mobile-portal.example/apis/unit/schools4Area.jspx?areaId=220&vs=true";
		WebInterfaces.URL_SCHOOLLIST = "http://mobile-portal.example/apis/unit/schools4Area.jspx?areaId=220";

		ConstantModule.ReaderExAction = ConstantModule.packageName
				+ ".reader.ReaderEx";
		ConstantModule.PathRequestActivityAction = ConstantModule.packageName
				+ ".pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = ConstantModule.packageName
				+ ".bookshelf.BookShelf";
		// Points to the same action string as the bookshelf, so both names open one target.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.HttpServerAction = ConstantModule.packageName
				+ ".HttpAsyncService";

		ConstantModule.BookDownloadManagerAction = ConstantModule.packageName
				+ ".SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = ConstantModule.packageName
				+ ".SsreaderBookUploadManager";
		ConstantModule.RSSDownloadServiceAction = ConstantModule.packageName
				+ ".logic.RssDownloadService";
		// 更改contentprovider的基准uri值
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/book/");
		// These two URIs write the provider authority as a literal instead of using
		// provider_package_name, so a change to that field does not reach them.
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri
				.parse("content://com.wenhuatong.wuxi.dao/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri
				.parse("content://com.wenhuatong.wuxi.dao/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/shelf/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/bookpath");

		// A fixed literal that is not built from packageName.
		ApplicationConfig.LoginAction = "com.gartetor.wenhuatong.ui.WuxiLoginActivity";
		// Repeats subFolderRelativePath as a literal and ends with a slash, e.g. <external
		// storage>/elnoren/WenHuaTong/Users/; keep it in step with homeFolder.
		ConstantModule.USER_ROOT_DIR = Environment
				.getExternalStorageDirectory()
				+ "/elnoren/WenHuaTong/Users/";

		ConstantModule.isAutoRetryDownload = false;

		// 视频配置
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder
				.getAbsolutePath() + "/video";

		// 微信分享id
		Constants.APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
		// 分享id
		Constants.shareId = 2;

		// 分享开头
		Constants.SHARE_START = "zjcultureshare://info?";

		// 图书馆统计proxy设定
		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;

		// Built from packageName, e.g. com.gartetor.wenhuatong.wuxi.startactivity; STOPACTIVITY
		// follows the same pattern.
		AppGlobalConfig.STARTACTIVITY = ConstantModule.packageName
				+ ".startactivity";
		AppGlobalConfig.STOPACTIVITY = ConstantModule.packageName
				+ ".stopactivity";
		// Turns on the action-based viewer, whose action is packageName followed by .WebAppViewer.
		ScholarshipConfig.isUseAction4TitledWebviewer = true;
		ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName+".WebAppViewer";
		PushConfig.APP_MAIN_ACTIVITY="com.gartetor.wenhuatong.ui.MainActivity";
	}
	/**
	 * Separate from ConstantModule.USER_AGENT; it adds the device model, SDK string and release in
	 * parentheses, read once when the class loads.
	 */
	public static final String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2("
			+ Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ")";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initEngineManager, because the map listener's toasts read this static
		// context.
		context = this;
		initlongyuanImageLoader(getApplicationContext());
		initEngineManager(this);

		// A new instance replaces any earlier one, so holders of the old object keep a separate
		// but identical listener.
		listener = new SetAreaChangedListener();
	}
	
	/**
	 * 初始化图片加载引擎
	 * 
	 * @param context
	 */
	public static void initlongyuanImageLoader(Context context) {

		// Loader threads run at NORM_PRIORITY - 2, that is 3; LIFO order loads the most recently
		// requested images first, and disk cache names are MD5 hashes of the image keys.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);

	}
	
	/**
	 * A failed init only shows a long toast; the manager object stays assigned and nothing is
	 * thrown.
	 */
	public void initEngineManager(Context context) {

		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Has no body; this class keeps its global settings in the static blocks above.
	 */
	@Override
	protected void initGlobalVariables() {
	}
	
	public static Context getContext() {
		return context;
	}
	/**
	 * Null until setApplicationHandler is called, so getApplicationHandler can return null.
	 */
	private Handler applicationHandler = null;
	
	public Handler getApplicationHandler() {
		return applicationHandler;
	}
	
	public void setApplicationHandler(Handler applicationHandler) {
		this.applicationHandler = applicationHandler;
	}
	
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Code 2 shows a network-error toast and code 3 a search-condition toast; other codes
			// show nothing.
			if (iError == 2) {
				Toast.makeText(context, "您的网络出错啦！", Toast.LENGTH_LONG)
						.show();
			} else if (iError == 3) {
				Toast.makeText(context, "输入正确的检索条件！", Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300：授权Key校验失败
			if (iError == 300) {
				Toast.makeText(
						context,
						"请在 WenHuaTongApplication.java"
								+ "文件输入正确的授权Key！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	
	public static class SetAreaChangedListener implements AsyncTaskListener {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(Object obj) {
			// A null argument passes the cast and is then skipped; any other non-ResultInfo object
			// throws ClassCastException.
			ResultInfo result = (ResultInfo) obj;
			// Only a result value of 1 sends the AREAACTION broadcast; other values do nothing.
			if (result != null && result.getResult() == 1) {
				Intent intent = new Intent(AREAACTION);
				context.sendBroadcast(intent);
				Log.i(TAG, "onPostExecute");
			}

		}

		@Override
		public void onUpdateProgress(Object obj) {

		}
	}
	
}
