/*
 * The activity hosts a single fragment that loads one article's details by ID through an
 * asynchronous task and shows them as label rows, a cover picture and a static map preview, with
 * map navigation and WeChat sharing. onCreate passes the intent extras to the fragment as
 * arguments. onActivityCreated then either restores a saved Parcelable or starts loadData. The
 * task reports through onUpdateProgress and then onPostExecute. A null value there switches the
 * overlay to a no-information state, and non-null data is stored and its views are built. A true
 * result from onPostExecute builds the map preview. The stored curArticleDetailNewsInfo gates map
 * clicks, sharing and state saving.
 */
package com.gartetor.wenhuatong.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.core.R;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.logic.ArticleDetailInfoLoadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin host whose only own behaviour is adding the fragment once and animating the close.
 */
public class ArticleDetailActivity extends DefaultFragmentActivity {

    /**
     * Also used as the log tag by the nested fragment.
     */
    public static final String TAG = ArticleDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FragmentManager fm = getSupportFragmentManager();
        String articleTag = "article";
        // After recreation, such as a rotation, the FragmentManager has already restored the
        // fragment under this tag, so looking it up first keeps a second copy from being added on
        // top.
        Fragment fragment = fm.findFragmentByTag(articleTag);
        if (fragment == null) {
            fragment = new ArticleDetailInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ArticleDetailInfoFragment.ARTICEL_ID, getIntent().getStringExtra(ArticleDetailInfoFragment.ARTICEL_ID));
            bundle.putString(ArticleDetailInfoFragment.BACK_NAME, getIntent().getStringExtra(ArticleDetailInfoFragment.BACK_NAME));
            // Defaults to true when the caller omits the extra, so organiser rows are shown unless
            // a caller passes false explicitly.
            bundle.putBoolean(ArticleDetailInfoFragment.IS_FROM_HOME, getIntent().getBooleanExtra(ArticleDetailInfoFragment.IS_FROM_HOME, true));
            fragment.setArguments(bundle);
            // Added straight into the window's content view, so the activity needs no layout of
            // its own.
            fm.beginTransaction().add(android.R.id.content, fragment, articleTag).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish so the closing screen slides out to the right while the one
        // underneath holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
    
    /**
     * Every dependency on the article flows through curArticleDetailNewsInfo, which stays null
     * until onUpdateProgress delivers data or a saved state is restored.
     */
    public static class ArticleDetailInfoFragment extends Fragment implements
	    AsyncTaskListener, View.OnClickListener {
	
	/**
	 * Callers must use these constants: the stored key strings differ from the constant names.
	 */
	public static final String ARTICEL_ID = "artcleId";
	public static final String BACK_NAME = "backName";
	public static final String IS_FROM_HOME = "isFromHome";
	
	private Button btnBack;
	private LinearLayout detailLayout;
	private TextView tvArticleTitle;
	private ArticleDetailInfoLoadTask loadTask;
	private RelativeLayout rlPbWait;
	private ImageView ivCenter;
	private ImageView ivShare;
	private TextView tvCenter;
	private ImageView ivMap;
	private TextView tvCortpName;
	private RelativeLayout rlMark;
	private ImageView ivCultureCover;

	/**
	 * Created on the first share tap and reused after that.
	 */
	protected SharePopupWindow sharePopup;
	private ImageView ivNavigation;
	private static final String KEY_DATA = "data";
	private ArticleDetailNewsInfo curArticleDetailNewsInfo;
	/**
	 * Set for any task result, success or not, so onClick can tell a load still in progress from
	 * one that ended without data.
	 */
	public boolean loadFinished = false;

	/**
	 * Edge length in pixels of the square thumbnail attached to shares.
	 */
	private static final int THUMB_SIZE = 50;
	protected WxClientApi mWxClientApi = null;
	
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View contentView = inflater.inflate(com.gartetor.wenhuatong.wuxi.R.layout.activity_article_detail,
				container, false);
		TextView tvTitleTop = (TextView) contentView.findViewById(R.id.tvTitle);
		tvTitleTop.setText("文化信息");
		ivNavigation = (ImageView) contentView.findViewById(R.id.btnDone);
		ivNavigation.setImageResource(com.gartetor.wenhuatong.wuxi.R.drawable.btn_navigation);
		// Hidden, yet given the click listener like the other buttons.
		ivNavigation.setVisibility(View.GONE);
		ivNavigation.setOnClickListener(this);
		btnBack = (Button) contentView.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText(getArguments().getString(BACK_NAME));
		btnBack.setOnClickListener(this);
		tvArticleTitle = (TextView) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.tvArticleTitle);
		rlPbWait = (RelativeLayout) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.rlPbWait);
		// Overlay children reused by showPbWait to turn the loading indicator into a
		// no-information message.
		ivCenter = (ImageView) rlPbWait.findViewById(com.gartetor.wenhuatong.wuxi.R.id.ivLoad);
		tvCenter = (TextView) rlPbWait.findViewById(com.gartetor.wenhuatong.wuxi.R.id.tvLoad);
		detailLayout = (LinearLayout) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.detailLayout);
		ivShare = (ImageView) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.ivShare);
		ivShare.setVisibility(View.VISIBLE);
		ivShare.setOnClickListener(this);
		ivMap = (ImageView) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.ivMap);
		ivMap.setOnClickListener(this);
		tvCortpName = (TextView) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.tvCortpName);
		rlMark = (RelativeLayout) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.rlMark);
		ivCultureCover = (ImageView) contentView.findViewById(com.gartetor.wenhuatong.wuxi.R.id.ivPicture);
		return contentView;
	}

	/**
	 * Builds the static map preview for the location chosen by getCorpInfo. It runs only when both
	 * coordinates are strictly positive; zero or negative values leave rlMark exactly as the
	 * layout set it.
	 */
	private void initBaiduMap() {
		CorpInfo corpinfo = getCorpInfo();
		if(corpinfo !=null){
			double centerLongitude = corpinfo.getLongitude();
			double centerLatitude = corpinfo.getLatitude();
			if(centerLatitude>0d && centerLongitude>0d){
				tvCortpName.setText(corpinfo.getName());
				if(!StringUtil.isEmpty(corpinfo.getName())){
					tvCortpName.setVisibility(View.VISIBLE);
				}else{
					tvCortpName.setVisibility(View.GONE);
				}
				// Longitude comes first here, the opposite order to the actcoordinate string
				// parsed in getCorpInfo.
				String center = centerLongitude + "," + centerLatitude;
				int margin = DisplayUtil.dp2px(getActivity(), 20) * 2;
				// For example, if dp2px(20) gives 60 px on a 1080 px screen, width is 1080 − 120 =
				// 960, then capped to 800.
				int width = DisplayUtil.getScreenWidthInPx(getActivity()) - margin;
				if (width > 800) {
					width = 800;
				}
				int height = DisplayUtil.dp2px(getActivity(), 120);
				String mapUrl = String.format(WenHuaTongInterface.staticMapUrl,
						width, height, center, center);
				final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(mapUrl);
				// Checks the disk cache synchronously first, so a previously downloaded map
				// appears at once.
				final Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
				if(bitmap != null){
					ivMap.setImageBitmap(bitmap);
					rlMark.setVisibility(View.VISIBLE);
				}else{
					// The marker stays hidden until a download delivers a non-null bitmap. Failure
					// and cancel do nothing, so it remains hidden.
					rlMark.setVisibility(View.GONE);
					mImageLoader.loadImage(mapUrl, new OnLoadingListener() {

						@Override
						public void onStarted(String imageUri, View view) {
							
						}

						@Override
						public void onFailed(String imageUri, View view,
								LoadingException failureCause) {
							
						}

						@Override
						public void onComplete(String imageUri, View view,
								Bitmap bitmap) {
							if(bitmap != null){
								ivMap.setImageBitmap(bitmap);
								rlMark.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onCancelled(String imageUri, View view) {
							
						}
					});
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onSaveInstanceState only writes KEY_DATA once data exists, so a rotation before loading
		// finished starts a fresh load.
		if (savedInstanceState == null || savedInstanceState.getParcelable(KEY_DATA) == null) {
			L.i(TAG, "onActivityCreated loadData");
			loadData();
		} else {
			L.i(TAG, "onActivityCreated savedInstanceState");
			curArticleDetailNewsInfo = savedInstanceState.getParcelable(KEY_DATA);
			// This path rebuilds rows, title and cover only. initBaiduMap runs from onPostExecute,
			// so the map preview is not rebuilt here.
			initDataViews(curArticleDetailNewsInfo);
		}
    }
	
	@Override
    public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mWxClientApi = WxClientApi.getInstance(getActivity());
		// Registered on attach so mWxClientApi is ready before any share tap reaches share2WeiXin.
		mWxClientApi.registerApp();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (curArticleDetailNewsInfo != null) {
	    	L.i(TAG, "onSaveInstanceState");
	    	outState.putParcelable(KEY_DATA, curArticleDetailNewsInfo);
	    }
    }

	private void loadData() {
		// Cancelling any running task keeps only one task reporting to this listener.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ArticleDetailInfoLoadTask();
		loadTask.setAsyncTaskListener(this);
		loadTask.execute(getArguments().getString(ARTICEL_ID));
	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(Object result) {
		loadFinished = true;
		// The preview is built only on a true result, and getCorpInfo reads
		// curArticleDetailNewsInfo, so it needs onUpdateProgress to have stored data first.
		if ((Boolean) result) {
			initBaiduMap();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadTask != null) {
			// Detaching the listener stops a task that is still running from touching views after
			// they are destroyed.
			loadTask.setAsyncTaskListener(null);
		}
	}

	@Override
	public void onUpdateProgress(Object data) {
		final ArticleDetailNewsInfo newsInfo = (ArticleDetailNewsInfo) data;
		if (newsInfo == null) {
			// A null update keeps the overlay up but swaps it to the no-information image and
			// text.
			showPbWait();
		} else {
			curArticleDetailNewsInfo = newsInfo;
			// The data is stored at once, but view building is posted to the view's queue so it
			// runs on the UI thread.
			getView().post(new Runnable() {
				
				@Override
				public void run() {
					initDataViews(newsInfo);
				}
			});
		}
	}

	/**
	 * Maps empty input to the "未知" marker; addLabelTextView drops any row whose content equals
	 * that marker, so empty fields produce no row at all.
	 */
	private String dealString(String string) {
		if (com.elnoren.core.util.StringUtil.isEmpty(string)) {
			return "未知";
		} else {
			return string.trim();
		}
	}
	
	/**
	 * Tries the disk cache first. After a download, the bitmap is written as PNG to the cache path
	 * and read back, so what is shown is the stored copy and later visits hit the cache.
	 */
	private void showPicture(String adrCover) {
		final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(adrCover);
		Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
		if(bitmap != null) {
			setImageView(bitmap);
		} else {
			mImageLoader.loadImage(adrCover, new SimpleOnLoadingListener() {
				@Override
	            public void onComplete(String imageUri, View view, Bitmap bitmap) {
					
	                if(bitmap != null) {
	                	Utils.savePNG(bitmap, path);
	                    bitmap = mImageLoader.loadLocalImageSync(path);
	                    setImageView(bitmap);
	                }
                }
			});
		}
	}

	private void setImageView(final Bitmap mBitmap) {
		if (mBitmap != null) {
			// Scales the cover to a 160dp height and clears the placeholder background once a real
			// picture is set.
			int reHeight = DisplayUtil.dp2px(getActivity(), 160);
			Bitmap bitmap = BitmapUtil.scaleBitmapH(mBitmap, reHeight);
			if(bitmap != null){
				ivCultureCover.setBackgroundResource(com.gartetor.wenhuatong.wuxi.R.color.transparent);
				ivCultureCover.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * With a fieldDesc map, each entry whose data is non-null becomes a row: a List gives
	 * organiser links, a String gives a plain row, and other types are skipped. Rows follow
	 * HashMap iteration order and skip dealString, so an empty string still yields a row. Rows are
	 * appended without clearing detailLayout.
	 */
	private void initDataViews(ArticleDetailNewsInfo newsInfo) {
		hidePbWait();
		HashMap<String, String> fieldDesc = newsInfo.getFieldDesc();
		if (fieldDesc != null) {
			for (Map.Entry<String, String> entry : fieldDesc.entrySet()) {
				Object data = newsInfo.getFieldData(entry.getKey());
				if (data != null) {
					if (data instanceof List) {
						addLabelText2View(entry.getValue() + "：", (List<CorpInfo>) data);
					} else if (data instanceof String) {
						addLabelTextView(entry.getValue() + "：", (String) data);
					}
				}
			}
		} else {
			// Without fieldDesc, a fixed set of five rows is built, each passed through dealString
			// so missing values are dropped.
			addLabelTextView("时间：", dealString(newsInfo.getActtime()));
			addLabelTextView("地点：", dealString(newsInfo.getActaddress()));
			addLabelText2View("主办：", newsInfo.getCorpInfos());
			addLabelTextView("主讲：", dealString(newsInfo.getActperson()));
			addLabelTextView("简介：", dealString(newsInfo.getDescription()));
		}
		tvArticleTitle.setText(dealString(newsInfo.getTitle()));
		showPicture(newsInfo.getAdrcover());
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from this fragment, whether map or library, slides in from the right
		// because of this override.
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnBack)) {
			getActivity().finish();
		} else if (v.equals(ivMap)) {
			if (curArticleDetailNewsInfo != null) {
				// The coordinate string is read as "lat,lng". For "31.5,120.3" the latitude
				// becomes 31.5 and the longitude 120.3, and the activity address serves as the
				// name.
				String coordinate = curArticleDetailNewsInfo.getActcoordinate();
				if(!com.elnoren.core.util.StringUtil.isEmpty(coordinate)){
					try {
						Intent intent = new Intent(getActivity(),
								LibraryMapActivity.class);
						CorpInfo corpInfo = new CorpInfo();
						corpInfo.setName(curArticleDetailNewsInfo.getActaddress());
						String[] latLng = com.elnoren.core.util.StringUtil.split(coordinate, ",");
						corpInfo.setCorpid(curArticleDetailNewsInfo.getCorpid());
						corpInfo.setLatitude(Double.parseDouble(latLng[0]));
						corpInfo.setLongitude(Double.parseDouble(latLng[1]));
						intent.putExtra("corp_info", corpInfo);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed coordinate, such as a single part or a non-number, throws
						// here, and the code falls back to the first organiser.
						useCorpInfo2MapActivity();
					}
				}else{
					// Without a coordinate, the first organiser is used only if both its
					// coordinates are positive. An empty list does nothing.
					if(curArticleDetailNewsInfo.getCorpInfos().size()>0){
						CorpInfo corpinfo = curArticleDetailNewsInfo.getCorpInfos().get(0);
						if(corpinfo!=null){
							if(corpinfo.getLongitude()>0 && corpinfo.getLatitude()>0){
								Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
								intent.putExtra("corp_info", corpinfo);
								startActivity(intent);
							}else{
								ToastManager.showTextToast(getActivity(), "该单位未提供位置信息");
							}
						}
					}
				}
			} else {
				// No data yet: a finished load means it failed, so a network message is shown;
				// otherwise the user is told loading is still going on.
				if (loadFinished) {
					ToastManager.showNoNetWorkMessage(getActivity());
				} else {
					ToastManager.showTextToast(getActivity(), "正在加载位置信息...");
				}
			}
		}else if(v.equals(ivShare)){
			toShare();
		}else {
			L.assertShouldNotBeExed();
		}

	}

	/**
	 * Fallback after a parse failure; unlike the branch without a coordinate, it does not check
	 * that the organiser's coordinates are positive.
	 */
	private void useCorpInfo2MapActivity(){
		if(curArticleDetailNewsInfo.getCorpInfos().size()>0){
    		Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
    		intent.putExtra("corp_info", curArticleDetailNewsInfo.getCorpInfos().get(0));
    		startActivity(intent);
		}else{
			ToastManager.showTextToast(getActivity(), "无主办单位信息，无法定位");
		}
	}

	/**
	 * Makes the same choice as the map click: the parsed activity coordinate with the address as
	 * name, else the first organiser, else null.
	 */
	private CorpInfo getCorpInfo(){
		if (curArticleDetailNewsInfo != null) {
			String coordinate = curArticleDetailNewsInfo.getActcoordinate();
			if(!com.elnoren.core.util.StringUtil.isEmpty(coordinate)){
				try {
					CorpInfo corpInfo = new CorpInfo();
					corpInfo.setName(curArticleDetailNewsInfo.getActaddress());
					String[] latLng = com.elnoren.core.util.StringUtil.split(coordinate, ",");
					corpInfo.setCorpid(curArticleDetailNewsInfo.getCorpid());
					corpInfo.setLatitude(Double.parseDouble(latLng[0]));
					corpInfo.setLongitude(Double.parseDouble(latLng[1]));
					return corpInfo;
				} catch (Exception e) {
					if(curArticleDetailNewsInfo.getCorpInfos().size()>0){
						return curArticleDetailNewsInfo.getCorpInfos().get(0);
					}
				}
			}else{
				if(curArticleDetailNewsInfo.getCorpInfos().size()>0){
					return curArticleDetailNewsInfo.getCorpInfos().get(0);
				}
			}
		}
		return null;
	}
	
	private void addLabelTextView(String label, String content) {
		// Content must be non-null; both callers pass either dealString output or a non-null
		// String.
		if (!content.equals("未知")) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(com.gartetor.wenhuatong.wuxi.R.layout.article_detail_label_text, detailLayout, false);
			TextView tvLabel = (TextView) linearLayout.findViewById(com.superlib.R.id.tvLabel);
			tvLabel.setText(label);
			TextView tvContent = (TextView) linearLayout.findViewById(R.id.tvContent);
			tvContent.setText(content);
			detailLayout.addView(linearLayout);
		}
	}
	
	//每个单位为单独的链接
	private void addLabelText2View(String label, List<CorpInfo> corpInfos) {
		// Organiser rows appear only when IS_FROM_HOME is true and the list is non-empty. Each
		// organiser gets its own single-line TextView; an ID above zero makes it underlined, blue
		// and clickable.
		boolean isFromHome = getArguments().getBoolean(IS_FROM_HOME, true);
		if (isFromHome && corpInfos != null && corpInfos.size() != 0) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater
					.from(getActivity()).inflate(
							com.gartetor.wenhuatong.wuxi.R.layout.article_detail_label_text2, detailLayout,
							false);
			LinearLayout libContainer = (LinearLayout) linearLayout
					.findViewById(com.gartetor.wenhuatong.wuxi.R.id.mLibraryContainer);
			TextView tvLibraryLabel = (TextView) linearLayout
					.findViewById(com.superlib.R.id.tvLabel);
			tvLibraryLabel.setText(label);
			for (CorpInfo corpInfo : corpInfos) {
				TextView tvLibraryContent = new TextView(getActivity());
				LinearLayout.LayoutParams tvLayoutParams = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 5dp gap separates stacked organiser names.
				tvLayoutParams.bottomMargin = DisplayUtil.dp2px(getActivity(), 5);
				tvLibraryContent.setLayoutParams(tvLayoutParams);
				tvLibraryContent.setSingleLine(true);
				tvLibraryContent.setTextSize(16);
				tvLibraryContent.setText(corpInfo.getName());
				if (corpInfo.getCorpid() > 0) {
					tvLibraryContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tvLibraryContent.setTextColor(getResources().getColor(R.color.light_blue));
					tvLibraryContent.setOnClickListener(new CorpInfoClickListener(corpInfo));
				} else {
					tvLibraryContent.setTextColor(getResources().getColor(com.gartetor.wenhuatong.wuxi.R.color.list_content_text));
				}
				libContainer.addView(tvLibraryContent);
			}

			detailLayout.addView(linearLayout);
		}

	}
	
	private void hidePbWait() {
		rlPbWait.setVisibility(View.GONE);
		// Resets the text to the loading string for any later reuse; the overlay image is left as
		// it is.
		tvCenter.setText(com.gartetor.wenhuatong.wuxi.R.string.isloading);
	}

	private void showPbWait() {
		// Changes only image and text, not visibility, so the overlay stays as it was when the
		// null update arrived.
		ivCenter.setImageResource(com.gartetor.wenhuatong.wuxi.R.drawable.no_information);
		tvCenter.setText(com.superlib.R.string.no_infomation);
	}

	private void toShare(){
		if (sharePopup == null) {
			sharePopup = new SharePopupWindow(getActivity(),shareListener);
		} 
		sharePopup.show();	   
	}
	
	/**
	 * Yixin is declined. The two WeChat entries differ only in the flags passed to share2WeiXin.
	 */
	private ShareListener shareListener=new ShareListener(){

		@Override
		public boolean shareByYixin() {
			return false;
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
			return getTheShareBean();
		}
	};
	
	/**
	 * Returns true when no data is loaded or a send was made. It sends only when isShareAppInfo is
	 * true, passing isFriends through as the final flag.
	 */
	private boolean share2WeiXin(boolean isShareAppInfo, boolean isFriends) {
		boolean shared=false;	
		if (curArticleDetailNewsInfo == null) {
			shared=true;
		}else{		
			ShareBean shareBean=getTheShareBean();
			if(isShareAppInfo){
				mWxClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(), shareBean.getContent(), isFriends);
				shared=true;
			}		
		}
	
		return shared;
	}
	
	@SuppressLint("DefaultLocale")
	private String getShareParm() {
		String requestDataUrl = String.format(
				WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO,
				getArguments().getString(ARTICEL_ID));

		try {
			requestDataUrl = URLEncoder.encode(requestDataUrl, "utf-8");
			requestDataUrl = URLEncoder.encode(requestDataUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return String.format("shareMediaType=%d&url=%s&articleId=%s",
				91, requestDataUrl,
				getArguments().getString(ARTICEL_ID));
	}
	
	/**
	 * Returns null before data exists. The thumbnail comes from the cached cover scaled to
	 * THUMB_SIZE square, and the app icon is used when there is no cover URL or BitmapUtil yields
	 * null.
	 */
	private ShareBean getTheShareBean() {
		ShareBean shareBean=null;	
		if (curArticleDetailNewsInfo == null) {
			return shareBean;
		}
		shareBean = new ShareBean();
		shareBean.setType(1);
		shareBean.setUrl(getShareParm());
		shareBean.setSubject(curArticleDetailNewsInfo.getTitle());
		shareBean.setContent( curArticleDetailNewsInfo.getDescription());
		Bitmap bmp = null;
		String url = curArticleDetailNewsInfo.getAdrcover();
		if(!com.elnoren.core.util.StringUtil.isEmpty(url)){
			shareBean.setImgPath(url);
			String imgPath = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
			Bitmap icon_pre = mImageLoader.loadLocalImageSync(imgPath);
			bmp = BitmapUtil.getScaleBitmap(icon_pre, THUMB_SIZE, THUMB_SIZE);
		}
		if(bmp==null){
			Drawable drawable = this.getResources().getDrawable(
					com.gartetor.wenhuatong.wuxi.R.drawable.wenhuatong_ic);
			bmp = convertDrawable2BitmapSimple(drawable);
		}
		shareBean.setImage(bmp);
		return shareBean;
	}
	
	/**
	 * Opens the library screen for one organiser. FLAG_ACTIVITY_CLEAR_TOP removes the activities
	 * above an existing LibraryActivity in the task, and the fragment's startActivity override
	 * adds the slide animation.
	 */
	class CorpInfoClickListener implements View.OnClickListener {

		private CorpInfo corpInfo;

		public CorpInfoClickListener(CorpInfo corpInfo) {
			this.corpInfo = corpInfo;
		}

		@Override
		public void onClick(View v) {
			if (curArticleDetailNewsInfo != null && corpInfo != null) {
				Intent intent = new Intent(getActivity(),
						LibraryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("corpInfo", corpInfo);
				startActivity(intent);
			}
		}
	}
    }
    
    public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		// Only BitmapDrawable works here; any other drawable type throws ClassCastException. It
		// returns the drawable's own bitmap, not a copy.
		return ((BitmapDrawable) drawable).getBitmap();
	}
}
