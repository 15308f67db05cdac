/*
 * Robolectric tests that drive AlarmsActivity the way a user would. open() builds the activity,
 * rows are fetched by laying the RecyclerView out at a fixed size, and dialogs are found in the
 * fragment manager by their tags. Each action is checked against four outputs: the AlarmRepository
 * contents, the ShadowAlarmManager's scheduled alarms and next alarm clock, the notification
 * posted under the alarm id with id 1, and the latest toast. Repository writes made before open()
 * are shown when the screen starts. Writes made after it reach the list only once the main looper
 * has run, so those tests poll with await.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatix.alarmstreamer.DeezerApi;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.alarms.custom_views.AlarmRepeatPanel;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm list screen, driven through its rows, the time picker and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {

    /**
     * JUnit rule; the tests feed it response bodies by API path through write, and its static
     * helpers save a session and wait on the main looper.
     */
    @Rule
    public DeezerApi api = new DeezerApi();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow over the application's AlarmManager; getScheduledAlarms lists every alarm the app has
     * set, including alarm clocks and the plain alarms used for notices.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Both fields stay null until open() runs, so every row and dialog helper must be called after
     * open().
     */
    private AlarmsActivity activity;
    private RecyclerView list;

    @Before
    public void use24HourClock() {
        // Runs before each test; one test switches to a 12-hour clock before opening.
        ShadowSettings.set24HourTimeFormat(true);
    }

    @Test
    public void listShowsNoAlarmsBlockThenRowsSortedByTimeOfDay() {
        // Must happen before open(), because rows read the clock format when they bind; with
        // 12-hour time, "AM"/"PM" goes into its own view.
        ShadowSettings.set24HourTimeFormat(false);
        open();
        View block = activity.findViewById(R.id.no_alarms_block);
        TextView text = activity.findViewById(R.id.no_alarms_text);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals("No alarms set. Tap + to add one.", text.getText().toString());
        // The '+' in the text carries exactly one ImageSpan, so an icon is drawn where the plus
        // sits.
        int plus = text.getText().toString().indexOf('+');
        assertEquals(1, ((Spanned) text.getText()).getSpans(plus, plus + 1, ImageSpan.class).length);

        List<Weekday> monday = days(true, false, false, false, false, false, false);
        // The insert arguments are hour, minute, repeat, weekdays, ringtone, fade-in and execution
        // time; an alarm with a null execution time shows as off.
        AlarmRepository.insert(19, 30, false, days(true, true, true, true, true, true, true),
                new Ringtone(Ringtone.Type.DEEZER_FLOW), false, new ExecutionTime(2030, Calendar.MARCH, 5, 19, 30));
        AlarmRepository.insert(6, 45, true, monday, new Ringtone(10, "Morning"), true, null);
        // The execution time of 7:15 differs from the alarm's 7:05, so this row shows a snooze
        // notice.
        AlarmRepository.insert(7, 5, false, monday, new Ringtone(Ringtone.Type.DEEZER_FLOW), false,
                new ExecutionTime(2030, Calendar.MARCH, 6, 7, 15));
        // These rows were inserted after open(), so poll until the adapter holds all three.
        await(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(View.GONE, block.getVisibility());
        // Rows are sorted by hour and minute, not by next ring: 7:05 (ringing Mar 06) comes before
        // 19:30, which rings a day earlier on Mar 05.
        assertRow(0, "6:45", "AM", "", false, true, true, "Deezer playlist: Morning", null);
        assertRow(1, "7:05", "AM", "Mar 06", true, false, false, "Deezer Flow", "Snoozing until 7:15 AM, Mar 06");
        assertRow(2, "7:30", "PM", "Mar 05", true, false, false, "Deezer Flow", null);
        assertEquals("Delete", this.<TextView>view(2, R.id.image_delete_alarm).getText().toString());
    }

    @Test
    public void addStoresSchedulesShowsOrSchedulesNoticeAndToasts() {
        open();
        Calendar soon = inHours(1);
        // The time picked is one hour ahead, which is inside the two-hour window, so an upcoming
        // notice is posted at once.
        pickTime(activity.findViewById(R.id.fab), soon);

        Alarm added = AlarmRepository.all().get(0);
        assertEquals(soon.get(Calendar.HOUR_OF_DAY), added.hour());
        assertEquals(soon.get(Calendar.MINUTE), added.minute());
        assertEquals(Ringtone.Type.DEEZER_FLOW, added.ringtone().type());
        assertFalse(added.repeatEnabled());
        // The picked minute becomes the system's next alarm clock.
        assertEquals(soon.getTimeInMillis(), alarmClockTime());
        assertNotNull(shadowOf(notifications).getNotification(added.id(), 1));
        assertEquals("Alarm set for " + toastFormat(soon), ShadowToast.getTextOfLatestToast());

        Calendar later = inHours(3);
        pickTime(activity.findViewById(R.id.fab), later);
        List<Alarm> stored = AlarmRepository.all();
        assertEquals(2, stored.size());
        // Nothing fixes the order of all(), so take whichever alarm is not the first one added.
        Alarm laterAlarm = stored.get(stored.get(0).id().equals(added.id()) ? 1 : 0);
        assertNull(shadowOf(notifications).getNotification(laterAlarm.id(), 1));
        // An alarm three hours ahead gets no notice yet; instead, a plain alarm is scheduled two
        // hours before it rings, for example at 10:00 for a 12:00 alarm.
        later.add(Calendar.HOUR_OF_DAY, -2);
        assertTrue(scheduledAt(later.getTimeInMillis()));
    }

    @Test
    public void editTimeOpensPickerAtAlarmTimeStoresAndReschedules() {
        Calendar was = inHours(3);
        String id = AlarmsApplication.add(app, was.get(Calendar.HOUR_OF_DAY), was.get(Calendar.MINUTE));
        open();
        // Tapping the time text opens the picker; idle lets the dialog fragment commit before
        // timePicker() looks it up.
        view(0, R.id.text_alarm_time).performClick();
        idle();
        // The picker's hour and minute are read from its saved-state bundle under the keys "hour"
        // and "minute".
        Bundle picker = timePicker().onSaveInstanceState();
        assertEquals(was.get(Calendar.HOUR_OF_DAY), picker.getInt("hour"));
        assertEquals(was.get(Calendar.MINUTE), picker.getInt("minute"));

        Calendar now = inHours(5);
        // No opener: the picker opened above is reused.
        pickTime(null, now);
        Alarm alarm = AlarmRepository.getById(id);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), alarm.hour());
        assertEquals(now.get(Calendar.MINUTE), alarm.minute());
        assertEquals(now.getTimeInMillis(), alarmClockTime());
        assertEquals("Alarm set for " + toastFormat(now), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onSwitchTurnsAlarmOffAndOnAgain() {
        Calendar time = inHours(1);
        String id = AlarmsApplication.add(app, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        open();

        // Turning the alarm off clears its execution time and cancels every scheduled alarm, both
        // the ring and the notice.
        view(0, R.id.on).performClick();
        assertNull(AlarmRepository.getById(id).executionTime());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(id, 1));
        assertEquals("Alarm off", ShadowToast.getTextOfLatestToast());

        // Wait until the row has rebound with the switch unchecked, so the next click turns the
        // alarm on.
        await(() -> !this.<CompoundButton>view(0, R.id.on).isChecked());
        view(0, R.id.on).performClick();
        assertTrue(AlarmRepository.getById(id).on());
        // Turning it back on schedules the same minute again, because one hour ahead is still in
        // the future.
        assertEquals(time.getTimeInMillis(), alarmClockTime());
        assertNotNull(shadowOf(notifications).getNotification(id, 1));
        assertEquals("Alarm set for " + toastFormat(time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatOnSelectedWeekdaysAndLastDayClearedTurnsRepeatOff() {
        Calendar next = inHours(3);
        String id = AlarmsApplication.add(app, next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE));
        open();
        // Turning repeat on keeps all seven days selected; the loop below relies on that, because
        // it clears every day except one.
        view(0, R.id.repeat).performClick();
        assertTrue(AlarmRepository.getById(id).repeatEnabled());

        // Keep only the weekday two days after the next occurrence: the alarm moves there.
        Calendar onDay = (Calendar) next.clone();
        onDay.add(Calendar.DATE, 2);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 and taking mod 7 maps Monday 2 to
        // 0, Saturday 7 to 5 and Sunday 1 to 6.
        int keep = (onDay.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
        for (int day = 0; day < 7; day++) {
            if (day != keep) {
                circle(day).performClick();
            }
        }
        Alarm alarm = AlarmRepository.getById(id);
        assertTrue(alarm.repeatEnabled());
        for (int day = 0; day < 7; day++) {
            assertEquals(day == keep, alarm.repeatWeekdays().get(day).selected());
        }
        // With only that weekday left, the next ring falls two days after the first occurrence, at
        // the same minute.
        assertEquals(onDay.getTimeInMillis(), alarmClockTime());

        // Clearing the last selected day turns repeat off but keeps that day's stored selection,
        // and the alarm returns to its next one-shot occurrence.
        circle(keep).performClick();
        alarm = AlarmRepository.getById(id);
        assertFalse(alarm.repeatEnabled());
        assertTrue(alarm.repeatWeekdays().get(keep).selected());
        assertEquals(next.getTimeInMillis(), alarmClockTime());
        assertFalse(this.<CompoundButton>view(0, R.id.repeat).isChecked());

        // A user's toggle is the panel's state, so setting the other state afterwards shows.
        AlarmRepeatPanel panel = new AlarmRepeatPanel(activity, null);
        // A fresh panel with no attributes: the click turns repeat on, then the setter must
        // override it, uncheck the switch and hide the weekday row.
        panel.findViewById(R.id.repeat).performClick();
        panel.setRepeatEnabled(false);
        assertFalse(panel.<CompoundButton>findViewById(R.id.repeat).isChecked());
        assertEquals(View.GONE, panel.findViewById(R.id.weekday_container).getVisibility());
    }

    @Test
    public void fadeInBoxStoresChoice() {
        Calendar time = inHours(3);
        String id = AlarmsApplication.add(app, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        open();
        view(0, R.id.fade_in).performClick();
        assertTrue(AlarmRepository.getById(id).fadeIn());
    }

    @Test
    public void ringtoneDialogStoresFlowOrChosenPlaylist() throws Exception {
        // Both playlist tests save a session before opening the dialog.
        DeezerApi.saveSession(app);
        // The cover image is written into the directory that the system property deezer.api.url
        // points at, and both playlists use its file URI as their picture.
        File cover = new File(new File(URI.create(System.getProperty("deezer.api.url"))), "cover.png");
        Files.write(cover.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg=="));
        api.write("user/me/playlists", "{\"data\": [{\"id\": 10, \"title\": \"Morning\", \"picture\": \"" + cover.toURI()
                + "\"}, {\"id\": 20, \"title\": \"Evening\", \"picture\": \"" + cover.toURI() + "\"}]}");
        String id = AlarmRepository.insert(8, 0, false, days(true, true, true, true, true, true, true),
                new Ringtone(20, "Evening"), false, null);
        open();

        view(0, R.id.ringtone_container).performClick();
        ListView choices = choiceList();
        // The alarm's ringtone is a playlist, so the choice dialog opens with item 1 checked.
        assertEquals(1, choices.getCheckedItemPosition());
        // Choosing item 1 opens the playlist dialog.
        choices.performItemClick(null, 1, 1);
        RecyclerView playlists = playlistDialogList();
        await(() -> playlistRow(playlists, 1) != null);
        assertEquals("Morning", ((TextView) playlistRow(playlists, 0).findViewById(R.id.title)).getText().toString());
        // The check mark shows only on the alarm's current playlist, id 20 "Evening".
        assertEquals(View.GONE, playlistRow(playlists, 0).findViewById(R.id.check).getVisibility());
        assertEquals("Evening", ((TextView) playlistRow(playlists, 1).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, playlistRow(playlists, 1).findViewById(R.id.check).getVisibility());
        // Thumbnails load after the titles; await advances the clock until the image is set.
        await(() -> ((ImageView) playlistRow(playlists, 0).findViewById(R.id.thumbnail)).getDrawable() != null);

        // Clicking a playlist row stores the choice at once; the row text updates later.
        playlistRow(playlists, 0).performClick();
        assertEquals(new Ringtone(10, "Morning"), AlarmRepository.getById(id).ringtone());
        await(() -> this.<TextView>view(0, R.id.ringtone).getText().toString().equals("Deezer playlist: Morning"));

        view(0, R.id.ringtone_container).performClick();
        // Item 0 of the choice dialog selects Deezer Flow.
        choiceList().performItemClick(null, 0, 0);
        assertEquals(Ringtone.Type.DEEZER_FLOW, AlarmRepository.getById(id).ringtone().type());
        await(() -> this.<TextView>view(0, R.id.ringtone).getText().toString().equals("Deezer Flow"));
    }

    @Test
    public void playlistDialogShowsFailedFetch() throws Exception {
        DeezerApi.saveSession(app);
        // An error body instead of a data array; its message becomes the dialog's error text.
        api.write("user/me/playlists", "{\"error\": {\"message\": \"Quota exceeded\"}}");
        AlarmsApplication.add(app, 8, 0);
        open();
        view(0, R.id.ringtone_container).performClick();
        choiceList().performItemClick(null, 1, 1);
        View dialog = playlistDialogList().getRootView();
        TextView error = dialog.findViewById(R.id.error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Quota exceeded", error.getText().toString());
        // When the error shows, the progress view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void deleteRemovesAlarmScheduleAndNotice() {
        Calendar time = inHours(1);
        String id = AlarmsApplication.add(app, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        open();
        View delete = view(0, R.id.image_delete_alarm);
        // Deleting removes the stored alarm, every scheduled alarm and the notice, then shows one
        // toast.
        delete.performClick();
        assertNull(AlarmRepository.getById(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(id, 1));
        assertEquals("Alarm deleted", ShadowToast.getTextOfLatestToast());
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarms_block).getVisibility());
        // A second tap on the row on its way out finds no alarm and does nothing.
        delete.performClick();
        // The second tap adds no toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // helpers

    private void open() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        idle();
    }

    private static void idle() {
        // Calls awaitMain with a condition that is always true; used where no particular state
        // needs polling.
        DeezerApi.awaitMain(() -> true);
    }

    /** Like DeezerApi.awaitMain, but lets the clock run too (Picasso batches its results 200 ms). */
    private static void await(BooleanSupplier condition) {
        DeezerApi.awaitMain(() -> {
            // Each check first advances the main looper clock by 50 ms, so delayed work comes due
            // while polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The row at a position, laid out tall enough that every row is bound. */
    private View row(int position) {
        idle();
        // Each call measures and lays the list out again, so a row fetched after a change is the
        // rebound view.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private <T extends View> T view(int position, int id) {
        return row(position).findViewById(id);
    }

    private View circle(int day) {
        // The weekday circles are children of the row's weekday container, indexed Monday 0 to
        // Sunday 6.
        return this.<ViewGroup>view(0, R.id.weekday_container).getChildAt(day);
    }

    private void assertRow(int position, String time, String amPm, String date, boolean on, boolean repeat,
                           boolean fadeIn, String ringtone, String snooze) {
        View row = row(position);
        assertEquals(time, ((TextView) row.findViewById(R.id.text_alarm_time)).getText().toString());
        assertEquals(amPm, ((TextView) row.findViewById(R.id.text_alarm_time_am_pm)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.text_alarm_date)).getText().toString());
        assertEquals(on, ((CompoundButton) row.findViewById(R.id.on)).isChecked());
        assertEquals(repeat, ((CompoundButton) row.findViewById(R.id.repeat)).isChecked());
        assertEquals(fadeIn, ((CompoundButton) row.findViewById(R.id.fade_in)).isChecked());
        assertEquals(ringtone, ((TextView) row.findViewById(R.id.ringtone)).getText().toString());
        TextView snoozeNotice = row.findViewById(R.id.snooze_notice);
        // A null snooze means the notice must be hidden; its text is checked only when it is
        // expected.
        assertEquals(snooze != null ? View.VISIBLE : View.GONE, snoozeNotice.getVisibility());
        if (snooze != null) {
            assertEquals(snooze, snoozeNotice.getText().toString());
        }
    }

    private TimePickerDialog timePicker() {
        // The tag must match the one the activity uses when it shows the picker.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TIME_PICKER");
        return (TimePickerDialog) fragment.getDialog();
    }

    /** Opens the picker through the given view (if any), sets the time and presses OK. */
    private void pickTime(View opener, Calendar time) {
        if (opener != null) {
            opener.performClick();
            idle();
        }
        TimePickerDialog picker = timePicker();
        // updateTime sets the picker's fields; pressing the positive button then delivers that
        // time to the activity.
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ListView choiceList() {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CHOOSE_ALARM_RINGTONE_DIALOG");
        return ((AlertDialog) fragment.getDialog()).getListView();
    }

    private RecyclerView playlistDialogList() {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CHOOSE_PLAYLIST_DIALOG");
        return fragment.getDialog().findViewById(R.id.list);
    }

    private static View playlistRow(RecyclerView playlists, int position) {
        // The 2000-pixel height fits both rows of the two-item playlist response, so both can be
        // bound.
        playlists.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        playlists.layout(0, 0, 1080, 2000);
        return playlists.getLayoutManager().findViewByPosition(position);
    }

    /** The next occurrence of the minute `hours` from now: where a new alarm at that hh:mm rings. */
    private static Calendar inHours(int hours) {
        // Adding hours past midnight moves the date forward, which matches where a new alarm at
        // that hour and minute would ring.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        // Seconds and milliseconds are zeroed, because the app schedules on whole minutes; one
        // hour ahead stays in the future after truncation.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static String toastFormat(Calendar time) {
        // Locale.US keeps month names such as "Mar" fixed; HH:mm matches the 24-hour clock set
        // before each test.
        return new SimpleDateFormat("HH:mm, MMM dd", Locale.US).format(time.getTime());
    }

    private long alarmClockTime() {
        // The next alarm clock is what the app registered for the ring itself.
        return ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getTriggerTime();
    }

    private boolean scheduledAt(long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A null showIntent picks out a plain scheduled alarm, such as the notice alarm,
            // rather than an alarm clock.
            if (alarm.triggerAtTime == time && alarm.showIntent == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes exactly seven flags, Monday first; fewer flags throw ArrayIndexOutOfBoundsException.
     */
    private static List<Weekday> days(boolean... selected) {
        String[] symbols = {"M", "T", "W", "T", "F", "S", "S"};
        List<Weekday> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new Weekday(symbols[i], selected[i]));
        }
        return days;
    }
}
