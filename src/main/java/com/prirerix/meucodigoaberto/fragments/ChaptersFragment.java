/*
 * Shows the current user's header (name, follower and following counts, photo) above a grid of
 * chapters, with both refreshed from the REST API on every resume. onCreateView injects the views,
 * builds the Retrofit RestAdapter and builds the user from the activity. onResume fills the header
 * from that user, refetches and saves the user, and fetches the chapter list. Tapping a chapter
 * opens TipCardsActivity with that chapter, and the two count buttons pass a type string to the
 * host activity through FragmentListener, which onAttach requires.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.activities.TipCardsActivity;
import com.prirerix.meucodigoaberto.core.adpaters.ChaptersAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.ChaptersAPI;
import com.prirerix.meucodigoaberto.core.api.UserAPI;
import com.prirerix.meucodigoaberto.core.downloaders.ImageDownloaderTask;
import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.User;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChaptersFragment extends Fragment implements View.OnClickListener{
	@InjectView(R.id.home_gv_chapters)
	GridView gridChapters;
	@InjectView(R.id.chapters_tv_user_name)
	TextView tvUserName;
	@InjectView(R.id.chapters_scroll_view)
	ScrollView scrollView;
	@InjectView(R.id.chapters_img_profile_photo)
	RoundedImageView imgPhoto;
	@InjectView (R.id.chapters_pb_loading_chapters)
	ProgressBar progressChapters;
	@InjectView (R.id.chapters_btn_followers)
	Button btnFollowers;
	@InjectView (R.id.chapters_btn_friends)
	Button btnFriends;
		
	RestAdapter restAdapter;
	
	User currentUser;
	
	/**
	 * True until the first successful chapter load, so the delayed scroll to the top runs once per
	 * fragment instance and not on every resume.
	 */
	boolean isCreatedNow = true;
	
	/**
	 * Set in onAttach and cleared in onDetach; onClick dereferences it, so clicks are expected
	 * only while the fragment is attached.
	 */
	private FragmentListener mListener;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapters, container, false);        
        ButterKnife.inject(this, view);
	        
        // Each of the two BaseAPI instances supplies one setting: the log level or the request
        // interceptor used by every API call made through this adapter.
        restAdapter = new RestAdapter.Builder()
		   .setLogLevel(new BaseAPI(getActivity()).LOG_LEVEL)
		   .setEndpoint(getString(R.string.base_app_url))
		   .setRequestInterceptor(new BaseAPI(getActivity()).REQUEST_INTERCEPTOR)
		   .build();
        
        // currentUser.id taken from this object is the id that both getChapters and
        // bindCurrentUser send.
        currentUser  = new User(getActivity());
               
        /*====================================================================
		 * CLICK LISTENERS
		 * ====================================================================
		 */
        
        btnFriends.setOnClickListener(this);
        btnFollowers.setOnClickListener(this);
        
        return view;
    }
	
    //field all the user info we have in the cell
	private void fieldUserInfo(boolean downloadPhoto) { 
		tvUserName.setText(currentUser.name);
		// %d requires integral counts; a followersCount of 12 gives "12 seguidores".
		btnFollowers.setText(String.format("%d seguidores", currentUser.followersCount));
		btnFriends.setText(String.format("%d seguindo", currentUser.friendsCount));
		
		// photoId is dereferenced, so it must be non-null. onResume passes false, so the photo is
		// downloaded only once bindCurrentUser has a fresh user.
		if(!currentUser.photoId.isEmpty() && downloadPhoto){
			new ImageDownloaderTask(getActivity(),  currentUser.photoId, R.drawable.default_avatar, imgPhoto).execute();
		}
	}
    
    private void getChapters(){

		ChaptersAPI mca = restAdapter.create(ChaptersAPI.class);
		// Each resume sends a new request, and success sets a new adapter, which replaces the
		// grid's previous contents.
		mca.getChapters(currentUser.id, new Callback<ArrayList<Chapter>>() {
			
			@Override
			public void success(ArrayList<Chapter> chapterList, Response response) {
				// An answer that arrives after the fragment left its activity is dropped.
				if(!isAdded()) return;
				progressChapters.setVisibility(View.GONE);
				// cAdapter is final so that the click listener can look up the tapped Chapter by
				// its index.
				final ChaptersAdapter cAdapter = new ChaptersAdapter(getActivity(), chapterList);
				gridChapters.setAdapter(cAdapter);
				gridChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						Chapter chapter = (Chapter) cAdapter.getItem(index);
						Intent intent = new Intent(getActivity(), TipCardsActivity.class);
						Bundle b = new Bundle();
						// putSerializable requires Chapter to be Serializable; the chapter travels
						// in the intent under the key "chapter".
						b.putSerializable("chapter", chapter);
						intent.putExtras(b);
						startActivity(intent);
					}
				});
				
				if(isCreatedNow){
					// The scroll back to the top waits 400 ms after the new adapter is set and
					// happens only on the first successful load.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, 0);
							
						}
					}, 400);
					isCreatedNow = false;
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
    
  	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			// Rethrowing with the activity's name makes a host without FragmentListener fail at
			// attach time, not at the first button click.
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The header is first filled from the user built in onCreateView, without the photo. The
		// user refresh and the chapter fetch then run independently, and both send that same id.
		fieldUserInfo(false);
		bindCurrentUser();
		getChapters();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.chapters_btn_followers:{
				// The host receives "followers" or "friends" as the type, depending on which
				// button was tapped.
				mListener.callFriendFollower("followers");
				break;
			}
			case R.id.chapters_btn_friends:{
				mListener.callFriendFollower("friends");
				break;
			}
		}	
	}
	
	//Bind current user
	private void bindCurrentUser() {
		UserAPI userAPI = restAdapter.create(UserAPI.class);
		
	    userAPI.getUser(currentUser.id, new Callback<User>() {
			
			@Override
			public void success(User user, Response response) {
				// The callback returns early once the fragment is detached, because getActivity
				// would then give null for the save and the toast.
				if(!isAdded()) return;
				currentUser = user;
				// The fetched user replaces currentUser before it is saved. fieldUserInfo(true)
				// then redraws the header and downloads the photo.
				currentUser.saveToSharedPreferences(getActivity());
				fieldUserInfo(true);
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				if(!isAdded()) return;
				// On failure, Retrofit's error message is shown as a short toast, and the header
				// keeps the values it already shows.
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
  	
	/**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface FragmentListener {
        public void callFragment(int fragment);
        public void callFriendFollower(String type);
    }

}
