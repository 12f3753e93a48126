/*
 * Shows the title of the app-wide audio player's stream and a button that toggles it. The player
 * belongs to the Application, so the stream keeps its state when this screen closes. The button
 * label is refreshed after each tap and on resume.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.egyptrail2.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaPlayerManager;

/**
 * Plays and pauses the shared player's stream. The stream goes on when the screen closes.
 */
public class MediaPlayerActivity extends AppCompatActivity {
    private MediaPlayerManager mediaPlayer;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player);
        mediaPlayer = ((ApplicationContext) getApplicationContext()).mediaPlayer;
        ((TextView) findViewById(R.id.media_player_title)).setText(mediaPlayer.getTitle());

        playButton = findViewById(R.id.media_player_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips at once even when the stream still has to prepare, so the label
                // shows the request rather than the sound.
                mediaPlayer.setPlaying(!mediaPlayer.isPlaying());
                showState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stream that ended while the screen was away has cleared the flag, so the label is read
        // again.
        showState();
    }

    private void showState() {
        playButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }
}
