package com.SelveRio.PrivateCloud.activities;

import android.os.Bundle;

import com.SelveRio.PrivateCloud.fragments.FirmwareUpdateFragment;

/**
 * Hosts FirmwareUpdateFragment, which lists the drive's firmware files and runs the update.
 */
public class FirmwareUpdateActivity extends BaseSherlockFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, FirmwareUpdateFragment.newInstance()).commit();
		}
	}
}
