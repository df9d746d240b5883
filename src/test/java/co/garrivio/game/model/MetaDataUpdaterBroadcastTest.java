/*
 * Checks that scheduling the metadata alarm sets a daily wake-up alarm for the next 03:30 local
 * time. It also checks that firing the alarm sets the flag saying metadata should be updated. The
 * default time zone is forced to UTC for the test and restored afterwards.
 */
package co.garrivio.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import co.garrivio.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MetaDataUpdaterBroadcastTest {

    /**
     * Holds the default zone so tearDown can restore it; TimeZone.setDefault changes it for
     * everything else running in the same JVM.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        // a zone without daylight saving, so every day has 24 hours
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void aDailyAlarmAtTheNext0330MarksMetadataForUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        MetaDataUpdaterBroadcast.scheduleAlarmManager_ForUpdatingMetadata(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("03:30:00", String.format("%02d:%02d:%02d", trigger.get(Calendar.HOUR_OF_DAY),
                trigger.get(Calendar.MINUTE), trigger.get(Calendar.SECOND)));
        // The trigger must fall within the next day. One second of slack either side covers the
        // time between reading now and scheduling the alarm.
        assertTrue(alarm.getTriggerAtMs() > now - 1000);
        assertTrue(alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY + 1000);

        assertFalse(MetaDataUpdaterBroadcast.shouldUpdateMetadata(app));
        alarms.fireAlarm(alarm);
        // The alarm's broadcast is delivered on the main looper, so the looper must be idled
        // before the flag is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MetaDataUpdaterBroadcast.shouldUpdateMetadata(app));
    }
}
