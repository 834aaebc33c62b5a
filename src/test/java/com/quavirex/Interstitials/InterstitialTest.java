/*
 * Robolectric tests of the interstitial ad flow. Before each test AdServer starts and the device
 * gets one Wi-Fi network and a SIM country of fr; each test then starts MainActivity and checks
 * what reaches AdServer.requests, what lands in AdCache and BitmapStore, and what
 * InterstitialActivity shows and reports. The adScreen helper chains the steps most tests share:
 * wait for a cached ad and its icon, press back on the main screen, and build the activity that
 * back started.
 */
package com.quavirex.Interstitials;

import static nohi.password.wifi.gen.RunApp.device;
import static nohi.password.wifi.gen.RunApp.network;
import static nohi.password.wifi.gen.RunApp.startMain;
import static nohi.password.wifi.gen.RunApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;
import ads.cache.AdCache;
import app.info.AppInfo;
import app.storage.BitmapStore;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import nohi.password.wifi.gen.R;
import nohi.password.wifi.gen.ui.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50));
        // The SIM country fr is what the cached ads and reports carry as FR.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
    }

    /**
     * Builds one ad in the JSON shape AdJsonParser reads, with id_developer 7 and icon torch.png
     * for every ad; %1$s fills the package into three fields and %2$b writes published as true or
     * false. For example ad("com.example.torch", true) gives app_name "App com.example.torch" and
     * published true.
     */
    private static String ad(String packageName, boolean published) {
        return String.format("{\"app_name\": \"App %1$s\", \"id_developer\": \"7\", \"package_name\": \"%1$s\", "
                + "\"icon_name\": \"torch.png\", \"description\": \"About %1$s\", \"published\": %2$b}", packageName, published);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, getPackageInfo for the name succeeds, so AppInstallChecker reports the app
        // as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static long count(String tag, String packageName) {
        // Counts recorded requests whose tag and package_name both match; equals is called on the
        // given strings, so a request lacking either key does not match.
        return AdServer.requests.stream().filter(r -> tag.equals(r.get("tag")) && packageName.equals(r.get("package_name"))).count();
    }

    private static Map<String, String> last(String tag) {
        // Keeps the last match by always reducing a pair to its second element; with no match,
        // Optional.get throws NoSuchElementException and the test fails.
        return AdServer.requests.stream().filter(r -> tag.equals(r.get("tag"))).reduce((a, b) -> b).get();
    }

    /** Starts the app, waits for its ad and its icon, and opens the ad screen that back starts. */
    private static ActivityController<InterstitialActivity> adScreen(MainActivity main) throws Exception {
        waitFor(() -> AdCache.getAdObjects().size() > 0);
        String icon = AdCache.getAdObjects().get(0).getIconName();
        // Back is pressed only once both the ad and its icon bitmap are in place.
        waitFor(() -> new BitmapStore(main).getBitmap(icon) != null);
        main.onBackPressed();
        // The intent that back started is handed to buildActivity, so the ad screen sees the
        // extras the app sent; setup drives it through create, start and resume.
        return Robolectric.buildActivity(InterstitialActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void fetchCachesTheFirstEligibleAdAndMovesThePositionOn() throws Exception {
        install("com.example.installed");
        // Index 0 is this app's own package, 1 is installed and 2 is unpublished, so
        // com.example.torch at index 3 is the first ad that gets cached.
        AdServer.setAds("[" + ad("nohi.password.wifi.gen", true) + "," + ad("com.example.installed", true) + ","
                + ad("com.example.hidden", false) + "," + ad("com.example.torch", true) + "," + ad("com.example.level", true) + "]");
        startMain();
        waitFor(() -> AdCache.getAdObjects().size() > 0);

        assertEquals("{id_developer=1, tag=get_interstitial}", AdServer.requests.get(0).toString());
        AppInfo cached = AdCache.getAdObjects().get(0);
        assertEquals("com.example.torch", cached.getPackageName());
        assertEquals("7", cached.getIdDeveloper());
        assertEquals("", cached.getAdvertisingId());
        assertEquals("FR", cached.getCountry());
        BitmapStore store = new BitmapStore(app);
        waitFor(() -> store.getBitmap("torch.png") != null);
        assertNotNull(store.getBitmap("torch.png"));
        // The saved position is 4, one past the chosen index 3.
        assertEquals(4, store.getPackageLastSeenByUser());
        assertEquals(1, AdCache.getAdObjects().size());
    }

    @Test
    public void adScreenShowsTheAdAndReportsImpressions() throws Exception {
        ActivityController<InterstitialActivity> controller = adScreen(startMain().get());
        InterstitialActivity activity = controller.get();

        // There is no setAds call in this test, so the title, description and 96-pixel icon come
        // from what AdServer serves without one.
        assertEquals("Torch Light", ((TextView) activity.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals("A bright torch in one tap.", ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(96, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivIconHd)).getDrawable()).getBitmap().getWidth());
        waitFor(() -> count("register_impression", "com.example.torch") == 1);
        Map<String, String> impression = last("register_impression");
        assertEquals("1", impression.get("id_developer"));
        assertEquals("", impression.get("advertising_id"));
        assertEquals("FR", impression.get("country"));

        // A stop, restart and resume of the same activity reports a second impression without
        // creating it again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> count("register_impression", "com.example.torch") == 2);
        assertEquals(2, count("register_impression", "com.example.torch"));
    }

    @Test
    public void installOpensTheStoreReportsTheClickAndTheAlarmReportsTheInstall() throws Exception {
        InterstitialActivity activity = adScreen(startMain().get()).get();
        activity.findViewById(R.id.btnInstall).performClick();

        assertEquals("market://details?id=com.example.torch", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> count("register_click", "com.example.torch") == 1);
        assertEquals(1, count("register_click", "com.example.torch"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // AlarmScheduler sets the alarm some minutes ahead, so it is still pending.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // The first firing comes before the package is installed, so the receiver sends no report.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        install("com.example.torch");
        alarm.operation.send();
        waitFor(() -> count("register_install", "com.example.torch") > 0);
        // The pause lets any late report arrive, so exactly one install report proves the first
        // firing sent none.
        Thread.sleep(500);
        assertEquals(1, count("register_install", "com.example.torch"));
        assertEquals("FR", last("register_install").get("country"));
    }

    @Test
    public void closeViewAndBackFinishTheAdScreenAndTheHost() throws Exception {
        MainActivity main = startMain().get();
        InterstitialActivity activity = adScreen(main).get();
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());

        // A second MainActivity is needed because the first one is already finishing.
        MainActivity second = startMain().get();
        InterstitialActivity again = adScreen(second).get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void stopCollectDataSendsLaterAdsAndReportsWithoutCountry() throws Exception {
        InterstitialActivity activity = adScreen(startMain().get()).get();
        activity.findViewById(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog's message ends with the current collection state, Enabled before the
        // opt-out.
        assertTrue(((TextView) privacy.findViewById(android.R.id.message)).getText().toString().endsWith("The data collection is: Enabled"));

        ((AlertDialog) privacy).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button turns collection off, and the choice is kept in BitmapStore.
        assertEquals(false, new BitmapStore(app).userAllowCollectData());

        adScreen(startMain().get());
        AppInfo next = AdCache.getAdObjects().get(0);
        // Ads cached after the opt-out carry an empty country and advertising id, and so does
        // their impression report.
        assertEquals("", next.getCountry());
        assertEquals("", next.getAdvertisingId());
        waitFor(() -> count("register_impression", next.getPackageName()) == 1);
        assertEquals("", last("register_impression").get("country"));
    }

    @Test
    public void countryComesFromTheSimThenTheLocaleTakingTheFirstCodeOfAList() throws Exception {
        // getCountryCode is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method countryCode = InterstitialManager.class.getDeclaredMethod("getCountryCode", Context.class);
        countryCode.setAccessible(true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("de", "AT"));
            // The SIM wins over the de-AT default locale.
            assertEquals("FR", countryCode.invoke(null, app));
            shadowOf(telephony).setSimCountryIso("x,gb,us");
            // For the list x,gb,us the entry x is passed over and gb gives GB.
            assertEquals("GB", countryCode.invoke(null, app));
            shadowOf(telephony).setSimCountryIso("");
            // With an empty SIM country the locale's country AT is used.
            assertEquals("AT", countryCode.invoke(null, app));
        } finally {
            // Restores the default locale so later tests do not inherit de-AT.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void savedPositionWrapsToTheStartAndTheFetchRepeatsWhileTheNetworkIsUp() throws Exception {
        BitmapStore store = new BitmapStore(app);
        install("com.example.installed");
        AdServer.setAds("[" + ad("com.example.torch", true) + "," + ad("com.example.installed", true) + "]");
        // Position 1 points at the installed ad, which is skipped; the search wraps to index 0 and
        // caches torch, saving 1 as the next position.
        store.savePackageLastSeenByUser(1);
        startMain();
        waitFor(() -> AdCache.getAdObjects().size() > 0);
        assertEquals("com.example.torch", AdCache.getAdObjects().get(0).getPackageName());
        assertEquals(2, AdServer.requests.size());
        assertEquals(1, store.getPackageLastSeenByUser());

        // With no eligible ad the fetch repeats, from the wrapped position, until the network is gone.
        AdServer.setAds("[" + ad("com.example.installed", true) + "," + ad("com.example.hidden", false) + "]");
        AdServer.requests.clear();
        startMain();
        waitFor(() -> AdServer.requests.size() >= 3);
        assertTrue(AdServer.requests.size() >= 3);
        // Without an active network, NetworkUtils.isNetworkAvailable returns false, which ends the
        // repeated fetches.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int fetches = AdServer.requests.size();
        // Twenty rounds of 100 ms with the looper idled give queued fetches about two seconds to
        // run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the fetch already under way when the network went may still arrive.
        assertTrue(AdServer.requests.size() <= fetches + 1);
        // Ending with no eligible ad leaves the position at 0 and the cache empty.
        assertEquals(0, store.getPackageLastSeenByUser());
        assertEquals(0, AdCache.getAdObjects().size());
    }
}
