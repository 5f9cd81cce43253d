/*
 * Declares abstract onHide and onShow that every subclass must implement.
 */
package com.SelveRio.PrivateCloud.fragments;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class BaseSherlockFragment extends SherlockFragment {

	abstract public void onHide();
	
	abstract public void onShow();
}
