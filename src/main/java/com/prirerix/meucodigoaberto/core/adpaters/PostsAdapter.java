/*
 * Builds one row per post, choosing a layout by post.kind: a note, a photo, a video in a WebView,
 * or an audio player. Each call inflates a fresh layout for the current kind and does not reuse
 * convertView, so rows of different kinds never share views. Photo and video addresses come from
 * S3UrlGenerator, and photos load through Picasso with a loading placeholder. The constructor
 * needs an Activity context, because it reads the screen width that later sizes video players as
 * squares.
 */
package com.prirerix.meucodigoaberto.core.adpaters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.downloaders.S3UrlGenerator;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.ui.AudioController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostsAdapter extends BaseAdapter {

    double timeElapsed = 0, finalTime = 0;
    Handler durationHandler = new Handler();

    private Context context;
    private ArrayList<Post> posts;

    int screenWidth;

    public PostsAdapter(Context context, ArrayList<Post> posts) {
        this.posts = posts;
        this.context = context;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // This width is fixed at construction and is used only by the video case; the photo case
        // reads the display width again at bind time.
        this.screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return this.posts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Post post = posts.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // A kind outside these four falls to the default case, which shows an empty note layout.
        switch (post.kind) {
            case "note":
                convertView = inflater.inflate(R.layout.item_note_post, parent, false);

                TextView note_item_tv_date = (TextView) convertView.findViewById(R.id.post_note_item_tv_date);
                TextView note_item_tv_note = (TextView) convertView.findViewById(R.id.post_note_item_tv_note);

                // For an empty note both the date and the text keep whatever the layout defines,
                // and isEmpty requires note to be non-null.
                if(!post.note.isEmpty()) {
                    note_item_tv_date.setText(post.timeAgo);
                    note_item_tv_note.setText(post.note);
                }
                break;
            case "photo":
                convertView = inflater.inflate(R.layout.item_photo_post, parent, false);

                TextView photo_item_tv_date = (TextView) convertView.findViewById(R.id.item_post_photo_tv_date);
                final ImageView item_photo_post_img_photo = (ImageView) convertView.findViewById(R.id.item_photo_post_img_photo);

                // The photo slot is made square by giving it a height equal to the display width,
                // set before the view is measured.
                item_photo_post_img_photo.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels;

                if(!post.photoId.isEmpty()) {
                    // As with notes, the date is filled only when there is content to show.
                    photo_item_tv_date.setText(post.timeAgo);

                    Uri url = new S3UrlGenerator(context, post.photoId, "image/*").generate();
                    Picasso.with(context)
                            .load(url)
                            .placeholder(context.getResources().getDrawable(R.drawable.carregando))
                            .into(item_photo_post_img_photo);
                }
                break;
            case "video":
                convertView = inflater.inflate(R.layout.item_video_post, parent, false);

                TextView item_post_video_tv_date = (TextView) convertView.findViewById(R.id.item_post_video_tv_date);
                LinearLayout mContainer = (LinearLayout) convertView.findViewById(R.id.item_post_video_container);

                // Without a video id the container stays empty and the date is left unset.
                if(!post.videoId.isEmpty()) {
                    item_post_video_tv_date.setText(post.timeAgo);

                    Uri videoUri = new S3UrlGenerator(context, post.videoId, "video/*").generate();
                    final String html = "<html><body style='margin: 0; background-color: black;'><video controls  width='100%' height='100%' poster='https://media2.wnyc.org/i/620/372/l/80/1/blackbox.jpeg'><source src=\"" + videoUri.toString() + "\" type='video/mp4'></video></body></html>";

                    WebView webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.setWebChromeClient(new WebChromeClient());
                    // The WebView is sized as a square the width of the screen, matching the photo
                    // slot.
                    webView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                    mContainer.addView(webView);
                }
                break;
            case "audio":
                convertView = inflater.inflate(R.layout.item_audio_post, parent, false);

                TextView audio_item_tv_date = (TextView) convertView.findViewById(R.id.item_audio_post_tv_date);

                audio_item_tv_date.setText(post.timeAgo);

                // The controller gets the freshly inflated audio row and the post's audio id, and
                // it is not stored here.
                new AudioController(context, convertView, post.audioId);
                break;
            default:
                convertView = inflater.inflate(R.layout.item_note_post, parent, false);
                break;
        }
        return convertView;
    }
}
