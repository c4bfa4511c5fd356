/*
 * Drives the three-step profile creation pager with plain views: each position inflates its own
 * layout, adds it to the ViewPager and uses the view itself as the page key. On a page's first
 * inflation its input widgets are kept in fields and its spinners filled, with mile, gallon and
 * currency defaults applied when americanSetting is set. The hosting screen reads the inputs back
 * through isNameEmpty and fetchDataForBundle and pushes text in through updateTextRadius and
 * updateTextLocation. These calls need the page holding their widgets to have been instantiated at
 * least once.
 */
package fr.prilavia.android.gas_trackr.adapter.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.spinner.SpinnerArrayAdapter;

/**
 * Adapter for PagerView during creation phase of profile
 */
public class ProfileCreationPageAdapter extends PagerAdapter{

    private Context context;
    private Spinner spinnerGases;
    /**
     * Widget fields stay null until their page is first instantiated; null also marks that page's
     * setup as not yet done.
     */
    private EditText editName;

    private Spinner spinnerRadius;
    private Spinner spinnerCurrencies;
    private EditText textLocation;
    private TextView textRadius;

    /**
     * Fixed at construction; picks American defaults for units and currency during each page's
     * first setup.
     */
    private boolean americanSetting;

    /**
     * Constructor
     * @param context The Context
     * @param americanSetting Use American units and currency as defaults
     */
    public ProfileCreationPageAdapter(Context context, boolean americanSetting) {
        super();
        this.context = context;
        this.americanSetting = americanSetting;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        int res = 0;
        switch (position){
            case 0 : res = R.layout.viewpager_profile_creation_phase_1;
                        break;
            case 1 : res = R.layout.viewpager_profile_creation_phase_2;
                        break;
            case 2 : res = R.layout.viewpager_profile_creation_phase_3;
                        break;
        }

        view = inflater.inflate(res, null);

        ((ViewPager) collection).addView(view, 0);

        // Input phases 0
        if(position == 0 && editName == null){
            // Setup in this block runs only on the page's first inflation, while this field is
            // still null; later inflations of page 0 are only added to the pager.
            editName = (EditText) view.findViewById(R.id.edit_name);

            spinnerGases = (Spinner) view.findViewById(R.id.spinner_gases);
            SpinnerArrayAdapter adapterGases = new SpinnerArrayAdapter(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.array_gases), true);
            spinnerGases.setAdapter(adapterGases);

            if(americanSetting){
                ((RadioButton) view.findViewById(R.id.radio_length_unit_mi)).setChecked(true);
                ((RadioButton) view.findViewById(R.id.radio_volum_gallon)).setChecked(true);
            }
        }
        // Input phases 1
        else if(position == 1 && spinnerRadius == null){
            spinnerRadius = (Spinner) view.findViewById(R.id.spinner_radius);
            SpinnerArrayAdapter adapterRadius = new SpinnerArrayAdapter(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.array_radius), true);
            spinnerRadius.setAdapter(adapterRadius);

            textRadius = (TextView) view.findViewById(R.id.text_radius);
            textLocation = (EditText) view.findViewById(R.id.edit_location);
            // Swaps the unit inside the radius label's parentheses for the mile symbol.
            if(americanSetting)
                updateTextRadius(context.getResources().getString(R.string.mile_symbol));
        }
        // Input phases 2
        else if(position == 2 && spinnerCurrencies == null){
            spinnerCurrencies = (Spinner) view.findViewById(R.id.spinner_currency);
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.array_currencies), true);
            spinnerCurrencies.setAdapter(adapter);

            // Currency defaults to index 1 of the currency array with American settings, otherwise
            // index 0.
            if(americanSetting)
                spinnerCurrencies.setSelection(1);
            else spinnerCurrencies.setSelection(0);
        }

        // Returned as the page key that isViewFromObject compares by identity and destroyItem
        // removes from the pager.
        return view;
    }


    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Test of the editName EditText
     * @return Is it empty ?
     */
    public boolean isNameEmpty(){
        // matches("") is true only for zero-length text, so a name made of spaces counts as not
        // empty; needs page 0 to have been instantiated.
        return editName.getText().toString().matches("");
    }

    /**
     * Set Text accordingly to chosen Length Unit Metre/Mile
     * @param unit Text for Unit
     */
    public void updateTextRadius(String unit) {
        if(textRadius != null){
            // Lazy match of each parenthesized group: a label such as "Radius (km)" with unit "mi"
            // becomes "Radius (mi)"; text without parentheses is only trimmed.
            String rgx = "\\(.+?\\)";
            String tmp = textRadius.getText().toString().replaceAll(rgx, "(" + unit + ")").trim();
            textRadius.setText(tmp);
        }
    }

    /**
     * Set the text of the location EditText
     * @param address Postal Address to set to EditText
     */
    public void updateTextLocation(String address) {
        // Still null until page 1 has been inflated, in which case the address is ignored.
        if(textLocation != null){
            textLocation.setText(address);
        }
    }

    /**
     * Set data to bProfil @{android.os.Bundle}
     * @param bProfil The bundle of data to set to the newly created profile
     * @return the bundle @{android.os.Bundle} modified
     */
    public Bundle fetchDataForBundle(Bundle bProfil){
        // Requires all three pages to have been set up, since the fields read here are filled on
        // different pages.
        bProfil.putString("name", editName.getText().toString());
        // Currency and gas type are stored as spinner positions, that is indexes into their string
        // arrays.
        bProfil.putInt("currency", spinnerCurrencies.getSelectedItemPosition());
        // The radius is stored as a number, so each radius array entry must be integer text: "10"
        // gives 10, anything else makes parseInt throw NumberFormatException.
        bProfil.putInt("radius", Integer.parseInt((String) spinnerRadius.getSelectedItem()));
        bProfil.putInt("gas_type", spinnerGases.getSelectedItemPosition());

        return bProfil;
    }
}
