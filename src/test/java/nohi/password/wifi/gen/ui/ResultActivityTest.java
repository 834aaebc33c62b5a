/*
 * Robolectric tests of the key screen. Each test fakes a scan with a WPA2 network and a WEP
 * network, starts the list screen, taps one row and builds the key screen from the intent that tap
 * started. Helpers read the shown key and search the security dialog's views for its list. The
 * tests check key lengths for each security choice, what the generate button falls back on, the
 * letter case of keys, masking, copying to the clipboard with a jump to Wi-Fi settings, and that
 * back shows an ad and finishes.
 */
package nohi.password.wifi.gen.ui;

import static nohi.password.wifi.gen.RunApp.device;
import static nohi.password.wifi.gen.RunApp.network;
import static nohi.password.wifi.gen.RunApp.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import nohi.password.wifi.gen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** Lists a WPA and a WEP network, taps the given row and opens the key screen from that tap. */
    private static ResultActivity keyScreen(int row) {
        // Later asserts rely on row 0 being HomeNet and row 1 being Office in the list.
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), network("Office", "[WEP][ESS]", -70));
        MainActivity main = startMain().get();
        MainActivityTest.tap((RecyclerView) main.findViewById(R.id.rv), row);
        // The tap must have started an activity, because its intent is read here; setup drives the
        // key screen through create, start and resume.
        return Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String key(ResultActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_password)).getText().toString();
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null if there is none;
     * views that are not groups end the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pickSecurity(ResultActivity activity, int position) {
        activity.findViewById(R.id.button_select_security).performClick();
        // The dialog's list is found through its window's decor view, since the dialog is only
        // reachable as the latest one shown.
        ListView securities = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The item is clicked with no view, and its position is reused as its id.
        securities.performItemClick(null, position, position);
    }

    @Test
    public void keyScreenShowsTheNetworkAndAKeyOfItsSecurityLength() {
        ResultActivity wpa = keyScreen(0);
        assertEquals("HomeNet", ((TextView) wpa.findViewById(R.id.txt_ssid)).getText().toString());
        // The WPA2 network opens with a 22-character key and the WEP one with 18.
        assertEquals(22, key(wpa).length());

        ResultActivity wep = keyScreen(1);
        assertEquals("Office", ((TextView) wep.findViewById(R.id.txt_ssid)).getText().toString());
        assertEquals(18, key(wep).length());
    }

    @Test
    public void securityDialogListsEightAndAPickSetsItsKeyLength() {
        ResultActivity activity = keyScreen(0);
        activity.findViewById(R.id.button_select_security).performClick();
        ListView securities = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(8, securities.getAdapter().getCount());
        assertEquals("WPA 504 bit", securities.getAdapter().getItem(7));

        // Key length expected after picking each dialog position in turn; position 7, "WPA 504
        // bit", gives 24.
        int[] lengths = {12, 16, 18, 20, 14, 18, 20, 24};
        for (int i = 0; i < lengths.length; i++) {
            pickSecurity(activity, i);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(lengths[i], key(activity).length());
        }
        // Generating after a pick keeps the picked length, here 24 from the last entry.
        activity.findViewById(R.id.button_generate).performClick();
        assertEquals(24, key(activity).length());
    }

    @Test
    public void generateFallsBackOnTheNetworkSecurityUntilAnEntryIsPicked() {
        ResultActivity wpa = keyScreen(0);
        String before = key(wpa);
        wpa.findViewById(R.id.button_generate).performClick();
        // Before any pick, generating on the WPA2 network gives 18 characters rather than the 22
        // shown on opening, and a different key.
        assertEquals(18, key(wpa).length());
        assertNotEquals(before, key(wpa));

        ResultActivity wep = keyScreen(1);
        wep.findViewById(R.id.button_generate).performClick();
        assertEquals(18, key(wep).length());
        pickSecurity(wep, 0);
        // Picking entry 0 sets 12 characters, and later generating keeps that length instead of
        // falling back.
        assertEquals(12, key(wep).length());
        wep.findViewById(R.id.button_generate).performClick();
        assertEquals(12, key(wep).length());
    }

    @Test
    public void indexOutsideTheListLeavesTheKey() throws Exception {
        ResultActivity activity = keyScreen(0);
        String before = key(activity);
        // applySecurity is private, so it is reached through reflection.
        Method applySecurity = ResultActivity.class.getDeclaredMethod("applySecurity", int.class);
        applySecurity.setAccessible(true);
        // Index 8 is one past the last of the eight entries and -1 is before the first; neither
        // call may change the key.
        applySecurity.invoke(activity, 8);
        applySecurity.invoke(activity, -1);
        assertEquals(before, key(activity));
    }

    @Test
    public void generatedKeyHasTheLengthAndUpperCaseEvenPositions() {
        for (int length = 12; length <= 24; length++) {
            String key = ResultActivity.generateKey(length);
            assertEquals(length, key.length());
            for (int i = 0; i < length; i++) {
                char c = key.charAt(i);
                assertTrue(key, Character.isLetterOrDigit(c));
                // Even positions must be upper case and odd ones lower case; a digit equals both
                // of its case forms, so it passes at any position.
                assertEquals(key, i % 2 == 0 ? Character.toUpperCase(c) : Character.toLowerCase(c), c);
            }
        }
    }

    @Test
    public void showPasswordShowsAndHidesTheKey() {
        ResultActivity activity = keyScreen(0);
        TextView password = (TextView) activity.findViewById(R.id.text_password);
        CheckBox show = (CheckBox) activity.findViewById(R.id.check_show_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        show.setChecked(true);
        // Checking the box replaces the password mask, and unchecking restores it.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void copyPutsTheKeyOnTheClipboardAndOpensWifiSettings() {
        ResultActivity activity = keyScreen(0);
        activity.findViewById(R.id.button_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Besides copying, the button starts the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backShowsTheStartAppAdAndReturnsToTheList() {
        ResultActivity activity = keyScreen(0);
        // The log is cleared so that only the calls the back press makes are counted, and exactly
        // "showAd" is expected.
        ShadowLog.clear();
        activity.onBackPressed();

        assertEquals("showAd", MainActivityTest.startAppCalls());
        assertTrue(activity.isFinishing());
    }
}
