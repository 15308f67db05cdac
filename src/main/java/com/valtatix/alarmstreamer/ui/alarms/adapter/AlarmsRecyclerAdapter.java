/*
 * Shows each alarm as a row in a RecyclerView list and turns taps in a row into stored changes. A
 * full bind runs every setup method. A bind with Bundle payloads reads the boolean flags named by
 * the constants below and refreshes only the flagged parts. Switch, checkbox and repeat-panel
 * changes look up the row's current item by adapter position and reload the alarm from
 * AlarmRepository. They then write it through AlarmsApplication and pass the old and reloaded
 * alarm to ExecutionTimeChangeNotifier. Time and ringtone taps go to Callbacks. The time formats
 * are rebuilt on every bind, and the default time colour is taken from the first row bound.
 */
package com.valtatix.alarmstreamer.ui.alarms.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.domain.DateUtil;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmDeletedNotifier;
import com.valtatix.alarmstreamer.ui.alarm_change.ExecutionTimeChangeNotifier;
import com.valtatix.alarmstreamer.ui.alarms.custom_views.AlarmRepeatPanel;
import com.valtatix.alarmstreamer.ui.alarms.models.AlarmWithTimeFormat;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmsRecyclerAdapter extends ListAdapter<AlarmWithTimeFormat, AlarmViewHolder> {

    /**
     * Keys of boolean flags in a payload Bundle. Bundle.getBoolean returns false for a missing
     * key, so a payload only needs the keys of the parts that changed.
     */
    private static final String HOURS_MINUTES = "HOURS_MINUTES";
    private static final String ON = "ON";
    private static final String REPEAT_ENABLED = "REPEAT_ENABLED";
    private static final String REPEAT_WEEKDAYS =  "REPEAT_WEEKDAYS";
    /**
     * Per-day flags are read only when REPEAT_WEEKDAYS is true. Monday to Sunday map to weekday
     * indexes 0 to 6.
     */
    private static final String REPEAT_WEEKDAYS_MONDAY = "REPEAT_WEEKDAYS_MONDAY";
    private static final String REPEAT_WEEKDAYS_TUESDAY = "REPEAT_WEEKDAYS_TUESDAY";
    private static final String REPEAT_WEEKDAYS_WEDNESDAY = "REPEAT_WEEKDAYS_WEDNESDAY";
    private static final String REPEAT_WEEKDAYS_THURSDAY = "REPEAT_WEEKDAYS_THURSDAY";
    private static final String REPEAT_WEEKDAYS_FRIDAY = "REPEAT_WEEKDAYS_FRIDAY";
    private static final String REPEAT_WEEKDAYS_SATURDAY = "REPEAT_WEEKDAYS_SATURDAY";
    private static final String REPEAT_WEEKDAYS_SUNDAY = "REPEAT_WEEKDAYS_SUNDAY";
    private static final String RINGTONE = "RINGTONE";
    private static final String FADE_IN = "FADE_IN";
    private static final String EXECUTION_TIME = "EXECUTION_TIME";

    private Context mContext;
    private Callbacks mCallbacks;

    private DateFormat mDateFormat;
    /**
     * Both this format and mSnoozeDateFormat are reassigned by set24HourFormat on every bind. They
     * hold the 24-hour setting of the item bound most recently.
     */
    private DateFormat mTimeFormat;
    private DateFormat mSnoozeDateFormat;
    private DateFormat mAmPmFormat;

    /**
     * Stays null until the first full bind copies the time view's colours from the layout. It is
     * then reused to restore the look of rows whose alarm is off, which setTextColor would
     * otherwise overwrite.
     */
    private ColorStateList mDefaultAlarmTimeTextColor;

    /**
     * Each method gets the row's current list item. If no Callbacks object was given, the taps do
     * nothing.
     */
    public interface Callbacks {
        void onAlarmTimeEdit(AlarmWithTimeFormat alarm);
        void onAlarmRingtoneEdit(AlarmWithTimeFormat alarm);
    }

    public AlarmsRecyclerAdapter(@NonNull Context context, Callbacks callbacks) {
        super(new AlarmDiffCallback());
        this.mContext = context;
        this.mCallbacks = callbacks;

        // Seeds the formats so they are never null; each bind replaces them with the item's own
        // setting.
        set24HourFormat(true);
        mDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        mAmPmFormat = new SimpleDateFormat("a", Locale.US);
        mDefaultAlarmTimeTextColor = null;
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        AlarmViewHolder alarmHolder;

        // attachToRoot is false because RecyclerView attaches the row view itself.
        view = inflater.inflate(R.layout.alarm, parent, false);
        alarmHolder = new AlarmViewHolder(view);

        return alarmHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        AlarmWithTimeFormat alarm = getItem(position);

        // Must run before setupAlarmTime and setupSnoozeNotice, because both read the formats it
        // rebuilds.
        set24HourFormat(alarm.is24HourFormat());
        setupAlarmTime(holder, alarm, alarm.is24HourFormat());
        setupAlarmOnSwitch(holder, alarm.on());
        setupAlarmRepeatPanel(holder,  alarm);
        setupAlarmFadeInCheckbox(holder, alarm.fadeIn());
        setupAlarmRingtoneContainerAndView(holder, alarm.ringtone());
        setupAlarmDeleteButton(holder);
        setupExecutionTimeDate(holder,  alarm);
        setupSnoozeNotice(holder,  alarm);
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads the base class falls back to the two-argument full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            AlarmWithTimeFormat alarm = getItem(position);
            set24HourFormat(alarm.is24HourFormat());

            // Every payload must be a Bundle, or the cast fails when it is iterated. Payloads
            // queued for one row are applied in order. For example, {ON:true, EXECUTION_TIME:true}
            // refreshes the switch, date and snooze notice and leaves the ringtone untouched.
            for (Bundle payload : (List<Bundle>)(List<?>) payloads) {
                if (payload.getBoolean(HOURS_MINUTES)) {
                    updateAlarmTime(holder, alarm, alarm.is24HourFormat());
                }
                if (payload.getBoolean(ON)) {
                    updateAlarmOnSwitch(holder, alarm.on());
                }
                if (payload.getBoolean(REPEAT_ENABLED)) {
                    updateAlarmRepeatEnabled(holder, alarm.repeatEnabled());
                }
                if (payload.getBoolean(REPEAT_WEEKDAYS)) {
                    updateAlarmRepeatWeekdays(holder, payload, alarm.repeatWeekdays());
                }
                if (payload.getBoolean(RINGTONE)) {
                    updateAlarmRingtone(holder, alarm.ringtone());
                }
                if (payload.getBoolean(FADE_IN)) {
                    updateAlarmFadeInCheckbox(holder, alarm.fadeIn());
                }
                // Whether the snooze notice shows depends on the execution time, so it is
                // refreshed together with the date.
                if (payload.getBoolean(EXECUTION_TIME)) {
                    updateExecutionTimeDate(holder,  alarm);
                    updateSnoozeNotice(holder,  alarm);
                }
            }
        }
    }


    /**
     * Example: 13:05 formats as "13:05" with HH:mm and as "1:05" with h:mm. In the 12-hour case,
     * mAmPmFormat adds "PM" in a separate view. Locale.US keeps the digits and AM/PM markers the
     * same on every device locale.
     */
    private void set24HourFormat(boolean use24HourFormat) {
        mSnoozeDateFormat = DateUtil.buildExtendedDateFormat(mContext);
        mTimeFormat = new SimpleDateFormat(
                use24HourFormat ? "HH:mm" : "h:mm",
                Locale.US
        );
    }

    /**
     * The click listener reads the position when the tap happens, not at bind time, so it still
     * finds the right item after rows move. NO_POSITION means the row is being removed or is not
     * laid out yet, and the tap is dropped.
     */
    private void setupAlarmTime(AlarmViewHolder holder, AlarmWithTimeFormat alarmWithTimeFormat, boolean use24HourFormat) {
        if (mDefaultAlarmTimeTextColor == null) {
            mDefaultAlarmTimeTextColor = holder.mAlarmTimeTextView.getTextColors();
        }
        setAlarmTimeTextView(holder.mAlarmTimeTextView, holder.mAlarmTimeAmPmTextView, alarmWithTimeFormat, use24HourFormat);
        holder.mAlarmTimeTextView.setOnClickListener(v -> {
            if (mCallbacks == null) {
                return;
            }
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AlarmWithTimeFormat alarm = getItem(pos);
            mCallbacks.onAlarmTimeEdit(alarm);
        });
    }

    /**
     * The listener is removed before setChecked so that setting the switch in code does not fire
     * it. Otherwise every bind of a recycled row would write the value back to storage.
     */
    private void setupAlarmOnSwitch(AlarmViewHolder holder, boolean alarmOn) {
        holder.mAlarmOnSwitch.setOnCheckedChangeListener(null);
        holder.mAlarmOnSwitch.setChecked(alarmOn);
        holder.mAlarmOnSwitch.setOnCheckedChangeListener(buildAlarmOnSwitchChangeListener(holder));
    }

    /**
     * Order: position, then the stored alarm by id, then the update, then a reload, then the
     * notifier. The notifier gets the alarm fetched before the update and the one reloaded after
     * it. If the alarm is no longer stored, nothing is written.
     */
    private CompoundButton.OnCheckedChangeListener buildAlarmOnSwitchChangeListener(AlarmViewHolder holder) {
        return (buttonView, isChecked) -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AlarmWithTimeFormat alarmWithTimeFormat = getItem(pos);

            Alarm alarm = AlarmRepository.getById(alarmWithTimeFormat.id());
            if (alarm == null) return;

            // Update alarm
            AlarmsApplication.updateAlarmOn(
                    mContext,
                    alarm,
                    isChecked
            );

            // Reload the updated alarm
            Alarm updatedAlarm =  AlarmRepository.getById(alarm.id());

            // Notify listeners
            ExecutionTimeChangeNotifier.call(mContext, alarm, updatedAlarm);
        };
    }

    /**
     * The panel is first given the item's state and then a new listener. The listener replaces the
     * one from the holder's previous bind.
     */
    private void setupAlarmRepeatPanel(
            AlarmViewHolder holder,
            AlarmWithTimeFormat modelAlarm
    ) {
        holder.mAlarmRepeatPanel.setRepeatState(
                modelAlarm.repeatEnabled(),
                alarmRepeatWeekdayListToMap(modelAlarm.repeatWeekdays())
        );
        holder.mAlarmRepeatPanel.setOnRepeatStateChangedListener(new AlarmRepeatPanel.OnRepeatStateChangedListener() {
            @Override
            public void onRepeatStateChanged(
                    boolean enabled,
                    Map<Integer, Boolean> daysOfWeek
            ) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                AlarmWithTimeFormat alarmWithTimeFormat = getItem(pos);

                // The stored alarm, not the list item's copy, is what gets updated.
                Alarm alarm = AlarmRepository.getById(alarmWithTimeFormat.id());
                if (alarm == null) return;

                // Update alarm repeat state
                AlarmsApplication.updateAlarmRepeatState(
                        mContext,
                        alarm,
                        enabled,
                        alarmRepeatWeekdayMapToList(daysOfWeek)
                );

                // Reload the updated alarm
                Alarm updatedAlarm =  AlarmRepository.getById(alarm.id());

                // Notify listeners
                ExecutionTimeChangeNotifier.call(mContext, alarm, updatedAlarm);
            }
        });
    }

    /**
     * Needs at least seven weekdays in Monday-to-Sunday order; a shorter list throws
     * IndexOutOfBoundsException. The map keys 0 to 6 are the day indexes the panel uses.
     */
    private Map<Integer, Boolean> alarmRepeatWeekdayListToMap(List<Weekday> weekdays) {
        Map<Integer, Boolean> weekdaysMap = new HashMap<>();
        weekdaysMap.put(0, weekdays.get(0).selected());
        weekdaysMap.put(1, weekdays.get(1).selected());
        weekdaysMap.put(2, weekdays.get(2).selected());
        weekdaysMap.put(3, weekdays.get(3).selected());
        weekdaysMap.put(4, weekdays.get(4).selected());
        weekdaysMap.put(5, weekdays.get(5).selected());
        weekdaysMap.put(6, weekdays.get(6).selected());
        return weekdaysMap;
    }

    /**
     * Turns the panel's map back into an ordered list. The letters repeat (T, S), so only a day's
     * position identifies it. Keys 0 to 6 are expected from the panel.
     */
    private List<Weekday> alarmRepeatWeekdayMapToList(Map<Integer, Boolean> weekdaysMap) {
        List<Weekday> weekdays = new ArrayList<>();
        weekdays.add(new Weekday("M", weekdaysMap.get(0)));
        weekdays.add(new Weekday("T", weekdaysMap.get(1)));
        weekdays.add(new Weekday("W", weekdaysMap.get(2)));
        weekdays.add(new Weekday("T", weekdaysMap.get(3)));
        weekdays.add(new Weekday("F", weekdaysMap.get(4)));
        weekdays.add(new Weekday("S", weekdaysMap.get(5)));
        weekdays.add(new Weekday("S", weekdaysMap.get(6)));
        return weekdays;
    }

    /**
     * The label is set on each bind. The tap listener on the whole container looks up the current
     * item, as with the time text.
     */
    private void setupAlarmRingtoneContainerAndView(AlarmViewHolder holder, Ringtone ringtone) {
        setAlarmRingtoneTextView(holder.mRingtoneTextView, ringtone);
        holder.mRingtoneContainer.setOnClickListener(v -> {
            if (mCallbacks == null) {
                return;
            }
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AlarmWithTimeFormat alarm = getItem(pos);
            mCallbacks.onAlarmRingtoneEdit(alarm);
        });
    }

    /**
     * Same pattern as the on switch: detach, set, reattach, so that binding never writes fade-in
     * back to storage.
     */
    private void setupAlarmFadeInCheckbox(AlarmViewHolder holder, boolean fadeIn) {
        holder.mFadeInCheckbox.setOnCheckedChangeListener(null);
        holder.mFadeInCheckbox.setChecked(fadeIn);
        holder.mFadeInCheckbox.setOnCheckedChangeListener(buildAlarmFadeInSwitchChangeListener(holder));
    }

    /**
     * Follows the same reload, update, reload, notify order as the on switch, using the fade-in
     * value.
     */
    private CompoundButton.OnCheckedChangeListener buildAlarmFadeInSwitchChangeListener(AlarmViewHolder holder) {
        return (buttonView, isChecked) -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AlarmWithTimeFormat alarmWithTimeFormat = getItem(pos);

            Alarm alarm = AlarmRepository.getById(alarmWithTimeFormat.id());
            if (alarm == null) return;

            // Update alarm fade-in
            AlarmsApplication.updateAlarmFadeIn(
                    mContext,
                    alarm,
                    isChecked
            );

            // Reload the updated alarm
            Alarm updatedAlarm =  AlarmRepository.getById(alarm.id());

            // Notify listeners
            ExecutionTimeChangeNotifier.call(mContext, alarm, updatedAlarm);
        };
    }

    /**
     * The icon is tinted with the theme's primary text colour on every bind. DrawableCompat.wrap
     * makes the tint work on older platform versions. If the drawable is missing, the button gets
     * no icon but still deletes.
     */
    private void setupAlarmDeleteButton(AlarmViewHolder holder) {
        Drawable deleteDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_delete_24dp);
        if (deleteDrawable != null) {
           Drawable buttonDrawableCompat = DrawableCompat.wrap(deleteDrawable);
           DrawableCompat.setTint(buttonDrawableCompat, getTextColorPrimary());
           holder.mDeleteButton.setCompoundDrawablesWithIntrinsicBounds(
                   buttonDrawableCompat,
                   null,
                   null,
                   null
           );
        }

        // Deletes the alarm held by the list item itself, without a repository lookup, and then
        // tells the deletion listeners.
        holder.mDeleteButton.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            AlarmWithTimeFormat alarmWithTimeFormat = getItem(pos);
            Alarm alarm = alarmWithTimeFormat.getAlarm();

            AlarmsApplication.delete(mContext, alarm);

            // Notify listeners
            AlarmDeletedNotifier.call(mContext, alarm);
        });
    }

    /**
     * The date shows only for alarms that are on, for example "Mar 05" for the next execution.
     * Alarms that are off have their text cleared so a recycled row does not keep the previous
     * row's date.
     */
    private void setupExecutionTimeDate(AlarmViewHolder holder, AlarmWithTimeFormat alarmWithTimeFormat) {
        if (alarmWithTimeFormat.on()) {
            ExecutionTime executionTime = alarmWithTimeFormat.executionTime();
            Calendar calendar = AlarmUtil.buildCalendarFromExecutionTime(executionTime);
            Date date = calendar.getTime();
            holder.mAlarmDateTextView.setText(mDateFormat.format(date));
        } else {
            holder.mAlarmDateTextView.setText("");
        }
    }

    /**
     * The notice shows only for an alarm that is on and whose next execution differs from its set
     * time. Example: an alarm set for 07:00 with its execution at 07:10 shows the snoozing string
     * with the execution date and time. Otherwise the text is cleared and the view is set to GONE
     * so it takes no space.
     */
    private void setupSnoozeNotice(AlarmViewHolder holder, AlarmWithTimeFormat alarm) {
        if (alarm.on() && alarmSnoozing(alarm)) {
            ExecutionTime executionTime = alarm.executionTime();
            Calendar calendar = AlarmUtil.buildCalendarFromExecutionTime(executionTime);
            Date date = calendar.getTime();
            String formattedDate = mSnoozeDateFormat.format(date);
            String snoozeText = mContext.getString(R.string.alarm_snoozing, formattedDate);
            holder.mSnoozeNotice.setText(snoozeText);
            holder.mSnoozeNotice.setVisibility(View.VISIBLE);
        } else {
            holder.mSnoozeNotice.setText("");
            holder.mSnoozeNotice.setVisibility(View.GONE);
        }
    }

    /**
     * The update variants rely on the full bind having already attached listeners and taken the
     * default colour. They only refresh what the flag covers.
     */
    private void updateAlarmTime(AlarmViewHolder holder, AlarmWithTimeFormat alarm, boolean is24HourFormat) {
        setAlarmTimeTextView(holder.mAlarmTimeTextView, holder.mAlarmTimeAmPmTextView, alarm, is24HourFormat);
    }

    /**
     * Reuses the setup so the detach, set and reattach order is kept on partial updates too.
     */
    private void updateAlarmOnSwitch(AlarmViewHolder holder, boolean alarmOn) {
        setupAlarmOnSwitch(holder, alarmOn);
    }

    /**
     * Only the enabled state changes; the panel keeps its current day selections.
     */
    private void updateAlarmRepeatEnabled(AlarmViewHolder holder, boolean repeatEnabled) {
        holder.mAlarmRepeatPanel.setRepeatEnabled(repeatEnabled);
    }

    /**
     * Only days whose per-day flag is true are pushed to the panel; the other days keep their
     * shown state.
     */
    private void updateAlarmRepeatWeekdays(AlarmViewHolder holder, Bundle payload, List<Weekday> repeatWeekdays) {

        AlarmRepeatPanel repeatPanelView = holder.mAlarmRepeatPanel;
        if (payload.getBoolean(REPEAT_WEEKDAYS_MONDAY)) {
            repeatPanelView.setRepeatWeekday(0, repeatWeekdays.get(0).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_TUESDAY)) {
            repeatPanelView.setRepeatWeekday(1, repeatWeekdays.get(1).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_WEDNESDAY)) {
            repeatPanelView.setRepeatWeekday(2, repeatWeekdays.get(2).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_THURSDAY)) {
            repeatPanelView.setRepeatWeekday(3, repeatWeekdays.get(3).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_FRIDAY)) {
            repeatPanelView.setRepeatWeekday(4, repeatWeekdays.get(4).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_SATURDAY)) {
            repeatPanelView.setRepeatWeekday(5, repeatWeekdays.get(5).selected());
        }
        if (payload.getBoolean(REPEAT_WEEKDAYS_SUNDAY)) {
            repeatPanelView.setRepeatWeekday(6, repeatWeekdays.get(6).selected());
        }
    }

    private void updateAlarmRingtone(AlarmViewHolder holder, Ringtone ringtone) {
        setAlarmRingtoneTextView(holder.mRingtoneTextView, ringtone);
    }

    private void updateAlarmFadeInCheckbox(AlarmViewHolder holder, boolean fadeIn) {
        setupAlarmFadeInCheckbox(holder, fadeIn);
    }

    private void updateExecutionTimeDate(AlarmViewHolder holder, AlarmWithTimeFormat alarm) {
        setupExecutionTimeDate(holder, alarm);
    }

    private void updateSnoozeNotice(AlarmViewHolder holder, AlarmWithTimeFormat alarm) {
        setupSnoozeNotice(holder, alarm);
    }

    /**
     * Sets time & AM-PM text-views. In 24 hour format the AM-PM text-view
     * is cleared and hidden.
     */
    private void setAlarmTimeTextView(
            TextView timeTextView,
            TextView amPmTextView,
            AlarmWithTimeFormat alarmWithTimeFormat,
            boolean use24HourFormat
    ) {
        // get displayed alarm time
        Calendar calendar = AlarmUtil.buildCalendarFromTime(
                alarmWithTimeFormat.hour(),
                alarmWithTimeFormat.minute()
        );
        // One millisecond value is formatted for both the time and the AM/PM text, so the two
        // views always describe the same moment.
        Date date = calendar.getTime();
        long timeInMillis = date.getTime();

        setAlarmTimeTextView(
                timeTextView,
                mTimeFormat.format(timeInMillis),
                alarmWithTimeFormat
        );

        // In 12-hour mode the AM/PM view gets the same colour rule as the time through the
        // three-argument overload.
        if (use24HourFormat) {
            // Clear 12 hour format text-view
            amPmTextView.setText("");
            amPmTextView.setVisibility(View.GONE);
        } else {
            setAlarmTimeTextView(
                    amPmTextView,
                    mAmPmFormat.format(timeInMillis),
                    alarmWithTimeFormat
            );
            amPmTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares only hour and minute, not the date. An alarm set for 06:30 whose next execution is
     * 06:30 tomorrow is not treated as snoozing.
     */
    private boolean alarmSnoozing(AlarmWithTimeFormat alarmWithTimeFormat) {
        ExecutionTime executionTime = alarmWithTimeFormat.executionTime();
        return (alarmWithTimeFormat.hour() != executionTime.hour())
                || (alarmWithTimeFormat.minute() != executionTime.minute());
    }

    private void setAlarmRingtoneTextView(TextView ringtoneTextView, Ringtone ringtone) {
         // DEEZER_FLOW gets a fixed label and DEEZER_PLAYLIST gets a label with the playlist title
         // formatted into it. Any other type shows an empty text.
         String displayedTitle = ringtone.type().equals(Ringtone.Type.DEEZER_FLOW)
                 ? mContext.getString(R.string.ringtone_deezer_flow)
                 : ringtone.type().equals(Ringtone.Type.DEEZER_PLAYLIST)
                    ? mContext.getString(R.string.ringtone_deezer_playlist, ringtone.playlistTitle())
                    : "";
         ringtoneTextView.setText(displayedTitle);
    }

    /**
     * Set the time text, coloured with the accent color when the alarm is on
     * and with the default color otherwise.
     *
     * @param textView The text view to set the color to.
     */
    private void setAlarmTimeTextView(
            TextView textView,
            String time,
            AlarmWithTimeFormat alarmWithTimeFormat
    ) {
        textView.setText(time);

        // On: the accent colour resource. Off: the colour state list captured on the first full
        // bind.
        if (alarmWithTimeFormat.on()) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_accent));
        } else {
            textView.setTextColor(mDefaultAlarmTimeTextColor);
        }
    }

    /**
     * @return primary text color of the current theme
     */
    private int getTextColorPrimary() {
        Context context =  mContext;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs true follows attribute references down to the final value. When that value
        // comes from a resource, resourceId is non-zero and is used for the colour lookup.
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        @ColorInt int primaryTextColor = ContextCompat.getColor(
                context,
                typedValue.resourceId != 0 ? typedValue.resourceId : typedValue.data
        );
        return primaryTextColor;
    }
}
