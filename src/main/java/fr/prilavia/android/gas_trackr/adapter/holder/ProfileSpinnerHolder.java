package fr.prilavia.android.gas_trackr.adapter.holder;

import android.widget.TextView;

/**
 * Holder class for profile spinner item.
 */
public class ProfileSpinnerHolder {

    /**
     * The only view kept for a profile spinner row.
     */
    public TextView name;
}
