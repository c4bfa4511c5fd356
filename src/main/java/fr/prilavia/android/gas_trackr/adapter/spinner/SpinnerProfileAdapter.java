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
import fr.prilavia.android.gas_trackr.model.Profile;

import java.util.List;

/**
 * Spinner Adapter for the profiles in the ActionBar
 */
public class SpinnerProfileAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater myInflater;
    private Context context;
    private List<Profile> profiles;

    public SpinnerProfileAdapter(Context ctxt, List<Profile> profiles) {
        this.profiles = profiles;
        myInflater = LayoutInflater.from(ctxt);
        context = ctxt;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Closed view: the app name as title, the selected profile as subtitle.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View customToolbarView = myInflater.inflate(R.layout.spinner_view_actionbar, null);
        ((TextView) customToolbarView.findViewById(R.id.text_title)).setText(context.getResources().getString(R.string.app_name));
        ((TextView) customToolbarView.findViewById(R.id.text_subtitle)).setText(profiles.get(position).getName());
        return customToolbarView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ProfileSpinnerHolder holder;
        if (convertView == null) {
            holder = new ProfileSpinnerHolder();
            convertView = myInflater.inflate(android.R.layout.simple_list_item_1, null);
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ProfileSpinnerHolder) convertView.getTag();
        }
        holder.name.setText(profiles.get(position).getName());
        holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
        return convertView;
    }
}
