/*
 * The Application object that holds process-wide state for the screens. This covers the list of My
 * objects built from AccountManager, the current one, a lazily loaded icon font, and the Volley
 * queue and stack handed in from outside. It also keeps two ad-related values. Screens reach it
 * through getApplication(), and loadMyList must run before getMy() returns anything.
 */
package net.brarofen.tteventmachine;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;
import net.brarofen.lib.tantora.engine.core.My;

/**
 * What the screens share: the stored accounts, the one in use, the network and the ad state.
 */
public class Shared extends Application {
	/**
	 * The current account, null until loadMyList finds a match. It keeps its earlier value when no
	 * stored uid equals the one given.
	 */
	private My my = null;
	private List<My> myList = new ArrayList<My>();
	private Typeface iconFont = null;
	private RequestQueue requestQueue;
	private CustomHurlStack stack;
	/**
	 * 0 until set; the tests take a non-zero value as the sign that the control flags arrived.
	 */
	private int adType = 0;
	private int timeRemain = 20;

	/**
	 * Reloads every stored account; the one with the given uid becomes getMy().
	 */
	public void loadMyList(String uid) {
		// One bitmap is decoded and shared by every My built here.
		Bitmap avatarImage = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
		// A new list replaces the old one rather than being added to, so each call rebuilds every
		// My, each with a new Net.
		myList = new ArrayList<My>();
		for(Account account : new AccountManager(this).getAccountList()) {
			My m = new My(account, avatarImage);
			myList.add(m);
			if(account.getUid().equals(uid))
				my = m;
		}
	}

	public My getMy() {
		return my;
	}

	public List<My> getMyList() {
		return myList;
	}

	public Typeface getIconFont() {
		// Loaded on first use and cached for later calls.
		if(iconFont == null)
			iconFont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
		return iconFont;
	}

	/**
	 * Appended to the WebView's user agent, with the leading space that separates it.
	 */
	public String getTantoraVersionString() {
		String version = "";
		try {
			// On NameNotFoundException, version stays empty and the result is " TTEventMachine/".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e) {
		}
		return " TTEventMachine/" + version;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public void setStack(CustomHurlStack stack) {
		this.stack = stack;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getTimeRemain() {
		return timeRemain;
	}

	public void setTimeRemain(int timeRemain) {
		this.timeRemain = timeRemain;
	}
}
