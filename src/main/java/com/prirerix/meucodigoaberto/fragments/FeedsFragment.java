package com.prirerix.meucodigoaberto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.adpaters.FeedAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.PostsAPI;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.models.User;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the user's feed with pull-to-refresh, and loads more posts when the list is scrolled to
 * the bottom.
 */
public class FeedsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	@InjectView (R.id.feed_ll_no_feed)
	LinearLayout llNoFeed;
	@InjectView (R.id.feed_lv_feed)
	ListView lvFeed;
	@InjectView (R.id.feed_progress_bar)
	ProgressBar progressBar;
	@InjectView (R.id.feed_swipe_refresh)
	SwipeRefreshLayout swipeRefresh;
	
	private RestAdapter restAdapter;
	private FeedAdapter feedAdapter;
	
	View lvFeedFooter;
	
	/**
	 * Blocks overlapping load-more requests; it is cleared when a page comes back non-empty or
	 * fails, and when getPosts reloads the first page.
	 */
	private boolean isLoading;
	/**
	 * Sent as the third getFeed argument when scrolling; it starts at 2, grows by one after
	 * each non-empty page, and goes back to 2 when getPosts reloads the first page. getPosts
	 * sends 0 there.
	 */
	private int lastPage = 2; //this will be the page to be searched on scroll down
	
	
	private FragmentListener mListener;
	private List<Post> postList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        
        ButterKnife.inject(this, view);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.pink, R.color.default_pink, R.color.grey, R.color.default_green );
        
		
		restAdapter = new RestAdapter.Builder()
		   .setLogLevel(new BaseAPI(getActivity()).LOG_LEVEL)
		   .setEndpoint(getString(R.string.base_app_url))
		   .setRequestInterceptor(new BaseAPI(getActivity()).REQUEST_INTERCEPTOR)
		   .build();
		
		//add footer to listview
		lvFeedFooter = inflater.inflate(R.layout.footer_feed_list, lvFeed, false);
		// Added before any adapter is set, so ListView wraps the adapter in a
		// HeaderViewListAdapter; loadMorePosts casts to that type.
		lvFeed.addFooterView(lvFeedFooter);
		
		lvFeed.setOnScrollListener(new AbsListView.OnScrollListener() {
			int currentFirstVisibleItem;
			int currentVisibleItemCount;
			int currentTotalItemCount;
			int currentScrollState;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.currentTotalItemCount = totalItemCount;
			}
			
			private void isScrollCompleted(){
				// Bottom means first plus visible equals total, footer included, with scrolling
				// stopped; for example 5 + 3 == 8.
				if (this.currentFirstVisibleItem + this.currentVisibleItemCount == currentTotalItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
				    /*** hey we are at the bottom of the list ***/
					if(!isLoading){
						isLoading = true;
						
						// getLastPostId gives 0 when no id has been saved yet.
						loadMorePosts(getLastPostId());
					}
				}
			}
		});
		
		
        
        // The first page is requested on every view creation.
        getPosts();
      
        return view;
    }
    
  	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	private void getPosts(){
		PostsAPI mca = restAdapter.create(PostsAPI.class);
		User currentUser = new User(getActivity());
		mca.getFeed(currentUser.id, 0, 0, new Callback<ArrayList<Post>>() {
			
			@Override
			public void success(ArrayList<Post> posts, Response response) {
				// An answer that arrives after the fragment left its activity is dropped.
				if(!isAdded()) return;
				if(!posts.isEmpty()){
					postList = posts;
					// The first post's id in the batch is stored, and loadMorePosts sends it with
					// the next request.
					saveLastPostId(posts.get(0).id);
					// The first page was (re)loaded, so scrolling goes on from page 2.
					lastPage = 2;
					// After an empty page the footer is back, so setAdapter wraps the adapter again.
					if(lvFeed.getFooterViewsCount() == 0) lvFeed.addFooterView(lvFeedFooter);
					isLoading = false;
					
					feedAdapter = new FeedAdapter(getActivity(), postList);
					lvFeed.setAdapter(feedAdapter);
					lvFeed.setDrawingCacheEnabled(true);
					llNoFeed.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					lvFeed.setVisibility(View.VISIBLE);
				}else{
					llNoFeed.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					lvFeed.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				llNoFeed.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				lvFeed.setVisibility(View.GONE);
				
			}
		});
	}
	
	private void loadMorePosts(int lastPostId){
		PostsAPI mca = restAdapter.create(PostsAPI.class);
		User currentUser = new User(getActivity());
		mca.getFeed(currentUser.id, lastPostId, lastPage, new Callback<ArrayList<Post>>() {
			
			@Override
			public void success(ArrayList<Post> posts, Response response) {
				if(!isAdded()) return;
				if(posts.size() > 0){
					postList.addAll(posts);
					saveLastPostId(posts.get(0).id);
					((FeedAdapter)((HeaderViewListAdapter) lvFeed.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					isLoading = false;
					lastPage += 1;
				}else{
					// An empty page removes the footer and leaves isLoading true, so no further
					// page is requested until getPosts reloads the first page.
					lvFeed.removeFooterView(lvFeedFooter);
				}
					
			}
			
			@Override
			public void failure(RetrofitError error) {
				// A failed load-more keeps the loaded posts on screen and clears isLoading, so
				// the next scroll to the bottom asks for the same page again.
				isLoading = false;
				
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
    }

	@Override
	public void onRefresh() {
		
		// The reload starts 500 ms later; the spinner is hidden as soon as the request is sent,
		// not when it answers.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// reload the feed and hide the swipeRefresh progress bar
				
				getPosts();
				swipeRefresh.setRefreshing(false);
			}
		},500);
		
		
	}
	
	
	private void saveLastPostId(int postId){
		// Kept in the private "mca" preferences under last_post_id, so the value outlives the
		// fragment.
		SharedPreferences sp = getActivity().getSharedPreferences("mca", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("last_post_id", postId);
        edit.apply();
	}
	
	private int getLastPostId(){
		SharedPreferences sp = getActivity().getSharedPreferences("mca", Context.MODE_PRIVATE);
		return sp.getInt("last_post_id", 0);
	}

}
