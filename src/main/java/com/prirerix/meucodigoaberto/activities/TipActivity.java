/*
 * Shows one tip of a chapter and the stored user's posts on it, with three buttons that open the
 * note, photo or video post screens. The tip and chapter come from the starting intent and must
 * both be present, because the title and texts are read from them at once. The post list is
 * fetched through PostsAPI on every onResume, and each answer replaces the adapter, so returning
 * from a post screen refreshes it. The chosen post screen receives the same tip under the key
 * "tip".
 */
package com.prirerix.meucodigoaberto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.activities.postTips.PostTipNoteActivity;
import com.prirerix.meucodigoaberto.activities.postTips.PostTipPhotoActivity;
import com.prirerix.meucodigoaberto.activities.postTips.PostTipVideoActivity;
import com.prirerix.meucodigoaberto.core.adpaters.PostsAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.PostsAPI;
import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.models.Tip;
import com.prirerix.meucodigoaberto.core.models.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One tip (extras "tip" and "chapter"), the buttons to post on it and the user's posts on it.
 */
public class TipActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field because getPosts and onClick both need it after onCreate.
     */
    Tip tip;
    ListView lvPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);

        tip = (Tip) getIntent().getSerializableExtra("tip");
        Chapter chapter = (Chapter) getIntent().getSerializableExtra("chapter");

        // The chapter number and the tip number fill the resource pattern in that order.
        getSupportActionBar().setTitle(String.format(getString(R.string.tip_actionbar_title), chapter.number, tip.number));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.tip_tv_title)).setText(tip.title);
        TextView tvDescription = (TextView) findViewById(R.id.tip_tv_description);
        tvDescription.setText(tip.description);
        // Long descriptions scroll inside their few lines.
        tvDescription.setMovementMethod(new ScrollingMovementMethod());

        lvPosts = (ListView) findViewById(R.id.tip_lv_posts);
        // All three buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.tip_btn_note).setOnClickListener(this);
        findViewById(R.id.tip_btn_photo).setOnClickListener(this);
        findViewById(R.id.tip_btn_video).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time, so a post made meanwhile shows up.
        getPosts();
    }

    private void getPosts() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        // Sends the stored user's id together with this tip's id. A failed load keeps whatever
        // list was shown before and only shows a toast.
        restAdapter.create(PostsAPI.class).getPosts(new User(this).id, tip.id, new Callback<ArrayList<Post>>() {
            @Override
            public void success(ArrayList<Post> posts, Response response) {
                // Each answer gets a new adapter, which replaces the whole list instead of merging
                // with the old one.
                lvPosts.setAdapter(new PostsAdapter(TipActivity.this, posts));
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(TipActivity.this, "Não foi possível carregar as postagens.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Class destiny;
        switch (v.getId()) {
            case R.id.tip_btn_photo:
                destiny = PostTipPhotoActivity.class;
                break;
            case R.id.tip_btn_video:
                destiny = PostTipVideoActivity.class;
                break;
            // Any id other than photo or video, including the note button, opens the note screen.
            default:
                destiny = PostTipNoteActivity.class;
                break;
        }
        Intent intent = new Intent(this, destiny);
        // The post screens get the tip but not the chapter.
        intent.putExtra("tip", tip);
        startActivity(intent);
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
}
