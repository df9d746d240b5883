/*
 * Plays a remote video with on-screen playback controls as soon as the activity is created.
 */
package co.garrivio.common.controller;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import co.garrivio.R;

public class VideoActivity extends CustomAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
				
		final VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		MediaController mediaController = new MediaController(this);
		// The controls are anchored to the video view and attached before playback starts.
		mediaController.setAnchorView(videoView);
		Uri video1 = Uri.parse("http://media.example/videos/sample-video.mp4");
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video1);
		videoView.requestFocus();
		videoView.start();
	}
}
