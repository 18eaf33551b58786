/*
 * Lets the user choose between a hardware barcode scanner and the device camera, saved under the
 * "Barcode_scanner_option" preference as "SCANNER" or "CAMERA". onCreate loads the preferences
 * before initUI runs. initUI reads the saved option and shows it in two places: a switch (on for
 * camera, off for scanner) and a pair of radio buttons. It then attaches listeners to both
 * controls. Each listener writes the same preference and shows a short toast naming the choice.
 */
package com.nz.appos.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nz.appos.R;
import com.nz.appos.utils.Preferences;

public class ScannerSetupActivity extends AppCompatActivity {

    Context context = this;
    Preferences preferences;
    ImageView imgBack;
    TextView txtOtherSetting;
    Switch switchScanner;
    RadioGroup rgScanner;
    RadioButton rbScanner, rbCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_setup);
        // initUI reads the preferences straight away, so this assignment must come before that
        // call.
        preferences = new Preferences().getInstance(context);
        initUI();
    }

    private void initUI() {
        imgBack = findViewById(R.id.imgBack);
        txtOtherSetting = findViewById(R.id.txtOtherSetting);
        switchScanner = findViewById(R.id.switchScanner);
        rgScanner = findViewById(R.id.rgScanner);
        rbScanner = findViewById(R.id.rbScanner);
        rbCamera = findViewById(R.id.rbCamera);

        // An empty value counts as unset. The default "SCANNER" is saved, and the branch below
        // then turns the switch off. A stored value other than the two known ones leaves both
        // radio buttons unchecked.
        String selectedOption = preferences.getString("Barcode_scanner_option");
        if(selectedOption.equals("")){
            preferences.putString("Barcode_scanner_option", "SCANNER");
            selectedOption = "SCANNER";
            switchScanner.setChecked(true);
        }
        // These setChecked calls run before any listener is attached below. Restoring the saved
        // state therefore neither writes the preference again nor shows a toast.
        if(selectedOption.equals("CAMERA")){
            rbCamera.setChecked(true);
            switchScanner.setChecked(true);
        }
        else if(selectedOption.equals("SCANNER")){
            rbScanner.setChecked(true);
            switchScanner.setChecked(false);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Switch on means camera and switch off means scanner. When the matching radio button is
        // not yet checked, checking it fires the group listener. Returning right after that avoids
        // a second write and a second toast for the same change.
        switchScanner.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    if(!rbCamera.isChecked()){
                        // The radio group listener saves the option and shows the toast.
                        rbCamera.setChecked(true);
                        return;
                    }
                    preferences.putString("Barcode_scanner_option", "CAMERA");
                    Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                }else if(!isChecked){
                    if(!rbScanner.isChecked()){
                        // The radio group listener saves the option and shows the toast.
                        rbScanner.setChecked(true);
                        return;
                    }
                    preferences.putString("Barcode_scanner_option", "SCANNER");
                    Toast.makeText(context, "Scanner", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Saves the option for whichever radio button became checked. Any other id, such as -1
        // when the group is cleared, writes nothing.
        rgScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == R.id.rbCamera) {
                    preferences.putString("Barcode_scanner_option", "CAMERA");
                    Toast.makeText(context, "Camera", Toast.LENGTH_SHORT).show();
                } else if(checkedId == R.id.rbScanner) {
                    preferences.putString("Barcode_scanner_option", "SCANNER");
                    Toast.makeText(context, "Scanner", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
