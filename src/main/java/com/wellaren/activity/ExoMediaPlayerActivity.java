/*
 * Plays one video on its own screen. The title and the address arrive as intent extras, and the
 * platform VideoView streams the address under a MediaController for play, pause and seek.
 * Playback is started as soon as the screen is created.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.egyptrail2.R;

/**
 * Plays the video at URL under its TITLE, with the platform's player.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        setTitle(getIntent().getStringExtra("TITLE"));

        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
        video.start();
    }
}
