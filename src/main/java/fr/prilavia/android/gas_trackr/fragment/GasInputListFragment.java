/*
 * Shows the current profile's gas inputs from DataManager.mProfileGasInputs. If that list is
 * already loaded it is shown at once; otherwise loader 333 runs DataFromSQLITE type 2 to fill it,
 * and the list is shown when the load finishes. The adapter tracks the checked rows, and the
 * delete action removes them from the database and asks the main pager to refresh.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.list.GasInputListViewAdapter;
import fr.prilavia.android.gas_trackr.adapter.page.MainPageAdapter;
import fr.prilavia.android.gas_trackr.async.DataFromSQLITE;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Fragment for the gas input list of the current profile. A long press starts selecting rows,
 * which the contextual action deletes.
 */
public class GasInputListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Void>, AbsListView.MultiChoiceModeListener {

	private ProgressBar mProgressBar;
	private GasInputDAO datasourceGasInput;
	private GasInputListViewAdapter mAdapter;

	/**
	 * Only one of the progress bar and the list is visible at a time. mProgressBar is set in
	 * onCreateView, so this must not run before that.
	 */
	public void setLoadingState(boolean loadingState) {
		mProgressBar.setVisibility(loadingState ? View.VISIBLE : View.GONE);
		getListView().setVisibility(loadingState ? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gasinput_list, container, false);
		// The same DAO instance, built on the application context, is handed to the loader and
		// used for deletes.
		datasourceGasInput = new GasInputDAO(getActivity().getApplicationContext());
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_main_dashboard);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Modal multiple-choice mode turns a long press into an action mode whose callbacks are
		// this fragment's methods below.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(this);
		if (DataManager.getInstance().mProfileGasInputs != null) {
			implementView();
		} else {
			// restartLoader discards any earlier loader with id 333, so the list is read anew
			// whenever DataManager holds none.
			getLoaderManager().restartLoader(333, null, this);
		}
	}

	private void implementView() {
		setLoadingState(false);
		// A new adapter is built on each call from the list held in DataManager.
		mAdapter = new GasInputListViewAdapter(getActivity(), DataManager.getInstance().mProfileGasInputs);
		setListAdapter(mAdapter);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// The loading state is shown as soon as the loader is created and cleared by implementView
		// when the load finishes.
		setLoadingState(true);
		return new DataFromSQLITE(getActivity().getApplicationContext(), 2, datasourceGasInput);
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		implementView();
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The adapter's selection follows the list's checked state: checking adds the position and
		// unchecking removes it.
		if (checked) {
			mAdapter.setNewSelection(position, checked);
		} else {
			mAdapter.removeSelection(position);
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.gasinputlist_context, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.action_delete_gasinput) {
			datasourceGasInput.open();
			// Selected positions index into mProfileGasInputs, so that list must still hold the
			// rows in the order shown when they were selected.
			for (int position : mAdapter.getSelectedItems()) {
				datasourceGasInput.deleteGasInput(DataManager.getInstance().mProfileGasInputs.get(position));
			}
			// Ending the action mode before the refresh also clears the adapter's selection
			// through onDestroyActionMode.
			mode.finish();
			((MainPageAdapter) ((MainActivity) getActivity()).mPager.getAdapter()).refreshView();
			return true;
		}
		// Other menu items are not handled here.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mAdapter.clearSelection();
	}
}
