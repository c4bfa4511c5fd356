/*
 * Backs a color choice list where each row shows a color name, a color swatch and a radio button,
 * and only the row last checked stays checked. The constructor takes parallel arrays of display
 * names and numeric string values plus the initially selected value; getCount and getItem read
 * only the values array, so the names array must be at least as long. getView builds each row,
 * checks it when its value equals the selection, and attaches a listener that clears the
 * previously recorded button once another is checked, sharing that button through rButtonChecked.
 */
package fr.prilavia.android.gas_trackr.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;

/**
 * Adapter class for user color preference selection popup list.
 */
public class ColorPreferenceListViewAdapter extends BaseAdapter {

    private final String TAG = "ColorPreferenceListViewAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private CharSequence[] colors;
    private CharSequence[] colors_values;
    private String mDefaultSelection;
    /**
     * Radio button of the row currently checked; null until getView meets the selected value or
     * the user checks a row.
     */
    private RadioButton rButtonChecked;

    public ColorPreferenceListViewAdapter(Context context, CharSequence[] colors, CharSequence[] values,
            String selection) {
        mContext = context;
        this.colors = colors;
        colors_values = values;
        mInflater = LayoutInflater.from(context);
        mDefaultSelection = selection;
    }

    @Override
    public int getCount() {
        // The row count comes from the values array, not the names array.
        return colors_values.length;
    }

    @Override
    public Object getItem(int position) {
        return colors_values[position];
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row with no parent.
        final View view = mInflater.inflate(R.layout.listview_item_pref_color, null);
        ((TextView) view.findViewById(R.id.indicator_color_name)).setText(colors[position]);
        ((ImageView) view.findViewById(R.id.indicator_color)).setBackgroundColor
                (getBackgroundColor(position));
        RadioButton rButton = ((RadioButton) view.findViewById(R.id.radio_pref_color));

        // The row matching the initial selection is checked and recorded as the button to clear
        // when another row is checked.
        if (colors_values[position].equals(mDefaultSelection)) {
            rButton.setChecked(true);
            rButtonChecked = rButton;
        } else {
            rButton.setChecked(false);
        }

        // Attached after the setChecked calls above, so setting a row's initial state does not
        // fire this listener.
        rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a row unchecks the button checked before, if any, and records this one.
                if (isChecked) {
                    if (rButtonChecked != null) {
                        rButtonChecked.setChecked(false);
                    }
                    rButtonChecked = (RadioButton) buttonView;
                }
            }
        });

        return view;
    }

    /**
     * Get background color according to shade.
     *
     * @param position list position
     * @return int
     */
    private int getBackgroundColor(int position) {
        int color;
        // Each value must parse as an integer or a NumberFormatException is thrown; the tens digit
        // picks the hue and the units digit 0 or 1 picks plain or dark, so "21" maps to
        // green_dark.
        int pos = Integer.parseInt((String) colors_values[position]);
        switch (pos) {
            case 10:
                color = mContext.getResources().getColor(R.color.blue);
                break;
            case 11:
                color = mContext.getResources().getColor(R.color.blue_dark);
                break;
            case 20:
                color = mContext.getResources().getColor(R.color.green);
                break;
            case 21:
                color = mContext.getResources().getColor(R.color.green_dark);
                break;
            case 30:
                color = mContext.getResources().getColor(R.color.red);
                break;
            case 31:
                color = mContext.getResources().getColor(R.color.red_dark);
                break;
            case 40:
                color = mContext.getResources().getColor(R.color.purple);
                break;
            case 41:
                color = mContext.getResources().getColor(R.color.purple_dark);
                break;
            case 50:
                color = mContext.getResources().getColor(R.color.yellow);
                break;
            case 51:
                color = mContext.getResources().getColor(R.color.yellow_dark);
                break;
            // Any other number, such as 12 or 60, falls back to yellow_dark, the same color as 51.
            default:
                color = mContext.getResources().getColor(R.color.yellow_dark);
        }
        return color;
    }
}
