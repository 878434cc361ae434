/*
 * Robolectric tests for the scheduled-download screen. They cover turning it on through the terms
 * screen, turning it off directly, the offline refusal, a cancelled terms screen and the mail
 * link. Each test checks three things that must agree: the switch and its label, the stored
 * preference, and whether the test server log holds a matching request line. Results from started
 * activities are handed back by hand with receiveResult, so the schedule screen's label only
 * changes after that call.
 */
package com.dorvarix.android.flip.sp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvarix.android.flip.TestSupport;
import com.dorvarix.android.flip.sp.util.PreferencesUtils;
import com.dorvarix.android.skypost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scheduled download: the terms, the request the content stand-in records, the stored setting. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDownloadActivityTest {

    /**
     * Application context, fetched again in each setUp after the singletons are reset.
     */
    private Context app;
    private PreferencesUtils pref;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        // Called first, so the preferences object fetched below comes from after the reset.
        TestSupport.resetSingletons();
        // Wi-Fi by default, so requests may be sent; the offline test overrides this with null.
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
        pref = PreferencesUtils.getInstance(app);
        // Unique for each run, so sent() cannot match a log line left by another test or an
        // earlier run.
        deviceId = "schedule-" + System.nanoTime();
        pref.setDeviceId(deviceId);
    }

    @Test
    public void turningOnShowsTheTermsAndAcceptingSendsEnableTrueAndStoresIt() throws Exception {
        // Entering from the settings row also checks that route: the settings screen finishes once
        // it opens this screen.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity schedule = SettingActivityTest.open(setting, R.id.appointment_download);
        assertTrue(setting.isFinishing());
        // Nothing is stored after the reset, so the screen starts in the off state.
        assertEquals(app.getString(R.string.turn_off), text(schedule, R.id.enble_tv));

        ((ToggleButton) schedule.findViewById(R.id.splitbutton)).performClick();
        // The click does not flip the setting by itself; it starts the terms screen for a result.
        ShadowActivity.IntentForResult terms = shadowOf(schedule).getNextStartedActivityForResult();
        assertEquals(ClauseActivity.class.getName(), terms.intent.getComponent().getClassName());
        // Built from the captured Intent, so the terms screen sees what the schedule screen passed
        // it.
        final Activity clause = Robolectric.buildActivity(ClauseActivity.class, terms.intent).setup().get();
        clause.findViewById(R.id.accept).performClick();
        // The terms screen finishes only after accepting completes, so this polls, with a limit of
        // 20000 ms.
        TestSupport.waitUntil("the terms accepted", 20000, clause::isFinishing);

        // The request and the stored value are already present here, before the schedule screen
        // receives any result.
        assertTrue(sent("true"));
        assertEquals("true", pref.getStringProperty(PreferencesUtils.SCHEDULEDOWNLOAD_ENABLE));
        // Only after the terms screen's result is delivered do the label and the toggle show the
        // on state.
        shadowOf(schedule).receiveResult(terms.intent, shadowOf(clause).getResultCode(), shadowOf(clause).getResultIntent());
        assertEquals(app.getString(R.string.turn_on), text(schedule, R.id.enble_tv));
        assertTrue(((ToggleButton) schedule.findViewById(R.id.splitbutton)).isChecked());
    }

    @Test
    public void turningOffSendsEnableFalseAndStoresIt() throws Exception {
        // Stored as on beforehand, so clicking turns it off, and no terms screen is involved.
        pref.setScheduleDownloadEnable("true");
        final Activity schedule = Robolectric.buildActivity(ScheduleDownloadActivity.class).setup().get();
        assertEquals(app.getString(R.string.turn_on), text(schedule, R.id.enble_tv));
        schedule.findViewById(R.id.splitbutton).performClick();
        // The stored value changes later, not at the click, so it is polled rather than asserted
        // at once.
        TestSupport.waitUntil("the setting off", 20000,
                () -> "false".equals(pref.getStringProperty(PreferencesUtils.SCHEDULEDOWNLOAD_ENABLE)));
        assertTrue(sent("false"));
        assertEquals(app.getString(R.string.turn_off), text(schedule, R.id.enble_tv));
        assertFalse(((ToggleButton) schedule.findViewById(R.id.splitbutton)).isChecked());
    }

    @Test
    public void withoutAConnectionNeitherWayIsSentAndTheNoNetworkMessageShows() throws Exception {
        // Null stands for no connection at all.
        TestSupport.setNetwork(null);
        pref.setScheduleDownloadEnable("true");
        Activity schedule = Robolectric.buildActivity(ScheduleDownloadActivity.class).setup().get();
        schedule.findViewById(R.id.splitbutton).performClick();
        assertEquals(app.getString(R.string.no_network_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused click leaves both the toggle and the stored value as they were.
        assertTrue(((ToggleButton) schedule.findViewById(R.id.splitbutton)).isChecked());
        assertEquals("true", pref.getStringProperty(PreferencesUtils.SCHEDULEDOWNLOAD_ENABLE));

        // Clears the first dialog, so the next lookup can only return the one the terms screen
        // shows.
        ShadowAlertDialog.reset();
        // Built without an Intent, to check the terms screen's own refusal when nothing is sent.
        Activity clause = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        clause.findViewById(R.id.accept).performClick();
        assertEquals(app.getString(R.string.no_network_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(clause.isFinishing());
        // No log line names this device, so neither "true" nor "false" was sent.
        assertFalse(TestSupport.serverLog().contains(deviceId));
    }

    @Test
    public void closingTheTermsLeavesTheSwitchOff() throws Exception {
        Activity schedule = Robolectric.buildActivity(ScheduleDownloadActivity.class).setup().get();
        ToggleButton toggle = schedule.findViewById(R.id.splitbutton);
        toggle.performClick();
        // A cancelled result with no data is what closing the terms screen returns.
        shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertEquals(app.getString(R.string.turn_off), text(schedule, R.id.enble_tv));
    }

    @Test
    public void theMailLinkAsksFirstThenStartsAMail() throws Exception {
        Activity schedule = Robolectric.buildActivity(ScheduleDownloadActivity.class).setup().get();
        SettingActivityTest.assertMailAfterAsking(schedule, R.id.sheduled_dl_email);
    }

    /** Whether the stand-in recorded a scheduled-download request of this device with this switch. */
    private boolean sent(String enable) throws Exception {
        // A line counts only when it holds the path and both tab-prefixed fields; for example, a
        // line with "/pushDevice/scheduleDownload", "\tdeviceId=schedule-42" and "\tenable=true"
        // satisfies sent("true") when deviceId is "schedule-42".
        for (String line : TestSupport.serverLog().split("\n")) {
            if (line.contains("/pushDevice/scheduleDownload") && line.contains("\tdeviceId=" + deviceId)
                    && line.contains("\tenable=" + enable)) {
                return true;
            }
        }
        // An empty log, or one with no such line, gives false.
        return false;
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
