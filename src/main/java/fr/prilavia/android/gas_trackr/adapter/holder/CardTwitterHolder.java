/*
 * Extends CardHolder with public view references for a Twitter card: a connect button, three
 * LinearLayout groups, text fields for extra info, when, who, price and address, the
 * img_comparaison image and a go-to button.
 */
package fr.prilavia.android.gas_trackr.adapter.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder class for Twitter Card.
 */
public class CardTwitterHolder extends CardHolder {

    public Button btn_connect;
    public LinearLayout linear_extra_info;
    public LinearLayout linear_with_twitter;
    public LinearLayout linear_without_twitter;
    public TextView txt_extra_info;
    public TextView txt_when;
    public TextView txt_who;
    public TextView txt_price;
    public ImageView img_comparaison;
    public Button btn_go_to;
    public TextView txt_address;
}
