/*
 * Resolves a stored audio id to a URL off the main thread, then gives that URL to a MediaPlayer
 * supplied by the caller and starts asynchronous preparation. The constructor sets the player to
 * the music stream before any data source is set.
 */
package com.prirerix.meucodigoaberto.core.downloaders;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

public class AudioDownloaderTask extends AsyncTask<Void, Void, Uri> {

    private Context context;
    private String audioId;
    private MediaPlayer mediaPlayer;

    public AudioDownloaderTask(Context context, String audioId, MediaPlayer mediaPlayer) {
        super();
        this.context = context;
        this.audioId = audioId;
        this.mediaPlayer = mediaPlayer;

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return new S3UrlGenerator(context, audioId, "audio/*").generate();
    }

    @Override
    protected void onPostExecute(Uri url) {
        super.onPostExecute(url);
        // A null URL, or one the player cannot open, skips player setup entirely.
        if(url != null) {
            try {
                mediaPlayer.setDataSource(url.toString());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The task never starts playback; the caller's OnPreparedListener must do that once
            // preparation finishes.
            mediaPlayer.prepareAsync();
        }
    }
}
