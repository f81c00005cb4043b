/*
 * Shows the detail page for one journal article, with a thin activity that copies its launch
 * extras into the arguments of a hosted fragment that does the work. The fragment works out an
 * article id, loads the detail record on a background thread, and posts results to a Handler on
 * the UI thread: INFO_READY fills the text fields and URL_READY reveals the read and transfer
 * buttons. From the page the user can read online, ask for delivery by email with a verify code,
 * share to WeChat or Weibo, or toggle a favorite. The searchResultInfo object, readUrl and
 * transferUrl are shared between the worker threads and UI code, and the two URLs stay null until
 * URL_READY has been handled.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IShelfDao;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

/**
 * Hosts JournalDetailFragment directly in android.R.id.content, so it needs no layout of its own,
 * and reports RESULT_OK on every finish.
 */
public class JournalDetailActivity extends DefaultFragmentActivity {

	/**
	 * Origin codes kept under KEY_FROM_WHERE. Only FROM_WEIXIN is read back from that extra; the
	 * fragment sets FROM_FAVOURITE from the separate isFromFavorite boolean.
	 */
	public static final int FROM_SEARCH = 1;
	public static final int FROM_FAVOURITE = 2;
	public static final int FROM_WEIXIN = 3;
	
	public static final String LANGUAGE_CHINESE = "JournalDetailActivity_lanuage_chinese";
	
	/**
	 * Inside JournalDetailFragment this static is hidden by the fragment's own private field of
	 * the same name, so the fragment's assignments never reach it.
	 */
	public static int TYPE_WHERE_FROM = FROM_SEARCH;
	
	/**
	 * Keys shared by the launching intent and the fragment arguments; onCreate copies each value
	 * across under the same key.
	 */
	public static String KEY_FROM_WHERE = "_key_jourjal_detail";
	public static String DX_NUMBER = "dxNumberUrl";
	public static String D = "d";
	
	/**
	 * Request codes passed to startActivityForResult by the fragment and matched again in its
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_ONLINE_PDF = 1;
	public static final int REQUEST_CODE_LOAD_JOUR = 2;
	
	/**
	 * Query parameter names looked for in the transfer URL: an email parameter locks the email
	 * field, and the title parameter marks where the part sent to the transmit request begins.
	 */
	public static String EMAIL_PARAM_NAME = "mf.email";
    public static String TITLE_PARAM_NAME = "mf.title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
	      Fragment content = fm.findFragmentById(android.R.id.content);
	        // After a configuration change the fragment manager restores the existing fragment, so
	        // this check keeps a second copy from being added.
	        if (content == null) {
	          content = new JournalDetailFragment();
	          
	          
	          Bundle bundle = new Bundle();
	          bundle.putParcelable("searchResultInfo", getIntent().getParcelableExtra("searchResultInfo"));
	          bundle.putBoolean("isFromFavorite", getIntent().getBooleanExtra("isFromFavorite", false));
	          // The Chinese flag defaults to true when the caller does not set it.
	          bundle.putBoolean(JournalDetailActivity.LANGUAGE_CHINESE, getIntent().getBooleanExtra(JournalDetailActivity.LANGUAGE_CHINESE, true));
	          
	          // -100 marks an absent extra; the key is then left out and the fragment's getInt
	          // returns 0, which matches no origin code.
	          int from = getIntent().getIntExtra(KEY_FROM_WHERE, -100);
	              if(from != -100)
	          bundle.putInt(KEY_FROM_WHERE, from);
	              bundle.putCharSequence(DX_NUMBER, getIntent().getCharSequenceExtra(DX_NUMBER));
	              bundle.putCharSequence(D, getIntent().getCharSequenceExtra(D));
	          
	          content.setArguments(bundle);
	          fm.beginTransaction().add(android.R.id.content, content).commit();
	        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the closing transition replaces the default one for this finish.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	/**
	 * Loads, shows and acts on one journal record. initView chooses the data source, getDetailUrl
	 * fetches on a worker thread, and JournalDetailHandler applies the results on the UI thread.
	 */
	public static class JournalDetailFragment extends RoboFragment {
		private SearchResultInfo searchResultInfo;

		private TextView tvTile;
		private TextView tvName;
		private TextView tvAuthor;
		private TextView tvJourName;
		private TextView tvPublishDate;
		private TextView tvStageNum;
		private TextView tvPageNum;
		private TextView tvKeyword;
		private TextView tvFrom;
		private TextView tvIntroduceData;
		private LinearLayout llIntroduce;
		
		private ImageView ivShare;
		private ImageView ivFavorite;
		private ImageView ivTextSize;
		
		private LinearLayout llRead;
		private LinearLayout llTransfer;
		private View pbWait;

		private String readUrl;
		private String transferUrl;
		private String detailInfoUrl;

		/**
		 * Tracks whether the current dxid is stored as a favorite; setIsFavorite sets it from the
		 * manager and setCollectView flips it after each toggle.
		 */
		private boolean isFavorite = false;
		private JournalDetailHandler handler;

		private ScholarshipManager scholarshipManager;

		private GestureDetector gestureDetector;
		private GestureRelativeLayout grlContainer;
		
		/**
		 * Replaced each time the transfer dialog opens, so the submit button reads the code from
		 * the dialog that is showing.
		 */
		private VerifyCodeHelper verifyCodeHelper;
		
		private boolean isChinese = true;
		
		/**
		 * Origin for this fragment only, starting at FROM_SEARCH and changed in initView.
		 */
		private int TYPE_WHERE_FROM = FROM_SEARCH;
		protected static final int ACTIVITY_PATH_REQUEST = 1026561;
		
		private WxClientApi mClientApi = null;
		/**
		 * Edge length in pixels of the square cover thumbnail attached to WeChat shares.
		 */
		private final static int THUMB_SIZE = 50;
		
		private SharePopupWindow sharePopup;
		
		/**
		 * Filled by RoboGuice injection; setInjectInfo lets a caller assign both values directly
		 * instead.
		 */
		@Inject
		protected IShelfDao shelfDao;
		@Inject
		@Named("uniqueId")
		private String uniqueId;
		protected ProgressDialog progressDlg;
		
		public void setInjectInfo(IShelfDao shelfDao, String uniqueId){
			this.shelfDao = shelfDao;
			this.uniqueId = uniqueId;
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The WeChat client is obtained on attach, before any share callback can call
			// shareToWeiXin.
			mClientApi = WxClientApi.getInstance(activity);
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Inflated without a parent, so the root view's layout params are not resolved against
			// the container. The view is kept for the lookups in initView.
			rootView = inflater.inflate(R.layout.jouranl_detail, null);
			return rootView; 
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			scholarshipManager = ScholarshipManager.getInstance();
			// scholarshipManager and isChinese are set before initView because initView reads
			// both, through setIsFavorite and through the choice of detail URL format.
			isChinese = getArguments().getBoolean(LANGUAGE_CHINESE, true);
			initView();
			handler = new JournalDetailHandler();
			// A fling to the right closes the activity with an animation; the gesture layout
			// passes touches to this detector.
			gestureDetector = new GestureDetector(getActivity(),
					new MyGestureListener(getActivity()) {
						@Override
						public void onFling2RightDetected(){
							AnimationHelper.finishWithAnimation(getActivity());
						}
					});
			grlContainer.setGestureDetector(gestureDetector);
			
			// Each view gets its own MyClickListener, which dispatches on the clicked view's id.
			llRead.setOnClickListener(new MyClickListener());
			llTransfer.setOnClickListener(new MyClickListener());
			ivShare.setOnClickListener(new MyClickListener());
			ivFavorite.setOnClickListener(new MyClickListener());			
			
			progressDlg = new ProgressDialog(getActivity());
			// The dialog can be cancelled, but the transfer thread still posts TRANSFER_OK or
			// TRANSFER_ERROR, and the handler then dismisses it and shows the message.
			progressDlg.setCancelable(true);
			sharePopup = new SharePopupWindow(getActivity(), shareListener);
			
		}

		private void initView() {
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);
			// Field names and view ids cross over here: tvName holds R.id.tvTitle, which
			// setViewState fills with the journal name, and tvTile holds R.id.tvName, which
			// receives the article title.
			tvName = (TextView) rootView.findViewById(R.id.tvTitle);
			tvTile = (TextView) rootView.findViewById(R.id.tvName);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
			tvJourName = (TextView) rootView.findViewById(R.id.tvJourName);
			tvPublishDate = (TextView) rootView.findViewById(R.id.tvPublishDate);
			tvStageNum = (TextView) rootView.findViewById(R.id.tvStageNum);
			tvPageNum = (TextView) rootView.findViewById(R.id.tvPageNum);
			tvKeyword = (TextView) rootView.findViewById(R.id.tvKeyword);
			tvFrom = (TextView) rootView.findViewById(R.id.tvFrom);

			
			llRead = (LinearLayout) rootView.findViewById(R.id.llRead);
			llTransfer = (LinearLayout) rootView.findViewById(R.id.llTransfer);
			llIntroduce = (LinearLayout) rootView.findViewById(R.id.llIntroduce);
			tvIntroduceData = (TextView) rootView.findViewById(R.id.tvContentData);
			
			pbWait = rootView.findViewById(R.id.pbWait);

			View bottomView =rootView.findViewById(R.id.bottom_bar); 
			
			ivFavorite = (ImageView)bottomView.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView)bottomView.findViewById(R.id.rss_read_share);
			ivTextSize = (ImageView)bottomView.findViewById(R.id.rss_read_text);
			// The text-size button is hidden on this page. The favorite button is hidden unless
			// the config flag allows favorites, and it stays disabled until setIsFavorite has read
			// the stored state.
			ivTextSize.setVisibility(View.GONE);
			ivShare.setVisibility(View.VISIBLE);
			if(!ScholarshipConfig.isAddResourceToFavorite){
				ivFavorite.setVisibility(View.GONE);
			}
			ivFavorite.setEnabled(false);
			
			searchResultInfo = getArguments().getParcelable("searchResultInfo");
			
			boolean isFromFavorite = getArguments().getBoolean("isFromFavorite", false);
			if(isFromFavorite){
				TYPE_WHERE_FROM = FROM_FAVOURITE;
			}
			
			// getInt returns 0 when the key was never stored, so only an explicit FROM_WEIXIN
			// takes the first branch.
			int from = getArguments().getInt(KEY_FROM_WHERE);
	        if(from == FROM_WEIXIN){
	                TYPE_WHERE_FROM = JournalDetailActivity.FROM_WEIXIN;
	                
	                // WeChat path: with no search result, the detail URL is built from the
	                // dxNumber and d arguments and the format for the chosen language. A fresh
	                // SearchResultInfo holding only the dxid is then filled by the parser.
	                String d = getArguments().getString(D);
	                String dxNumber = getArguments().getString(DX_NUMBER);
	                String detailUrl;
	                if(isChinese)
                        detailUrl = String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE, dxNumber, d);
	                else
	                    detailUrl = String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN, dxNumber, d);
	                
	                searchResultInfo = new SearchResultInfo();
	                searchResultInfo.setDxid(dxNumber);
	                setIsFavorite(dxNumber);
	                getDetailUrl(detailUrl);
	                
	        }else{
				if(isFromFavorite){
					// A favorite already carries its stored fields, so they are shown at once,
					// before the network reload replaces them.
					setViewState(searchResultInfo);
				}
				
				// Resolving the dxid: the stored dxid first, then the dxNumber parameter of url,
				// then the dxid parameter of firsturl, or of readerUrl when firsturl is empty. For
				// example, a url ending "?dxNumber=123&d=ab" gives dxid "123". If nothing is found
				// the favorite button stays disabled.
				if(!StringUtil.isEmpty(searchResultInfo.getDxid())){
					setIsFavorite(searchResultInfo.getDxid());
				}else{
					String dxid = null;
					List<NameValuePair> params = null;
					if(!StringUtil.isEmpty(searchResultInfo.getUrl())){
						params = NetUtil.parseUrl(searchResultInfo.getUrl());
						dxid = NetUtil.getParam(params,"dxNumber");
					}
					
					if(StringUtil.isEmpty(dxid)){
						if(!StringUtil.isEmpty(searchResultInfo.getFirsturl())){
							params = NetUtil.parseUrl(searchResultInfo.getFirsturl());
						}else if(!StringUtil.isEmpty(searchResultInfo.getReaderUrl())){
							params = NetUtil.parseUrl(searchResultInfo.getReaderUrl());
						}
						dxid = NetUtil.getParam(params, "dxid");
					}
					
					if(!StringUtil.isEmpty(dxid)){
						setIsFavorite(dxid);
						searchResultInfo.setDxid(dxid);
					}
				}
				
				// With no detail URL nothing is fetched and URL_READY is never posted, so pbWait
				// stays visible and the read and transfer buttons stay hidden.
				if (!StringUtil.isEmpty(searchResultInfo.getDetailUrl())) {
					getDetailUrl(searchResultInfo.getDetailUrl());
				}
	            
	        }
			
		}

		/**
		 * Each field goes through setText with a Chinese label prefix (author, journal name,
		 * publish date, issue, pages, keyword, source). The introduction block is shown only when
		 * text exists, and this method never hides it again.
		 */
		private void setViewState(SearchResultInfo jourInfo){
			
			setText(jourInfo.getKname(), tvName, "");
			setText(jourInfo.getTitle(), tvTile, "");
			setText(jourInfo.getAuthor(), tvAuthor, "作者：");
			setText(jourInfo.getKname(), tvJourName, "刊名：");
			setText(jourInfo.getYear(), tvPublishDate, "出版日期：");
			setText(jourInfo.getQiHao(), tvStageNum, "期号：");
			setText(jourInfo.getPages(), tvPageNum, "页码：");
			setText(jourInfo.getKeyword(), tvKeyword, "关键词：");
			setText(jourInfo.getFrom(), tvFrom, "来源：");
			
			if(!StringUtil.isEmpty(jourInfo.getIntroduce())){
				tvIntroduceData.setText(jourInfo.getIntroduce());
				llIntroduce.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Reads the stored favorite state for the id, sets the matching icon and enables the
		 * button; this is the only place in the fragment that enables it.
		 */
		private void setIsFavorite(String id){
			if(scholarshipManager.isInFavorite(id)){
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
			}
			else{
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
			}
			ivFavorite.setEnabled(true);
		}
		
		/**
		 * Runs the fetch off the UI thread. detailInfoUrl is saved for transfer, which later asks
		 * JsonParser for a first URL from it. When the parsed record has no detail URL, the
		 * request URL is stored in it, so getDFromDetailUrl can read the "d" parameter for sharing
		 * and statistics.
		 */
		private void getDetailUrl(final String detailUrl){
			new Thread(){
				public void run() {
					try {					
					    Log.w("wsg", "phone's detailUrl = "+ detailUrl);
					    detailInfoUrl = detailUrl;
						// The same searchResultInfo object is passed to the parser and then posted
						// with INFO_READY, so the UI renders whatever state it holds after
						// parsing. INFO_READY is posted before URL_READY, so fields are filled
						// before the buttons appear. If the parser throws, URL_READY comes with no
						// detail, so pbWait goes and the buttons use the search result's URLs.
						BookDetailUrlInfo detailUrlInfo = JsonParser.getJourForeignDetailUrl(detailUrl, searchResultInfo,true,isChinese);
						handler.obtainMessage(JournalDetailHandler.INFO_READY,searchResultInfo).sendToTarget();
						if(StringUtil.isEmpty(searchResultInfo.getDetailUrl())){
							searchResultInfo
							.setDetailUrl(detailUrl);
						}
						handler.obtainMessage(JournalDetailHandler.URL_READY,
								detailUrlInfo).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(JournalDetailHandler.URL_READY, null).sendToTarget();
					}
				}
			}.start();
		}

		/**
		 * Shows the label plus text, or hides the view when the text is empty; setText("12",
		 * tvStageNum, "期号：") displays "期号：12".
		 */
		private void setText(String text, TextView view, String itemString) {
			if (!StringUtil.isEmpty(text)) {
				view.setText(itemString + text);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Only ever makes buttons visible. The transfer button also appears when the record
		 * reports hasFirst without a transfer URL, and transfer then fetches the URL itself.
		 */
		private void setButtonState(){
			if(!StringUtil.isEmpty(readUrl)){
				llRead.setVisibility(View.VISIBLE);
			}
			
			if(!StringUtil.isEmpty(transferUrl) || searchResultInfo.isHasFirst()){
				llTransfer.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * newsId is always the dxid. The other fields are filled only when the item is not yet a
		 * favorite, because a delete needs only the id. pubData joins year and issue with " - ",
		 * so an empty year and issue 3 give " - 3". The author slot receives the journal name
		 * (Kname).
		 */
		private RssFavoriteInfo getFavoriteInfo(){
			RssFavoriteInfo favoriteInfo= new RssFavoriteInfo();
			favoriteInfo.setNewsId(searchResultInfo.getDxid());
			if(!isFavorite){
				StringBuffer buffer = new StringBuffer();
				if(!StringUtil.isEmpty(searchResultInfo.getYear())){
					buffer.append(searchResultInfo.getYear());
				}
				if(!StringUtil.isEmpty(searchResultInfo.getQiHao())){
					buffer.append(" - "+searchResultInfo.getQiHao());
				}
				
				favoriteInfo.setTitle(searchResultInfo.getTitle());
				favoriteInfo.setCover(searchResultInfo.getCoverUrl());
				if(!StringUtil.isEmpty(searchResultInfo.getIntroduce()))
					favoriteInfo.setAbstracts(searchResultInfo.getIntroduce());
				favoriteInfo.setAuthor(searchResultInfo.getKname());
				favoriteInfo.setDetailUrl(searchResultInfo.getDetailUrl());
				favoriteInfo.setPubData(buffer.toString());
				favoriteInfo.setResourceType(12);	
				favoriteInfo.setInsertTime(System.currentTimeMillis());
				
			}
			
			return favoriteInfo;
		}
		
		/**
		 * Updates the flag, the icon and a toast after the manager call, whatever that call did.
		 */
		private void setCollectView(boolean isFavorite){
			if(isFavorite){
				this.isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
			}else{
				this.isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
			}
		}
		
		/**
		 * For the favorite button, getFavoriteInfo runs before setCollectView flips isFavorite, so
		 * an add builds the full record and a delete builds an id-only one.
		 */
		class MyClickListener implements View.OnClickListener {
			public void onClick(View v) {// 单击
				if(v.getId() == R.id.llRead){
					readJournal(readUrl);
				}else if(v.getId() == R.id.llTransfer){
					showTransferDlg();
				}else if(v.getId() == R.id.rss_read_share){
					sharePopup.show();
				}else if(v.getId() == R.id.rss_read_collect){
					if (isFavorite) {
						scholarshipManager.deleteFromFavorite(getFavoriteInfo());
						setCollectView(false);
					} else {
						scholarshipManager.add2Favorite(getFavoriteInfo());
						setCollectView(true);
					}
				}
			}

		}

		/**
		 * Sends only when isAppInfo is true and returns true. With a record but isAppInfo false it
		 * returns false without sending, and with no record it returns true without sending.
		 */
		public boolean shareToWeiXin(boolean isAppInfo, boolean isFriends) {
			if (searchResultInfo != null) {
				if (isAppInfo) {
					ShareBean shareBean = getTheShareBean();
					mClientApi.sendAppData(null,shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(),
							shareBean.getContent(), isFriends);
					return true;
				}
				return false;
			}
			return true;
		}
		/**
		 * The share popup calls these methods. Yixin always returns false, and getShareBean builds
		 * a new bean, including a fresh cover download, on each call.
		 */
		private ShareListener shareListener = new ShareListener() {
			
			@Override
			public boolean shareByYixin() {
				return false;
			}
			
			@Override
			public boolean shareByWeixinFriends() {
				return shareToWeiXin(false, true);
			}
			
			@Override
			public boolean shareByWeixinFriend() {
				return shareToWeiXin(true, false);
			}
			
			@Override
			public ShareBean getShareBean() {
				return getTheShareBean();
			}
		};
		/**
		 * Builds the query string used as the share URL; languageType is 0 for Chinese and 1
		 * otherwise. With dxid "123", d "ab" and Chinese it gives
		 * "shareMediaType=2&dxNumber=123&d=ab&languageType=0&source=".
		 */
		private String getWebPageParms() {
			int language  = 1;
			if(getArguments().getBoolean(LANGUAGE_CHINESE, true))
				language = 0;
			StringBuffer urlparams = new StringBuffer();
			urlparams.append("shareMediaType").append("=")
					.append("2").append("&").append("dxNumber").append("=")
					.append(searchResultInfo.getDxid()).append("&")
					.append("d")
					.append("=").append(getDFromDetailUrl())
					.append("&").append("languageType")
					.append("=").append(language).append("&")
					.append("source").append("=").append("");
			return urlparams.toString();
		}

		/**
		 * Reads the "d" query parameter from the record's detail URL; getDetailUrl ensures that
		 * URL is stored once a fetch succeeds.
		 */
		private String getDFromDetailUrl() {
			String detailUrl = searchResultInfo.getDetailUrl();
			List<NameValuePair> params = NetUtil.parseUrl(detailUrl);
			return NetUtil.getParam(params, "d");
		}

		public void shareToWeibo() {
			Intent intentNewWeibo = new Intent();
			intentNewWeibo.setClass(getActivity(), WeiboShareActivity.class);
			Bundle bundleNewWeibo = new Bundle();

			StringBuffer sbShareContent = new StringBuffer();
			// The post is kept within 140 characters with the download link always at the end, so
			// the link length is taken from the budget first: a 40-character link leaves 100 for
			// the fields.
			int limit = 140;
			int len = limit;
			String linkUrl = WeiboApplicationConfig.APP_DOWNLOAD_URL;
			limit = limit - linkUrl.length();
			if (searchResultInfo != null) {
				getContent(sbShareContent, limit, len);
				if (!StringUtil.isEmpty(searchResultInfo.getCoverUrl())) {
					bundleNewWeibo.putString("img",
							searchResultInfo.getCoverUrl());
				}
				bundleNewWeibo.putString("name", searchResultInfo.getTitle());
			}
			sbShareContent.append(linkUrl);
			bundleNewWeibo.putString("url",
					"" + WeiboApplicationConfig.APP_DOWNLOAD_URL);
			bundleNewWeibo.putString("content", sbShareContent.toString());

			intentNewWeibo.putExtras(bundleNewWeibo);
			startActivity(intentNewWeibo);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}

		/**
		 * Kname and title are trimmed to fit. When the buffer passes the limit, it is cut to limit
		 * minus 4 and the four characters "...\n" are added, so with limit 100 a 120-character
		 * Kname ends at exactly 100. Each later field is appended whole and cut back to len, the
		 * length after the last accepted part, if it overflows. So a 12-character author part
		 * added at 90 is dropped, and the buffer returns to 90.
		 */
		private void getContent(StringBuffer sbShareContent, int limit, int len) {
			if (!StringUtil.isEmpty(searchResultInfo.getKname())) {
				sbShareContent.append(searchResultInfo.getKname());
				len = sbShareContent.length();
				if (len > limit && limit >= 4) {
					sbShareContent.setLength(limit - 4);
					len = sbShareContent.append("...\n").length();
				}
			}

			if (!StringUtil.isEmpty(searchResultInfo.getTitle())) {
				sbShareContent.append("《").append(searchResultInfo.getTitle())
						.append("》");
				len = sbShareContent.length();
				if (len > limit && limit >= 4) {
					sbShareContent.setLength(limit - 4);
					len = sbShareContent.append("...\n").length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getAuthor())) {
				sbShareContent.append(" ").append("作者").append(":")
						.append(searchResultInfo.getAuthor());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getPublisher())) {
				sbShareContent.append(" ").append("出版社").append(":")
						.append(searchResultInfo.getPublisher());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getYear())) {
				sbShareContent.append(" ").append("出版日期").append(":")
						.append(searchResultInfo.getYear());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getIsbn())) {
				sbShareContent.append(" ").append("ISBN").append(":")
						.append(searchResultInfo.getIsbn());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getPages())) {
				sbShareContent.append(" ").append("页码").append(":")
						.append(searchResultInfo.getPages());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
			if (!StringUtil.isEmpty(searchResultInfo.getKeyword())) {
				sbShareContent.append(" ").append("关键字").append(":")
						.append(searchResultInfo.getKeyword());
				if (sbShareContent.length() > limit) {
					sbShareContent.setLength(len);
				} else {
					len = sbShareContent.length();
				}
			}
		}

		/**
		 * Picks the reader from the URL's form. With the read-protocol prefix, everything after
		 * "readurl=" (8 characters are skipped) is opened as a PDF, so "...readurl=abc" opens
		 * "abc". Picture-read URLs go to the loading activity with their dxid, URLs containing the
		 * host in the check go straight to the PDF reader, and anything else opens in a web view
		 * titled with the article title.
		 */
		private void readJournal(String url) {
			if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL)) {
				int start = url
						.indexOf("readurl=") + 8;
				String readUrl = url.substring(start);
				startReadOnlinePdf(readUrl);
			} else {
				if (url.contains(ScholarshipWebInterfaces.PROTOCOL_PIC_READ_FLAG)) {
					String dxid = NetUtil.getParam(NetUtil.parseUrl(url),
							"dxid");
					Intent i = new Intent(getActivity(),
							LoadingJournalActivity.class);
					i.putExtra("dxid", dxid);
					startActivityForResult(i, REQUEST_CODE_LOAD_JOUR);
				}else if(url.contains("eng.m.5read.com/")){
					startReadOnlinePdf(url);
				}else {
					Intent intent = new Intent(getActivity(),
							TitledWebViewer.class);
					intent.putExtra("url", url);
					intent.putExtra("title", searchResultInfo.getTitle());
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.scale_out_left);
				}
			}
		}

		/**
		 * The reader is asked to delete the file after reading, and its result comes back under
		 * REQUEST_CODE_ONLINE_PDF.
		 */
		protected void startReadOnlinePdf(String readUrl) {
			Intent intent = new Intent(getActivity(), ReadOnlinePdf.class);
			intent.putExtra("url", readUrl);
			intent.putExtra("deleteAfterRead", true);
			startActivityForResult(intent, REQUEST_CODE_ONLINE_PDF);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_CODE_ONLINE_PDF) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(
							"d",
							getDFromDetailUrl()));
					params.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));

					StatWrapper.onReadJournalOnLine(getActivity(),
							NetUtil.encodeParams(params));
				}
			}else if(requestCode == REQUEST_CODE_LOAD_JOUR){
				if (resultCode == Activity.RESULT_OK && data != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(
							"d", getDFromDetailUrl()));
					params.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));

					StatWrapper.onReadJournalOnLine(getActivity(), NetUtil.encodeParams(params));
				}
			}
		}

		/**
		 * Builds the delivery dialog. A saved email is pre-filled and made non-focusable, and an
		 * email already carried in transferUrl disables the field. On submit, the email is checked
		 * only when the URL lacks one, and a verify code is always required. The verify image is
		 * requested after the dialog is shown.
		 */
		private void showTransferDlg() {
			CustomerDialog dlg = new CustomerDialog(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View transferView = inflater.inflate(R.layout.document_transfer, null);
		
			TextView tvTitle = (TextView)transferView.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.transfer_message);
			final EditText etEmail =  (EditText)transferView.findViewById(R.id.etEmail);
			verifyCodeHelper = new VerifyCodeHelper();
			verifyCodeHelper.init(transferView);
			String email = getParamEmail(transferUrl);
			final boolean hasParamEmail;
			if(!TextUtils.isEmpty(email)){
				hasParamEmail = true;
			}else{
				hasParamEmail = false;
			}
			if(!TextUtils.isEmpty(scholarshipManager.getEmail())){
				etEmail.setText(scholarshipManager.getEmail());
				etEmail.setFocusable(false);
			}
			if(hasParamEmail){
				etEmail.setEnabled(false);
			}
			dlg.addContentView(transferView);

			dlg.setPositiveButton(R.string.submit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    String email = null;
						    String verifyCode = verifyCodeHelper.getVerifyCode();
						    if(!hasParamEmail){
						        email = etEmail.getText().toString();
                                if(!RegexUtils.checkEmail(email)){
                                    ToastManager.showTextToast(getActivity(), R.string.please_input_your_email_correctly);
                                    return;
                                }
						    }
						    if(TextUtils.isEmpty(verifyCode)){
						        ToastManager.showTextToast(getActivity(), "请输入验证码");
						        return;
						    }
						
							transfer(email,verifyCode);
						}
					}) .setNegativeButton(R.string.cancel, null);
			
			dlg.show();
			verifyCodeHelper.getVerifyCodeImage();
		}
		
		/**
		 * Returns the mf.email parameter of the URL; a non-empty result means the address is
		 * already part of the request.
		 */
		private String getParamEmail(String url){
            return NetUtil.getParam(url, EMAIL_PARAM_NAME);
        }

		/**
		 * Each return from run posts TRANSFER_OK or TRANSFER_ERROR, and the handler dismisses the
		 * progress dialog for both. The email argument is used only when no transferUrl exists
		 * yet, and code 0 from completeEmail is treated as failure there.
		 */
		private void transfer(final String email, final String verifyCode) {
		    progressDlg.setMessage("正在进行文献传递…");
		    progressDlg.show();
			new Thread() {
				@Override
				public void run() {
					if (StringUtil.isEmpty(transferUrl)) {
                        DocumentTransferInfo info = scholarshipManager.completeEmail(email);
						if (info.getCode() == 0) {
							handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR,info.getMsg()).sendToTarget();
							return;
						}
                        // Reuses the detail URL saved by getDetailUrl to obtain the delivery URL.
                        // The result is stored in the field, so later submits skip this step.
                        transferUrl = JsonParser.getFirstUrl(detailInfoUrl);
                        if (StringUtil.isEmpty(transferUrl)) {
                            handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR,"咨询提交失败！").sendToTarget();
                            return;
                        }
                    }
					
					if(StringUtil.isEmpty(transferUrl) || !transferUrl.contains(TITLE_PARAM_NAME)){
					    handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR,"咨询提交失败！").sendToTarget();
					    return;
					}
					
					// The request sends the tail of the URL from mf.title onward plus the code:
					// "...&mf.title=X&mf.email=e" with code "7k" becomes
					// "mf.title=X&mf.email=e&mf.verifycode=7k".
					int paramIndex = transferUrl.indexOf(TITLE_PARAM_NAME);
					String transmitParam = transferUrl.substring(paramIndex);
					transmitParam += "&mf.verifycode="+ verifyCode;
					DocumentTransferInfo transferInfo = JsonParser.documentTransfer(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL + transmitParam);
					int code = transferInfo.getCode();
					// codes 0 and 1 both mean the request was accepted
					if(code == 0 ||
					        code == 1)
						handler.obtainMessage(JournalDetailHandler.TRANSFER_OK,transferInfo.getMsg()).sendToTarget();
					else
						handler.obtainMessage(JournalDetailHandler.TRANSFER_ERROR,transferInfo.getMsg()).sendToTarget();
				}
			}.start();
		}

		/**
		 * Shows a one-button message dialog; the button passes a null listener.
		 */
		private void showMessageDlg(String msg) {
			CustomerDialog dlg = new CustomerDialog(getActivity());
			dlg.setMessage(msg);
			dlg.setPositiveButton(R.string.ok_button, null);
			dlg.show();
		}
		/**
		 * The share URL is the query string from getWebPageParms, and the content lists the
		 * non-empty labelled fields. The cover is downloaded on the calling thread, scaled to
		 * THUMB_SIZE square, and the full-size bitmap is recycled. A bad URL or a failed download
		 * leaves the image null.
		 */
		private ShareBean getTheShareBean() {
			ShareBean shareBean = new ShareBean();
			shareBean.setType(2);
			shareBean.setUrl(getWebPageParms());
			shareBean.setSubject(searchResultInfo.getTitle());
			StringBuilder sbShareContent = new StringBuilder();
			if (!StringUtil.isEmpty(searchResultInfo.getAuthor())) {
				sbShareContent.append(" ").append("作者").append(":")
						.append(searchResultInfo.getAuthor());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getPublisher())) {
				sbShareContent.append(" ").append("出版社").append(":")
						.append(searchResultInfo.getPublisher());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getYear())) {
				sbShareContent.append(" ").append("出版日期").append(":")
						.append(searchResultInfo.getYear());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getIsbn())) {
				sbShareContent.append(" ").append("ISBN").append(":")
						.append(searchResultInfo.getIsbn());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getPages())) {
				sbShareContent.append(" ").append("页数").append(":")
						.append(searchResultInfo.getPages());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getContent())) {
				sbShareContent.append(" ").append("简介").append(":")
						.append(searchResultInfo.getContent());
			}
			shareBean.setContent(sbShareContent.toString());
			Bitmap bitmap = null;
			if (StringHelper.isValidateUrl(searchResultInfo.getCoverUrl())) {
				Bitmap mp = null;
				try {
					InputStream cover = new URL(searchResultInfo.getCoverUrl()).openStream();
					try {
						mp = BitmapFactory.decodeStream(cover);
					} finally {
						cover.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mp != null) {
					bitmap = Bitmap.createScaledBitmap(mp, THUMB_SIZE,
							THUMB_SIZE, true);
					mp.recycle();
				}
			}
			shareBean.setImage(bitmap);
			return shareBean;
		}

		/**
		 * Set in onCreateView and used by initView for every view lookup.
		 */
		private View rootView;

		/**
		 * Created on the main thread in onActivityCreated, so messages from the worker threads are
		 * handled on the UI thread, where views may be touched.
		 */
		class JournalDetailHandler extends Handler {
			private static final int TRANSFER_OK = 1;
			private static final int TRANSFER_ERROR = 2;
			private static final int URL_READY = 3;
			private static final int INFO_READY = 4;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TRANSFER_OK: {
				    progressDlg.dismiss();
					showMessageDlg((String) msg.obj);
					break;
				}
				case TRANSFER_ERROR: {
				    progressDlg.dismiss();
					showMessageDlg((String) msg.obj);
					break;
				}

				case INFO_READY:
					setViewState((SearchResultInfo)msg.obj);
					break;
				case URL_READY:
					// The spinner goes away on both success and failure. With no parsed detail,
					// the buttons fall back to the search result's own read and first URLs.
					pbWait.setVisibility(View.GONE);
					BookDetailUrlInfo detailUrlInfo = (BookDetailUrlInfo) msg.obj;
					if(detailUrlInfo != null){
						readUrl = detailUrlInfo.getReadurl();
						transferUrl = detailUrlInfo.getFirsturl();
					}else{
						readUrl = searchResultInfo.getReaderUrl();
						transferUrl = searchResultInfo.getFirsturl();
					}
					setButtonState();
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the statistics wrapper for this activity.
		StatWrapper.onPause(this);
    }
    @Override
    public void finish() {
        // Every finish, including the back-key path, hands RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	}
}
