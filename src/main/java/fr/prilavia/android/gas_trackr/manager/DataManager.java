package fr.prilavia.android.gas_trackr.manager;

import android.os.Bundle;
import android.util.SparseArray;

import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.model.TwitterAccount;

import java.util.List;

/**
 * Process-wide holder for the data shared between screens. It only exists after initInstance() has
 * run.
 */
public class DataManager {

	private static DataManager instance = null;

	public Profile mProfile = null;
	public List<Profile> mProfiles = null;
	public SparseArray<Bundle> mCards;
	public List<GasInput> mProfileGasInputs;
	public TwitterAccount mTwitter = null;

	// constructeur private car ca ne doit être utilisable que par moi même
	// (dans la suite du code)
	private DataManager() {
	}

	/*
	 * Initialise le singleton si celui-ci ne l'est pas encore quand on
	 * va faire le premier appel dans l'activity
	 */
	public static void initInstance() {
		if (DataManager.instance == null) {
			DataManager.instance = new DataManager();
		}
	}

	/*
	 * Fonction getInstance qui permet de faire appel au singleton
	 */
	public static DataManager getInstance() {
		// Returns null until initInstance() has been called, so callers must initialise it first.
		return DataManager.instance;
	}

	/**
	 * Clears only the per-profile data; mProfiles and mTwitter are kept. Always returns true, even
	 * when no instance exists yet.
	 */
	public static boolean cleanDataWhenProfileChanged() {
		if (DataManager.instance != null) {
			getInstance().mProfile = null;
			getInstance().mCards = null;
			getInstance().mProfileGasInputs = null;
		}
		return true;
	}

}
