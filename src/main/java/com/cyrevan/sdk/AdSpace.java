package com.cyrevan.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrevan.adsdk.AdFlipper;
import com.cyrevan.adsdk.AdListener;
import com.cyrevan.adsdk.AdSpaceListener;
import com.cyrevan.adsdk.Constants;
import com.cyrevan.adsdk.FlipHandler;
import com.cyrevan.adsdk.LogoClickListener;
import com.cyrevan.adsdk.RefreshHandler;
import com.cyrevan.adsdk.RefreshTask;

import java.util.Timer;

public final class AdSpace extends RelativeLayout {
	public int bgColor;
	public int borderColor;
	public Context context;
	public boolean enabled;
	public int interval;
	public Handler refreshHandler;
	public boolean visible;
	protected int type;
	protected String keywords;
	public int realSize[];
	public int displaySize[];
	private final AdSpace self = this;
	private boolean requested;
	private AdSpaceListener listener;
	private AdFlipper flipper;
	private ImageView logoView;
	private Handler flipHandler;
	private AdListener adListener;

	public static ImageView getLogoView(AdSpace adSpace) {
		return adSpace.logoView;
	}

	public static AdFlipper getFlipper(AdSpace adSpace) {
		return adSpace.flipper;
	}

	public AdSpace(Context context1) {
		super(context1);
		requested = false;
		enabled = false;
		interval = 30;
		type = 0;
		keywords = "";
		listener = null;
		realSize = new int[2];
		displaySize = new int[2];
		refreshHandler = new RefreshHandler(this);
		flipHandler = new FlipHandler(this);
		adListener = null;
		visible = true;
		context = context1;
		setVisibility(View.INVISIBLE);
	}

	public AdSpace(Context context1, AttributeSet attributeset) {
		super(context1, attributeset);
		requested = false;
		enabled = false;
		interval = 30;
		type = 0;
		keywords = "";
		listener = null;
		realSize = new int[2];
		displaySize = new int[2];
		refreshHandler = new RefreshHandler(this);
		flipHandler = new FlipHandler(this);
		adListener = null;
		visible = true;
		context = context1;
		setVisibility(View.INVISIBLE);
		if (attributeset != null) {
			String s = "http://schemas.android.com/apk/res/" + context1.getPackageName();
			int i = attributeset.getAttributeUnsignedIntValue(s, "bgColor", 0xff000000);
			if (i != 0)
				bgColor = i;
			attributeset.getAttributeUnsignedIntValue(s, "textColor", 0xff000000);
			int k = attributeset.getAttributeUnsignedIntValue(s, "borderColor", 0);
			if (k != 0)
				borderColor = k;
			int l = attributeset.getAttributeUnsignedIntValue(s, "interval", 30);
			setInterval(l);
			attributeset.getAttributeBooleanValue(s, "flipper", true);
			type = attributeset.getAttributeUnsignedIntValue(s, "type", 0);
			keywords = attributeset.getAttributeValue(s, "keywords");
		}
	}

	public static AdSpace getSelf(AdSpace adSpace) {
		return adSpace.self;
	}

	public static void setRequested(AdSpace adSpace, boolean flag) {
		adSpace.requested = true;
	}

	public static boolean isRequested(AdSpace adSpace) {
		return adSpace.requested;
	}

	public static int getGlobalInterval() {
		return Constants.userDownload;
	}

	public static void setGlobalInterval(int i) {
		Constants.userDownload = i;
	}

	public static void clearListener(AdSpace adSpace, AdSpaceListener adSpaceListener) {
		adSpace.listener = null;
	}

	public static AdSpaceListener getListener(AdSpace adSpace) {
		return adSpace.listener;
	}

	public final void setListener(AdSpaceListener adSpaceListener) {
		listener = adSpaceListener;
	}

	public final void setBgColor(int i) {
		bgColor = i;
	}

	public final void setBorderColor(int i) {
		borderColor = i;
	}

	public final void setTextColor(int i) {
	}

	public static void setGlobalType(int i) {
		Constants.globalType = i;
	}

	public static void setGlobalAutoRefresh(int i) {
		Constants.autoRefresh = i;
	}

	public final void setInterval(int i) {
		if (i > 30 && i < 60)
			interval = i;
	}

	public final void setType(int i) {
		type = i;
	}

	public final void setKeyword(String s) {
		keywords = s;
	}

	protected final void setRealSize(int i, int j) {
		realSize[0] = i;
		realSize[1] = j;
	}

	protected final void setDisplaySize(int i, int j) {
		displaySize[0] = i;
		displaySize[1] = j;
	}

	@Override
	public final void onSizeChanged(int i, int j, int k, int l) {
		super.onSizeChanged(i, j, k, l);
		if (AdLoader.getInstance() == null)
			return;
		ViewGroup.LayoutParams layoutparams = getLayoutParams();
		if (AdLoader.getInstance().isPortrait()) {
			layoutparams.width = realSize[0];
			layoutparams.height = realSize[1];
		} else if (AdLoader.horizontalSizeAsVertical) {
			layoutparams.width = realSize[0];
			layoutparams.height = realSize[1];
		} else {
			layoutparams.width = displaySize[0];
			layoutparams.height = displaySize[1];
		}
		// a layout request made during layout is dropped: ask again once this layout pass is over
		final ViewGroup.LayoutParams params = layoutparams;
		post(new Runnable() {
			public void run() {
				setLayoutParams(params);
			}
		});
	}

	public final void setHorizontalSizeAsVertical(boolean flag) {
		AdLoader.horizontalSizeAsVertical = flag;
	}

	private String readAppKey() {
		String key = null;
		PackageManager packagemanager = getContext().getPackageManager();
		ComponentName componentname = new ComponentName(getContext(), AdActivity.class);
		ActivityInfo activityinfo;
		try {
			activityinfo = packagemanager.getActivityInfo(componentname, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException namenotfoundexception) {
			activityinfo = null;
		}
		if (activityinfo != null && activityinfo.metaData != null) {
			String s = activityinfo.metaData.getString("com.cyrevan.sdk.keycode", "");
			if (s.length() != 19) {
				System.out.printf("APPKEY输入有误！！！");
			}
			if (s.indexOf("KEY") == -1) {
				System.out.printf("APPKEY输入有误！！！");
			}
			key = s;
			if (s.indexOf("KEY") == 0)
				key = s.substring(3);
		}
		return key;
	}

	public static void addLogo(AdSpace adSpace) {
		adSpace.logoView = new ImageView(adSpace.getContext());
		adSpace.logoView.setVisibility(View.INVISIBLE);
		adSpace.logoView.setImageDrawable(AdLoader.getInstance().loadDrawable("logo"));
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutparams.addRule(RelativeLayout.BELOW, adSpace.logoView.getId());
		adSpace.addView(adSpace.logoView, layoutparams);
		adSpace.logoView.setOnClickListener(new LogoClickListener(adSpace));
	}

	public static Handler getFlipHandler(AdSpace adSpace) {
		return adSpace.flipHandler;
	}

	public static void addFlipper(AdSpace adSpace) {
		adSpace.flipper = new AdFlipper(adSpace, adSpace.getContext());
		adSpace.flipper.setId(0x341d1);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adSpace.addView(adSpace.flipper, layoutparams);
		if (Constants.delayedRefresh) {
			Timer timer = new Timer();
			RefreshTask refreshtask = new RefreshTask(adSpace);
			timer.schedule(refreshtask, 10000L);
		}
	}

	public static AdListener getAdListener(AdSpace adSpace) {
		return null;
	}

	@Override
	protected final void onAttachedToWindow() {
		String s = readAppKey();
		if (s != null && !"".equals(s)) {
			if (AdLoader.getInstance() == null) {
				AdLoader.initWithListener(getContext(), s, null);
				if (AdLoader.getInstance() == null)
					return;
			}
			TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
					Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			translateanimation.setDuration(200L);
			translateanimation.setInterpolator(new DecelerateInterpolator());
			setAnimation(translateanimation);
			AdLoader.getInstance().loadSpace(this);
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			getContext().getApplicationContext().registerReceiver(new NetWorkLisnter(), intentfilter);
		}
	}

	public final void stop() {
		if (flipper != null)
			flipper.stopFlipping();
	}
}
