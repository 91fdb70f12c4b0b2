/*
 * Drives an inline audio player bound to a layout's time label, seek bar, play button and two
 * spinners. On construction, a background task reads the track's duration so the total can be
 * shown before playback. The first tap calls prepare, which builds a MediaPlayer; once the player
 * is prepared, configureMediaPlayer starts a 100 ms UI refresh loop and switches the button to
 * play/pause. On completion the player is released and nulled, which ends the loop and returns the
 * button to loading mode. context must be an Activity, because results are posted through
 * runOnUiThread.
 */
package com.prirerix.meucodigoaberto.core.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.downloaders.S3UrlGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AudioController implements MediaPlayer.OnBufferingUpdateListener {
    Context context;
    String audioId;

    TextView time;
    SeekBar seekBar;
    ImageButton btnPlay;
    ProgressBar progressBar;
    ProgressBar progressBarPlay;
    View view;
    MediaPlayer mediaPlayer;
    /**
     * These hold the position and length in milliseconds as doubles, cast back to long or int for
     * display and for the seek bar.
     */
    double timeElapsed;
    double finalTime;

    /**
     * btnPlay holds loadAudio until the player is prepared, then playPause; completion switches it
     * back to loadAudio.
     */
    View.OnClickListener playPause;
    View.OnClickListener loadAudio;

    public AudioController(Context context, View view, String audioId) {
        this.context = context;
        this.audioId = audioId;
        this.view = view;

        time = (TextView) view.findViewById(R.id.audio_controller_tv_time);
        seekBar = (SeekBar) view.findViewById(R.id.audio_controller_seek_bar);
        btnPlay = (ImageButton) view.findViewById(R.id.audio_controller_btn_play);
        progressBar = (ProgressBar) view.findViewById(R.id.audio_controller_progress);
        progressBarPlay = (ProgressBar) view.findViewById(R.id.audio_controller_progress_play);

        // The time label stays hidden until a duration is known, either from the metadata task or
        // from the prepared player.
        time.setVisibility(View.GONE);

        playPause = new View.OnClickListener() {
            public void onClick(View v) {
                // This listener is only installed by configureMediaPlayer, so mediaPlayer is
                // non-null here. The icon shows the action that the next tap will take.
                if (mediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.ic_play_video);
                    mediaPlayer.pause();
                } else {
                    btnPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_video));
                    mediaPlayer.start();
                }
            }
        };

        loadAudio = new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner replaces the button while the player prepares; configureMediaPlayer,
                // or a failed data source, swaps them back.
                btnPlay.setVisibility(View.GONE);
                progressBarPlay.setVisibility(View.VISIBLE);
                prepare();
            }
        };

        btnPlay.setOnClickListener(loadAudio);
        // The duration is fetched up front so the total can be shown before the user presses play.
        new MetadataDownloaderTask().execute();
    }

    /**
     * Looks up the audio URL and reads its duration metadata off the main thread, returning null
     * when either one is unavailable.
     */
    private class MetadataDownloaderTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            Uri audioUri = new S3UrlGenerator(AudioController.this.context, AudioController.this.audioId, "audio/*").generate();
            if (audioUri == null) {
                return null;
            }

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            String durationStr = null;
            try {
                // An empty header map is passed, so the URL is fetched without extra request
                // headers.
                metaRetriever.setDataSource(audioUri.toString(), new HashMap<String, String>());
                durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {
                // A file that cannot be read has no duration; the retriever is still released.
                e.printStackTrace();
            }
            // release() declares IOException from API 29 on.
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The duration metadata is a millisecond string, e.g. "125000" for 2:05. A file
            // without it gives null, like a missing URL.
            return durationStr == null ? null : Long.parseLong(durationStr);
        }

        @Override
        protected void onPostExecute(final Long timeLength) {
            super.onPostExecute(timeLength);
            if (timeLength == null) {
                return;
            }

            ((Activity) AudioController.this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time is fixed at zero before playback. For example, 61500 ms gives 1
                    // minute and 61 - 60 = 1 second, shown as 00:00/01:01.
                    AudioController.this.time.setText(String.format("%02d:%02d/%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(0),
                            TimeUnit.MILLISECONDS.toSeconds(0) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0)),
                            TimeUnit.MILLISECONDS.toMinutes(timeLength),
                            TimeUnit.MILLISECONDS.toSeconds(timeLength) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLength))));

                    AudioController.this.time.setVisibility(View.VISIBLE);
                    // The loading indicator is hidden once the total is on screen.
                    AudioController.this.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds a fresh MediaPlayer for the audio URL and prepares it asynchronously. When called
     * from loadAudio this runs on the UI thread, URL generation included. A null URL creates no
     * player.
     */
    public void prepare() {
        Uri audioUri = new S3UrlGenerator(context, audioId, "audio/*").generate();

        if (audioUri != null) {
            // Each call makes a new player, so prepare must only run while no other player is
            // live; loadAudio hides the button while this one prepares.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                mediaPlayer.setDataSource(audioUri.toString());
            } catch (IOException e) {
                e.printStackTrace();
                // The player is dropped and the play button comes back, so a tap can retry.
                mediaPlayer.release();
                mediaPlayer = null;
                progressBarPlay.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                return;
            }

            MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // configureMediaPlayer reads the duration and installs the refresh loop and
                    // the listeners before playback starts.
                    configureMediaPlayer();
                    mediaPlayer.start();
                    btnPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_video));
                }
            };

            mediaPlayer.setOnPreparedListener(listener);
            // Buffering progress feeds the seek bar's secondary progress through
            // onBufferingUpdate.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.prepareAsync();
        }
    }

    private void configureMediaPlayer() {
        finalTime = mediaPlayer.getDuration();
        progressBar.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);

        // With the max in milliseconds, a seek bar progress value is a playback position that
        // seekTo can take directly.
        seekBar.setMax((int) finalTime);

        // new Handler() binds to the current thread's looper, and the refresh runnable reposts
        // itself through it.
        final Handler durationHandler = new Handler();

        // Refreshes the seek bar and remaining time every 100 ms, until completion drops the
        // player
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (mediaPlayer != null) {
                    timeElapsed = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) timeElapsed);

                    double timeRemaining = finalTime - timeElapsed;

                    // The label shows remaining/total time. For example, with finalTime 125000 and
                    // timeElapsed 30000, remaining is 95000 ms, which is 1 minute and 95 - 60 = 35
                    // seconds, so the label reads 01:35/02:05.
                    time.setText(String.format("%02d:%02d/%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                            TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)),
                            TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                            TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
                    durationHandler.postDelayed(this, 100);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null) {
                    // Only user drags cause a seek; without this check, the refresh loop's own
                    // setProgress calls would seek the player to its current position every 100
                    // ms.
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released and nulled, which stops the refresh loop and makes the
                // next tap build a new player through loadAudio.
                seekBar.setProgress(0);
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                btnPlay.setOnClickListener(loadAudio);
                btnPlay.setImageResource(R.drawable.ic_play_video);
            }
        });

        // Preparation is done, so the spinner gives way to the button, which now toggles play and
        // pause.
        progressBarPlay.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.setOnClickListener(playPause);
    }

    /**
     * For example, with a max of 125000 and 40 percent buffered, 125000 * 40 / 100 = 50000, so the
     * secondary bar reaches 50 s. The multiplication comes first so that integer division does not
     * round the fraction down to zero.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is of the whole file, and the seek bar's max is its length in milliseconds.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
