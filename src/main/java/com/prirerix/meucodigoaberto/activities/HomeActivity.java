/*
 * Hosts the main screen: a container whose content is swapped among four fragments, a custom
 * action bar whose title and right button follow the current fragment, and a left sliding menu
 * with the signed-in user's name, email and photo. onCreate builds the action bar before the menu
 * and fills the user info before loading the chapters fragment, because getFragment and
 * fieldUserInfo write to views those steps create. Menu buttons, the action bar and two fragment
 * callbacks all lead to onClick or callFragment. lastFragment records the current screen so the
 * right button knows what to open, and quitting clears stored preferences and goes to the welcome
 * screen.
 */
package com.prirerix.meucodigoaberto.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.downloaders.ImageDownloaderTask;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.fragments.AboutBookFragment;
import com.prirerix.meucodigoaberto.fragments.ChaptersFragment;
import com.prirerix.meucodigoaberto.fragments.FeedsFragment;
import com.prirerix.meucodigoaberto.fragments.SearchFriendsFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class HomeActivity extends AppCompatActivity
        implements View.OnClickListener,
                   ChaptersFragment.FragmentListener,
                   FeedsFragment.FragmentListener {

    /**
     * Codes passed to callFragment and stored in lastFragment; getFragment maps each one to a
     * fragment class and a title.
     */
    public final static int CHAPTERS_FRAGMENT = 0;
    public final static int FEEDS_FRAGMENT = 1;
    public final static int ABOUT_BOOK_FRAGMENT = 2;
    public final static int SEARCH_FRIENDS_FRAGMENT = 3;

    ImageButton actionButton;
    TextView fragmentName;
    SlidingMenu menu;
    TextView tvName, tvEmail;
    ImageView imgPhotoUser;

    /**
     * Written by getFragment and read by executeSettingsButton. It starts at 0, the same value as
     * CHAPTERS_FRAGMENT.
     */
    int lastFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        attachCustomActionBar();
        attachLeftMenu();

        fieldUserInfo();

        callFragment(CHAPTERS_FRAGMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored user again each time the activity returns to the foreground, so the
        // menu header shows current name, email and photo.
        fieldUserInfo();
    }

    /**
     * Overridden with an empty body, so the back key neither pops the fragment stack nor leaves
     * this screen.
     */
    @Override
    public void onBackPressed(){
        //do nothing
    }

    @Override
    public void callFragment(final int fragment) {
        // The Handler uses the calling thread's looper. The fragment swap, and the title and
        // button changes made in getFragment, happen 400 ms after the call.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment calledFragment = getFragment(fragment);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // The transaction goes on the back stack under the code as a string, for example
                // "1" for FEEDS_FRAGMENT, and the new fragment is tagged "fragment" in the
                // container.
                transaction.addToBackStack(String.valueOf(fragment));
                transaction.replace(R.id.home_frame_layout, calledFragment, "fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }, 400);

    }

    /**
     * Opens the friends/followers list. type travels as the "type" extra that
     * FriendFollowersActivity reads: "friends" shows who the user follows, and any other value
     * shows followers.
     */
    @Override
    public void callFriendFollower(String type) {
        //call deail
        Intent intent = new Intent(this, FriendFollowersActivity.class);
        Bundle b = new Bundle();
        b.putString("type", type);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Besides building the fragment, it records the code in lastFragment and sets the action bar
     * title and right button: a settings icon for chapters, a search icon for feeds, and hidden
     * for the other two. An unknown code returns null and leaves the title unchanged.
     */
    private Fragment getFragment(int fragment) {
        lastFragment = fragment;
        Fragment fragmentResult;
        switch (fragment) {
            case CHAPTERS_FRAGMENT:
                fragmentName.setText(getString(R.string.title_activity_home));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_dark));
                fragmentResult = new ChaptersFragment();
                break;
            case FEEDS_FRAGMENT:
                fragmentName.setText(getString(R.string.title_fragment_feeds));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_search_api_mtrl_alpha));
                fragmentResult = new FeedsFragment();
                break;
            case ABOUT_BOOK_FRAGMENT:
                fragmentName.setText(getString(R.string.title_fragment_about_book));
                actionButton.setVisibility(View.GONE);
                fragmentResult = new AboutBookFragment();
                break;
            case SEARCH_FRIENDS_FRAGMENT:
                fragmentName.setText(getString(R.string.title_activity_search_friends));
                actionButton.setVisibility(View.GONE);
                fragmentResult = new SearchFriendsFragment();
                break;
            default:
                fragmentResult = null;
                break;
        }
        return fragmentResult;
    }

    // sliding menu
    private void attachLeftMenu() {
        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        // The menu slides from the left over the whole window, and a swipe can start anywhere on
        // screen because of full-screen touch mode; 0.35 is the fade degree applied while sliding.
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.fragment_menu);

        // Views are found in the menu layout set just above, not in the activity's content view;
        // fieldUserInfo fills these fields.
        tvName = (TextView) menu.getMenu().findViewById(R.id.menu_tv_name);
        tvEmail = (TextView) menu.getMenu().findViewById(R.id.menu_tv_email);
        Button btnQuit = (Button) menu.getMenu().findViewById(R.id.menu_btn_quit);
        Button btnFeed = (Button) menu.getMenu().findViewById(R.id.menu_btn_feed);
        Button btnSearchFriends = (Button) menu.getMenu().findViewById(R.id.menu_btn_search_friends);
        Button btnHome = (Button) menu.getMenu().findViewById(R.id.menu_btn_home);
        Button btnAboutBook = (Button) menu.getMenu().findViewById(R.id.menu_btn_about_book);
        imgPhotoUser = (ImageView) menu.getMenu().findViewById(R.id.menu_img_profile_photo);

        // All five buttons share this activity's onClick, which tells them apart by view id.
        btnQuit.setOnClickListener(this);
        btnFeed.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnAboutBook.setOnClickListener(this);
        btnSearchFriends.setOnClickListener(this);
    }

    /**
     * Builds the stored user through the User constructor and fills the menu header. The photo
     * download starts only when photoId is non-empty, passing a default avatar resource alongside
     * the target image view.
     */
    private void fieldUserInfo() {
        User currentUser = new User(this);
        tvName.setText(currentUser.name);
        tvEmail.setText(currentUser.email);
        // pegar a foto do user
        if(!currentUser.photoId.isEmpty()) {
            new ImageDownloaderTask(this, currentUser.photoId, R.drawable.default_avatar_black, imgPhotoUser).execute();
        }
    }

    // Custom ActionBar
    private void attachCustomActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_custom, null);

        ImageButton menuButton = (ImageButton)mCustomView.findViewById(R.id.menu_button);
        // Kept as fields because getFragment later changes their text, icon and visibility.
        actionButton = (ImageButton)mCustomView.findViewById(R.id.settings_button);
        fragmentName = (TextView) mCustomView.findViewById(R.id.title_text);


        // Both buttons go to onClick: the left toggles the sliding menu, and the right acts
        // according to lastFragment.
        menuButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                // toggle(true) animates the menu open or closed; each menu entry closes it before
                // the delayed fragment swap.
                menu.toggle(true);
                break;
            case R.id.settings_button:
                executeSettingsButton();
                break;
            case R.id.menu_btn_home:
                menu.toggle(true);
                callFragment(CHAPTERS_FRAGMENT);
                break;
            case R.id.menu_btn_feed:
                menu.toggle(true);
                callFragment(FEEDS_FRAGMENT);
                break;
            case R.id.menu_btn_search_friends:
                menu.toggle(true);
                callFragment(SEARCH_FRIENDS_FRAGMENT);
                break;
            case R.id.menu_btn_about_book:
                menu.toggle(true);
                callFragment(ABOUT_BOOK_FRAGMENT);
                break;
            case R.id.menu_btn_quit:
                // The dialog can't be dismissed by tapping outside. Yes empties the "mca"
                // preferences and leaves for WelcomeActivity; No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.menu_quit_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.prompt_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //limpa sharedPreferences
                                SharedPreferences settings = getSharedPreferences("mca", MODE_PRIVATE);
                                settings.edit().clear().apply();

                                //redireciona para welcome activity
                                redirectTo(WelcomeActivity.class);
                            }
                        })
                        .setNegativeButton(getString(R.string.prompt_no), null).show();
                break;

        }
    }

    private void executeSettingsButton() {
        // Chapters opens settings and feeds opens the friend search. For the other two codes the
        // button is hidden in getFragment, so nothing happens here.
        switch (lastFragment) {
            case CHAPTERS_FRAGMENT:
                callActivity(SettingsActivity.class);
                break;
            case FEEDS_FRAGMENT:
                callActivity(SearchFriendsActivity.class);
                break;
        }
    }

    /**
     * Starts the destination and finishes this activity from a new thread, so the home screen is
     * removed once the destination is launched. Exceptions are logged, not thrown.
     */
    private void redirectTo(Class destiny) {
        Thread background = new Thread() {
            public void run() {
                try {
                    Intent myIntent = new Intent(HomeActivity.this, destiny);
                    startActivity(myIntent);
                    finish();
                } catch (Exception e) {
                    Log.d("Error:", e.getMessage());
                }
            }
        };

        background.start();
    }

    /**
     * Like redirectTo, but it runs on the calling thread and doesn't finish, so this screen stays
     * beneath the new one.
     */
    private void callActivity(Class destiny) {
        try {
            Intent myIntent = new Intent(HomeActivity.this, destiny);
            startActivity(myIntent);
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }
}
