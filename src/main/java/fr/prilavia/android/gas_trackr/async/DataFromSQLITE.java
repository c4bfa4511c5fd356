/*
 * Background loader that fills DataManager instead of returning data. The caller picks type 2 or
 * 3, and loadInBackground reads the current profile's id from DataManager and stores its result
 * back there for the caller to read after onLoadFinished. mProfile must be set before the load
 * starts.
 */
package fr.prilavia.android.gas_trackr.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.SparseArray;

import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Loads the current profile's data into DataManager: type 2 its gas inputs (newest first), type 3
 * the three dashboard cards.
 */
public class DataFromSQLITE extends AsyncTaskLoader<Void> {

	private int type;
	private GasInputDAO datasourceGasInput;

	public DataFromSQLITE(Context context, int type, GasInputDAO datasourceGasInput) {
		super(context);
		this.type = type;
		this.datasourceGasInput = datasourceGasInput;
	}

	@Override
	protected void onStartLoading() {
		// Nothing is cached here, so every start reloads from the database.
		forceLoad();
	}

	@Override
	public Void loadInBackground() {
		datasourceGasInput.open();
		long idProfile = DataManager.getInstance().mProfile.getId();
		// Any type other than 2 or 3 opens the database and stores nothing.
		switch (type) {
		case 2:
			DataManager.getInstance().mProfileGasInputs = datasourceGasInput.getAllGasInputByProfil(idProfile, false);
			break;
		case 3:
			SparseArray<Bundle> cards = new SparseArray<Bundle>();
			// Card types 0, 1 and 2 each get one bundle, keyed by their type.
			for (int cardType = 0; cardType < 3; cardType++) {
				cards.put(cardType, datasourceGasInput.getDataForDashBoard(cardType, idProfile));
			}
			DataManager.getInstance().mCards = cards;
			break;
		}
		return null;
	}
}
