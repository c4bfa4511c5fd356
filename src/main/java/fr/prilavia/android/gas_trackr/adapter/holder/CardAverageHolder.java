/*
 * Bundles public TextView references for an average card, adding six text fields to the toggle row
 * and subcontent group inherited from CardHolder.
 */
package fr.prilavia.android.gas_trackr.adapter.holder;

import android.widget.TextView;

/**
 * Holder class for Average Card.
 */
public class CardAverageHolder extends CardHolder {

    public TextView txt_consumption;
    public TextView txt_price_per_volume;
    public TextView txt_quantity_per_fill;
    public TextView txt_distance_per_fill;
    public TextView txt_price_per_fill;
    public TextView txt_time_diff;
}
