/*
 * Lets the user pick one of two navigation menu entry types, stored through RouteSettings together
 * with target region 2. onCreate shows the stored choice as one activated button out of two. A
 * click on the inactive button flips both buttons and writes the region and entry type.
 */
package com.eltara.slink.customercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.base.PageActivity;
import app.slink.transfer.RouteSettings;

import com.eltara.slink.MainPage;
import com.eltara.slink.R;

/**
 * 네비게이션 메뉴 설정을 담당하는 액티비티
 */
public class CustomerMenuSetting extends PageActivity{
	public ImageButton portraitButton;
	public ImageButton landscapeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer_menu_setting);
		Button button = (Button)findViewById(R.id.btn_home);
		button.setOnClickListener(clickListener);
		portraitButton = (ImageButton)findViewById(R.id.iv_port);
		landscapeButton = (ImageButton)findViewById(R.id.iv_land);

		portraitButton.setOnClickListener(clickListener);
		landscapeButton.setOnClickListener(clickListener);
		// A button is pre-activated only when the region is 2 and the entry type is 1 (land) or 2
		// (port); any other stored value leaves both inactive.
		if(RouteSettings.getTargetRegion(this) == 2){
			if(RouteSettings.getEntryType(this) == 1){
				landscapeButton.setActivated(true);
				portraitButton.setActivated(false);
			}else if(RouteSettings.getEntryType(this) == 2){
				landscapeButton.setActivated(false);
				portraitButton.setActivated(true);
			}
		}


	}

	/**
	 * button click event confirm
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId())
			{

				case R.id.btn_home:
					intent = new Intent(CustomerMenuSetting.this, MainPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case R.id.iv_port:
					// A click on the already active button does nothing, so settings are written
					// only on a real change.
					if(!portraitButton.isActivated()){
						landscapeButton.setActivated(false);
						portraitButton.setActivated(true);
						// Region is forced to 2 because onCreate reads the entry type only under
						// region 2.
						RouteSettings.setTargetRegion(2, CustomerMenuSetting.this);
						RouteSettings.setEntryType(2, CustomerMenuSetting.this);
					}
					break;
				case R.id.iv_land:
					if(!landscapeButton.isActivated()){
						landscapeButton.setActivated(true);
						portraitButton.setActivated(false);
						RouteSettings.setTargetRegion(2, CustomerMenuSetting.this);
						RouteSettings.setEntryType(1, CustomerMenuSetting.this);
					}
					break;
				default:
					break;
			} // end of switch
		}
	}; // end of clickListener
}
