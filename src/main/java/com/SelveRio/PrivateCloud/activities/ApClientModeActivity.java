/*
 * A static settings screen. It picks the large layout when the model check matches and the normal
 * layout otherwise, then sets the action bar title.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.actionbarsherlock.app.ActionBar;

public class ApClientModeActivity extends BaseSherlockFragmentActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		App.v("Content Activity Configuration Changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(App.isTP81200QC())
		{
			setContentView(R.layout.activity_ap_client_mode_large);
		}else{
			setContentView(R.layout.activity_ap_client_mode);
		}
		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayUseLogoEnabled(false);
		action.setTitle(R.string.menu_ap_client_mode_setting);
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
}
