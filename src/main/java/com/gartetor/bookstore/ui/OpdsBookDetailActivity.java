/*
 * Shows one OPDS catalog book, lets the user download it onto the bookshelf, open it once it is
 * there, or share it. The activity passes the BookInfo extra to a single fragment as its
 * arguments. That fragment fills its views in onActivityCreated, registers a receiver for the
 * downloaded broadcast and creates a BookDownloadProvider. Tapping download resolves a URL with
 * OpdsBookDownloadUrlTask, builds a Book, picks stored library credentials by domain and hands the
 * Book to the provider. A BookDownloadListener then moves the buttons through download,
 * downloading and read. onResume re-reads the shelf to restore button state, and onDestroy must
 * release the receiver, listener, provider and running tasks.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.bookshelf.util.StorageUtils;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.logic.OpdsBookDownloadUrlTask;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

public class OpdsBookDetailActivity extends DefaultFragmentActivity {

	public final static int FROM_RSS_CONTENT_CENTER_OPDS = 2;
	/**
	 * Edge length in pixels of the square cover thumbnail attached to shared content in
	 * getTheShareBean.
	 */
	public final static int FROM_BOOK_STORE = 4;
	public final static int THUMB_SIZE = 50;
	/**
	 * Action the fragment's receiver listens for; an intent whose "ssid" extra equals the current
	 * bookSsid switches the buttons to the downloaded state.
	 */
	public final static String BOOK_DOWNLOADED = "com.superlib.opdsbookdetail.downloaded";
	/**
	 * Used both as the intent extra key read here and as the fragment argument key read in
	 * initData.
	 */
	public static String BOOK_INFO = "bookInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);

		// After recreation the FragmentManager restores the existing fragment, so a new one is
		// added only on first creation; otherwise two detail fragments would stack in the content
		// view.
		if (fragment == null) {
			fragment = new OpdsBookDetailFragment();
			Bundle args = new Bundle();
			BookInfo bookInfo = getIntent().getParcelableExtra(
					BOOK_INFO);
			args.putParcelable(BOOK_INFO, bookInfo);
			fragment.setArguments(args);
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Every close path reports RESULT_OK to the caller, whether or not anything was
		// downloaded.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static class OpdsBookDetailFragment extends RoboFragment implements
			View.OnClickListener {
		
		protected static final int PATH_REQUEST = 0;
		/**
		 * One-second background wait started by isDownload; kept in a field so repeated resumes
		 * don't start overlapping waits and onDestroy can cancel it.
		 */
		RunInBackgroundTask runTask;
		/**
		 * While this task exists and is unfinished, further download taps are ignored by
		 * startOpdsDownloadActivity.
		 */
		OpdsBookDownloadUrlTask opdUrlTask;
		private SharePopupWindow sharePopup;
		/**
		 * Answers the share popup: both WeChat entries go through share2WeiXin, and the generic
		 * share bean is built with isWeixin false.
		 */
		private ShareListener shareListener = new ShareListener() {

			@Override
			public boolean shareByYixin() {
				return true;
			}

			@Override
			public boolean shareByWeixinFriends() {
				return share2WeiXin(false, true);
			}

			@Override
			public boolean shareByWeixinFriend() {
				return share2WeiXin(true, false);
			}

			@Override
			public ShareBean getShareBean() {
				return getTheShareBean(false);
			}
		};
		private WxClientApi weiXinClient;
		private LinearLayout llContent;
		private TextView tvContentData;
		private View pbWait;
		/**
		 * Shelf id of this book, set by isDownload and by the download listener; the Read button
		 * and the broadcast receiver compare against it.
		 */
		private String bookSsid;
		/**
		 * Derived from the download URL's extension; a URL with no dot leaves the previous value
		 * in place (0 on first use).
		 */
		private int bookType;
		private ProgressDialog progressDlg;

		private GestureDetector gestureDetector;

		@SuppressLint("HandlerLeak")
		class BookDetailHandler extends Handler {
			private static final int RECOMMEND_BUY_OK = 3;
			private static final int DOWNLOAD_COMPLETED = 4;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Dismisses the progress dialog and toasts the String carried in msg.obj.
				case RECOMMEND_BUY_OK:
					String strMsg = (String) msg.obj;
					progressDlg.dismiss();
					ToastManager.showTextToast(mContext, strMsg);
					break;
				case DOWNLOAD_COMPLETED:
					Log.d("wsg", "onCompleted()");
					break;
				}
			}
		}

		private BookDetailHandler mHandler;
		private Button btnDownload;
		private Button btnDownloaded;
		private Button btnRead;

		private BookInfo bookInfo;

		protected String pageNum;

		private String content;

		private ImageView ivCover;

		private TextView tvAuthor;

		private TextView tvData;

		private TextView tvPages;

		private ImageView ivShare;

		private TextView tvTitle;

		private TextView tvIsbn;

		private TextView tvPublisher;

		@Inject
		public SharedPreferences preferences;

		@Inject
		public IShelfDao shelfDao;
		
		@Inject
		public IBookDao bookDao;

		@Inject
		@Named("uniqueId")
		public String uniqueId;

		private Context mContext;

		private View rootView;

		boolean chinese = true;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Captured at attach time so the context exists before onCreateView and the later
			// setup methods use it.
			mContext = getActivity();
			weiXinClient = WxClientApi.getInstance(mContext);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail_opds, null);
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Runs on every resume so that coming back from the reader or shelf refreshes the
			// buttons; a book without a path can never be downloaded, so no lookup is made.
			if (bookInfo != null
					&& !TextUtils.isEmpty(bookInfo.getBookPath()))
				isDownload();
		}

		@Override
		public void onDestroy() {
			// The DAO is created lazily in beginOPDSDownload, so it exists only if a download was
			// started.
			if (loginInfoDao != null) {
				loginInfoDao.close();
			}
			// Pairs with registerReceiver in onActivityCreated; both use the same activity
			// context.
			mContext.unregisterReceiver(downloadedReceiver);
			

			// The listener is keyed by the book's ssid, matching the key it was added under, and
			// is removed before the provider is destroyed so no callback reaches this fragment's
			// dead views.
			if (bookDownloadListener != null) {
				final String taskId = String
						.valueOf(bookDownloadListener.book.ssid);
				bookDownloadProvider.removeListener(taskId,
						bookDownloadListener);
			}
			bookDownloadProvider.destroy();
			
			// Cancelling pending tasks keeps their onPostExecute from touching views after
			// destruction.
			if (opdUrlTask != null && !opdUrlTask.isFinished())
				opdUrlTask.cancel(true);
			
				
			if (runTask != null && !runTask.isFinished())
				runTask.cancel(true);
			super.onDestroy();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Order matters: initData loads bookInfo and the handler, initView binds the views,
			// configViews needs both, and the gesture and click setup need the bound views.
			initData();
			initView();
			configViews();
			setGestureListener();
			initListeners();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(OpdsBookDetailActivity.BOOK_DOWNLOADED);
			getActivity().registerReceiver(downloadedReceiver, intentFilter);

			// Created here rather than lazily, so isDownload's delayed callback and
			// beginOPDSDownload always find a provider once the view is set up.
			bookDownloadProvider = new BookDownloadProvider();
			bookDownloadProvider.bridge(getActivity());

			// Non-cancelable; onReadBook shows it for a fixed second while the reader opens.
			progressDlg = new ProgressDialog(getActivity());
			progressDlg.setCancelable(false);
			sharePopup = new SharePopupWindow(getActivity(),
					shareListener);
		}

		protected void initListeners() {
			btnDownload.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			btnRead.setOnClickListener(this);
		}

		protected void initData() {
			mHandler = new BookDetailHandler();
			bookInfo = getArguments().getParcelable(BOOK_INFO);
		}

		private void setGestureListener() {
			// A fling to the right closes the activity with an animation, like pressing back.
			gestureDetector = new GestureDetector(mContext,
					new MyGestureListener(mContext) {

						@Override
						public void onFling2RightDetected() {
							AnimationHelper
									.finishWithAnimation((Activity) mContext);
						}
					});
			grlContainer.setGestureDetector(gestureDetector);
		}

		private GestureRelativeLayout grlContainer;
		private RelativeLayout rlTop;
		private RelativeLayout rlDownload;

		private void initView() {
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);
			tvTitle = (TextView) rootView.findViewById(R.id.tvBookTitle);
			ivCover = (ImageView) rootView.findViewById(R.id.ivBookCover);
			ivCover.setVisibility(View.VISIBLE);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvBookAuthor);
			tvData = (TextView) rootView.findViewById(R.id.tvBookData);
			tvIsbn = (TextView) rootView.findViewById(R.id.tvBookIsbn);
			tvPages = (TextView) rootView.findViewById(R.id.tvBookPages);
			tvPublisher = (TextView) rootView.findViewById(R.id.tvBookPress);
			btnDownload = (Button) rootView.findViewById(R.id.btnDownload);
			btnDownloaded = (Button) rootView.findViewById(R.id.btnDownloaded);
			btnRead = (Button) rootView.findViewById(R.id.btnRead);
			tvContentData = (TextView) rootView
					.findViewById(R.id.tvContentData);
			llContent = (LinearLayout) rootView
					.findViewById(R.id.llSummaryContent);
			rlDownload = (RelativeLayout) rootView
					.findViewById(R.id.rlDownload);
			rlTop = (RelativeLayout) rootView.findViewById(R.id.rlTop);
			pbWait = rootView.findViewById(R.id.pbWait);
			ivShare = (ImageView) rootView.findViewById(R.id.book_read_share);
			ivShare.setEnabled(true);
		}

		protected void configViews() {
			// Date, ISBN and publisher fall back to the "unknown" string through getStringContent,
			// so those rows always show; title and author rows are filled only when present.
			if (bookInfo.getTitle() != null)
				setTitleAndDownloadBtnLayoutByTitleLength(bookInfo.getTitle());
			if (bookInfo.getAuthor() != null)
				setTextView(tvAuthor, getOpdsAuthor());
			setTextView(tvData,
					getString(R.string.publishDate) + " "
							+ getStringContent(bookInfo.getIssued()));
			setTextView(tvIsbn,
					getString(R.string.isbn) + " "
							+ getStringContent(bookInfo.getIsbn()));
			if (bookInfo.getPageNum() > 0) {
				tvPages.setText(getString(R.string.pagenum)
						+ bookInfo.getPageNum());
			} else {
				tvPages.setText(getString(R.string.pagenum)
						+ getString(R.string.unknown));
			}
			setTextView(tvPublisher, getString(R.string.publisher) + " "
					+ getStringContent(bookInfo.getPublisher()));
			llContent.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(bookInfo.getSummary())) {
				// Concatenating with a String turns the Spanned into plain text, so HTML tags are
				// stripped and no styling is kept; the four spaces act as a first-line indent.
				tvContentData.setText("    "
						+ Html.fromHtml(bookInfo.getSummary()));
			} else {
				llContent.setVisibility(View.GONE);
			}
			// coverSSID stays 0 unless the cover URL is valid, and every reader of it checks the
			// same condition first, so the 0 key is not used for a cover lookup.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				coverSSID = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
			}
			setIvDrawableByImageInstance();
			// Without a book path there is nothing to download, so the button is hidden and
			// onResume skips the shelf lookup.
			if (TextUtils.isEmpty(bookInfo.getBookPath())) {
				btnDownload.setVisibility(View.INVISIBLE);
			}
		}

		private void setTitleAndDownloadBtnLayoutByTitleLength(
				String titleContent) {
			// An empty title hides the title view and leaves both layouts untouched.
			if (StringUtil.isEmpty(titleContent)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				// Worked example at 1080 px wide and density 3: tpx = 72, margin = 60, rlWidth =
				// 48*4 + 18 = 210. That gives 810/72 = 11 characters beside the buttons, 1020/72 =
				// 14 on a full line, and 25 over two lines.
				int screenWidth = DisplayUtil.getScreenWidthInPx(mContext),
						tpx = DisplayUtil.sp2px(mContext, 24),
						margin = DisplayUtil.dp2px(mContext, 20);

				int rlWidth = (DisplayUtil.sp2px(mContext, 16) * 4 + DisplayUtil
						.dp2px(mContext, 6));
				int sigleLineContentLength = (screenWidth - rlWidth - margin)
						/ tpx;// 单行可容纳的字数
				// The two-line budget counts one full-width line plus one line beside the buttons.
				int sigleLineMaxLength = (screenWidth - margin) / tpx;
				int doubleLineMaxLength = sigleLineMaxLength
						+ sigleLineContentLength;

				// A title that fits beside the buttons centers both the title and the button block
				// vertically in the top bar.
				if (titleContent.length() <= sigleLineContentLength) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDownload
							.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					rlDownload.setLayoutParams(lp);

					RelativeLayout.LayoutParams lpForFLTitle = (RelativeLayout.LayoutParams) tvTitle
							.getLayoutParams();
					lpForFLTitle.addRule(RelativeLayout.CENTER_VERTICAL);
					tvTitle.setLayoutParams(lpForFLTitle);
				} else {
					ViewGroup.LayoutParams rllp = rlTop.getLayoutParams();
					// The top bar grows to fit two title lines; at the density-3 example this is
					// 48 + 72 + 60 + 36 = 216 px.
					rllp.height = DisplayUtil.sp2px(mContext, 16)
							+ tpx
							+ DisplayUtil.dp2px(mContext, 20)
							+ tpx
							/ 2;
					rlTop.setLayoutParams(rllp);

					// Keeps doubleLineMaxLength - 1 characters plus "..."; with a limit of 25, a
					// 30-character title becomes 24 characters and an ellipsis.
					if (titleContent.length() > doubleLineMaxLength)
						titleContent = titleContent.substring(0,
								doubleLineMaxLength - 1) + "...";

					RelativeLayout.LayoutParams lpForFLTitle = (RelativeLayout.LayoutParams) tvTitle
							.getLayoutParams();
					lpForFLTitle.topMargin = DisplayUtil.dp2px(mContext, 2);
					tvTitle.setLayoutParams(lpForFLTitle);

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlDownload
							.getLayoutParams();
					// With two lines the button block moves to the bottom of the enlarged bar, 6
					// dp up.
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.bottomMargin = DisplayUtil.dp2px(mContext, 6);
					rlDownload.setLayoutParams(lp);
				}
				tvTitle.setText(titleContent);
			}
		}

		private void setTextView(TextView tv, String tvContent) {
			// Empty content leaves the view as the layout defined it, neither hiding nor clearing
			// it.
			if (!StringUtil.isEmpty(tvContent)) {
				tv.setText(tvContent);
				tv.setVisibility(View.VISIBLE);
			}
		}

		private String getStringContent(String content) {
			return StringUtil.isEmpty(content) ? getString(R.string.unknown)
					: content;
		}

		/**
		 * 图片加载
		 */
		private SSImageLoader mImageLoader = SSImageLoader.getInstance();
		/**
		 * Key for the locally cached cover file; it is shared by the cover display, the cover copy
		 * into the book folder and the share thumbnail.
		 */
		private int coverSSID;

		/**
		 * 根据本地缓存的图片设置封面
		 */
		protected void setIvDrawableByImageInstance() {
			// Tries the cached file synchronously at 92×132 dp first. On a miss it loads the URL
			// asynchronously and saves a PNG to the same cache path, so later opens and share
			// thumbnails hit the cache.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				final String coverPath = ResourcePathGenerator
						.getLocalOpdsCoverPath(String.valueOf(coverSSID));

				Bitmap bitmap = mImageLoader.loadLocalImageSync(coverPath,
						new ImageSize(DisplayUtil.dp2px(mContext, 92),
								DisplayUtil.dp2px(mContext, 132)));
				if (bitmap != null) {
					ivCover.setImageBitmap(bitmap);
					ivCover.setBackgroundResource(R.drawable.default_cover_bg);
					ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					mImageLoader.loadImage(bookInfo.getBookCover(),
							new ImageSize(
									DisplayUtil.dp2px(mContext, 92),
									DisplayUtil.dp2px(mContext, 132)), null,
							new SimpleOnLoadingListener() {

								@Override
								public void onComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										ivCover.setImageBitmap(loadedImage);
										Utils.savePNG(loadedImage, coverPath);
									}
								}
							}, null);
				}
			}
		}

		/**
		 * 根据opds来源来获取作者显示
		 */
		private String getOpdsAuthor() {
			// Newlines and tabs are removed; the localized author label is prefixed unless the
			// text already contains the author label literal, so feeds that include the label
			// don't get it twice. "X\nY" becomes the label, a space and "XY".
			String author = bookInfo.getAuthor().replaceAll("\n|\t", "");
			if (!author.contains("作者"))
				author = getResources().getString(R.string.deatil_autor) + " "
						+ author;
			return author;
		}

		/**
		 * 判断opds书籍是否在书架中
		 */
		private void isDownload() {
			// A shelf hit with completed == 1 shows only Read. An unfinished hit shows
			// "downloading" and attaches a listener after a wait. No hit shows Download, but only
			// when ssnum is non-empty.
			final Book book = isExitOnShelf(bookInfo.getSsnum(),
					bookInfo.getDxid());
			if (book != null) {
				bookSsid = book.ssid;
				btnDownload.setVisibility(View.INVISIBLE);
				if (book.completed == 1) {
					btnDownloaded.setVisibility(View.INVISIBLE);
					btnRead.setVisibility(View.VISIBLE);
				} else {
					btnDownloaded.setText(R.string.book_downloading);
					btnDownloaded.setVisibility(View.VISIBLE);
					btnRead.setVisibility(View.INVISIBLE);
					// Waits one second off the UI thread, then attaches a listener only if the
					// provider is ready, none is attached yet and the download manager still has a
					// task for this ssid. Otherwise nothing is attached until the next resume runs
					// this again.
					if (runTask == null || runTask.isFinished()) {
						runTask = new RunInBackgroundTask();
						runTask.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
							@Override
							public void run() {
								SystemClock.sleep(1000);
							}
						});
						runTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
							@Override
							public void onPostExecute(Object result) {
								if (bookDownloadProvider.isReady()) {
									if (bookDownloadListener == null) {
										if (DownloadManager
												.hasTask(bookSsid)) {
											bookDownloadListener = new BookDownloadListener(
													book);
											bookDownloadProvider
													.addListener(bookSsid,
															bookDownloadListener);
										}
									}
								}
							}
						});
						runTask.execute();
					}
				}
			} else {
				if (!TextUtils.isEmpty(bookInfo.getSsnum())) {
					btnDownloaded.setVisibility(View.INVISIBLE);
					btnDownload.setVisibility(View.VISIBLE);
					btnRead.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * 判断opds书籍是否在书架中
		 */
		private Book isExitOnShelf(String ssid, String dxid) {
			// Null DAOs mean injection has not happened, which is treated as "not on shelf".
			if (shelfDao == null) {
				return null;
			}
			if (bookDao == null) {
				return null;
			}
			// dxid is checked before ssid because a download stores the dxid as the book's ssid
			// whenever one exists.
			if (dxid != null) {
				if (shelfDao.isExist(dxid))
					return shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
			}
			if (shelfDao.isExist(ssid))
				return shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
			return null;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnDownload) {
				// Download needs a book path; Read needs bookSsid and re-reads the shelf row, so
				// the stored record is opened.
				if (!StringUtil.isEmpty(bookInfo.getBookPath())) {
					startOpdsDownloadActivity();
				}
				return;
			}

			if (id == R.id.book_read_share) {
				sharePopup.show();
				return;
			}

			if (id == R.id.btnRead) {
				if (!TextUtils.isEmpty(bookSsid)) {
					Book book = exitOnShelf(bookSsid);
					if (book != null)
						onReadBook(book);
				}
			}
		}

		/**
		 * Single-key lookup by the id already known from isDownload or the listener.
		 */
		private Book exitOnShelf(String ssnum) {
			if (shelfDao.isExist(ssnum)) {
				return shelfDao.get(ssnum, SqliteShelfDao.BOOK_INFO_MAPPER);
			}
			return null;
		}

		/**
		 * 获取下载地址并开启opds下载
		 */
		private void startOpdsDownloadActivity() {
			// Resolves the real download URL in the background with the book path as input; only
			// one resolution runs at a time.
			if (opdUrlTask == null || opdUrlTask.isFinished()) {
				opdUrlTask = new OpdsBookDownloadUrlTask("",
						new AsyncTaskListenerImpl() {

							@Override
							public void onPreExecute() {
								super.onPreExecute();
								// The button stays disabled on success; only a failed resolution
								// re-enables it, and the listener later hides it.
								btnDownload.setEnabled(false);
								pbWait.setVisibility(View.VISIBLE);
							}

							@Override
							public void onPostExecute(Object result) {
								String downUrl = (String) result;
								pbWait.setVisibility(View.GONE);
								if (downUrl == null && !isActivityFinishing()) {
									ToastManager.showTextToast(mContext,
											R.string.downloading_error);
									btnDownload.setEnabled(true);
								} else if (downUrl != null) {
									String type = null;
									if (downUrl != null) {
										// The type is the text from the URL's last dot on, so
										// ".../book.pdf" gives ".pdf" for Book.getBookType; an
										// unrecognised type (-1) falls back to 5.
										int i = downUrl.lastIndexOf('.');
										if (i > -1) {
											type = downUrl.substring(i);
										}
									}
									if (type != null) {
										bookType = Book.getBookType(type);
									}
									if (bookType == -1) {
										bookType = 5;
									}

									final Book book = new Book();

									book.title = bookInfo.getTitle();
									book.bookProtocol = bookInfo.getBookPath();
									book.bookType = bookType;
									book.cover = bookInfo.getBookCover();
									book.subject = content;

									// The chosen ssid matches the lookup order in isExitOnShelf
									// and the cover target in copyOpdsCover2BookFolder.
									book.setSsid(bookInfo.getSsnum());// 默认ssnum
									book.book_source = 1;
									if (bookInfo.getDxid() != null) {
										book.book_source = 2;
										book.setSsid(bookInfo.getDxid());// 如果有dxid
																			// 则替换成dxid
									}

									final String bookHref = bookInfo
											.getBookPath();
									// The statistics event and the "added to shelf" dialog happen
									// only when beginOPDSDownload accepted the book, that is when
									// it had a non-empty ssid.
									if (beginOPDSDownload(book, bookHref)) {
										StatWrapper
												.onDownloadBook(
														mContext,
														NetUtil.encodeParams(book
																.toNameValuePairs()));
										show(R.string.already_add_to_bookshelf);
									}
								}
							}
						});
				opdUrlTask.execute(bookInfo.getBookPath());
			}
		}
		
		/**
		 * opdsxml的downUrl编码
		 */
		protected String getDownloadUrl(String downUrl) {
			// Keeps everything through the 9-character "coverurl=" marker and URL-encodes only the
			// remainder in GB2312; a space in the remainder becomes "+". URLs without the marker
			// are returned unchanged.
			int index = downUrl.lastIndexOf("coverurl=");
			if (index != -1) {
				int length = downUrl.length();
				String beforIndex = downUrl.substring(0, index + 9);
				String afterIndex = downUrl.substring(index + 9, length);
				StringBuffer beforeBuffer = new StringBuffer(beforIndex);
				// urlEncode 只传封面
				String encoded = null;
				try {
					encoded = URLEncoder.encode(afterIndex, "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				StringBuffer buffer = beforeBuffer.append(encoded);
				downUrl = buffer.toString();
			}
			return downUrl;
		}

		private boolean isActivityFinishing() {
			// Guards UI work started from asynchronous callbacks that may finish after the
			// fragment is detached or the activity is closing.
			return getActivity() == null || getActivity().isFinishing()
					|| isDetached();
		}

		private void show(int resId) {
			if (!isActivityFinishing()) {
				new CustomerDialog(getActivity())
						.setMessage(resId)
						.setPositiveButton(R.string.goto_bookshelf,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										gotoBookShelf();
									}
								})
						.setNegativeButton(R.string.i_know, null).show();
			}
		}

		private void gotoBookShelf() {
			Intent intent;
			// A configured shelf action takes precedence over the built-in BookShelf class;
			// CLEAR_TOP brings an existing shelf instance forward and closes the activities above
			// it.
			if (ConstantModule.BookShelfAction != null) {
				intent = new Intent(ConstantModule.BookShelfAction);
			} else {
				intent = new Intent(mContext, BookShelf.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}
		

		/**
		 * 开启opds下载
		 */
		private boolean beginOPDSDownload(Book book, String bookUrl) {
			StatWrapper.onOpenBookShelf(mContext);
			// Returns false and starts nothing when the book has no ssid.
			if (!TextUtils.isEmpty(book.ssid)) {
				/**
				 * 获取对应书库用户名和密码
				 */
				if (loginInfoDao == null) {
					loginInfoDao = new SqliteLibraryLoginInfoDao(mContext);
				}
				List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
				// Each stored login's main URL is cut from its first dot, so host.domain gives
				// ".domain". Every entry whose suffix occurs in the book path overwrites the
				// global credentials, so the last match wins, and no match leaves earlier values
				// in place.
				for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
					int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
					String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(domainPosition);
					if(book.bookProtocol.contains(linkStringAfterWWW)) {
						ConstantModule.LoginName = opdsLoginInfo.getUsername();
						ConstantModule.LoginPw = opdsLoginInfo.getPassword();
					}
				}
				book.pdzUrl = bookUrl;

				// Default category comes from preferences; null when none is stored.
				book.classify = preferences.getString("classify", null);// 这里设置默认分类
				book.cover = bookInfo.getBookCover();

				// Kept in a field so onDestroy can remove it from the provider by the book's ssid.
				bookDownloadListener = new BookDownloadListener(book);
				String uaString = ConstantModule.USER_AGENT;
				String userName = ConstantModule.LoginName;
				String pwd = ConstantModule.LoginPw;
				bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener,
						uaString, userName, pwd);
				// The cover is also fetched straight into the book's directory as Cover.jpg, next
				// to the cached copy made in copyOpdsCover2BookFolder.
				if (!TextUtils.isEmpty(bookInfo.getBookCover())) {
					bookDownloadProvider.downloadCover(getActivity(), book.ssid,
							bookInfo.getBookCover(),
							Util.getBookDirectory(book.ssid).getAbsolutePath()
									+ "/Cover.jpg");
				}
				return true;
			}
			return false;
		}

		class BookDownloadListener extends DownloadListenerImpl {

			/**
			 * Held so onDestroy can read the ssid the listener was registered under.
			 */
			private Book book;

			public BookDownloadListener(Book book) {
				this.book = book;
			}

			@Override
			public void onStart(String bookId) {
				Log.d("wsg", "onStart()");
				// Records the id first, so the Read button and the receiver match this download.
				bookSsid = bookId;
				
				copyOpdsCover2BookFolder();
				if (!isActivityFinishing()) {
					// The 300 ms delay runs the button switch through the main-thread handler.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {

							btnDownload.setVisibility(View.INVISIBLE);
							btnDownloaded.setVisibility(View.VISIBLE);
							btnDownloaded.setText(R.string.book_downloading);
						}
					}, 300);
				}
			}

			@Override
			public void onProgress(String bookId, long loaded, long total,
					long speed) {
			}

			@Override
			public void onCompleted(final String bookId) {
				bookSsid = bookId;
				// The message only reaches the handler's logging branch; the broadcast goes out
				// under a different action than BOOK_DOWNLOADED.
				mHandler.obtainMessage(BookDetailHandler.DOWNLOAD_COMPLETED)
						.sendToTarget();
				Intent intent = new Intent();
				intent.setAction("com.superlib.opds.downloaded");
				mContext.sendBroadcast(intent);

				if (!isActivityFinishing()) {
					btnDownloaded.setText(R.string.downloaded);
					// Read replaces the downloading label half a second after "downloaded" is
					// shown.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btnDownload.setVisibility(View.INVISIBLE);
							btnDownloaded.setVisibility(View.INVISIBLE);
							btnRead.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
			}

			@Override
			public void onError(String bookId,
					final Throwable error) {
				// An already existing file is treated as a finished download, so the UI offers
				// Read.
				if (error instanceof FileAlreadyExistException) {
					onCompleted(bookId);
				}
			}

			@Override
			public void onCancel(String bookId) {
			}

			@Override
			public void onPending(String bookId) {
				super.onPending(bookId);
				// A queued download shows the same "downloading" state as a started one.
				onStart(bookId);
			}
		}

		/**
		 * 拷贝封面进书籍下载完成后的文件夹
		 */
		private void copyOpdsCover2BookFolder() {
			// Copies the cached cover into the book's cover location under the same dxid-or-ssnum
			// key used for the book. It copies only when the target is missing and the source
			// exists, so a cover already placed there is kept. mkdir creates only the last missing
			// directory level.
			if(!TextUtils.isEmpty(bookInfo.getSsnum())) {
				String coverPathFrom = ResourcePathGenerator
						.getLocalOpdsCoverPath(String.valueOf(coverSSID));
				String bookssid = bookInfo.getSsnum();
				if (bookInfo.getDxid() != null)
					bookssid = bookInfo.getDxid();
				File coverFileTo = UtilBookFileCover.getCoverFile(bookssid);
				File coverFileFrom = new File(coverPathFrom);
				if (!coverFileTo.getParentFile().exists()) {
					coverFileTo.getParentFile().mkdir();
				}
				if (!coverFileTo.exists() && coverFileFrom.exists()) {
					FileManager fileManager = new FileManager();
					fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
				}
			}
		}

		/**
		 * 阅读书籍
		 */
		public void onReadBook(Book book) {
			// A null intent means no reader can open the book, and nothing happens.
			Intent intent = getOpenIntent(book);
			if (intent != null) {
				progressDlg
						.setMessage(getString(R.string.opening_book_please_wait));
				progressDlg.show();

				// The dialog is dismissed after a fixed second, regardless of when the reader
				// actually appears.
				getActivity().getWindow().getDecorView()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDlg.dismiss();
							}
						}, 1000);

				String username = getUsername();
				// Extras are added only for a logged-in, non-guest user.
				if (username != null) {
					intent.putExtra("extra_user_name", username);
					intent.putExtra("extra_cloud_svr",
							"http://cloud.example/cloud");
				}

				getActivity().startActivity(intent);
				StatWrapper.onBsReadBook(getActivity(),
						NetUtil.encodeParams(book.toNameValuePairs()));
			}
		}

		/**
		 * 获取打开书籍意图
		 */
		private Intent getOpenIntent(Book book) {
			// Tries the default location first, then the home subfolder on primary and then
			// secondary storage. Folders equal to the configured home folder are skipped. On
			// success the folder that worked is passed as "homeFolder".
			Intent intent = Util.getOpenIntent(true, getActivity(), book);

			if (null == intent) {
				File root = StorageUtils.getExternalStorage();
				File homeFolder = new File(root,
						ConstantModule.subFolderRelativePath);
				if (!homeFolder.equals(ConstantModule.homeFolder)) {
					intent = Util.getOpenIntent(homeFolder, true, getActivity(),
							book);
				}
				if (null == intent) {
					root = StorageUtils.getSecondaryStorage();
					homeFolder = new File(root,
							ConstantModule.subFolderRelativePath);
					if (!homeFolder.equals(ConstantModule.homeFolder)) {
						intent = Util.getOpenIntent(homeFolder, true,
								getActivity(), book);
					}
				}

				if (null != intent) {
					intent.putExtra("homeFolder", homeFolder.getPath());
				}
			}

			return intent;
		}

		private String getUsername() {
			BookShelfManager bsm = BookShelfManager.getInstance();
			String username = bsm.getUserName(getActivity());
			// Empty or "guest" gives null. Otherwise the name is URL-encoded with "+" turned into
			// "%20" and prefixed with the school id, so "a b" becomes "<schoolId>_a%20b".
			if (!StringUtil.isEmpty(username) && !username.equals("guest")) {
				try {
					username = URLEncoder.encode(username, "utf-8").replace(
							"+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				username = bsm.getSchoolId(getActivity()) + "_" + username;
				return username;
			}
			return null;
		}

		/**
		 * Created on first download and closed in onDestroy.
		 */
		private SqliteLibraryLoginInfoDao loginInfoDao;
		private BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String ssid = intent.getStringExtra("ssid");
				// Only the download button and the downloaded button change; the downloaded
				// button's text stays as it was.
				if (ssid != null && ssid.equals(bookSsid)) {
					btnDownload.setVisibility(View.INVISIBLE);
					btnDownloaded.setVisibility(View.VISIBLE);
				}
			}
		};

		private ShareBean getTheShareBean(boolean isWeixin) {
			ShareBean shareBean = new ShareBean();
			shareBean.setType(0);
			shareBean.setListParm(getShareParms(isWeixin));
			shareBean.setSubject(bookInfo.getTitle());
			// Each non-empty field is appended with a leading space and its label; page count only
			// when positive.
			StringBuilder sbShareContent = new StringBuilder();
			if (!StringUtil.isEmpty(bookInfo.getAuthor())) {
				sbShareContent.append(" 作者:").append(bookInfo.getAuthor());
			}
			if (!StringUtil.isEmpty(bookInfo.getPublisher())) {
				sbShareContent.append(" 出版社:").append(bookInfo.getPublisher());
			}
			if (!StringUtil.isEmpty(bookInfo.getIssued())) {
				sbShareContent.append(" 出版日期:").append(bookInfo.getIssued());
			}
			if (!StringUtil.isEmpty(bookInfo.getIsbn())) {
				sbShareContent.append(" ISBN:").append(bookInfo.getIsbn());
			}
			if (bookInfo.getPageNum() > 0) {
				sbShareContent.append(" 页数:").append(bookInfo.getPageNum());
			}
			if (!StringUtil.isEmpty(bookInfo.getSummary())) {
				sbShareContent.append(" 简介:").append(bookInfo.getSummary());
			}
			shareBean.setContent(sbShareContent.toString());
			Bitmap bitmap = null;
			// The thumbnail comes only from the local cover cache, scaled to THUMB_SIZE square; if
			// nothing is cached, the bean carries a null image.
			if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
				final String coverPath = ResourcePathGenerator
						.getLocalOpdsCoverPath(String.valueOf(coverSSID));

				Bitmap bmp = mImageLoader.loadLocalImageSync(coverPath);
				if (bmp != null) {
					bitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
				}
			}
			shareBean.setImage(bitmap);
			return shareBean;
		}

		private boolean share2WeiXin(boolean isWX, boolean isFriend) {
			boolean success = false;
			if (bookInfo != null) {
				// Only the isWX path sends anything, building the bean with isWeixin true and
				// passing isFriend through to the client; a null bookInfo returns true without
				// sending.
				if (isWX) {
					ShareBean shareBean = getTheShareBean(true);
					weiXinClient.sendAppData(null, shareBean.getUrl(),
							shareBean.getSubject(), shareBean.getImage(),
							shareBean.getContent(), isFriend);
					success = true;
				}
			} else {
				success = true;
			}
			return success;
		}

		private List<NameValuePair> getShareParms(boolean isWeixin) {
			List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
			String str = null;
			try {
				str = bookInfo.toJson(isWeixin);
				// Encoded twice in UTF-8, so "{" becomes "%7B" and then "%257B", because the
				// second pass encodes each "%".
				str = URLEncoder.encode(str, "utf-8");
				str = URLEncoder.encode(str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The parameter list always holds shareMediaType "3", the doubly encoded JSON and an
			// empty source.
			NameValuePair nv1 = new BasicNameValuePair("shareMediaType", "3");
			NameValuePair nv2 = new BasicNameValuePair("json", str);
			NameValuePair nv3 = new BasicNameValuePair("source", "");
			listNVP.add(nv1);
			listNVP.add(nv2);
			listNVP.add(nv3);
			return listNVP;
		}

		/**
		 * Both are created in this fragment's lifecycle: the provider in onActivityCreated, and
		 * the listener per download or on resume of an unfinished one.
		 */
		private BookDownloadProvider bookDownloadProvider;
		private BookDownloadListener bookDownloadListener;

		
	}
}
