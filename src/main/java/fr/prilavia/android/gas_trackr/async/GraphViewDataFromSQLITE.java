package fr.prilavia.android.gas_trackr.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;

import java.util.List;

/**
 * Loads the current profile's gas inputs oldest first, the X order of the graph. A loaded list is
 * handed back again when the loader restarts.
 */
public class GraphViewDataFromSQLITE extends AsyncTaskLoader<List<GasInput>> {

	private GasInputDAO datasourceGasInput;
	private List<GasInput> mGasInputs;

	public GraphViewDataFromSQLITE(Context context, int type, GasInputDAO datasourceGasInput) {
		super(context);
		this.datasourceGasInput = datasourceGasInput;
	}

	@Override
	protected void onStartLoading() {
		if (mGasInputs != null) {
			deliverResult(mGasInputs);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<GasInput> loadInBackground() {
		datasourceGasInput.open();
		mGasInputs = datasourceGasInput.getAllGasInputByProfil(DataManager.getInstance().mProfile.getId(), true);
		return mGasInputs;
	}
}
