/*
 * Resolves a stored video id to a URL on a background thread, then sets it on the caller's
 * VideoView on the main thread.
 */
package com.prirerix.meucodigoaberto.core.downloaders;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.VideoView;

public class VideoDownloaderTask extends AsyncTask<Void, Void, Uri>  {

    private Context context;
    private String videoId;
    private VideoView videoView;

    public VideoDownloaderTask(Context context, VideoView videoView, String videoId) {
        super();
        this.context = context;
        this.videoView = videoView;
        this.videoId = videoId;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return new S3UrlGenerator(context, videoId, "video/*").generate();
    }

    @Override
    protected void onPostExecute(Uri url) {
        super.onPostExecute(url);
        // setVideoURI starts loading the video, and seekTo(10) then moves the position 10 ms in.
        // Playback itself is not started here.
        videoView.setVideoURI(url);
        videoView.seekTo(10);
    }
}
