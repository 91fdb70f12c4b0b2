/*
 * Loads the tips of the chapter passed as the "chapter" extra and shows one TipItemFragment card
 * per tip in a ViewPager. onCreate reads the chapter, sets the title from its number and sends the
 * single request. The progress bar shows until the answer comes and is hidden on both success and
 * failure. The pager gets its adapter only on success, so after a failed load it stays empty with
 * a toast and the request is not sent again.
 */
package com.prirerix.meucodigoaberto.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.ChaptersAPI;
import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.Tip;
import com.prirerix.meucodigoaberto.fragments.TipItemFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The tips of one chapter (extra "chapter") as swipeable cards.
 */
public class TipCardsActivity extends AppCompatActivity {

    Chapter chapter;
    ViewPager pager;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_cards);

        chapter = (Chapter) getIntent().getSerializableExtra("chapter");

        // The chapter number fills the format, so chapter 3 gives "Capítulo 3".
        getSupportActionBar().setTitle(String.format("Capítulo %d", chapter.number));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (ViewPager) findViewById(R.id.tip_cards_pager);
        progressBar = (ProgressBar) findViewById(R.id.tip_cards_progress);

        getTips();
    }

    private void getTips() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        // Sent once per onCreate. Tips are asked for by chapter.id, while the title shows
        // chapter.number.
        restAdapter.create(ChaptersAPI.class).getChapterTips(chapter.id, new Callback<ArrayList<Tip>>() {
            // The tips parameter is final so the anonymous adapter can keep reading it for each
            // position and for the count.
            @Override
            public void success(final ArrayList<Tip> tips, Response response) {
                progressBar.setVisibility(View.GONE);
                // One card per tip.
                pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // FragmentStatePagerAdapter creates cards on demand and may drop far-off
                        // ones, so each card is built again from the tip list and this chapter.
                        return TipItemFragment.newInstance(tips.get(position), chapter);
                    }

                    @Override
                    public int getCount() {
                        // An empty tip list gives a pager with no cards.
                        return tips.size();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(TipCardsActivity.this, "Não foi possível carregar as dicas.", Toast.LENGTH_LONG).show();
            }
        });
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
