/*
 * Groups public view references for a time card on top of CardHolder's toggle row and subcontent
 * group. Text fields come in prev/current pairs for price, gas volume, gas fill, distance and
 * subtitle, with an image each for gas volume, gas fill, distance and price.
 */
package fr.prilavia.android.gas_trackr.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder class for Time Card.
 */
public class CardTimeHolder extends CardHolder {

    public TextView txt_price_prev;
    public TextView txt_price_current;
    public TextView txt_gas_volume_prev;
    public TextView txt_gas_volume_current;
    public TextView txt_gas_fill_prev;
    public TextView txt_gas_fill_current;
    public TextView txt_distance_prev;
    public TextView txt_distance_current;
    public TextView txt_subtitle_prev;
    public TextView txt_subtitle_current;
    public ImageView img_gas_volume;
    public ImageView img_gas_fill;
    public ImageView img_distance;
    public ImageView img_price;
}
