/*
 * Fills spinners from a fixed string array, drawing both the closed view and the dropdown rows
 * through one shared method using the platform simple_list_item_1 row. Text colour is black or
 * white as chosen at construction, and a size given through setTextSize applies to rows bound
 * afterwards.
 */
package fr.prilavia.android.gas_trackr.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.adapter.holder.ProfileSpinnerHolder;

/**
 * Spinner Adapter for profile creation
 */
public class SpinnerArrayAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Colour resource id, resolved to an actual colour each time a row is bound.
     */
    private int color;
    private LayoutInflater myInflater;
    private Context context;
    private String[] values;
    /**
     * Zero means the row layout's own text size is kept.
     */
    private int textSize;

    /**
     * Constructor
     * @param ctxt Context
     * @param textViewResourceId Resource to be inflate
     * @param strings Strings to link to Spinner object
     * @param tintColor Use black text if true, white otherwise
     */
    public SpinnerArrayAdapter(Context ctxt, int textViewResourceId, String[] strings, boolean tintColor){
        super(ctxt, textViewResourceId, strings);

        if(tintColor)
            color = android.R.color.black;
        else color = android.R.color.white;

        context = ctxt;
        myInflater = LayoutInflater.from(ctxt);
        values = strings;
        textSize = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(convertView, position);
    }

    private View initView(View convertView, int position){
        ProfileSpinnerHolder holder;
        // A recycled row already carries its holder in its tag, so only new rows are inflated and
        // searched for their TextView.
        if(convertView == null){
            holder = new ProfileSpinnerHolder();
            // Rows use this platform layout, not the textViewResourceId given to the constructor.
            convertView = myInflater.inflate(android.R.layout.simple_list_item_1, null);
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ProfileSpinnerHolder) convertView.getTag();
        }


        holder.name.setText(values[position]);

        holder.name.setTextColor(context.getResources().getColor(color));
        if(textSize != 0){
            // TextView.setTextSize(float) treats the value as scaled pixels (sp).
            holder.name.setTextSize(textSize);
        }

        return convertView;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
