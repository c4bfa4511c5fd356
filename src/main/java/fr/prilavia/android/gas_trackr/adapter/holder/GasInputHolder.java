/*
 * Holds public view references for one gas input item; it does not extend CardHolder, so it
 * declares its own toggle layout, toggle image and text, and subContent group next to its totals,
 * consumption, when, where, price and ago fields.
 */
package fr.prilavia.android.gas_trackr.adapter.holder;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holder class for a gas input item.
 */
public class GasInputHolder {

    public TextView total_gas;
    public TextView total_distance;
    public TextView total_price;
    public TextView avg_consumption;
    public TextView when;
    public TextView where;
    public TextView price;
    public TextView ago;
    public RelativeLayout toggle;
    public ViewGroup subContent;
    public ImageView imgToggle;
    public ImageView imgComparaison;
    public TextView textToggle;
    public Button btn_goto;
}
