/*
 * Builds feed rows for posts, each with the author's name and photo, how long ago it was posted,
 * chapter and tip labels, and a media area whose content depends on post.kind: an audio
 * controller, a note, a photo or a video inside a WebView. Rows are recycled through a ViewHolder
 * kept in the view's tag, and the media area is emptied on reuse before the current post's media
 * is added. Tapping the name or the photo opens FriendActivity with the post's user serialized
 * under "user". Photo and video addresses come from S3UrlGenerator, given the stored id and a MIME
 * pattern, and Picasso loads the images.
 */
package com.prirerix.meucodigoaberto.core.adpaters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.prirerix.meucodigoaberto.activities.FriendActivity;
import com.prirerix.meucodigoaberto.core.downloaders.S3UrlGenerator;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.ui.AudioController;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedAdapter extends BaseAdapter {

    private Context context;
    private int screenWidth;
    private List<Post> posts;

    public FeedAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;

        // The screen width is read once here and later sets both the photo's minimum height and
        // the square video size, so the context must be an Activity.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth = displaymetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int i) {
        return posts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Unlike the other adapters, the row id here is the post's own id.
        return posts.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final Post post = posts.get(i);

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_feed, null);

            viewHolder = new ViewHolder();

            viewHolder.mediaContainer = (LinearLayout) view.findViewById(R.id.item_feed_media_container);
            viewHolder.userName = (TextView) view.findViewById(R.id.item_feed_tv_name);
            viewHolder.timeAgo = (TextView) view.findViewById(R.id.item_feed_tv_time_ago);
            viewHolder.chapterTip = (TextView) view.findViewById(R.id.item_feed_tv_chapter_tip);
            viewHolder.chapterTitle = (TextView) view.findViewById(R.id.item_feed_tv_chapter);
            viewHolder.tipTitle = (TextView) view.findViewById(R.id.item_feed_tv_tip);
            viewHolder.userPhoto = (ImageView) view.findViewById(R.id.item_feed_img_photo);

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // A recycled row still holds the previous post's media; without this call the new
            // media would be added beneath it.
            viewHolder.mediaContainer.removeAllViews();
        }

        viewHolder.userName.setText(post.user.name);
        viewHolder.timeAgo.setText(post.timeAgo);
        // The resource format string receives the chapter number first and the tip number second.
        viewHolder.chapterTip.setText(String.format(context.getString(R.string.tip_actionbar_title), post.chapter.number, post.tip.number));
        viewHolder.chapterTitle.setText(post.chapter.title);
        viewHolder.tipTitle.setText(post.tip.title);
        // Video rows get a black backdrop, which matches the black page body of the embedded
        // player, and every other kind gets grey.
        viewHolder.mediaContainer.setBackgroundColor(post.kind.equals("video") ? Color.BLACK : context.getResources().getColor(R.color.chapter_grey));

        // Listeners are set again on each bind so that a recycled row opens the user of the post
        // it now shows, because each listener captures the final post variable.
        viewHolder.userName.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FriendActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("user", post.user);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        viewHolder.userPhoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FriendActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("user", post.user);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        // An empty photoId falls back to the bundled avatar; isEmpty also means photoId must not
        // be null.
        if (!post.user.photoId.isEmpty()) {
            // Clearing the old avatar first keeps the previous user's face from showing while the
            // new image loads.
            viewHolder.userPhoto.setImageDrawable(null);
            Uri imageUri = new S3UrlGenerator(context, post.user.photoId, "image/*").generate();
            Picasso.with(context)
                    .load(imageUri)
                    .placeholder(context.getResources().getDrawable(R.drawable.default_avatar_black))
                    .into(viewHolder.userPhoto);
        } else {
            // Loading through Picasso instead of setting the resource directly lets it replace any
            // request still pending for this recycled ImageView.
            Picasso.with(context).load(R.drawable.default_avatar_black).into(viewHolder.userPhoto);
        }

        // A kind outside these four cases leaves the media area empty, with only the grey
        // background from above.
        switch (post.kind) {
            case "audio":
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the container as root attaches the inflated controls to it. The
                // controller then gets the whole row together with the audio id, and it is not
                // kept anywhere.
                inflater.inflate(R.layout.audio_controller, viewHolder.mediaContainer);
                new AudioController(context, view, post.audioId);
                break;
            case "note":
                TextView tvNote = new TextView(context);
                tvNote.setText(post.note);
                tvNote.setBackgroundColor(Color.WHITE);
                tvNote.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                float d = context.getResources().getDisplayMetrics().density;
                // The dp values are converted to pixels and rounded to the nearest pixel: at
                // density 1.5 this gives 30*1.5+0.5=45.5, so 45, and 15*1.5+0.5=23, so 23.
                int margin = (int)(30 * d + 0.5f); // horizontal padding in pixels
                int padding = (int)(15 * d + 0.5f); // vertical padding in pixels

                tvNote.setPadding(margin, padding, margin, padding);

                viewHolder.mediaContainer.addView(tvNote);
                break;
            case "photo":
                ImageView imgPhoto = new ImageView(context);
                imgPhoto.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The minimum height reserves a square slot the width of the screen before the
                // image arrives, and adjustViewBounds lets a loaded image keep its aspect ratio.
                imgPhoto.setMinimumHeight(screenWidth);
                imgPhoto.setAdjustViewBounds(true);
                viewHolder.mediaContainer.addView(imgPhoto);

                // With no photo id the empty square ImageView stays in place.
                if (!post.photoId.isEmpty()) {
                    Uri imageUri = new S3UrlGenerator(context, post.photoId, "image/*").generate();
                    Picasso.with(context)
                            .load(imageUri)
                            .placeholder(context.getResources().getDrawable(R.drawable.carregando))
                            .into(imgPhoto);
                }
                break;
            case "video":
                // With no video id nothing is added, so the row shows only the black backdrop.
                if (!post.videoId.isEmpty()) {
                    Uri videoUri = new S3UrlGenerator(context, post.videoId, "video/*").generate();
                    // The page wraps the generated URI in an HTML5 video element with controls
                    // that fills the whole page.
                    final String html = "<html><body style='margin: 0; background-color: black;'><video controls  width='100%' height='100%' poster='https://media2.wnyc.org/i/620/372/l/80/1/blackbox.jpeg'><source src=\"" + videoUri.toString() + "\" type='video/mp4'></video></body></html>";

                    WebView webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.setWebChromeClient(new WebChromeClient());
                    // The player is sized as a square the width of the screen, for example
                    // 1080x1080 pixels on a screen 1080 pixels wide.
                    webView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
                    // With a null base URL the page content is loaded from the string directly,
                    // and the video source is an absolute URI.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                    viewHolder.mediaContainer.addView(webView);
                }
                break;
        }

        return view;
    }

    static class ViewHolder {
        LinearLayout mediaContainer;
        TextView userName;
        TextView timeAgo;
        TextView chapterTip;
        TextView chapterTitle;
        TextView tipTitle;
        ImageView userPhoto;
    }
}
