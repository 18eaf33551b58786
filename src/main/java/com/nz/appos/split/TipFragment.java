/*
 * Fragment whose two checkboxes mirror two stored string settings, under the keys "false" and
 * "TIP_ON_SHARE". onCreateView inflates the layout and prepares Preferences. initUI then loads
 * both settings into the boxes before initListner attaches click handling. Each click writes the
 * box's new state back as "true" or "false".
 */
package com.nz.appos.split;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

/**
 * Tipping fragment for split transaction
 */

public class TipFragment extends Fragment implements View.OnClickListener {

    CheckBox toggleBtn_configure,toggleTip;

    Preferences preferences;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tipping_fragment, container, false);
        preferences = new Preferences();
        preferences.getInstance(getActivity());

        initUI();

        initListner();

        return view;
    }

    public void initUI(){
        toggleBtn_configure = (CheckBox) view.findViewById(R.id.toggleBtn_configure);
        toggleTip = (CheckBox) view.findViewById(R.id.toggleTip);

        // Only "true", in any letter case, checks the box; any other stored text leaves it
        // unchecked.
        if(preferences.getString("false").equalsIgnoreCase("true")){

            toggleBtn_configure.setChecked(true);
        }else{

            toggleBtn_configure.setChecked(false);
        }

        if(preferences.getString("TIP_ON_SHARE").equalsIgnoreCase("true")){
            toggleTip.setChecked(true);
        }else{

            toggleTip.setChecked(false);
        }

    }

    public void initListner(){
        toggleBtn_configure.setOnClickListener(this);
        toggleTip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.toggleBtn_configure:
                // By the time a click reaches the listener, isChecked() already shows the toggled
                // state. Appending "" turns the boolean into "true" or "false", the same text
                // initUI compares against.
                preferences.putString("false",toggleBtn_configure.isChecked()+"");
                break;

            case R.id.toggleTip:
                preferences.putString("TIP_ON_SHARE",toggleTip.isChecked()+"");
                break;
        }
    }
}
