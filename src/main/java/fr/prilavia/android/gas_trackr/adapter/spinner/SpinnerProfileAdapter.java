/*
 * Shows profile names in a spinner. The constructor turns the profile list into a name array for
 * SpinnerArrayAdapter, so item positions follow the list's order, and getView builds the closed
 * view from that array.
 */
package fr.prilavia.android.gas_trackr.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.util.List;

/**
 * Spinner Adapter for the profiles in the ActionBar: the drop-down rows are the profile names, the
 * closed view shows the app name over the selected profile.
 */
public class SpinnerProfileAdapter extends SpinnerArrayAdapter {

    private LayoutInflater myInflater;
    private Context context;

    public SpinnerProfileAdapter(Context ctxt, List<Profile> profiles) {
        // names(profiles) is evaluated before super runs, so it has to be static. The final true
        // is passed on to SpinnerArrayAdapter unchanged.
        super(ctxt, R.layout.spinner_item, names(profiles), true);
        myInflater = LayoutInflater.from(ctxt);
        context = ctxt;
    }

    private static String[] names(List<Profile> profiles) {
        String[] names = new String[profiles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = profiles.get(i).getName();
        }
        return names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is not used. The title is
        // always the app name and the subtitle is the name at that position, e.g. position 1 of
        // profiles [Car, Van] shows "Van".
        View customToolbarView = myInflater.inflate(R.layout.spinner_view_actionbar, null);
        ((TextView) customToolbarView.findViewById(R.id.text_title)).setText(context.getResources().getString(R.string.app_name));
        ((TextView) customToolbarView.findViewById(R.id.text_subtitle)).setText(getItem(position));
        return customToolbarView;
    }
}
