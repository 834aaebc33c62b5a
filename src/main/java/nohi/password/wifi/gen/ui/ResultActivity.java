/*
 * Shows a random password for the Wi-Fi network picked in MainActivity and lets the user
 * regenerate, copy or unmask it. onCreate reads the static MainActivity.selectedNetwork, so that
 * field must be set before this activity starts. A starting length is chosen from the network's
 * security string. Picking a row in the security dialog both regenerates the password and stores
 * the row in securityIndex, which the generate button then reuses. Every password comes from
 * generateKey, with applySecurity mapping a list position to a length.
 */
package nohi.password.wifi.gen.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import common.widget.dialog.ContentDialog;

import java.math.BigInteger;
import java.security.SecureRandom;

import nohi.password.wifi.gen.R;

public class ResultActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.button_select_security)
    Button button;
    @Bind(R.id.txt_ssid)
    TextView textSsid;
    @Bind(R.id.text_password)
    TextView textPassword;
    @Bind(R.id.check_show_password)
    CheckBox checkBox;

    /**
     * Position in the security list, where 0 to 3 are the WEP entries and 4 to 7 are WPA. A value
     * of -1 means nothing has been chosen yet, so the generate button falls back to the
     * network's own security.
     */
    private int securityIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);

        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setSupportActionBar(toolbar);

        textSsid.setText(MainActivity.selectedNetwork.getName());
        // A security string containing "wep" in any case gets 18 characters, the same length as
        // WEP 152 bit; anything else gets 22, a length that no list entry produces.
        if (MainActivity.selectedNetwork.getSecurity().toLowerCase().contains("wep")) {
            textPassword.setText(generateKey(18));
        } else {
            textPassword.setText(generateKey(22));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSecurityDialog();
            }
        });

        findViewById(R.id.button_generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (securityIndex == -1) {
                    if (MainActivity.selectedNetwork.getSecurity().toLowerCase().contains("wep")) {
                        // Only the WEP fallback is stored. The WPA fallback uses index 5 without
                        // saving it, so securityIndex stays -1.
                        securityIndex = 2;
                        applySecurity(securityIndex);
                    } else {
                        applySecurity(5);
                    }
                } else
                    applySecurity(securityIndex);
            }
        });

        // Copies the shown password to the clipboard and then opens the system Wi-Fi settings in a
        // new task, so the user can paste it there.
        findViewById(R.id.button_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(textPassword.getText().toString());

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Without the text class the password transformation is dropped, so the text shows
                    textPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    // Unchecked restores the text class together with the password variation,
                    // which keeps the characters masked.
                    textPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * The dialog offers eight labels whose positions line up with the cases in applySecurity, so
     * reordering the array changes which length each label produces.
     */
    public void selectSecurityDialog() {
        final ContentDialog dialog = new ContentDialog(this).setTitle("Select security");
        String[] securityArray = {"WEP 64 bit", "WEP 128 bit", "WEP 152 bit", "WEP 256 bit", "WPA 64 bit",
                "WPA 160 bit", "WPA 256 bit", "WPA 504 bit"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ResultActivity.this,
                android.R.layout.simple_list_item_1);
        for (int i = 0; i < securityArray.length; i++) {
            arrayAdapter.add(securityArray[i]);
        }

        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels with rounding, e.g. a density of 2.0 gives 16.5 and then 16 px.
        int paddingPx = (int) (8 * scale + 0.5f);
        listView.setPadding(0, paddingPx, 0, paddingPx);
        listView.setDividerHeight(0);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Generates at once and remembers the choice, so later generate presses keep this
                // length.
                applySecurity(position);
                securityIndex = position;
                Log.e("Position : ", String.valueOf(securityIndex));
                dialog.dismiss();
            }
        });
        dialog.setContentView(listView);

        // OK only closes the dialog; it changes neither the password nor securityIndex.
        dialog.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps a list position to a key length, e.g. 0 gives 12 characters and 7 gives 24. A value
     * outside 0 to 7 matches no case and leaves the current text unchanged.
     */
    private void applySecurity(int security) {
        switch (security) {
            case 0:
                textPassword.setText(generateKey(12));
                break;
            case 1:
                textPassword.setText(generateKey(16));
                break;
            case 2:
                textPassword.setText(generateKey(18));
                break;
            case 3:
                textPassword.setText(generateKey(20));
                break;
            case 4:
                textPassword.setText(generateKey(14));
                break;
            case 5:
                textPassword.setText(generateKey(18));
                break;
            case 6:
                textPassword.setText(generateKey(20));
                break;
            case 7:
                textPassword.setText(generateKey(24));
                break;
        }
    }

    /**
     * Builds a password from random base-36 digits with every even position in upper case.
     */
    public static String generateKey(int length) {
        // Each 128-bit BigInteger is non-negative and needs up to 25 base-36 digits, so the four
        // joined strings come to about 100 characters, far above the largest length of 24
        // requested here.
        String data = new BigInteger(128, new SecureRandom()).toString(Character.MAX_RADIX)
                + new BigInteger(128, new SecureRandom()).toString(Character.MAX_RADIX)
                + new BigInteger(128, new SecureRandom()).toString(Character.MAX_RADIX)
                + new BigInteger(128, new SecureRandom()).toString(Character.MAX_RADIX);
        // Substring needs data to hold at least length characters; a length larger than data
        // throws.
        data = data.substring(0, length);
        String pass = "";

        for (int i = 0; i < data.length(); i++) {
            // Even indexes are upper-cased and odd ones kept as they are; for example "a1b2"
            // becomes "A1B2", since digits are unchanged by toUpperCase.
            if (i % 2 == 0) {
                pass = pass + String.valueOf(data.charAt(i)).toUpperCase();
            } else {
                pass = pass + data.charAt(i);
            }
        }
        return pass;
    }

    @Override
    public void onBackPressed() {
        // An ad is shown before the normal back handling finishes the activity.
        MainActivity.startAppAd.showAd();
        super.onBackPressed();
    }
}
