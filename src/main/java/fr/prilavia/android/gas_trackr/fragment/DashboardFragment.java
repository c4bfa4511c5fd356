/*
 * Shows the dashboard as a list whose cards live in the shared DataManager singleton rather than
 * in this fragment. If those cards are already cached, onActivityCreated builds the adapter at
 * once. Otherwise it starts loader 222, a DataFromSQLITE built in onCreateLoader with the
 * GasInputDAO, and onLoadFinished builds the adapter when it completes. refreshData runs the same
 * loader again on request. onCreateView must run first, because it sets the progress bar and the
 * DAO that the other methods use.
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

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.list.DashboardListViewAdapter;
import fr.prilavia.android.gas_trackr.async.DataFromSQLITE;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Fragment for the dashboard screen
 * 
 */
public class DashboardFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Void> {

	private ProgressBar mProgressBar;
	private final String TAG = "DASHBOARDFRAGMENT";
	private GasInputDAO datasourceGasInput;
	private DashboardListViewAdapter mAdapter;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Shows either the progress bar or the list, never both; mProgressBar is only set once
	 * onCreateView has run.
	 */
	public void setLoadingState(boolean loadingState) {
		mProgressBar.setVisibility(loadingState ? View.VISIBLE : View.GONE);
		getListView().setVisibility(loadingState ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		datasourceGasInput = new GasInputDAO(getActivity().getApplicationContext());
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_main_dashboard);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With cached cards no loader runs; implementView immediately turns the loading state back
		// off.
		if(DataManager.getInstance().mCards != null) {
			setLoadingState(true);
			implementView(false);
		} else {
			// restartLoader drops any earlier loader and loads afresh, whereas initLoader on an
			// existing id would reuse it and redeliver its last result.
			if(getLoaderManager().getLoader(222) != null) {
				getLoaderManager().restartLoader(222, null, this);
			} else {
				getLoaderManager().initLoader(222, null, this);
			}
		}
	}
	
	private void implementView(boolean newView) {
		setLoadingState(false);
		// The last argument is true when the cards came from the cache and false after a fresh
		// load.
		mAdapter = new DashboardListViewAdapter(getActivity(), DataManager.getInstance().mCards, !newView);
		setListAdapter(mAdapter);
	}
	
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		DataFromSQLITE loader = null;
		if(id == 222){
			setLoadingState(true);
			loader = new DataFromSQLITE(getActivity().getApplicationContext(), 3, datasourceGasInput);
		}
		// Any id other than 222 yields null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		implementView(true);
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		loader.reset();
	}
	
	public void refreshData() {
		if(getLoaderManager().getLoader(222) != null) {
			getLoaderManager().restartLoader(222, null, this);
		} else {
			getLoaderManager().initLoader(222, null, this);
		}
	}
}
