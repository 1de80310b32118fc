/*
 * Plays a video file whose path comes in the "imageName" string extra, with standard playback
 * controls. onCreate inflates the layout, reads the path, then starts playback.
 */
package com.android.SOM_PDA.videoCapture.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.SOM_PDA.R;

public class PlayVideoActivity extends Activity {

    VideoView mVideoView;
    String imageName;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.play_video);

        mVideoView = (VideoView) findViewById(R.id.vv_PlayVideoView);
        // The launching intent must carry extras, or getExtras() returns null and this throws.
        imageName= getIntent().getExtras().getString("imageName");

        setMediaForRecordVideo();
    }

    private void setMediaForRecordVideo() {
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setVideoPath(imageName);
        // Seeks 100 milliseconds in before starting.
        mVideoView.seekTo(100);
        mVideoView.start();
        // The completion listener is empty, so nothing happens when playback ends.
        mVideoView.setOnCompletionListener((mediaPlayer) -> { });
    }

}
