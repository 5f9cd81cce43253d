/*
 * Shows the app's about screen: onCreate inflates the layout, sets the action bar title with no
 * home-up arrow or logo, and fills the version label from the installed package info. Each
 * onResume starts an AsyncTaskReceive on a background thread.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.items.Node;
import com.actionbarsherlock.app.ActionBar;

public class SettingsActivityAboutMe extends BaseSherlockFragmentActivity {

	private SettingsActivityAboutMe context;
	private TextView TViewVersion;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		App.v("Content Activity Configuration Changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		//宣告 使用函式庫繼續下去
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_aboutme);
		context = this;
		
		//設定 ActionBar
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false); 
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(R.string.menu_about_me);  

        TViewVersion = (TextView) findViewById(R.id.app_version);

        // 顯示版本名稱
        try {

        	// Both values come from this app's own PackageInfo with flags 0; if the lookup throws
        	// NameNotFoundException, the empty catch below leaves the label with whatever text the
        	// layout gave it.
        	String versionName = getPackageManager().getPackageInfo( getPackageName(), 0). versionName;
        	int    versionCode = getPackageManager().getPackageInfo( getPackageName(), 0). versionCode;  
        	System.out.println("name = " + versionName + " || code = " + versionCode);
        	
    		// Only the version name reaches the screen, followed by a fixed suffix; the version
    		// code is just printed to standard output.
    		TViewVersion.setText(versionName+"(Goole Play)");

        } catch (PackageManager.NameNotFoundException e) { }

	}//onCreate

	
	//***********************************************************
    // 每次按回前一頁均會呼叫
    //***********************************************************	
	@Override
	protected void onResume() {
		// A new task instance is built on every resume because an AsyncTask can be executed only
		// once.
		AsyncTaskReceive asyncReceive = new AsyncTaskReceive();
		asyncReceive.execute();
		super.onResume();
	}



	@Override
	protected void onDestroy() { super.onDestroy(); }
	
	protected class AsyncTaskReceive extends AsyncTask<Node, Void, Void> {

		@Override
		protected Void doInBackground( Node... arg0 ) {			
			return null;
		}


		@Override
		protected void onPostExecute( Void result ) {	
			
			super.onPostExecute(result);
		}
	}	
	
}
