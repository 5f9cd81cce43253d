/*
 * Views one image at a time from the shared list App.showNodes, starting at
 * App.currentShowPosition and moving back or forward with two buttons. Each move updates the
 * shared position and the title, and decodes the node on a background task. Before a new load
 * starts, the previous load is cancelled.
 */
package com.SelveRio.PrivateCloud.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.utils.MediaUtil;

import java.io.IOException;

/**
 * Shows the image at App.currentShowPosition of App.showNodes; previous and next walk the list.
 */
public class ImageActivity extends BaseSherlockFragmentActivity {
	private ImageView image;
	/**
	 * The load in flight, kept so the next call to show can cancel it.
	 */
	private AsyncLoadImage asyncLoadImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		image = (ImageView) findViewById(R.id.image);
		findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At either end of the list the step is ignored, because show rejects positions
				// out of range.
				show(App.currentShowPosition - 1);
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(App.currentShowPosition + 1);
			}
		});
		show(App.currentShowPosition);
	}

	private void show(int position) {
		// An out-of-range position, for example -1 on the first image or any position when the
		// list is empty, leaves the position and the view unchanged.
		if (position < 0 || position >= App.showNodes.size())
			return;
		App.currentShowPosition = position;
		Node node = App.showNodes.get(position);
		getSupportActionBar().setTitle(node.getName());
		// Cancelling keeps a slower, earlier load from putting its bitmap on the view, because
		// AsyncTask skips onPostExecute for a cancelled task.
		if (asyncLoadImage != null)
			asyncLoadImage.cancel(true);
		asyncLoadImage = new AsyncLoadImage();
		asyncLoadImage.execute(node);
	}

	/**
	 * The image is read through the current mount's manager, which fetches a drive file into the
	 * cache folder first.
	 */
	private class AsyncLoadImage extends AsyncTask<Node, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Node... nodes) {
			try {
				// A file that does not decode yields null, and onPostExecute then clears the view.
				return MediaUtil.decodeFile(NodeManagerFactory.create().get(nodes[0]));
			} catch (IOException e) {
				App.printStackTrace(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread. A null bitmap from a failed load leaves the view empty.
			image.setImageBitmap(bitmap);
		}
	}
}
