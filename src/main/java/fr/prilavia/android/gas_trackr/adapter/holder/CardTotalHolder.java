/*
 * Extends CardHolder with public TextView references for a totals card: price and distance each
 * split into total, this-year and last-year fields, plus two subtitles.
 */
package fr.prilavia.android.gas_trackr.adapter.holder;

import android.widget.TextView;

/**
 * Holder class for Total Card.
 */
public class CardTotalHolder extends CardHolder {

    public TextView txt_price_total;
    public TextView txt_price_this_year;
    public TextView txt_price_last_year;
    public TextView txt_distance_total;
    public TextView txt_distance_this_year;
    public TextView txt_distance_last_year;
    public TextView txt_subtitle_this_year;
    public TextView txt_subtitle_last_year;
}
