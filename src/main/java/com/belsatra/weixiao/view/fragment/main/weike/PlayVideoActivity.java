/*
 * Plays the URI from the intent in a VideoView with standard media controls, starting at once.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;

/**
 * Plays the light course's "videoUrl" under its title "name".
 */
public class PlayVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        updateSubTitleBar(getIntent().getStringExtra("name"), -1, null);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Uri.parse throws on a null string, so the opener must supply videoUrl.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        videoView.start();
    }
}
