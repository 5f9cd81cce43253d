package com.SelveRio.PrivateCloud.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Plays a video given by its location (an encoded URL or a file URI), for the formats that
 * VideoActivity does not take; previous and next then walk App.showNodes as there.
 */
public class VideoPlayerActivity extends VideoActivity {
	private static final String EXTRA_LOCATION = "location";

	public static void start(Context context, String location) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(EXTRA_LOCATION, location);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent().getStringExtra(EXTRA_LOCATION));
	}
}
