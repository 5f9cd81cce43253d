/*
 * Displays the device's security settings inside an embedded web view: on creation it titles the
 * action bar, configures the WebView from the layout and loads security_for_phone.html from the
 * host held in App.wifiHost.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.actionbarsherlock.app.ActionBar;

public class SettingSecurityActivity extends BaseSherlockFragmentActivity {
    protected WebView page;
    private View v;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        App.v("Content Activity Configuration Changed.");
        super.onConfigurationChanged(newConfig);

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayUseLogoEnabled( false );
        actionBar.setTitle( "Security Setting" );

        page = (WebView) findViewById(R.id.setting_page);
        // JavaScript is switched on because the settings page is loaded as-is into this view; with
        // it off, any scripts on that page would not run.
        page.getSettings().setJavaScriptEnabled(true);
        page.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        page.getSettings().setLightTouchEnabled(true);
        page.requestFocus(View.FOCUS_DOWN);
        page.loadUrl(App.wifiHost + "/security_for_phone.html");
    }
    
}
