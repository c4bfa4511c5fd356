package fr.prilavia.android.gas_trackr.adapter.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base holder class for all type of cards.
 *
 * Consist of toggle layout with toggle image and text and group
 */
public class CardHolder {

    /**
     * Every card holder extends this class, so these fields exist on all card types.
     */
    public RelativeLayout relative_toggle;
    public ImageView img_toggle;
    public TextView txt_toggle;
    public ViewGroup group_subcontent;
}
