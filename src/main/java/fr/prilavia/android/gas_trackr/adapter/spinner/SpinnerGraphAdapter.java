/*
 * Backs the action bar spinner: the closed view shows the app name as title and the selected entry
 * as subtitle, while the dropdown lists every entry as a black text row. Entry 3 is a format
 * string completed with the volume unit of the profile held by DataManager, so that profile must
 * be loaded before the spinner is drawn.
 */
package fr.prilavia.android.gas_trackr.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.holder.ProfileSpinnerHolder;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.manager.DataManager;

/**
 * Spinner Adapter for ActionBar
 */
public class SpinnerGraphAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater myInflater;
    private Context context;
    private String[] values;
    /**
     * Turns the profile's integer volume unit into the text inserted into entry 3.
     */
    private ItemTools mItemTools;

    /**
     * Constructor
     * @param ctxt Context of the spinner
     * @param strings Strings to be links as Spinner object
     */
    public SpinnerGraphAdapter(Context ctxt, String[] strings){
        values = strings;
        myInflater = LayoutInflater.from(ctxt);
        context = ctxt;
        mItemTools = new ItemTools(context);
    }
    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // Entries have no ids of their own; the position serves as id.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent){
        // A new header view is inflated on every call; convertView is not reused here.
        View customToolbarView = myInflater.inflate(R.layout.spinner_view_actionbar, null);
        TextView titleTxt = ((TextView) customToolbarView.findViewById(R.id.text_title));
        TextView subtitle = ((TextView) customToolbarView.findViewById(R.id.text_subtitle));

        // Item 3 is formatted with the profile's volume unit
        if(position == 3)
            subtitle.setText(String.format(values[position], mItemTools.returnVolumeFromInt(DataManager.getInstance().mProfile.getVolume_unit(), false)));
        else subtitle.setText(values[position]);

        titleTxt.setText(context.getResources().getString(R.string.app_name));

        return customToolbarView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(convertView, position);
    }

    private View initView(View convertView, int position){
        ProfileSpinnerHolder holder;
        // Dropdown rows reuse recycled views through the holder stored in their tag and inflate
        // only when none is given.
        if(convertView == null){
            holder = new ProfileSpinnerHolder();
            convertView = myInflater.inflate(android.R.layout.simple_list_item_1, null);
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ProfileSpinnerHolder) convertView.getTag();
        }


        if(position == 3){
            // Same formatting as the closed view, so entry 3 reads alike in the header and the
            // list.
            holder.name.setText(String.format(values[position], mItemTools.returnVolumeFromInt(DataManager.getInstance().mProfile.getVolume_unit(), false)));
        } else
            holder.name.setText(values[position]);

        // Dropdown text is always black, whatever the header's styling.
        holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
        return convertView;
    }
}
