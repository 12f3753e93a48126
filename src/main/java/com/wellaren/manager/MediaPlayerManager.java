package com.wellaren.manager;

import android.media.MediaPlayer;

import com.wellaren.util.Logger;

/**
 * The app's one audio player. It plays one stream at a time and goes on when a screen closes.
 */
public final class MediaPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * One player for the app's whole life, reset between streams and never released.
     */
    private final MediaPlayer player = new MediaPlayer();
    private String source;
    private String title;
    private boolean prepared;
    private boolean preparing;
    private boolean playing;

    public MediaPlayerManager() {
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
    }

    /**
     * Stops what plays and takes a new stream.
     */
    public void setSource(String url, String title) {
        // reset returns the player to idle, so setDataSource may be called again.
        player.reset();
        source = url;
        this.title = title;
        prepared = false;
        preparing = false;
        playing = false;
    }

    /**
     * Starts the stream, preparing it first where needed, or pauses it.
     */
    public void setPlaying(boolean playing) {
        // Recorded first, so onPrepared starts or holds playback according to the latest request.
        this.playing = playing;
        try {
            if (prepared) {
                if (playing) {
                    player.start();
                } else if (player.isPlaying()) {
                    player.pause();
                }
            } else if (playing && !preparing && source != null) {
                // Only one prepare runs at a time. With no source, a play request is recorded but
                // nothing is loaded.
                player.setDataSource(source);
                preparing = true;
                player.prepareAsync();
            }
        } catch (Exception ex) {
            // Any failure drops the request and returns the player to idle; the source is kept for
            // another try.
            Logger.log(ex);
            player.reset();
            preparing = false;
            this.playing = false;
        }
    }

    /**
     * Whether the stream plays, or is prepared to play.
     */
    public boolean isPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        preparing = false;
        if (playing) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Starts over on the same stream. Returning true keeps onCompletion from also being called
        // for the error.
        setSource(source, title);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The stream stays prepared, so a later play calls start() and plays it again.
        playing = false;
    }
}
