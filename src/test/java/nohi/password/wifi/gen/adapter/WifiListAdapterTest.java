/*
 * Checks WifiListAdapter's choice of signal icon at each band edge: ten networks named after their
 * levels are bound one by one into fresh view holders, and each holder's SSID text and icon
 * resource are compared with the entries at the same index.
 */
package nohi.password.wifi.gen.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import nohi.password.wifi.gen.R;
import nohi.password.wifi.gen.scan.WifiNetwork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiListAdapterTest {

    @Test
    public void signalBandsAtTheirEdges() {
        // Pairs such as -40 and -41 sit on either side of a boundary: -40 and up is very high, -41
        // to -60 high, -61 to -70 normal, -71 to -80 low and below -80 very low; 0 is very high,
        // but the positive 1 maps to very low.
        String[] levels = {"0", "-40", "-41", "-60", "-61", "-70", "-71", "-80", "-81", "1"};
        int[] icons = {R.drawable.ic_action_very_high, R.drawable.ic_action_very_high, R.drawable.ic_action_high,
                R.drawable.ic_action_high, R.drawable.ic_action_normal, R.drawable.ic_action_normal,
                R.drawable.ic_action_low, R.drawable.ic_action_low, R.drawable.ic_action_very_low,
                R.drawable.ic_action_very_low};
        ArrayList<WifiNetwork> networks = new ArrayList<>();
        for (String level : levels) {
            networks.add(new WifiNetwork("Net" + level, "00:11:22:33:44:55", level, "[ESS]", "2437"));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiListAdapter adapter = new WifiListAdapter(networks, activity);

        for (int i = 0; i < levels.length; i++) {
            WifiListAdapter.WifiViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals("Net" + levels[i], holder.ssidText.getText().toString());
            // getCreatedFromResId gives the drawable resource behind the icon, and the level in
            // the message names the failing row.
            assertEquals("level " + levels[i], icons[i], shadowOf(holder.signalIcon.getDrawable()).getCreatedFromResId());
        }
    }
}
