/*
 * A base activity that lets one fragment intercept key presses before the default handling runs.
 */
package com.SelveRio.PrivateCloud.activities;

import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

	public interface FragmentKeyDownListener
	{
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}

	private FragmentKeyDownListener keyDownListener;

	public void addFragmentKeydownListener(FragmentKeyDownListener listener)
	{
		// Only one listener is kept. Each call replaces the previous one, and a listener stays
		// until it is replaced.
		keyDownListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the listener returns true, the key is consumed. If it returns false, for example for
		// the back key, or if there is no listener, SherlockFragmentActivity handles the key.
		return (keyDownListener!= null)?
				keyDownListener.onKeyDown(keyCode, event)==true? true:
					super.onKeyDown(keyCode, event) :
						super.onKeyDown(keyCode, event);
	}
}
