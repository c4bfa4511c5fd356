/*
 * Shows the best tweet for the current profile in a list. It loads the tweet with a
 * DataFromTwitter loader under id 444 and keeps it in the static mBestStatusFromTweet. On creation
 * it reuses a tweet saved in the instance state if that tweet belongs to the current profile;
 * otherwise it starts the loader when the network is available, or shows a no-data message.
 * setLoadingState swaps the progress bar against the list and empty text, and implementView
 * rebuilds the adapter from the held tweet.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.list.TwitterListViewAdapter;
import fr.prilavia.android.gas_trackr.application.Master;
import fr.prilavia.android.gas_trackr.async.DataFromTwitter;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Tweet;

public class TwitterListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Tweet>{

	/**
	 * Static, so it outlives the fragment and is shared by every instance; onSaveInstanceState
	 * also stores it.
	 */
	public static Tweet mBestStatusFromTweet;
	private final String TAG = "TWITTERLISTFRAGMENT"; 
	private TwitterListViewAdapter mAdapter;
	private Master mMaster;
	private TextView mEmptyText;
	private ProgressBar mProgressBar;
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Needs onCreateView to have run first, because it uses the views found there.
	 */
	public void setLoadingState(boolean loadingState){
		mProgressBar.setVisibility(loadingState? View.VISIBLE : View.GONE);
		getListView().setVisibility(loadingState? View.GONE : View.VISIBLE);
		mEmptyText.setVisibility(loadingState? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_twitter, container, false);

		mProgressBar  = (ProgressBar)view.findViewById(R.id.progress_main_dashboard);

		mEmptyText = (TextView) view.findViewById(android.R.id.empty);

		mMaster = (Master)getActivity().getApplication();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(DataManager.getInstance().mTwitter != null){

			boolean needToReload = true;
			// A saved tweet is reused only if it was fetched for the current profile's id.
			// Otherwise it is dropped and a reload follows.
			if(savedInstanceState!=null && savedInstanceState.containsKey("onsave_best_tweet") && savedInstanceState.get("onsave_best_tweet")!= null){
				mBestStatusFromTweet = (Tweet) savedInstanceState.get("onsave_best_tweet");
				if(mBestStatusFromTweet.getTweetForProfileId() == DataManager.getInstance().mProfile.getId()){	
					setLoadingState(true);
					implementView(false);
					needToReload = false;
				}else{
					mBestStatusFromTweet = null;
				}
			}	

			if(needToReload){
				if(mMaster.isNetworkAvailable(true)){
					// restartLoader discards an existing loader's data and starts a fresh load;
					// initLoader is used only when no loader exists yet.
					if(getLoaderManager().getLoader(444)!=null){
						getLoaderManager().restartLoader(444, null, this);
					}else{
						getLoaderManager().initLoader(444, null, this);
					}
				}else{
					mBestStatusFromTweet = null;
					((TextView) getActivity().findViewById(android.R.id.empty)).setText(getResources().getString(R.string.no_data_found_from_twitter));
					implementView(true);
				}
			}


		}else{
			// When DataManager has no Twitter object, the list is built from whatever tweet is
			// held, with no load.
			implementView(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("onsave_best_tweet", mBestStatusFromTweet);
		super.onSaveInstanceState(outState);
	}

	private void implementView(boolean newView){
		setLoadingState(false);
		mAdapter = new TwitterListViewAdapter(getActivity(), mBestStatusFromTweet, !newView);
		setListAdapter(mAdapter);
	}
	
	@Override
	public Loader<Tweet> onCreateLoader(int id, Bundle args) {
		DataFromTwitter dataFromTwitter = null;
		// Only id 444 gets a loader; any other id returns null.
		if(id == 444){
			setLoadingState(true);
			dataFromTwitter = new DataFromTwitter(getActivity().getApplicationContext()); 
		}
		return dataFromTwitter;
	}

	@Override
	public void onLoadFinished(Loader<Tweet> result, Tweet tweetFromLoader) {
		// A null result keeps the previous tweet on screen. The cast below requires the host
		// activity to be MainActivity.
		if(tweetFromLoader!=null){
			mBestStatusFromTweet = tweetFromLoader;
		}
		((MainActivity)getActivity()).stopMenuItemIfStarted();
		implementView(true);
	}

	@Override
	public void onLoaderReset(Loader<Tweet> loader) {
		loader.reset();
	}

	/**
	 * Without a network the refresh does nothing, and the current list stays as it is.
	 */
	public void actionRefreshCard() {
		if(mMaster.isNetworkAvailable(true)){
			if(getLoaderManager().getLoader(444)!=null){
				getLoaderManager().restartLoader(444, null, this);
			}else{
				getLoaderManager().initLoader(444, null, this);
			}
		}
	}

}
