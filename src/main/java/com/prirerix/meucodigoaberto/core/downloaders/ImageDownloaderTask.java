/*
 * Resolves a stored image id to a URL on a background thread, then loads it with Picasso back on
 * the main thread. With a target view it shows a placeholder while loading, either the caller's
 * drawable or a default one. Without a view it only fills Picasso's cache.
 */
package com.prirerix.meucodigoaberto.core.downloaders;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prirerix.meucodigoaberto.R;
import com.squareup.picasso.Picasso;

public class ImageDownloaderTask extends AsyncTask<Void, Void, Uri> {

    private ImageView userPhotoView;
    private String photoId;
    private Context context;
    /**
     * This is a drawable resource id; 0 means none was given, and the default loading drawable is
     * used instead.
     */
    private int placeholderPhoto;

    public ImageDownloaderTask(Context context, String photoId, int placeholderPhoto, ImageView userPhotoView) {
        super();
        this.context = context;
        this.photoId = photoId;
        this.placeholderPhoto = placeholderPhoto;
        this.userPhotoView = userPhotoView;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return new S3UrlGenerator(context, photoId, "image/*").generate();
    }

    /**
     * This runs on the main thread, which Picasso's into() requires.
     */
    @Override
    protected void onPostExecute(Uri url) {
        if(userPhotoView != null) {
            if(placeholderPhoto != 0) {
                Picasso
                        .with(context)
                        .load(url)
                        .placeholder(context.getResources().getDrawable(placeholderPhoto))
                        .into(userPhotoView);
            } else {
                Picasso
                        .with(context)
                        .load(url)
                        .placeholder(context.getResources().getDrawable(R.drawable.carregando))
                        .into(userPhotoView);
            }
        } else {
            // With no target view the image is only fetched into Picasso's cache.
            Picasso
                    .with(context)
                    .load(url)
                    .fetch();
        }
    }
}
