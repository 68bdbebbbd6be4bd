package com.cyrevan.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.adsdk.Constants;
import com.cyrevan.adsdk.AdData;
import com.cyrevan.adsdk.UpdateClickListener;
import com.cyrevan.adsdk.AdWebView;
import com.cyrevan.adsdk.NavButton;
import com.cyrevan.adsdk.ShareClickListener;
import com.cyrevan.adsdk.CloseClickListener;
import com.cyrevan.adsdk.CacheFileNames;
import com.cyrevan.adsdk.BackDialogClickListener;
import com.cyrevan.adsdk.DownloadButtonClickListener;
import com.cyrevan.adsdk.PageLoadRunnable;
import com.cyrevan.adsdk.CloseKeyListener;
import com.cyrevan.adsdk.AdWebViewClient;
import com.cyrevan.adsdk.OkClickListener;
import com.cyrevan.adsdk.CancelListener;
import com.cyrevan.adsdk.UpdateKeyListener;
import com.cyrevan.adsdk.DownloadClickListener;
import com.cyrevan.adsdk.DownloadKeyListener;
import com.cyrevan.adsdk.InstallPositiveClickListener;
import com.cyrevan.adsdk.InstallNegativeClickListener;
import com.cyrevan.adsdk.BackClickListener;
import com.cyrevan.adsdk.NextClickListener;
import com.cyrevan.adsdk.ReloadClickListener;

public class AdActivity extends Activity {
	private int action = 0;
	private AdLoader adLoader = null;
	private int countdown = 0;

	private int adId;
	private int categoryId;
	private ProgressBar progressBar;
	private AdWebView webView;
	private String name;
	private String url;	
	private String type;

	// Accessors used by the listener classes in com.cyrevan.adsdk
	public static AdWebView getWebView(AdActivity activity) {
		return activity.webView;
	}

	public static ProgressBar getProgressBar(AdActivity activity) {
		return activity.progressBar;
	}

	public static String getUrl(AdActivity activity) {
		return activity.url;
	}

	public static String getName(AdActivity activity) {
		return activity.name;
	}

	public static String getType(AdActivity activity) {
		return activity.type;
	}

	public static int getCategoryId(AdActivity activity) {
		return activity.categoryId;
	}

	public static int getAdId(AdActivity activity) {
		return activity.adId;
	}

	public static AdLoader getAdLoader(AdActivity activity) {
		return activity.adLoader;
	}

	public static void setCountdown(AdActivity activity, int countdown) {
		activity.countdown = countdown;
	}

	public static int getCountdown(AdActivity activity) {
		return activity.countdown;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getApplicationInfo().theme == android.R.style.Theme_NoTitleBar_Fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Bundle extras = getIntent().getExtras();
		int serialNum = 0;
		if (extras != null) {
			action = extras.getInt("Action", 0);
			name = extras.getString("Name");
			type = extras.getString("Type");
			categoryId = extras.getInt("Cid", 0);
			adId = extras.getInt("Id", 0);
			url = extras.getString("Link")+"#" + categoryId + "|" + adId+ "|" + type;
			int productType = extras.getInt("ProductType");
			
			switch (action) {
			case -2: {
				AlertDialog updateDialog = new AlertDialog.Builder(this).create();
				updateDialog.setTitle("更新提示");
				updateDialog.setMessage(Constants.updateMessage);
				updateDialog.setButton("下载更新", new UpdateClickListener(this, updateDialog));
				updateDialog.setOnKeyListener(new UpdateKeyListener(this, updateDialog));
				updateDialog.show();
				break;
			}
			case - 1:
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				int pushType = extras.getInt("pushtype");
				if(AdLoader.getInstance() == null){		
					Constants.pushFlag = 1;
					String key = null;
					PackageManager pm = this.getPackageManager();
					ActivityInfo appInfo = null;
					try {
						appInfo = pm.getActivityInfo(new ComponentName(this, AdActivity.class), PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {

					}
					key = appInfo.metaData.getString("com.cyrevan.sdk.keycode");
					key = key.substring(3, key.length());
					if (AdLoader.getInstance() == null) {
						AdLoader.initWithListener(AdActivity.this, key, null);
					}
				}
				AdLoader.getInstance().reportEvent(-3, type, categoryId, adId, 0, productType);
				if (pushType == 0) {
					dialog.setTitle("是否下载");
					dialog.setMessage(name);
					dialog.setButton("下载并安装", new DownloadClickListener(this, dialog));					
					dialog.show();
					dialog.setOnKeyListener(new DownloadKeyListener(this, dialog));
				} else if (pushType == 1) {
					LinearLayout linearLayout;					
					RelativeLayout relativeLayout;					
					TextView textView;					
					Button button;						
					Button download;	
					RelativeLayout bottomLayout;					
					RelativeLayout rl;					
					
					dialog.setCanceledOnTouchOutside(true);
			        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo info = manager.getActiveNetworkInfo();
			        if(info != null){
					linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setPadding(0, 0, 0, 0);
					linearLayout.setBackgroundColor(Color.WHITE);
					
					relativeLayout= new RelativeLayout(this);
					relativeLayout.setBackgroundDrawable(AdLoader.getInstance().loadDrawable("background"));
					relativeLayout.setPadding(10, 10, 0, 10);
					
					RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					textView=new TextView(this);
					textView.setText(name);
					textView.setTextSize(20);
					textView.setTextColor(Color.BLACK);
					tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					textView.setLayoutParams(tvParams);
					
					button=new Button(this);
					button.setText("返 回");
					button.setBackgroundDrawable(AdLoader.getInstance().loadDrawable("title_back_button"));
					button.setTextSize(15);
					button.setTextColor(Color.WHITE);
					button.setPadding(0, 0, 0, 0);
					button.setOnClickListener(new BackDialogClickListener(this, dialog));

					relativeLayout.addView(textView);
					RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					relativeLayout.addView(button,buttonLayoutParams);

					WebView pageView = new WebView(this);
					RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(getWindowManager().getDefaultDisplay().getHeight()/1.8));
					pageView.setLayoutParams(viewParams);
					pageView.setHorizontalScrollBarEnabled(true);
					pageView.setBackgroundColor(Color.WHITE);
					
					download = new Button(this);
					download.setText("下载安装");
					download.setTextColor(Color.WHITE);
					download.setPadding(0, 0, 0, 0);
					download.setTextSize(16);
					download.setBackgroundDrawable(AdLoader.getInstance().loadDrawable("download_button"));
					RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					dp.addRule(RelativeLayout.CENTER_IN_PARENT);
					download.setLayoutParams(dp);
					download.setOnClickListener(new DownloadButtonClickListener(this, dialog));
					new Thread(new PageLoadRunnable(this, pageView)).start();
					dialog.setOnKeyListener(new CloseKeyListener(this));
					linearLayout.addView(relativeLayout);
					rl = new RelativeLayout(this);
					rl.setPadding(2, 1, 2, 1);
					rl.setBackgroundColor(Color.BLACK);
					rl.addView(pageView);
					RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ProgressBar pb = new ProgressBar(this);
					cp.addRule(RelativeLayout.CENTER_IN_PARENT);
					pb.setLayoutParams(cp);
					rl.addView(pb);
					linearLayout.addView(rl);
					pageView.setWebViewClient(new AdWebViewClient(this, rl, pb));
					bottomLayout = new RelativeLayout(this);
					bottomLayout.setBackgroundDrawable(AdLoader.getInstance().loadDrawable("background"));
					bottomLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					bottomLayout.setPadding(0, 10, 0, 7);
					bottomLayout.addView(download);
					linearLayout.addView(bottomLayout);
					
					dialog.show();
					
					dialog.setContentView(linearLayout);
					
			        }else{
			        	dialog.setTitle("提示");
						dialog.setMessage("请检查网络连接");
						dialog.setButton("我知道了", new OkClickListener(this, dialog));
						dialog.show();
			        }
					dialog.setOnCancelListener(new CancelListener(this));
				}
				break;
			case 0:
				if (extras.getInt("create") == 1) {
					AdData adData = (AdData) extras.getSerializable("adData");
					adData.getAdId();
					String adName = adData.getName();
					String adLink = adData.getLink();
					adData.getType();
					adData.getCategoryId();
					serialNum = Constants.lastKey;
					this.showBrowser(adName, adLink);
				} else if(extras.getInt("isPush") == -1){
					if(AdLoader.getInstance() == null){
						Constants.pushFlag = 1;
						String key = null;
						PackageManager pm = this.getPackageManager();
						ActivityInfo appInfo = null;
						try {
							appInfo = pm.getActivityInfo(new ComponentName(this,
									AdActivity.class), PackageManager.GET_META_DATA);
						} catch (PackageManager.NameNotFoundException e) {

						}
						key = appInfo.metaData.getString("com.cyrevan.sdk.keycode");
						key = key.substring(3, key.length());
						if (AdLoader.getInstance() == null) {
							AdLoader.initWithListener(AdActivity.this, key, null);
						}
					}
					AdLoader.getInstance().reportEvent(-3, type, categoryId, adId, 0, productType);
					
					this.showBrowser(name, url);
				}else {
					this.showBrowser(name, url);
				}
				break;
			case 2:
				finish();
				return;
			case 3: {
				int t = extras.getInt("Time", 5);
				int spaceType = extras.getInt("Space", 1);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				countdown = 5;
				AdSpace adSpace;					
				RelativeLayout mainLayout = new RelativeLayout(this);
				mainLayout.setBackgroundColor(Color.parseColor("#7F000000"));
				progressBar= new ProgressBar(this);
				progressBar.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				mainLayout.addView(progressBar, lp);
				CacheFileNames names = new CacheFileNames(this, t);
				adSpace = new AdSpace(this);
				adSpace.setId(768123);
				adSpace.setInterval(30);
				adSpace.setType(spaceType);
				adSpace.setListener(names);
				RelativeLayout.LayoutParams splashparams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				splashparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				splashparams.addRule(RelativeLayout.CENTER_VERTICAL);
				mainLayout.addView(adSpace, splashparams);
				setContentView(mainLayout);
				return;
			}
			case 1:
				int userdownload = 0;
				userdownload = extras.getInt("userdownload");
				this.startDownload(type, name, url, categoryId, adId,productType, userdownload);
			default:
				break;
			}
		}
	}

	public static void requestDownload(AdActivity activity, String type, String name, String url, int cid, int id, int productType, int userdownload) {
		activity.startDownload(type, name, url, cid, id, productType, userdownload);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && countdown > 0 ) {
			if(progressBar.getVisibility() == View.VISIBLE){
			finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (action == 0) {
			menu.add(1192444, 1192193, 1, "前进");
			menu.add(1192444, 1192194, 2, "后退");
			menu.add(1192444, 1192195, 3, "刷新");
			menu.add(1192444, 1192196, 4, "分享");
			menu.add(1192444, 1192197, 5, "关闭");
			menu.add(1192444, 1192198, 6, "关于");
			return true;
		} else {
			return false;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (action == 0) {
			menu.setGroupVisible(1192444, true);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (action == 0) {
			switch (item.getItemId()) {
			case 1192193:
				webView.goForward();
				break;
			case 1192194:
				webView.goBack();
				break;
			case 1192195:
				webView.reload();
				break;
			case 1192197:
				finish();
				break;
			case 1192196:
				shareLink();
				break;
			case 1192198:
				webView.loadUrl("http://www.adprovider.example/");
				break;
			}
			return true;
		}
		return false;
	}

	public final void shareLink() {
		String title = webView.getTitle();
		if (title == null) {
			title = name;
		}
		if ((title == null) || (title.equals(""))) {
			title = "推荐：";
		}
		String link = url;
		if (link != null && link.contains("?")) {
			String str = link.substring(0, link.indexOf("?"));
			link = str;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	private void startDownload(String type, final String name, String url, int cid, int id, int productType, int userdownload) {
		if (url.contains(".apk")) {
			if (cid == 0 && id == 0 && AdLoader.getInstance() != null) {
				AdLoader.getInstance().submitAdRequest(name, url, cid, id, productType, null, userdownload);
			}
			if (AdLoader.getInstance() == null) {
				ActivityInfo appInfo = null;
				try {
					appInfo = this.getPackageManager().getActivityInfo(
							new ComponentName(this, AdActivity.class),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					return;
				}
				String key = appInfo.metaData == null ? "" : appInfo.metaData.getString("com.cyrevan.sdk.keycode", "");
				if (key.length() < 3) return;
				key = key.substring(3, key.length());
				AdLoader.initWithListener(this, key, null);
				if(AdLoader.getInstance() != null){
				adLoader = AdLoader.getInstance();
				}
				adLoader.reportEvent(-3, type, cid, id, 0, productType);
				reportAction(type, cid, id, productType);
				adLoader.submitAdRequest(name, url, cid, id,productType, adLoader, userdownload);
			} else {
				if(userdownload == 3){
					reportAction(type, cid, id, productType);
					AdLoader.getInstance().submitAdRequest(name, url, cid, id, productType, null, userdownload);
					finish();
				}
				
				if (userdownload == 1) {
					if(AdLoader.getInstance() == null){
						String key = null;
						PackageManager pm = this.getPackageManager();
						ActivityInfo appInfo = null;
						try {
							appInfo = pm.getActivityInfo(
									new ComponentName(this, AdActivity.class),
									PackageManager.GET_META_DATA);
						} catch (PackageManager.NameNotFoundException e) {
							return;
						}
						key = appInfo.metaData.getString("com.cyrevan.sdk.keycode");
						AdLoader.initWithListener(this, key, null);
						adLoader = AdLoader.getInstance();
						if(adLoader == null){
							return;
						}
					}			
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("是否下载安装" + name + "？");
					builder.setPositiveButton("是", new InstallPositiveClickListener(this, type, cid, id, productType, name, url, userdownload));
					builder.setNegativeButton("否", new InstallNegativeClickListener(this));
					builder.show();
				}
				
				if(userdownload == 2){
					showBrowser(name, url);
					finish();					
				}
				if(userdownload == 4){ 
					if(productType == Constants.adTypeCode){  
						reportAction(type, cid, id, productType);
					}
					AdLoader.getInstance().submitAdRequest(name, url, cid, id,productType, null, userdownload);
					finish();
				}
				
			}
		}
	}

	private void reportAction(String type, int cid, int id, int productType) {
        if(adLoader == null){
        	if(productType == Constants.adTypeCode){
        		AdLoader.getInstance().reportEvent(-1, type, cid, id, 0, productType);
        	}else{
		    AdLoader.getInstance().reportEvent(5, type, cid, id, 0, productType);
        	}
		}else{
			if(productType == Constants.adTypeCode){
        		Constants.pushFlag = 1;
        		adLoader.reportEvent(-1, type, cid, id, 0, productType);
        	}else{
		    adLoader.reportEvent(5, type, cid, id, 0, productType);
        	}
		}		
	}

	private void showBrowser(String name, String url) {
		this.url = url;
		this.name = name;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mMainLayout = new LinearLayout(this);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		webView = new AdWebView(this);
		webView.loadUrl(url);
		LinearLayout bottomLayout = new LinearLayout(this);
		bottomLayout.setBackgroundDrawable(AdLoader.getInstance().loadDrawable("background"));
		bottomLayout.setPadding(5, 0, 0, 0);
		NavButton back;					
		NavButton forward;					
		NavButton refresh;					
		NavButton share;					
		NavButton close;
		LinearLayout leftLayout = new LinearLayout(this);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setPadding(5, 0, 0, 0);
		back = new NavButton(this, "back");
		back.setOnClickListener(new BackClickListener(this));
		leftLayout.addView(back);
		forward = new NavButton(this, "next");
		forward.setOnClickListener(new NextClickListener(this));
		leftLayout.addView(forward);
		refresh = new NavButton(this, "reload");
		refresh.setOnClickListener(new ReloadClickListener(this));
		leftLayout.addView(refresh);
		share = new NavButton(this, "share");
		share.setOnClickListener(new ShareClickListener(this));
		leftLayout.addView(share);
		close = new NavButton(this, "close");
		close.setOnClickListener(new CloseClickListener(this));
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(close, closeParams);
		bottomLayout.addView(leftLayout);
		LinearLayout.LayoutParams webParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mMainLayout.addView(webView,webParams);
		
		mMainLayout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Animation animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		    );
		animation.setDuration(800);
		animation.setInterpolator(new DecelerateInterpolator());
		mMainLayout.setAnimation(animation);
		setContentView(mMainLayout);
	}
	
}
