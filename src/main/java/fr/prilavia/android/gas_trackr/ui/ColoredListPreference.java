/*
 * Shows a list preference whose dialog rows each carry a color swatch, the color's name and a
 * radio button, and saves a choice straight to the default shared preferences. The constructors
 * load names and values from two resource arrays and set the summary from the stored value.
 * onPrepareDialogBuilder snapshots that value and installs the adapter, and each row's check
 * listener writes the picked value under the preference key, updates the summary and closes the
 * dialog.
 */
package fr.prilavia.android.gas_trackr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;

public class ColoredListPreference extends ListPreference {
	private String TAG = "ColoredListPreference";
	/**
	 * Value captured each time the dialog opens; rows compare their entry value with it to decide
	 * which radio starts checked.
	 */
	private String mDefaultSelection;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mSharedPrefs;


	
	public ColoredListPreference(Context context) {
		super(context);
		initView();
	}



	public ColoredListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * The entry arrays and mSharedPrefs must be set before the summary line, because
	 * returnDefaultValue reads the preferences and getBackgroundColorName scans the entry values.
	 */
	private void initView(){
		setEntries(entries());
        setEntryValues(entryValues());	
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		setSummary(getBackgroundColorName(returnDefaultValue()));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// A fresh editor for each dialog opening; the row check listeners commit through it.
		mEditor = mSharedPrefs.edit();
		mDefaultSelection = returnDefaultValue();
		
		//Colored list item
		builder.setAdapter(adapter(), new DialogInterface.OnClickListener() {
			
			// Choices are handled by each row's own click and check listeners, so the dialog's
			// item callback does nothing.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//rien
			}
		});
		
		//ne pas mettre de boutons en bas
		builder.setPositiveButton(null, null);
	}

	public class ColorPreferenceListViewAdapter extends BaseAdapter {

		private final String TAG = "ColorPreferenceListViewAdapter";
		private LayoutInflater mInflater;
		/**
		 * Radio button of the row that started checked; it is unchecked whenever another row's
		 * button changes, so the old mark clears.
		 */
		private RadioButton rButtonChecked;
		

		public ColorPreferenceListViewAdapter() {
			mInflater = LayoutInflater.from( getContext());
		}

		@Override
		public int getCount() {
			// The row count comes from the values array while getView also indexes the names
			// array, so both arrays need the same length.
			return getEntryValues().length;
		}

		@Override
		public Object getItem(int pos) {
			return getEntryValues()[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without reusing convertView, so each row's
			// listeners stay bound to its own position.
			View view = mInflater.inflate(R.layout.listview_item_pref_color, null);
						
			TextView title = (TextView)view.findViewById(R.id.indicator_color_name);
            title.setText(getEntries()[position]);
            
            ImageView image = (ImageView)view.findViewById(R.id.indicator_color);
            image.setBackgroundColor(getBackgroundColor(position));
			
			//set radio button et mettre Default checked
			RadioButton rButton = (RadioButton) view.findViewById(R.id.radio_pref_color);
			
			//à cocher ou non
			if (getEntryValues()[position].equals(mDefaultSelection)) {
				rButton.setChecked(true);
				rButtonChecked = rButton;
			} else {
				rButton.setChecked(false);
			}
			
			// A tap anywhere on the row checks its radio button, which runs the check listener
			// below.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RadioButton rButton = (RadioButton) v.findViewById(R.id.radio_pref_color);
					rButton.setChecked(true);
				}
			});
			
			//component listener pour les boutons radios
			rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (rButtonChecked != null) {
						rButtonChecked.setChecked(false);
					}
					
					// Only a newly checked button saves: for a row whose value is "20", "20" is
					// committed under getKey(), the summary becomes that row's name and the dialog
					// closes.
					if (isChecked) {
						buttonView.setChecked(true);
						int index = position;
						String value = (String) getEntryValues()[index];
						mEditor.putString(getKey(), value);
						mEditor.commit();
						setSummary((String) getEntries()[index]);
						
						//close le dialog
						Dialog mDialog = getDialog();
						mDialog.dismiss();
					}
				}
			});
			
			return view;
		}

	}

	private ListAdapter adapter() {
		return new ColorPreferenceListViewAdapter();
	}
	
	/**
	 * For the four line-color keys, reads the stored string and falls back to getValue() when none
	 * is stored; any other key gets "0".
	 */
	private String returnDefaultValue(){
		String defaultValue="0";
		if(getKey().equals("pref_colorLineAvg")){
			defaultValue = mSharedPrefs.getString("pref_colorLineAvg", getValue());
		}else if(getKey().equals("pref_colorLineMax")){
			defaultValue = mSharedPrefs.getString("pref_colorLineMax", getValue());
		}else if(getKey().equals("pref_colorLineMin")){
			defaultValue = mSharedPrefs.getString("pref_colorLineMin", getValue());
		}else if(getKey().equals("pref_colorLineMain")){
			defaultValue = mSharedPrefs.getString("pref_colorLineMain", getValue());
		}
		
		return defaultValue;
	}
	
	/**
	 * Return la couleur correspondant à l'entrée à la position donnée
	 * 
	 * @param position
	 * @return la couleur
	 */
	public int getBackgroundColor(int position) {
		
		// Values are numeric codes, so a non-numeric entry value throws NumberFormatException; by
		// the case comments the tens digit picks the hue and a 1 in the units picks the dark
		// shade, so "31" gives red_dark, and any unlisted code gives yellow_dark.
		int entryValue = Integer.parseInt((String) getEntryValues()[position]);
		Resources res = getContext().getResources();
		int entryColor;
		
		switch (entryValue) {
		case 10: //blue
			entryColor = res.getColor(R.color.blue);
			break;
		case 11: //blue_dark
			entryColor = res.getColor(R.color.blue_dark);
			break;
		case 20: //green
			entryColor = res.getColor(R.color.green);
			break;
		case 21: //green_dark
			entryColor = res.getColor(R.color.green_dark);
			break;
		case 30: //red
			entryColor = res.getColor(R.color.red);
			break;
		case 31: //red_dark
			entryColor = res.getColor(R.color.red_dark);
			break;
		case 40://purple
			entryColor = res.getColor(R.color.purple);
			break;
		case 41://purple_dark
			entryColor = res.getColor(R.color.purple_dark);
			break;
		case 50: //yellow
			entryColor = res.getColor(R.color.yellow);
			break;
		case 51://yellow_dark
			entryColor = res.getColor(R.color.yellow_dark);
			break;
		default: //yellow dark
			entryColor = res.getColor(R.color.yellow_dark);
			break;
		}
		return entryColor;
	}
	
	/**
	 * Return le nom de la couleur en string
	 * 
	 * @param spStringValue
	 * @return le nom de la couleur, ou une chaine vide si non trouvée
	 */
	public String getBackgroundColorName(String spStringValue) {
		
		String entryValue="";
		int i = 0;

		// Walks values and names in step by index, so "20" found at index 2 returns the name at
		// index 2.
		for (CharSequence s : getEntryValues()) {

			if (s.equals(spStringValue)) {
				entryValue = getEntries()[i].toString();
				break;
			}
			i++;
		}
		return entryValue;
	}

	
	/**
	 * Names and values are paired by index with the array from entryValues, so both resources must
	 * keep the same order.
	 */
	private CharSequence[] entries(){
		return getContext().getResources().getStringArray(R.array.array_colors);
	}

	private CharSequence[] entryValues(){
		return getContext().getResources().getStringArray(R.array.array_colors_values);
	}
}
