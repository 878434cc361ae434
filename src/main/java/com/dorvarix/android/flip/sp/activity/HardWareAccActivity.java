/*
 * Settings dialog for one stored hardware acceleration flag. onCreate reads the flag from
 * PreferencesUtils and sets the on/off label and toggle. Each click flips the flag, updates the
 * label and toggle, saves the flag and sends an analytics event for the new state. Turning it on
 * also shows an explanatory toast. A touch that no view handles closes the dialog.
 */
package com.dorvarix.android.flip.sp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvarix.android.flip.sp.SpApp;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

public class HardWareAccActivity extends Activity {
    private ToggleButton slipButton = null;
    /**
     * Mirror of the stored preference. The click handler flips this field rather than reading the
     * toggle's checked state, so the field, the toggle and the stored value must stay in step.
     */
    private boolean isUseHardwareAcc;
    private SpApp appState;

    private ImageView dialogIcon;
    private ImageView dialogClose;
    private TextView dialogName;
    private TextView enableTv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hardware_acc);
        appState = (SpApp) getApplicationContext();
        dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        // Sets the header icon specific to this setting before making it visible.
        dialogIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_25));
        dialogIcon.setVisibility(View.VISIBLE);
        dialogClose = (ImageView) findViewById(R.id.dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogName = (TextView) findViewById(R.id.dialog_name);
        dialogName.setText(getResources().getString(R.string.setting_hardware_acc));

        slipButton = (ToggleButton)findViewById(R.id.splitbutton);
        enableTv = (TextView)findViewById(R.id.enble_tv);
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        // The preference is read once here; later changes in other screens are not seen until the
        // activity is recreated.
        isUseHardwareAcc = preferencesUtils.getUseHardwareAcc();
        if (isUseHardwareAcc) {
            enableTv.setText(getResources().getString(R.string.turn_on));
            slipButton.setChecked(true);
        } else {
            enableTv.setText(getResources().getString(R.string.turn_off));
            slipButton.setChecked(false);
        }
        slipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(HardWareAccActivity.this);

                    // For example, if the flag was true, a click logs speed_up_off, sets the flag
                    // to false, shows turn_off, unchecks the toggle and saves false.
                    if (isUseHardwareAcc) {
                        appState.trackEvent(getResources().getString(R.string.setting2), getResources().getString(R.string.speed_up), getResources().getString(R.string.speed_up_off), null);
                        isUseHardwareAcc = false;
                        enableTv.setText(getResources().getString(R.string.turn_off));
                        // ToggleButton has already flipped itself when the click arrives; setting
                        // it explicitly keeps it equal to the flag whatever its state was.
                        slipButton.setChecked(false);
                        preferencesUtils.setUseHardwareAcc(isUseHardwareAcc);
                    } else {
                        // The toast appears only when turning the feature on, never when turning
                        // it off.
                        Toast.makeText(HardWareAccActivity.this, getResources().getString(R.string.hardware_message), Toast.LENGTH_LONG).show();
                        appState.trackEvent(getResources().getString(R.string.setting2), getResources().getString(R.string.speed_up), getResources().getString(R.string.speed_up_on), null);
                        isUseHardwareAcc = true;
                        enableTv.setText(getResources().getString(R.string.turn_on));
                        slipButton.setChecked(true);
                        preferencesUtils.setUseHardwareAcc(isUseHardwareAcc);
                    }
            }
        });
        TextView hardware_content = (TextView) findViewById(R.id.hardware_content);
        hardware_content.setText(getResources().getString(R.string.hardware_content));
    }
    /**
     * Activity.onTouchEvent receives only touches that no view consumed, such as taps outside the
     * dialog content, and any of them finishes the screen.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
