/*
 * Robolectric tests of MainActivity: each test sets the device state with RunApp.device, starts
 * the activity with startMain, then drives it by touch events, dialog buttons, permission results,
 * configuration changes and the back key, and checks the list, dialogs, started intents, shared
 * preferences and log lines. The helpers tap, message and press reduce those steps to one call
 * each.
 */
package nohi.password.wifi.gen.ui;

import static nohi.password.wifi.gen.RunApp.device;
import static nohi.password.wifi.gen.RunApp.network;
import static nohi.password.wifi.gen.RunApp.ssids;
import static nohi.password.wifi.gen.RunApp.startMain;
import static nohi.password.wifi.gen.RunApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import adserver.AdServer;
import ads.cache.AdCache;
import com.quavirex.Interstitials.InterstitialActivity;
import java.time.Duration;
import java.util.stream.Collectors;
import nohi.password.wifi.gen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sends a down and an up 50 ms apart at the centre of the child, which
     * RecyclerItemClickListener reads as a single tap; row is a child index among laid-out views,
     * not an adapter position.
     */
    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time now, so the detector sees them as one gesture, and 50 ms
        // keeps the up well within a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String startAppCalls() {
        // Joins, in order and comma-separated, the messages logged under this tag, so one string
        // compares the whole call sequence.
        return ShadowLog.getLogsForTag("StartApp").stream().map(l -> l.msg).collect(Collectors.joining(","));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling runs the work the click posted, such as dismissing the dialog or starting an
        // activity, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv);
    }

    @Test
    public void startShowsTitleReachesStartAppAndFetchesAds() throws Exception {
        AdServer.start();
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50));
        MainActivity activity = startMain().get();

        assertEquals("WiFi Password Generator", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The order init, showAd, loadAd, showSplash is part of the assertion.
        assertEquals("init YOUR_STARTAPP_APP_ID returnAds=true,showAd,loadAd,showSplash", startAppCalls());
        waitFor(() -> !AdServer.requests.isEmpty());
        assertEquals("get_interstitial", AdServer.requests.get(0).get("tag"));
    }

    @Test
    public void listShowsEachNetworkWithItsSignalIcon() {
        // -30 lies in the very high band and -90 in the very low one, as WifiListAdapterTest sets
        // them out.
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -30), network("Library", "[ESS]", -90));
        RecyclerView list = list(startMain().get());

        assertEquals("HomeNet Library", ssids(list));
        assertEquals(R.drawable.ic_action_very_high, shadowOf(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_action_very_low, shadowOf(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noNetworkShowsTheToast() {
        // With no scan results the toast shows and the list stays empty.
        device(true, true);
        MainActivity activity = startMain().get();

        assertEquals(activity.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void permissionIsAskedThenTheGrantListsNetworksAndTapOpensTheKeyScreen() {
        // Without the permission, the no-location text shows, the request goes out with code 1 and
        // nothing is listed.
        device(false, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), network("Office", "[WEP][ESS]", -70));
        MainActivity activity = startMain().get();
        View noLocation = activity.findViewById(R.id.text_no_location_on);

        assertEquals(View.VISIBLE, noLocation.getVisibility());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, list(activity).getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is set on the application before the callback, and result 0 is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("HomeNet Office", ssids(list(activity)));
        assertEquals(View.INVISIBLE, noLocation.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_location).getVisibility());
        tap(list(activity), 1);
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tap also stores the row's network in the static selectedNetwork.
        assertEquals("Office", MainActivity.selectedNetwork.getName());
    }

    @Test
    public void tapOnARowOpensTheKeyScreenForThatNetwork() {
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), network("Office", "[WEP][ESS]", -70));
        MainActivity activity = startMain().get();
        tap(list(activity), 0);

        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("HomeNet", MainActivity.selectedNetwork.getName());
    }

    @Test
    public void locationOffOffersSettingsAndThePollListsNetworksOnceItIsOn() {
        // The permission is granted but location is off, so the dialog asks for location to be
        // turned on.
        device(true, false);
        MainActivity activity = startMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_network_not_enabled), message(dialog));

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Three seconds with location still off list nothing; once it is on, the next three
        // seconds list HomeNet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, list(activity).getChildCount());

        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("HomeNet", ssids(list(activity)));

        // The poll has stopped: a later scan result is not listed.
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), network("Office", "[WEP][ESS]", -70));
        // Nine more seconds bring no new entry, so the poll ends once the list has been filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals("HomeNet", ssids(list(activity)));
    }

    @Test
    public void cancelOnLocationOffShowsTheNoLocationTextAndSettingsButton() {
        device(false, false, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50));
        MainActivity activity = startMain().get();
        // Clears intents started during startup so the next one read is the settings button's.
        shadowOf(activity).clearNextStartedActivities();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);

        // Negative closes the dialog and shows the settings button instead.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_location_on).getVisibility());
        View button = activity.findViewById(R.id.button_location);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void landscapeLaysTheListOutInTwoColumns() {
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50));
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance survives the change, so the activity handles the rotation itself and
        // only swaps the layout manager: a two-column grid in landscape, a non-grid one in
        // portrait.
        assertTrue(controller.get() == activity);
        assertEquals(2, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFalse(list(activity).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void rateDialogOkOpensTheStorePageAndIsNotAskedAgain() {
        // With no networks, the latest dialog is the rate dialog.
        device(true, true);
        MainActivity activity = startMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_mssg), message(dialog));

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=nohi.password.wifi.gen", shadowOf(activity).getNextStartedActivity().getDataString());
        // OK stores checked under key in the dialogue preferences, and that value stops the dialog
        // on the next start.
        assertEquals("checked", activity.getSharedPreferences("dialogue", Context.MODE_PRIVATE).getString("key", ""));

        // reset clears the latest dialog, so null below means the second start showed none.
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogLaterOnlyClosesIt() {
        device(true, true);
        MainActivity activity = startMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Later leaves the preference unset, so the getString default comes back.
        assertEquals("", activity.getSharedPreferences("dialogue", Context.MODE_PRIVATE).getString("key", ""));
    }

    @Test
    public void backShowsTheInterstitialAndFinishesWhenItCloses() {
        device(true, true);
        MainActivity activity = startMain().get();
        // Back starts InterstitialActivity but keeps MainActivity running until the ad screen
        // closes.
        activity.onBackPressed();
        Intent adScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), adScreen.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // With the ad cache emptied, the ad screen finishes at once and finishes MainActivity with
        // it.
        AdCache.reset();
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, adScreen).setup().get();
        assertTrue(ad.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
