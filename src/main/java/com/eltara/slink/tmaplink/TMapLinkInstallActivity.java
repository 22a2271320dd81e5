/*
 * Offers two install choices and a close button. Each install choice closes the screen, then
 * checks for a store app package. If that package is found, it launches the store with a product
 * URI; if not, it opens a market details page. Starting the screen with a true "ktu" extra skips
 * the buttons: the screen closes at once and opens the market page.
 */
package com.eltara.slink.tmaplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltara.slink.R;

import java.util.List;

public class TMapLinkInstallActivity extends Activity {

	// Button
	public Button sktButton;
	public Button ktuButton;
	public Button closeButton;

	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_install_skt:
					finish();

					// The two install buttons differ only in the product URI and web link passed
					// to installTmapLink; this branch's fallback builds its own market intent
					// instead of calling openMarketPage.
					if (isPackageInstalled(TMapLinkInstallActivity.this, "com.skt.skaf.A000Z00040")) {
						installTmapLink("PRODUCT_VIEW/0000671687/0", "http://tsto.re/0000671687");
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.skt.skaf.tmaplink"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					break;
				case R.id.btn_install_ktu:
					finish();

					if (isPackageInstalled(TMapLinkInstallActivity.this, "com.skt.skaf.A000Z00040"))
						installTmapLink("PRODUCT_VIEW/0000670815/0", "http://tsto.re/0000670815");
					else
					{
						openMarketPage();
					}
					finish();
					break;

				case R.id.btn_tmaplink_close:
					finish();
					break;
			}
		}
	};

	/**
	 * Walks every installed application and returns true if any package name contains pkgName as a
	 * substring, not only on an exact match; an empty list yields false.
	 */
	public final boolean isPackageInstalled(Context ctx, String pkgName) {
		PackageManager pm = ctx.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);

		boolean result = false;
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).packageName.indexOf(pkgName) != -1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Opens the market details page in a new task; it is called from the second install button's
	 * fallback and from onCreate when the ktu extra is set.
	 */
	public void openMarketPage()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.skplanet.tmaplink"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void installTmapLink(String productUri, String storeUrl)
	{
		// Checks the store package again, so storeUrl is opened only when the package is absent;
		// if the package is present but has no launch intent, nothing starts.
		if (isPackageInstalled(this, "com.skt.skaf.A000Z00040"))
		{
			Context m_ctx = this.getApplicationContext();
			PackageManager manager = m_ctx.getPackageManager();
			Intent installIntent = manager.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
			if (installIntent != null)
			{
				installIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The launch intent is narrowed to an explicit class and a custom action, and the
				// product URI travels as bytes in the platform default charset.
				installIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
				installIntent.setAction("COLLAB_ACTION");
				installIntent.putExtra("com.skt.skaf.COL.URI", productUri.getBytes());
				installIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				installIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				// A negative request code means no result is delivered back to this activity.
				startActivityForResult(installIntent, -1);
			}
		}
		else
		{
			// 스토어 앱이 없으면 웹 페이지로 이동
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tmaplinkinstall);

		// 화면 회전 유무
		if(android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		{
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		sktButton   = (Button) findViewById(R.id.btn_install_skt);
		ktuButton   = (Button) findViewById(R.id.btn_install_ktu);
		closeButton = (Button) findViewById(R.id.btn_tmaplink_close);

		// Button에 대한 Click Listener 설정
		sktButton.setOnClickListener(clickListener);
		ktuButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		// Extras are optional; with none, or with ktu false, the screen stays open and waits for a
		// button press.
		Bundle b = getIntent().getExtras();

		if (b != null)
		{
			if (b.getBoolean("ktu", false)) {
				finish();
				openMarketPage();
			}
		}
	}

}
