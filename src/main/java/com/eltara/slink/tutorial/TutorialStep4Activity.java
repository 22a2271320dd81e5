/*
 * Shows the fourth tutorial screen and, on opening, tries to turn the portable hotspot on by
 * calling WifiManager methods found through reflection. onCreate stores the Wi-Fi service in
 * wifiManager before it calls setHotspotEnabled, which depends on that field. findMethod looks a
 * method up by a fragment of its name, and invokeMethod calls it, logging any reflection failure
 * and returning null. The next button opens step five and finishes this screen; the exit button
 * and the back key both open the same confirmation dialog.
 */
package com.eltara.slink.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.storage.AppFlags;

import app.base.PageActivity;

import com.eltara.slink.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TutorialStep4Activity extends Activity {

	public static final int NO_ID = 0;
	public Button exitButton;
	public Button nextButton;
	/**
	 * Null until onCreate fills it, and setHotspotEnabled dereferences it, so that method must not
	 * run earlier.
	 */
	public WifiManager wifiManager = null;

	// Turns Wi-Fi off and switches the hotspot through the hidden WifiManager methods
	public boolean setHotspotEnabled(boolean isEnable) throws IllegalAccessException {
		// Reads the current hotspot state first, so the setter is called only when the requested
		// state differs.
		Method method = findMethod(wifiManager, "isWifiApEnabled");
		if (method == null) {
			throw new IllegalAccessException();
		} else {
			// A null result from invokeMethod makes this unboxing throw NullPointerException,
			// which onCreate catches.
			boolean enabled = (Boolean)invokeMethod(wifiManager, method);

			// Wi-Fi is switched off even when the hotspot already matches isEnable and nothing
			// else changes.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
			// Example: hotspot on and isEnable true returns true without calling the setter;
			// hotspot off and isEnable true calls setWifiApEnabled and returns its result.
			if (enabled != isEnable) {
				method = findMethod(wifiManager, "setWifiApEnabled");
				if (method == null) {
					throw new IllegalAccessException();
				} else {
					// The varargs become two arguments, a null configuration followed by the
					// boolean; a null result from invokeMethod also fails this unboxing with
					// NullPointerException.
					return (Boolean)invokeMethod(wifiManager, method,null, isEnable);
				}
			} else {
				return enabled;
			}
		}
	}

	/**
	 * Returns the last method declared on src's runtime class whose name contains methodName, or
	 * null if none matches or the class cannot be loaded; inherited methods are not searched, and
	 * a longer name holding the fragment can also match.
	 */
	public final Method findMethod(Object src, String methodName) {
		Method method = null;
		Class<?> c = null;
		try {
			// Looks the class up again by its runtime name; on ClassNotFoundException c stays null
			// and the method returns null.
			c = Class.forName(src.getClass().getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (c != null) {
			try {
				Method[] methods = c.getDeclaredMethods();
				for (Method m : methods) {
					if (m.getName().contains(methodName)) {
						method = m;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return method;
	}

	public final Object invokeMethod(Object src, Method method, Object...args) {
		// setAccessible lets non-public members run; every reflection failure, including an
		// exception thrown by the target, is printed and becomes a null return, so callers must
		// expect null.
		method.setAccessible(true);
		try {
			return method.invoke(src, args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a cancelable confirmation dialog in which Yes finishes this activity and No only
	 * dismisses the dialog.
	 */
	public final void showExitDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Light_Dialog);

		alb.setMessage(getResources().getText(R.string.string_alert_tutorialexit)
				 + "                                                     ");
		alb.setCancelable(true);
		alb.setPositiveButton(getResources().getText(R.string.string_alert_tutorialyes),
				      new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
							int which) {
							
							if(AppFlags.mapFlag) {
								finish();
							}else {
								finish();
							}
						}
					});
		alb.setNegativeButton(getResources().getText(R.string.string_alert_tutorialno),
				      new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
							int which) {
							dialog.cancel();
						}
					});

		final AlertDialog alert = alb.create();
		alert.setTitle(getResources().getText(R.string.string_alert_tutorialtitle));//타이틀

		alert.show();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_step4);
		// Portrait is locked on every API level except Android O (API 26).
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
		exitButton = (Button)findViewById(R.id.btn_exit);
		nextButton = (Button)findViewById(R.id.btn_next);

		exitButton.setOnClickListener(buttonClickListener);
		nextButton.setOnClickListener(buttonClickListener);

		// Must come before setHotspotEnabled, which reads this field.
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		try {
			// A failure of the hidden methods is only logged; the screen still opens.
			setHotspotEnabled(true);
		} catch (IllegalAccessException | RuntimeException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * One listener serves both buttons and dispatches on the view id; other ids are ignored.
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()) {
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.btn_next:
				intent = new Intent(TutorialStep4Activity.this, TutorialStep5Activity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a step-five instance already in the task,
				// clearing the screens above it, instead of stacking a copy; finish then keeps
				// back from returning here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// The window's root view goes to PageActivity.releaseViews before the base class teardown;
		// System.gc only requests a collection.
		PageActivity.releaseViews(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
