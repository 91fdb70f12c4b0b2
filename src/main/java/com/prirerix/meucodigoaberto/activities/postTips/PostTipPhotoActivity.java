/*
 * Lets the user take a photo for a tip, crop it and post it. The first onResume opens the camera,
 * which writes to a random .jpg in the app folder. An OK capture leads to CropImageActivity, and
 * an OK crop result is decoded into thePic and shown. Send shows a dialog and starts a worker
 * thread. On that thread, sendPhotoToS3 uploads the image and builds the "photo" Post, then
 * sendPost submits it through Retrofit. imageFilePath, thePic, post and progressDialog carry state
 * between the lifecycle callbacks, the worker thread and the Retrofit callbacks.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.activities.CropImageActivity;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.PostsAPI;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.models.Tip;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.core.utils.ImageResizer;
import com.prirerix.meucodigoaberto.core.utils.MediaFolder;

import java.io.File;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostTipPhotoActivity extends AppCompatActivity {

    @InjectView(R.id.post_tip_photo_img_photo)
    ImageView imgPhoto;

    @InjectView(R.id.post_tip_photo_sw_public)
    Switch swPublic;

    @InjectView(R.id.post_tip_photo_btn_send)
    Button btnSend;

    /**
     * Holds the decoded image once a crop returns OK, and sendPhotoToS3 uploads it.
     */
    Bitmap thePic;
    /**
     * onActivityResult compares only against REQUEST_IMAGE_CAPTURE, so any other request code is
     * handled as a crop result.
     */
    public int REQUEST_IMAGE_CAPTURE = 1;
    public int REQUEST_IMAGE_CROP = 2;
    /**
     * Set just before the camera starts. Once it is non-null, onResume stops reopening the camera
     * when the user returns from the camera or the crop screen.
     */
    String imageFilePath;

    boolean imageFileCropped = false;
    /**
     * Shown on the UI thread when sending starts, then dismissed and set to null by the failure
     * handler or the Retrofit callbacks.
     */
    ProgressDialog progressDialog;

    // Models
    Post post;
    Tip tip;
    /**
     * Built once in onCreate, and its id goes into both the S3 key and the post.
     */
    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_tip_photo);

        //Recieve extras
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Tip comes from the "tip" extra. Its title heads the dialog, and its id goes into the
        // key and the post.
        tip = (Tip) getIntent().getSerializableExtra("tip");
        currentUser = new User(this);

        //Butterknife
        ButterKnife.inject(this);

        //Event listeners
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is indeterminate and titled with the tip's title, and it is shown
                // before the worker thread starts.
                progressDialog = ProgressDialog.show(PostTipPhotoActivity.this, PostTipPhotoActivity.this.tip.title, "Enviando...", true);
                // The upload and the request start off the main thread, because Android rejects
                // network calls made on the main thread.
                Thread thread = new Thread(){
                    public void run(){
                        try {
                            sendPhotoToS3();
                        } catch (final AmazonClientException e) {
                            // A failed upload closes the dialog on the UI thread and keeps the screen open,
                            // so sending can be retried.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    PostTipPhotoActivity.this.progressDialog.dismiss();
                                    PostTipPhotoActivity.this.progressDialog = null;
                                    Toast.makeText(PostTipPhotoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // Reached only when the upload did not throw, so post has already been
                        // built by sendPhotoToS3.
                        sendPost();
                    };
                };
                thread.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and after every return from a started activity. Because
        // imageFilePath is set before launch, the camera opens only once.
        if(imageFilePath == null )
            dispatchTakePictureIntent();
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

    // Bind crop data
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_IMAGE_CAPTURE) {
            // An OK capture moves on to cropping, and a cancelled capture closes the screen.
            if(resultCode == RESULT_OK && !imageFileCropped){
                cropImage();
            } else {
                finish();
            }
        } else {
            // The crop result: on OK, the file at imageFilePath (the path handed to the crop
            // screen) is decoded and shown. Otherwise the screen closes.
            if (resultCode == RESULT_OK) {
                thePic = BitmapFactory.decodeFile(imageFilePath);
                imgPhoto.setImageBitmap(thePic);
            } else {
                finish();
            }
        }
    }

    //
    // Image Handling
    //
    private void dispatchTakePictureIntent() {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // A random UUID name keeps each capture in its own file, such as "<app
            // folder>/<uuid>.jpg".
            File mediaFile = new File(MediaFolder.getAppFolder() + "/" + UUID.randomUUID().toString() + ".jpg");
            imageFilePath = mediaFile.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera app write the full image to this file instead of
            // returning a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    // Crop image using CropImageActivity
    private void cropImage(){
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("imagePath", imageFilePath);
        startActivityForResult(intent, REQUEST_IMAGE_CROP);
    }

    //
    // Image upload
    //
    private void sendPhotoToS3(){
        // Setup amazon client
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(getResources().getString(R.string.aws_id), getResources().getString(R.string.aws_key)));
        // The S3 endpoint comes from resources, like the credentials on the line above.
        s3Client.setEndpoint(getResources().getString(R.string.s3_endpoint));

        // Setup photoID and send image to aws
        String photoId = currentUser.id + "_" + tip.id + "_" + UUID.randomUUID().toString();
        // The object is stored in bucket "meucodigoaberto" under "cache/" plus the id. For
        // example, user 7 and tip 3 give "cache/7_3_<uuid>". ImageResizer writes thePic to a file
        // named after the id first.
        PutObjectRequest por = new PutObjectRequest("meucodigoaberto", "cache/" + photoId, ImageResizer.img2File(this, this.thePic, photoId));
        // This blocks the worker thread. A failure throws AmazonClientException to the caller
        // before post is built, so sendPost is never reached.
        s3Client.putObject(por);

        // Setup post with the photo reference
        post = new Post(currentUser.id, tip.id, swPublic.isChecked(), "photo");
        // The post refers to the upload by the id without the "cache/" prefix.
        post.photoCacheId = photoId;
    }

    /**
     * Called on the worker thread; the Retrofit callbacks still arrive on the main thread.
     */
    private void sendPost(){

        //Setup request
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        final PostsAPI mca = restAdapter.create(PostsAPI.class);

        // Sends the post built by sendPhotoToS3, with the user id passed as well.
        mca.post(currentUser.id, post, new Callback<Post>() {
            @Override
            public void success(Post post, Response response) {

                // On success the dialog is closed and cleared, and the screen finishes.
                PostTipPhotoActivity.this.progressDialog.dismiss();
                PostTipPhotoActivity.this.progressDialog.cancel();
                PostTipPhotoActivity.this.progressDialog = null;
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the screen stays open with the photo still loaded. Tapping Send again
                // uploads the photo once more under a new UUID key.
                PostTipPhotoActivity.this.progressDialog.dismiss();
                PostTipPhotoActivity.this.progressDialog.cancel();
                PostTipPhotoActivity.this.progressDialog = null;
                Toast.makeText(PostTipPhotoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
