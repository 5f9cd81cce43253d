/*
 * Plays the entry of App.showNodes at App.currentShowPosition in a VideoView with a
 * MediaController. The controller's next and previous buttons call play with the position moved by
 * one. Play fills the title and, for an AudioFileP, the artist. When the current manager is a
 * WebdavNodeManager, it also starts a cover-art fetch, then opens the manager's encoded full path
 * as the stream.
 */
package com.SelveRio.PrivateCloud.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.NodeManager;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;

/**
 * Plays the video or song at App.currentShowPosition of App.showNodes; the controller's previous
 * and next walk the list. A song shows its title, artist and, from the drive, its cover art.
 */
public class VideoActivity extends BaseSherlockFragmentActivity {
	/**
	 * Protected so subclasses such as VideoPlayerActivity can use the same view, with their own
	 * call to open.
	 */
	protected VideoView video;
	private TextView title;
	private TextView artist;
	private ImageView cover;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		video = (VideoView) findViewById(R.id.video);
		title = (TextView) findViewById(R.id.title);
		artist = (TextView) findViewById(R.id.artist);
		cover = (ImageView) findViewById(R.id.cover);

		MediaController controller = new MediaController(this);
		// The first listener is the controller's "next" and the second its "previous", so the
		// first one steps forward by +1.
		controller.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(App.currentShowPosition + 1);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(App.currentShowPosition - 1);
			}
		});
		video.setMediaController(controller);
		// Out-of-range positions return early in play, so an empty list leaves the player idle.
		play(App.currentShowPosition);
	}

	protected void play(int position) {
		if (position < 0 || position >= App.showNodes.size())
			return;
		App.currentShowPosition = position;
		Node node = App.showNodes.get(position);
		NodeManager nodeManager = NodeManagerFactory.create();
		getSupportActionBar().setTitle(node.getName());
		title.setText(node.getName());
		// Clears the previous song's cover first, so a song without cover art, or a video, shows
		// none.
		cover.setImageBitmap(null);
		if (node instanceof AudioFileP) {
			artist.setText(((AudioFileP) node).getArtist());
			// Cover art is fetched only when the current manager is the drive's WebDAV manager.
			if (nodeManager instanceof WebdavNodeManager)
				new AsyncCoverArt().execute(node);
		} else {
			// A video has no artist, so the text from the previous song is cleared.
			artist.setText("");
		}
		// The node's full path is encoded by its manager, and the result is handed to the player
		// as a URI.
		open(nodeManager.encodePath(nodeManager.getFullPath(node)));
	}

	protected void open(String location) {
		video.setVideoURI(Uri.parse(location));
		video.start();
	}

	private class AsyncCoverArt extends AsyncTask<Node, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Node... nodes) {
			// The manager is asked for explicitly as App.WEBDAV and cast, because getCoverArt
			// exists only on WebdavNodeManager.
			return ((WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV)).getCoverArt(nodes[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			cover.setImageBitmap(bitmap);
		}
	}
}
