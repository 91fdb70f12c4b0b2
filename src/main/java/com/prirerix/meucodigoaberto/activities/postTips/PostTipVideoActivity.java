/*
 * Records a short video for a tip, plays it back and posts it. onCreate binds the views and at
 * once starts a capture app that writes to a random .mp4 in the app folder. An OK capture is
 * played in the VideoView, and anything else closes the screen. Send starts a worker thread. On
 * that thread, sendVideoToS3 compresses and uploads the file and builds a "video" Post, then
 * sendPost submits it through Retrofit. videoFilePath, post and progressDialog are shared between
 * the UI thread, the worker thread and the callbacks.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.PostsAPI;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.models.Tip;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.core.utils.MediaCompression;
import com.prirerix.meucodigoaberto.core.utils.MediaFolder;

import java.io.File;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostTipVideoActivity extends AppCompatActivity {

    @InjectView(R.id.post_tip_video_vv_video)
    VideoView videoView;

    @InjectView(R.id.post_tip_video_btn_send)
    Button btnSend;

    @InjectView(R.id.post_tip_video_sw_public)
    Switch swPublic;

    /**
     * Request code for the capture. It is the only code onActivityResult accepts, and every other
     * result closes the screen.
     */
    int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Set before the capture app starts and stays null if no app can record video, which makes
     * Send do nothing.
     */
    String videoFilePath;
    ProgressDialog progressDialog;

    // Models
    Post post;
    Tip tip;
    /**
     * Built in onCreate, and its id goes into the S3 key and the post.
     */
    User currentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_tip_video);

        //Recieve extras
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "tip" extra supplies the dialog title and the tip id used in the key and the post.
        tip = (Tip) getIntent().getSerializableExtra("tip");
        currentUser = new User(this);

        //Butterknife
        ButterKnife.inject(this);

        // OnCreate events
        dispatchTakeVideoIntent();

        //Event listeners
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until a capture has been started, because upload and compression
                // need this path.
                if (PostTipVideoActivity.this.videoFilePath != null) {
                    // The dialog is indeterminate and shown on the UI thread before the worker
                    // thread starts.
                    progressDialog = ProgressDialog.show(PostTipVideoActivity.this, PostTipVideoActivity.this.tip.title, "Enviando...", true);
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                sendVideoToS3();
                            } catch (final AmazonClientException e) {
                                // A failed upload closes the dialog on the UI thread and keeps the
                                // screen open, so sending can be retried.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        PostTipVideoActivity.this.progressDialog.dismiss();
                                        PostTipVideoActivity.this.progressDialog = null;
                                        Toast.makeText(PostTipVideoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Reached only when compression and upload did not throw, so post is
                            // already set.
                            sendPost();
                        }
                    };
                    t.start();
                }

            }
        });
    }

    // Attach the media controller once the video size is known
    @Override
    protected void onPostResume() {
        // The prepared listener is registered again on every resume. Once the player reports a
        // size, a media controller is attached to the video.
        super.onPostResume();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // A new controller anchored to the VideoView is created on each size
                        // change and replaces the previous one.
                        MediaController vidControl = new MediaController(PostTipVideoActivity.this);
                        vidControl.setAnchorView(videoView);
                        videoView.setMediaController(vidControl);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK capture is played. A cancelled capture or any other request code closes the
        // screen.
        if(requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            Uri vidUri = Uri.parse(videoFilePath);
            // The recorded file at videoFilePath is handed to the VideoView and starts playing at
            // once.
            videoView.setVideoURI(vidUri);
            videoView.start();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    // Video Handling
    //
    private void dispatchTakeVideoIntent() {
        final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            // A random UUID name gives each recording its own file, such as "<app
            // folder>/<uuid>.mp4".
            File mediaFile = new File(MediaFolder.getAppFolder() + "/" + UUID.randomUUID().toString() + ".mp4");
            videoFilePath = mediaFile.getAbsolutePath();
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
            // Asks the recorder to stop after 15 seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15); //15 seconds
            // EXTRA_VIDEO_QUALITY takes 0 for low quality and 1 for high quality.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // Asks the recorder to use landscape orientation.
            takeVideoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    //
    // Video upload
    //
    private void sendVideoToS3(){
        // Setup amazon client
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(getResources().getString(R.string.aws_id), getResources().getString(R.string.aws_key)));
        // The endpoint, like the credentials, is read from string resources.
        s3Client.setEndpoint(getResources().getString(R.string.s3_endpoint));

        // Setup videoID, compress the video and send it to aws
        String videoId = currentUser.id + "_" + tip.id + "_" + UUID.randomUUID().toString();
        // Compression runs on the worker thread and returns the path of the compressed file. That
        // file is uploaded, not the original recording.
        String videoCompressed = new MediaCompression(this).compressVideo(videoFilePath);
        // The object is stored in bucket "meucodigoaberto" at "cache/<userId>_<tipId>_<uuid>". For
        // example, user 7 and tip 3 give "cache/7_3_<uuid>".
        PutObjectRequest por = new PutObjectRequest("meucodigoaberto", "cache/" + videoId, new File(videoCompressed));
        // This blocks until the upload ends. A failure throws AmazonClientException to the caller,
        // and post is left unset.
        s3Client.putObject(por);

        // Setup post
        post = new Post(currentUser.id, tip.id, swPublic.isChecked(), "video");
        // The post refers to the upload by the id without the "cache/" prefix.
        post.videoCacheId = videoId;
    }

    /**
     * Called on the worker thread after a successful upload; Retrofit still delivers the callbacks
     * on the main thread.
     */
    private void sendPost(){

        //Setup request
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        final PostsAPI mca = restAdapter.create(PostsAPI.class);

        // Sends the post built by sendVideoToS3, with the user id passed as well.
        mca.post(currentUser.id, post, new Callback<Post>() {
            @Override
            public void success(Post post, Response response) {
                // On success the dialog is closed and cleared, and the screen finishes.
                PostTipVideoActivity.this.progressDialog.dismiss();
                PostTipVideoActivity.this.progressDialog.cancel();
                PostTipVideoActivity.this.progressDialog = null;
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the screen stays open, and Send can be tapped again. A retry
                // compresses and uploads the video again under a new key.
                PostTipVideoActivity.this.progressDialog.dismiss();
                PostTipVideoActivity.this.progressDialog.cancel();
                PostTipVideoActivity.this.progressDialog = null;
                Toast.makeText(PostTipVideoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
