package net.brarofen.tteventmachine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brarofen.lib.android.Common;
import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.android.ads.AdmobBannerAd;
import net.brarofen.lib.android.ads.AdmobInterstitialAd;
import net.brarofen.lib.android.ads.AdmobRewardVideoAd;
import net.brarofen.lib.android.ads.IAd;
import net.brarofen.lib.android.ads.IInterstitialAd;
import net.brarofen.lib.android.ads.IRewardVideoAd;
import net.brarofen.lib.android.ads.NoAd;
import net.brarofen.lib.android.ads.ZucksBannerAd;
import net.brarofen.lib.tantora.engine.core.My;
import net.brarofen.lib.tantora.engine.core.Net;
import net.brarofen.tteventmachine.tasks.CheckForControlFlagTask;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends SherlockActivity implements ActionBar.TabListener{
	ActionBarSherlock sherlock = ActionBarSherlock.wrap(this);
	private View nav;
	private TextView log, infoMessageView1, infoMessageView2;
	private LinearLayout adContainer, rewardAdContainer;
	private WebView webview;
	private ScrollView logScrollView;
	private Button btnPreference, btnStartStop, btnClose;

	private My my = null;
	private List<My> myList = null;
	
	private String startAccountUID;

	private Shared shared;

	private SharedPreferences prefs;
	
	private final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	private final String ADMOB_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	private final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private final String ADMOB_REWARD_VIDEO_UNIT_ID = "YOUR_ADMOB_REWARD_VIDEO_UNIT_ID";
	private List<IAd> adBannerList = null;
	private int adBannerIndex = 0;
	private List<IInterstitialAd> adInterstitialList = null;
	private List<IRewardVideoAd> adRewardVideoList = null;
	
	private int rewardCount = 0;

	private CustomHurlStack customHurlStack;
	private RequestQueue requestQueue;

	private String script_loader;
	
	private boolean refreshCookie = false;
	private boolean resume = false;
	private boolean changeAccount = false;
	private Handler _nextAccountRecoveryHandler = null; 
	private Intent dummyServiceIntent;
	private Animation animSlideDown;

	private Typeface iconFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// view_type の設定値は使わず、常に "1" の表示
		String viewType = "1";
		prefs.getString("view_type", "1");
		
		if("2".equals(viewType)) {
			setContentView(R.layout.activity_main2);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		else
			setContentView(R.layout.activity_main);
		
        DialogUtil.showProgressDialog("Now Loading.....", MainActivity.this);
		
		shared = (Shared) getApplication();
		my = shared.getMy();

		if (my == null)
			finish();
		else {
			myList = shared.getMyList();

			iconFont = shared.getIconFont();

			script_loader = loadTextFile("scripts/loader.script");

			setupWebview();
			setupUI();
			setupAd();

			// The user agent is the WebView default plus the version string. It is written back so
			// the WebView, Net and Volley send the same value.
			my.getNet().setUa(webview.getSettings().getUserAgentString()
							+ shared.getTantoraVersionString());

			webview.getSettings().setUserAgentString(my.getNet().getUa());
			setupNetwork();
			// mypage writes into nav and webview, so it must follow setupUI and setupWebview.
			mypage();
			
			// ダミーのServiceを開始
			startDummyService();

			checkForControlFlags();
		}
	}
	
	private void nextAccount() {
		DialogUtil.showProgressDialog("アカウント切り替え中...", MainActivity.this);

		int nextIndex=0;
		
		// The index wraps. With 3 accounts and the current one at index 2, the next is index 0. If
		// the current uid is not in the list, index 0 is used.
		for(int i=0; i<myList.size(); i++) {
			My m = myList.get(i);
			if(m.getAccount().getUid().equals(my.getAccount().getUid())) {
				nextIndex = i + 1;
				if(nextIndex > myList.size()-1)
					nextIndex = 0;
				break;
			}
		}

		my = myList.get(nextIndex);
		
		_nextAccount();
	}
	
	private void _nextAccount() {
		refreshCookie = true;
		changeAccount = true;
		resume  = true;
		mypage();

		// ロード後にスクリプトの'ready'が呼ばれない場合、再度アカウント切り替え実行する。
		_nextAccountRecoveryHandler = new Handler();  
		// _nextAccount schedules itself again each time it runs, so the switch repeats every 10 s
		// until ready() removes the callback. Each call replaces the handler held in the field.
		_nextAccountRecoveryHandler.postDelayed(_nextAccountRecovery, 10000);  		
	}
	private Runnable _nextAccountRecovery = new Runnable() {  
	    // 10秒後に実行される処理  
	    @Override  
	    public void run() {  
			_nextAccount();
	    }  
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// 戻る無効
	        handled = true;
	    }
	    return handled;
	}

	private void setupNetwork() {
		customHurlStack = new CustomHurlStack(my.getNet().getUa(), "");
		requestQueue=Volley.newRequestQueue(this, customHurlStack);
		requestQueue.start();
		
		shared.setRequestQueue(requestQueue);
		shared.setStack(customHurlStack);
	}
	
	private void setupUI() {
		LayoutInflater inflater = LayoutInflater.from(this);
		nav = inflater.inflate(R.layout.nav, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(nav);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(new BitmapDrawable(this.getResources(), my.getAvatarImage()));

		TextView nickname = (TextView) nav.findViewById(R.id.nickname);
		nickname.setText(my.getAccount().getName());

		btnPreference = (Button) nav.findViewById(R.id.btn_preference);
		btnPreference.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, PreferenceActivity.class);
				startActivityForResult(intent, 9);
			}
		});
		btnClose = (Button) nav.findViewById(R.id.btnClose);
		btnClose.setTypeface(iconFont);
		btnClose.setText(Html.fromHtml("&#xf0f9"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The service stops before any interstitial, because finish may only come later in
				// onAdClosed.
				stopDummyService();
				if(interstitialAtBack == 1 && interstitialFreq > 0) {
					showInterstitial(true);
				}
				else {
					finish(); 
				}
			}
		});

		btnStartStop = (Button) findViewById(R.id.btn_start_event);
		btnStartStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String p = my.getAccount().getEventParameter_growth40();
				// A limit of -1 keeps trailing empty fields, so "a,b,," gives 4 fields and the
				// fixed indexes below stay aligned.
				String[] args = p.split(",", -1);
				// Ten empty fields are appended: a 15-field string becomes 25, so indexes 17 to 22
				// exist. The write to index 22 needs at least 13 fields before padding.
				if(args.length < 23) {
					p = p + ",,,,,,,,,,";
					args = p.split(",", -1);
				}
				
				String enableAccountRotation;
				if(prefs.getBoolean("enable_account_ratation", false))
					enableAccountRotation = "true";
				else
					enableAccountRotation = "false";
				String accountRotationInterval = String.valueOf(prefs.getInt("account_rotation_interval", 1));
				String accountRotationInterval2 = String.valueOf(prefs.getInt("account_rotation_interval2", 3));
				String autoFigureActivate;
				if(prefs.getBoolean("auto_figure_activate", true))
					autoFigureActivate = "true";
				else
					autoFigureActivate = "false";
				
				args[17] = enableAccountRotation;
				args[18] = accountRotationInterval;
				args[19] = accountRotationInterval2;
				args[22] = autoFigureActivate;
				p = StringUtils.join(args, ",");
				
				String tag = btnStartStop.getTag().toString();
				if("START".equals(tag)) {
					// A fresh start is sent only when adClickMode is "1". Resume and stop are sent
					// regardless.
					if("1".equals(adClickMode))
						webview.loadUrl("javascript:startEvent(\"" + p + "\")");
				}
				else if("RESUME".equals(tag))
					webview.loadUrl("javascript:resumeEvent(\"" + p + "\")");
				else
					webview.loadUrl("javascript:stopEvent()");
			}
		});

		log = (TextView) findViewById(R.id.log);
		
		logScrollView = (ScrollView) findViewById(R.id.log_scroll_view);

		infoMessageView1 = (TextView) findViewById(R.id.infoMessage1);
		infoMessageView1.setSelected(true);
		infoMessageView2 = (TextView) findViewById(R.id.infoMessage2);
		infoMessageView2.setSelected(true);

	    animSlideDown = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);	    

    	ActionBar.Tab tab;
	    tab = actionBar.newTab();
	    tab.setTag("event");
	    tab.setText("イベント");
	    tab.setTabListener(this);
	    actionBar.addTab(tab);
	    
	    tab = actionBar.newTab();
	    tab.setTag("log");
	    tab.setText("ログ");
	    tab.setTabListener(this);
	    actionBar.addTab(tab);
	}
	
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		String tag = (String) tab.getTag();
		if("event".equals(tag)) {
			logScrollView.setVisibility(LinearLayout.GONE);
			webview.setVisibility(LinearLayout.VISIBLE);
		}
		else if("log".equals(tag)) {
			webview.setVisibility(LinearLayout.GONE);
			logScrollView.setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setupWebview() {
		 webview = (WebView) findViewById(R.id.webView);		 
         webview.getSettings().setLoadWithOverviewMode(true);
         webview.getSettings().setUseWideViewPort(true);
         webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
         webview.getSettings().setAppCacheEnabled(false);
         
		 webview.getSettings().setJavaScriptEnabled(true);
		 webview.getSettings().setDomStorageEnabled(true);
		 
		 webview.setVerticalScrollbarOverlay(true);
         webview.setWebChromeClient(new ChromeClient());

         webview.addJavascriptInterface(new JSInterface(), "Android");

		 webview.setVisibility(WebView.INVISIBLE);
	}
	
	private void setupAd() {
		adContainer = (LinearLayout) findViewById(R.id.ad_container);
		rewardAdContainer = (LinearLayout) findViewById(R.id.reward_ad_container);
	}

	protected void mypage() {
		getSupportActionBar().setIcon(new BitmapDrawable(this.getResources(), my.getAvatarImage()));
		TextView nickname = (TextView) nav.findViewById(R.id.nickname);
		nickname.setText(my.getAccount().getName());

		
		// Installed before login() posts, so the page that finishes after the login POST is the
		// one whose sid cookie is read.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if(url.indexOf("https://tantora.jp") != -1) {
					String cookieString = CookieManager.getInstance().getCookie(url);
					if(cookieString != null) {
						String[] cookies = cookieString.split(";");
	    				for(int i=0; i<cookies.length; i++) {
	    					String k = cookies[i].split("=")[0].trim();
	    					String v = cookies[i].split("=")[1].trim();
	    					if("sid".equals(k)) {
	    						// The sid goes into both My's Net and the Volley stack, so
	    						// requests made outside the WebView use the same session.
	    						my.getNet().setSid(v);
		        				customHurlStack.setCookie("sid=" + v);
	    					}
	    				}
					}
				}
				// After the first page finishes, this client replaces the one above. The sid read
				// and loader injection therefore run once per mypage call; later pages only
				// re-read the sid while refreshCookie is set. A "login:" navigation from the
				// script posts a fresh login instead of loading anything.
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean consumed = false;
						if("login:".equals(url)) {
							refreshCookie = true;
			        		resume = true;
			        		login(my.getAccount().getEmail(), my.getAccount().getPwd());

    						consumed = true;
						}
						
						return consumed;
					}
					@Override
					public void onPageFinished(WebView view, String url) {
	        			if(refreshCookie && url.indexOf("https://tantora.jp") != -1) {
	        				String cookieString = CookieManager.getInstance().getCookie(url);
	        				if(cookieString != null) {
		    					String[] cookies = cookieString.split(";");
		    					for(int i=0; i<cookies.length; i++) {
		    						String k = cookies[i].split("=")[0].trim();
		    						String v = cookies[i].split("=")[1].trim();
		    						if("sid".equals(k)) {
		    	    					my.getNet().setSid(v);
		    	        				customHurlStack.setCookie("sid=" + v);
		    						}
		    					}
	        				}
	    					// Cleared before the loader is loaded, so each login is followed by
	    					// only one reload.
	    					refreshCookie = false;
		        			
	                		webview.loadUrl(script_loader);
	        			}
					}
				});
        		webview.loadUrl(script_loader);
			}
		});

    	login(my.getAccount().getEmail(), my.getAccount().getPwd());
	}

	private void login(String email, String pwd) {
		final String loginUrl = "https://tantora.jp/nologin/login/try";			
    	String postData = "login_id=" + encodeFormValue(email) +
    						"&password=" + encodeFormValue(pwd) +
    						"&x=" + Common.getRandom(1, 200) +
    						"&y=" + Common.getRandom(1, 40);
    	// After URL encoding, the body holds only ASCII, so getBytes in the default charset yields
    	// the encoded form unchanged.
    	webview.postUrl(loginUrl, postData.getBytes());
	}

	// フォーム送信用にURLエンコードする（null はそのまま）
	private String encodeFormValue(String value) {
		if(value == null)
			return value;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@SuppressLint("NewApi")
	private void startDummyService() {
		// From API 26, a background start must use startForegroundService, and the service must
		// then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dummyServiceIntent = new Intent(this, DummyService3.class);
			dummyServiceIntent.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			startForegroundService(dummyServiceIntent);
		}
		else {
			dummyServiceIntent = new Intent(this, DummyService.class);
			dummyServiceIntent.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			startService(dummyServiceIntent);
		}
	}
	
	private void stopDummyService() {
		stopService(dummyServiceIntent);
	}
	
	private String adClickMode = "1";
	private IAd forceAd = null;
	private int interstitialAtBack = 1;
	private int interstitialFreq = 1;
	private int forceBannerAd = 0;
	private int forceBannerAdDisplayTimeSec = 0;
	
	private int adIntervalEnable = 0;
	private int adIntervalMin = 0;
	
	/**
	 * Returns true when interval gating is off, when no AdMob click is recorded, or once
	 * adIntervalMin minutes have passed since the click. With adIntervalMin 30, a click at time T
	 * blocks AdMob banners until T + 1,800,000 ms.
	 */
	private boolean checkAdTime() {
		boolean result = true;
		
		if(adIntervalEnable == 0)
			return result;
		
		long adtime = prefs.getLong("adtime", 0);
		if(adtime == 0)
			return result;
		adtime += adIntervalMin * 60 * 1000;
		long now = new Date().getTime();

		if(now <= adtime)
			result = false;
		
		return result;
	}
	
	private void adClicked() {
		hideForceAd();
		
		// Only AdMob clicks start the interval; other banner kinds never hold back rotation.
		if(adBannerList.get(adBannerIndex) instanceof AdmobBannerAd) {
			long time = new Date().getTime();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("adtime", time);
			editor.commit();
		}

		adBannerList.get(adBannerIndex).delete();
		
		adBannerIndex++;
		adBannerIndex = nextBannerAdIndex(adBannerIndex);
		adBannerList.get(adBannerIndex).create();
			
		if("1".equals(adClickMode))
			webview.loadUrl("javascript:adClick()");
		
	}
	
	private void cycleAd() {
		hideForceAd();
		
		adBannerList.get(adBannerIndex).delete();
		
		adBannerIndex++;
		adBannerIndex = nextBannerAdIndex(adBannerIndex);
		adBannerList.get(adBannerIndex).create();		
	}
	
	private void hideForceAd() {
		if(forceAd != null) {
			forceAd.delete();
			forceAd = null;
		}
	}
	
	private void showForceAd(int adType) {
		hideForceAd();

		// The rotating banner is removed while the forced ad shows. cycleAd later deletes it again
		// and creates the next one.
		adBannerList.get(adBannerIndex).delete();
		
		if(adType == 1) {
			forceAd = new AdmobBannerAd(this, ADMOB_BANNER_UNIT_ID, adContainer, new AdmobBannerAd.OnClickCallback() {
				@Override
				public void onClick() {
					adClicked();
				}
			});
			forceAd.create();
		}
		else {
			forceAd = new NoAd(this, adContainer, new IAd.OnClickCallback() {
				@Override
				public void onClick() {
					adClicked();
				}
			});
			forceAd.create();
		}

		
		// 指定時間後にバナー広告表示を戻す
		if(forceBannerAdDisplayTimeSec > 0) {
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	    			cycleAd();
	            }
	        }, forceBannerAdDisplayTimeSec * 1000);
		}
	}

	@SuppressLint("NewApi")
	private void checkForControlFlags() {
		Net tempNet = new Net();
		CheckForControlFlagTask task = new CheckForControlFlagTask(this, tempNet, new CheckForControlFlagTask.Callback() {
			@Override
			public void onFinish(String[] result) {
				// Result fields are positional. A non-integer at index 3 or at 5 to 10 makes
				// parseInt throw inside this callback.
				boolean disableAd = "1".equals(result[0]);
				adClickMode = result[1];
				String adMode = result[2];

				int adType = Integer.parseInt(result[3]);
				
				forceBannerAd = Integer.parseInt(result[5]);
				forceBannerAdDisplayTimeSec = Integer.parseInt(result[6]);
				
				adIntervalEnable = Integer.parseInt(result[7]);
				adIntervalMin = Integer.parseInt(result[8]);

				interstitialFreq = Integer.parseInt(result[9]);
				interstitialAtBack = Integer.parseInt(result[10]);
				
				shared.setAdType(adType);
				// Type 1 uses rotating banners and interstitials. Any other value uses reward
				// videos, and adBannerList and adInterstitialList then stay null.
				if(adType == 1) {
					adContainer.setVisibility(LinearLayout.VISIBLE);

					createAd(disableAd, adMode);
				}
				else {
					resetRewardAd();

					createRewardAd();
				}
			}
		});
		// From Honeycomb on, execute() runs tasks one at a time on a shared thread. The pool
		// executor lets this check run alongside other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	private void confirmRewardAd() {
		String msg = "短い動画を見ると１回につき稼働時間が『４時間』加算されます。";
		String[] buttons = {"動画を見て稼働時間をゲット", "キャンセル"};
		DialogUtil.showSelectionDialog(msg, buttons, new DialogUtil.SelectionDialogCallback() {
			@Override
			public void onSelected(int index) {
				if(index == 0) {
					showRewardVideo();
				}
			}
		},this);
	}
	
	private void createRewardAd() {
		adRewardVideoList = new ArrayList<IRewardVideoAd>();   
		
		IRewardVideoAd adRewardVideo = new AdmobRewardVideoAd(this, ADMOB_APP_ID, ADMOB_REWARD_VIDEO_UNIT_ID);
		adRewardVideo.load();
		adRewardVideoList.add(adRewardVideo);

		
		Button btnStartRewardConfirm = (Button) findViewById(R.id.btn_reward_ad_confirm);
		btnStartRewardConfirm.setTypeface(iconFont);
		String text = (String) btnStartRewardConfirm.getText();
		btnStartRewardConfirm.setText(Html.fromHtml("&#xF013") + text);
		btnStartRewardConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmRewardAd();
			}
		});
	}

	/**
	 * @param disable
	 * @param adMode
	 */
	private void createAd(boolean disable, String adMode) {
		adBannerList = new ArrayList<IAd>();
		adInterstitialList = new ArrayList<IInterstitialAd>();
		IAd ad;
		int c;
		
		if(disable) {
			ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
				@Override
				public void onClick() {
					adClicked();
				}
			});
			adBannerList.add(ad);
		}
		else {
			// Each adMode character is a digit bitmask or "R". Bit 0 adds an AdMob banner plus an
			// interstitial, bits 1 and 2 add NoAd slots, bit 3 adds a ZucksBannerAd, and 0 adds
			// one NoAd. "9" gives an AdMob banner followed by a ZucksBannerAd. Any other character
			// makes Integer.valueOf throw.
			for(int i=0; i<adMode.length(); i++) {
				String ai_str = String.valueOf(adMode.charAt(i));
				if("R".equals(ai_str)) {
					// "R" becomes 1 (AdMob) only when the draw is 2; otherwise it becomes 0 (one
					// NoAd).
					c = Common.getRandom(3, 1);
					if(c == 2)
						c = 1;
					else
						c = 0;
				}
				else {
					c = Integer.valueOf(ai_str);
				}
				
				if(c == 0) {
					ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
						@Override
						public void onClick() {
							adClicked();
						}
					});
					adBannerList.add(ad);
				}

				// Admob
				if(((c >> 0) & 1) != 0) {
					ad = new AdmobBannerAd(this, ADMOB_BANNER_UNIT_ID, adContainer, new AdmobBannerAd.OnClickCallback() {
						@Override
						public void onClick() {
							adClicked();
						}
					});
					adBannerList.add(ad);      

					IInterstitialAd adInterstitial = new AdmobInterstitialAd(this, ADMOB_INTERSTITIAL_UNIT_ID);
					adInterstitial.requestNewInterstitial();
					adInterstitialList.add(adInterstitial);                       
				}
				if(((c >> 1) & 1) != 0) {
					ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
						@Override
						public void onClick() {
							adClicked();
						}
					});
					adBannerList.add(ad);     		
					
				}
				if(((c >> 2) & 1) != 0) {
					ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
						@Override
						public void onClick() {
							adClicked();
						}
					});
					adBannerList.add(ad);     		
					
				}
				// Zucks
				if(((c >> 3) & 1) != 0) {
					ad = new ZucksBannerAd (this, "YOUR_ZUCKS_FRAME_ID", adContainer, new ZucksBannerAd.OnClickCallback() {
						@Override
						public void onClick() {
							adClicked();
						}
						@Override
						public void onError() {
							// An error from this banner moves rotation straight on to the next
							// entry.
							cycleAd();
						}
					});
					adBannerList.add(ad);
				}
			}
		}

		// Starts from index 0 but passes over AdMob entries while the click interval is running.
		adBannerIndex = nextBannerAdIndex(0);
		adBannerList.get(adBannerIndex).create();      		
	}
	
	/**
	 * 
	 * @param index
	 * @return
	 */
	private int nextBannerAdIndex(int index) {
		int idx = index;
		
		for(;;) {
			if(idx > adBannerList.size()-1)
				idx = 0;
			
			IAd tmpAd = adBannerList.get(idx);
			
			if(!(tmpAd instanceof AdmobBannerAd))
				break;
			
			if(checkAdTime())
				break;

			idx++;
		}

		return idx;
	}
	
	/**
	 * 
	 * @param fileName
	 * @return
	 */
	private String loadTextFile(String fileName) {
		AssetManager as = getResources().getAssets();
		BufferedReader br = null;
		String str = null;
		String ret = null;
		StringBuilder sb = new StringBuilder();

		try {
			try {
				InputStream is = as.open(fileName);
				br = new BufferedReader(new InputStreamReader(is));
				
				while((str = br.readLine()) != null) {
					sb.append(str + "\n");
				}
				ret = sb.toString();
			}
			finally {
	            if (br != null)
	            	br.close();
			}
		}
        catch (IOException e) {
        	Toast.makeText(this, "ファイルの読み込みに失敗しました。", Toast.LENGTH_SHORT).show();
        }
		
		return ret;
	}

	/**
	 * 
	 * @param msg
	 */
	protected void putLog(String msg) {
		// These console messages are dropped before they reach the log or the ticker.
		if(msg.indexOf("Synchronous XMLHttpRequest") != -1)
			return;
		if(msg.indexOf("MyClock is not defined") != -1)
			return;
		if(msg.indexOf("[object HTMLCanvasElement]") != -1)
			return;
		if(msg.indexOf("Cannot read property 'style' of null") != -1)
			return;
		if(msg.indexOf("className") != -1)
			return;
		
		if("#clear".equals(msg)) {
			log.setText("");
		}
		else {
			log.append(Html.fromHtml(msg + "<br>"));
				
			int lineCount = log.getLineCount();
			// Past 1000 lines the whole log is cleared, not trimmed.
			if(lineCount > 1000)
				log.setText("");
			
			animSlideDown.cancel();
			infoMessageView2.setText(Html.fromHtml(msg));
			infoMessageView2.startAnimation(animSlideDown);
		}	
		// Posted so the scroll happens after the new text is laid out.
		logScrollView.post(new Runnable() {
			@Override
			public void run() {
				logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	

	/**
	 * 
	 * @param finishFlag
	 */
	private void showInterstitial(final boolean finishFlag) {
		// When finishFlag is set, every path that shows no ad finishes the activity. The shown
		// path finishes in onAdClosed, so the close button always ends the activity.
		if(adInterstitialList == null || adInterstitialList.size() <= 0) {
			if(finishFlag)
				finish();
			return;
		}

		// An interstitial shows only when the draw equals 1, so interstitialFreq sets how rare it
		// is. Callers skip this call when the value is 0.
		int c = Common.getRandom(interstitialFreq, 1);
		if(c != 1) {
			if(finishFlag)
				finish();
			return;
		}
		
		int listIndex = Common.getRandom(adInterstitialList.size()-1, 0);
		final IInterstitialAd adInterstitial = adInterstitialList.get(listIndex);
		
		if(adInterstitial == null || !adInterstitial.isLoaded()) {
			if(finishFlag) {
				finish();
			}
			return;
		}
		
		adInterstitial.setAdClosedCallback(new IInterstitialAd.OnAdClosedCallback() {
			@Override
			public void onAdClosed() {
				// The next interstitial is requested at once, so a later call can find one loaded.
				adInterstitial.requestNewInterstitial();
				if(finishFlag)
					finish();
			}
		});

		boolean result = adInterstitial.show(MainActivity.this);

		if(!result && finishFlag) {
			finish();
		}
	}

	private void showRewardVideo() {
		if(adRewardVideoList == null || adRewardVideoList.size() <= 0)
			return;

		int listIndex = Common.getRandom(adRewardVideoList.size()-1, 0);
		final IRewardVideoAd adRewardVideo = adRewardVideoList.get(listIndex);
		
		// An unloaded video still grants the reward; a reload is requested for the next try.
		if(adRewardVideo == null || !adRewardVideo.isLoaded()) {
			adRewardVideo.load();
			rewardedProc();
			return;
		}

		adRewardVideo.setAdRewardCallback(new IRewardVideoAd.OnAdRewardCallback() {
			@Override
			public void onAdReward() {
				rewardedProc();
			}
		});
		
		adRewardVideo.show(MainActivity.this);
	}
	
	
	private void rewardedProc() {
		rewardCount++;
		if (rewardCount == 2) {
			hideRewardAdContainer();  
		}
		// This replaces the remaining time rather than adding to it: 240 per reward, the dialog's
		// four hours counted in minutes. After two rewards it is 480 and the button is hidden.
		shared.setTimeRemain(240 * rewardCount);
		webview.loadUrl("javascript:setTimeRemain(" + shared.getTimeRemain() + ")");

		DialogUtil.showMessageDialog("稼働時間が４時間延長されました！！", new DialogUtil.DialogCallback() {
			@Override
			public void onOK() {
			}
		},MainActivity.this);
	}

    private void showRewardAdContainer() {
	    rewardAdContainer.setVisibility(LinearLayout.VISIBLE);
    }
    private void hideRewardAdContainer() {
	    rewardAdContainer.setVisibility(LinearLayout.GONE);
    }
	
	private void resetRewardAd() {
		rewardCount = 0;
		showRewardAdContainer();
		// 20 is the base value, set whenever reward mode resets or an event stops.
		shared.setTimeRemain(20);
		webview.loadUrl("javascript:setTimeRemain(" + shared.getTimeRemain() + ")");
	}
	
	/**
	 * onJsAlert etc... methods
	 * 
	 */
	public final class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			DialogUtil.showMessageDialog(message, new DialogUtil.DialogCallback() {
				@Override
				public void onOK() {
					result.confirm();
				}
			},MainActivity.this);
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			DialogUtil.showConfirmDialog(message, new DialogUtil.DialogCallback() {
				@Override
				public void onYes() {
					result.confirm();
				}
				@Override
				public void onNo() {
					result.cancel();
				}
			}, MainActivity.this);
			return true;
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMsg) {
			if (consoleMsg.message() != null) {
				// This console error is shown as a connectivity message instead of its raw text.
				if(consoleMsg.message().startsWith("Not allowed to load local resource")) {
					putLog("電波(通信)状態が悪いためエラーが発生しました。");
					return super.onConsoleMessage(consoleMsg);
				}
				
				putLog(consoleMsg.message());
			}
			return super.onConsoleMessage(consoleMsg);
		}
	}   

	/**
	 * Methods here are called by page scripts on a WebView background thread, so every view change
	 * goes through runOnUiThread.
	 */
	public class JSInterface {
		/**
		 * Held in this object, so values survive page loads in the WebView but end with the
		 * activity.
		 */
		private Map<String, String> storage = new HashMap<String, String>();

		@JavascriptInterface
		public void test() {
		}
		
		@JavascriptInterface
		public void setMessage1(final String msg) {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					infoMessageView1.setText(msg);
				}
			});
		}
		
		@JavascriptInterface
		public void setMessage2(final String msg) {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animSlideDown.cancel();
					infoMessageView2.setText(Html.fromHtml(msg));
					infoMessageView2.startAnimation(animSlideDown);
				}
			});
		}
		

		@JavascriptInterface
		public void eventStarted() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(prefs.getBoolean("keep_screen_on", false))
						MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					if(shared.getAdType() == 1) {
						if(forceBannerAd == 1)
							showForceAd(1);
					}
					else {
						hideRewardAdContainer();
					}
					
					btnStartStop.setText("イベント終了");
					btnStartStop.setTag("STOP");
					btnPreference.setVisibility(Button.GONE);
					btnClose.setVisibility(Button.GONE);

					// Recorded so isLastAccount can tell when the rotation has come back round.
					startAccountUID = my.getAccount().getUid();
				}
			});
			
			
		}		
		
		@JavascriptInterface
		public void eventStopped() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(prefs.getBoolean("keep_screen_on", false))
						MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					// Type 1 restores banner rotation. Any other type resets the reward state.
					if(shared.getAdType() != 1) {
						resetRewardAd();
					}
					else {
						hideForceAd();
						
						cycleAd();
					}
					

					btnStartStop.setText("イベント開始");
					btnStartStop.setTag("START");
					
					btnPreference.setVisibility(Button.VISIBLE);
					btnClose.setVisibility(Button.VISIBLE);
					
					shared.setTimeRemain(20);
					
					DialogUtil.showMessageDialog("イベントを終了しました。", new DialogUtil.DialogCallback() {
						@Override
						public void onOK() {
							if(interstitialFreq > 0)
								showInterstitial(false);
						}
					}, MainActivity.this);
				}
			});
		}		

		@JavascriptInterface
		public void eventSuspended(final String msg, final boolean sound) {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(prefs.getBoolean("keep_screen_on", false))
						MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					btnStartStop.setText("イベント再開");
					btnStartStop.setTag("RESUME");

					// With a null callback, the dialog only shows the message.
					DialogUtil.showMessageDialog(msg, null, MainActivity.this);
					
					if(sound) {
						Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						// Vibrates for 3000 ms.
						vib.vibrate(3000);
					}
				}
			});
		}		

		@JavascriptInterface
		public void eventResumed() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnStartStop.setText("イベント終了");
					btnStartStop.setTag("STOP");

					// Set by _nextAccount and cleared right after, so the green line appears once
					// per switch.
					if(changeAccount)
						putLog("<font color=\"green\">アカウントを『" + my.getAccount().getName() + "』に切り替えました。</font>");
					
					resume = false;
					changeAccount = false;
				}
			});
		}		
		
		@JavascriptInterface
		public String getMyName() {
			return my.getAccount().getName();
		}
		
		@JavascriptInterface
		public void disableEvent() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPreference.setVisibility(Button.GONE);
					btnStartStop.setVisibility(Button.GONE);

					infoMessageView1.setText("");
					infoMessageView2.setText("");
				}
			});
		}

		@JavascriptInterface
		public void ready() {
			// Removing the pending recovery here stops the 10-second retry of the account switch.
			if(_nextAccountRecoveryHandler != null) {
				_nextAccountRecoveryHandler.removeCallbacks(_nextAccountRecovery);
				_nextAccountRecoveryHandler = null;
			}
				
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.hideProgressDialog();
					
                	String vt = "1";
					webview.loadUrl("javascript:setViewType(\"" + vt + "\")");
					webview.setVisibility(WebView.VISIBLE);

					DialogUtil.hideProgressDialog();
					
					// After a re-login or account switch, the event resumes 1 s later with
					// parameters rebuilt from the current prefs. resume is cleared at once;
					// changeAccount is cleared only in eventResumed, so the switch can be logged
					// there.
					if(resume || changeAccount) {
                		Handler handler = new Handler();
                		handler.postDelayed(new Runnable() {

		                    @Override
		                    public void run() {
		                		setMessage2("現在のアカウント：" + my.getAccount().getName());
		        				String p = my.getAccount().getEventParameter_growth40();
		        				String[] args = p.split(",", -1);
		        				// Same build as the start button, but the threshold here is 24. A
		        				// 23-field string is padded to 33 fields.
		        				if(args.length < 24) {
		        					p = p + ",,,,,,,,,,";
		        					args = p.split(",", -1);
		        				}

		                		String enableAccountRotation;
		        				if(prefs.getBoolean("enable_account_ratation", false))
		        					enableAccountRotation = "true";
		        				else
		        					enableAccountRotation = "false";
		        				String accountRotationInterval = String.valueOf(prefs.getInt("account_rotation_interval", 1));
		        				String accountRotationInterval2 = String.valueOf(prefs.getInt("account_rotation_interval2", 3));
		        				String autoFigureActivate;
		        				if(prefs.getBoolean("auto_figure_activate", true))
		        					autoFigureActivate = "true";
		        				else
		        					autoFigureActivate = "false";
		        				
		        				args[17] = enableAccountRotation;
		        				args[18] = accountRotationInterval;
		        				args[19] = accountRotationInterval2;
		        				args[22] = autoFigureActivate;
		        				p = StringUtils.join(args, ",");
		        				
		                		webview.loadUrl("javascript:resumeEvent(\"" + p + "\")");
		                    }
		                }, 1000);
                		resume = false;
                	}
                	else {
                		// On a plain first load, only the remaining time is pushed to the page.
                		webview.loadUrl("javascript:setTimeRemain(" + shared.getTimeRemain() + ")");
                	}

				}
			});
		}		
		
		
		@JavascriptInterface
		public void changeAccount() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nextAccount();
				}
			});
		}		
		
		@JavascriptInterface
		public boolean isLastAccount() {
			boolean result = false;
			
			for(int i=0; i<myList.size(); i++) {
				My m = myList.get(i);
				if(m.getAccount().getUid().equals(startAccountUID)) {
					int prevIndex = i - 1;
					if(prevIndex < 0)
						prevIndex = myList.size() - 1;
					
					My m2 = myList.get(prevIndex);
					result = m2.getAccount().getUid().equals(my.getAccount().getUid());
					break;
				}
			}
			return result;
		}
		
		@JavascriptInterface
		public String getStorageValue(String key) {
			return storage.get(key);
		}
	
		@JavascriptInterface
		public void setStorageValue(String key, String val) {
			storage.put(key, val);
		}
				
	}
	

}
