/*
 * Builds a compound view that shows a repeat checkbox above a row of seven weekday circles, with
 * the circles hidden whenever repeat is off. The view starts with repeat off and every weekday
 * selected. Changes the user makes, whether ticking the checkbox or tapping a circle, are sent to
 * the registered listener as the repeat flag plus a new map from weekday index to selection. The
 * public setters change the checkbox, list and circles directly and never notify the listener.
 * Because of this, an owner can restore saved state without getting its own change back as a
 * callback.
 */
package com.valtatix.alarmstreamer.ui.alarms.custom_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valtatix.alarmstreamer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmRepeatPanel extends LinearLayout {

    /**
     * These values are indices into mWeekdays and mWeekdayCircleContainers, and also the keys of
     * every weekday map this view reads or sends, counted Monday first from 0 to 6.
     */
    public static final int MONDAY = 0;
    public static final int TUESDAY = 1;
    public static final int WEDNESDAY = 2;
    public static final int THURSDAY = 3;
    public static final int FRIDAY = 4;
    public static final int SATURDAY = 5;
    public static final int SUNDAY = 6;

    /**
     * Receives the repeat flag and a new seven-entry map from index to selection each time the
     * user changes the panel.
     */
    public interface OnRepeatStateChangedListener {
        void onRepeatStateChanged(boolean repeat, Map<Integer, Boolean> weekdays);
    }

    /**
     * Mirrors the checkbox state and decides whether the weekday row is visible.
     */
    private boolean mEnabled = false;
    /**
     * Entries are replaced, never mutated, so the Weekday at an index is always the current state
     * of that day.
     */
    private List<Weekday> mWeekdays = buildDefaultWeekdays();

    private OnRepeatStateChangedListener mListener = null;
    /**
     * Kept in a field so setRepeatEnabled can detach it and then attach it again.
     */
    private CompoundButton.OnCheckedChangeListener mRepeatCheckboxChangeListener;

    private CheckBox mRepeatCheckbox;
    private ViewGroup mWeekdayContainer;
    /**
     * Holds one inflated circle per weekday, in the same order as mWeekdays.
     */
    private List<View> mWeekdayCircleContainers;

    public AlarmRepeatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as parent attaches the layout's children directly to the panel.
        final View root = LayoutInflater.from(context).inflate(R.layout.alarm_repeat_panel, this);
        mRepeatCheckbox = (CheckBox) root.findViewById(R.id.repeat);
        mWeekdayContainer = (ViewGroup) root.findViewById(R.id.weekday_container);
        mRepeatCheckboxChangeListener = (buttonView, isChecked) -> {
            mEnabled = isChecked;
            onRepeatStateChanged(isChecked);
            mWeekdayContainer.setVisibility(isChecked ? VISIBLE : GONE);
        };

        // Must exist before buildPanel, which fills it in the same order as mWeekdays.
        mWeekdayCircleContainers = new ArrayList<>();
        buildPanel();
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        // Returning early when nothing changed avoids redrawing and toggling the listener for no
        // reason.
        if (repeatEnabled == mEnabled) return;
        mEnabled = repeatEnabled;
        // Detaching the listener first stops setChecked from calling back into
        // onRepeatStateChanged, so a programmatic change stays silent.
        mRepeatCheckbox.setOnCheckedChangeListener(null);
        mRepeatCheckbox.setChecked(mEnabled);
        mRepeatCheckbox.setOnCheckedChangeListener(mRepeatCheckboxChangeListener);
        mWeekdayContainer.setVisibility(mEnabled ? VISIBLE : GONE);
    }

    /**
     * The index must be 0 to 6, or the list lookup throws. Setting a day to the state it already
     * has does nothing.
     */
    public void setRepeatWeekday(int index, boolean selected) {
        final Weekday weekday = mWeekdays.get(index);
        if (weekday.getSelected() == selected) return;
        final Weekday newWeekday = new Weekday(weekday.getSymbol(), selected);
        mWeekdays.set(index, newWeekday);
        View v = mWeekdayCircleContainers.get(index);
        updateWeekdayCircle(v, newWeekday);
    }

    /**
     * The map needs an entry for all seven indices, because a missing key unboxes null and throws
     * partway through the update.
     */
    public void setRepeatState(boolean enabled, Map<Integer, Boolean> weekdays) {
        setRepeatEnabled(enabled);
        setRepeatWeekday(MONDAY, weekdays.get(MONDAY));
        setRepeatWeekday(TUESDAY, weekdays.get(TUESDAY));
        setRepeatWeekday(WEDNESDAY, weekdays.get(WEDNESDAY));
        setRepeatWeekday(THURSDAY, weekdays.get(THURSDAY));
        setRepeatWeekday(FRIDAY, weekdays.get(FRIDAY));
        setRepeatWeekday(SATURDAY, weekdays.get(SATURDAY));
        setRepeatWeekday(SUNDAY, weekdays.get(SUNDAY));
    }

    public void setOnRepeatStateChangedListener(OnRepeatStateChangedListener listener) {
        mListener = listener;
    }

    private List<Weekday> buildDefaultWeekdays() {
        List<Weekday> weekdays = new ArrayList<>();
        weekdays.add(new Weekday("M", true));
        weekdays.add(new Weekday("T", true));
        weekdays.add(new Weekday("W", true));
        weekdays.add(new Weekday("T", true));
        weekdays.add(new Weekday("F", true));
        weekdays.add(new Weekday("S", true));
        weekdays.add(new Weekday("S", true));
        return weekdays;
    }

    /**
     * The checkbox is set before its listener is attached, so the initial state does not fire a
     * callback.
     */
    private void buildPanel() {
        mRepeatCheckbox.setChecked(mEnabled);
        mRepeatCheckbox.setOnCheckedChangeListener(mRepeatCheckboxChangeListener);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mWeekdays.size(); i++) {
            final Weekday weekday = mWeekdays.get(i);
            // Inflated with no parent because addView attaches it below, and updateWeekdayCircle
            // supplies the layout params.
            final View weekdayCircleContainer = inflater.inflate(R.layout.weekday_circle_container, null);
            // The listener captures both the container and its index, so a tap only touches that
            // day's entry and circle.
            weekdayCircleContainer.setOnClickListener(buildWeekdayCircleClickListener(weekdayCircleContainer, i));
            updateWeekdayCircle(weekdayCircleContainer, weekday);
            mWeekdayCircleContainers.add(weekdayCircleContainer);
            mWeekdayContainer.addView(weekdayCircleContainer);
        }
        mWeekdayContainer.setVisibility(mEnabled ? VISIBLE : GONE);
    }

    private OnClickListener buildWeekdayCircleClickListener(View weekdayCircleContainer, int index) {
        return view -> {
            Weekday weekday = mWeekdays.get(index);
            if (weekday.getSelected()) {
                // At least one day always stays selected. Tapping the only selected day leaves it
                // selected and unticks the checkbox, whose listener then reports repeat false and
                // hides the row.
                if (moreThanOneSelected()) {
                    mWeekdays.set(index, new Weekday(weekday.getSymbol(), false));
                    updateWeekdayCircle(weekdayCircleContainer, Color.TRANSPARENT, weekday.getSymbol(), getDefaultFontColor());
                    onRepeatStateChanged(true);
                } else {
                    // Deselecting the last selected weekday turns repeat off
                    mRepeatCheckbox.setChecked(false);
                }
            } else {
                mWeekdays.set(index, new Weekday(weekday.getSymbol(), true));
                updateWeekdayCircle(weekdayCircleContainer, Color.GRAY, weekday.getSymbol(), getActiveColor());
                onRepeatStateChanged(true);
            }
        };
    }

    /**
     * Selected days are drawn as a gray circle with the active text colour, and unselected days as
     * a transparent circle with the theme's primary text colour.
     */
    private void updateWeekdayCircle(View weekdayCircleContainer, Weekday weekday) {
        if (weekday.getSelected()) {
            updateWeekdayCircle(weekdayCircleContainer, Color.GRAY, weekday.getSymbol(), getActiveColor());
        } else {
            updateWeekdayCircle(weekdayCircleContainer, Color.TRANSPARENT, weekday.getSymbol(), getDefaultFontColor());
        }
    }

    /**
     * Each call builds a new oval drawable for the background. It then resets the circle's layout
     * params to full-width match with weight 1 and a 50dp height, so the seven circles share the
     * row's width equally.
     */
    @SuppressWarnings("deprecation")
    private void updateWeekdayCircle(View weekdayCircleContainer, int backgroundColor, String weekdaySymbol, int fontColor) {
        View backgroundCircle = weekdayCircleContainer.findViewById(R.id.weekday_background);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(backgroundColor);
        // setBackground only exists from Jelly Bean onward, so older devices use the deprecated
        // call.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            backgroundCircle.setBackgroundDrawable(shape);
        } else {
            backgroundCircle.setBackground(shape);
        }
        TextView weekdaySymbolText = (TextView) weekdayCircleContainer.findViewById(R.id.weekday_symbol);
        weekdaySymbolText.setText(weekdaySymbol);
        weekdaySymbolText.setTextColor(fontColor);
        // The pixel value scales with screen density: 50dp at a density of 2.0 gives 100 pixels.
        final int px = new DPToPixelsConverter().call(getContext(), 50);
        weekdayCircleContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, px, 1.0f));
    }

    private boolean moreThanOneSelected() {
        int count = 0;
        // Counts every selected day; with only Friday selected the count is 1, so the method
        // returns false.
        for (Weekday weekday : mWeekdays) if (weekday.getSelected()) count++;
        return count > 1;
    }

    private int getDefaultFontColor() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // resolveAttribute is called with resolveRefs true. If the attribute points at a resource,
        // that id is used; otherwise the raw data is passed on as the id.
        int resId = typedValue.resourceId != 0 ? typedValue.resourceId : typedValue.data;
        return ContextCompat.getColor(context, resId);
    }

    private int getActiveColor() {
        return ContextCompat.getColor(getContext(), R.color.alarm_repeat_panel_active_text_color);
    }

    /**
     * A new map is built on each call, so the listener can keep it without it changing later. When
     * no listener is set, the method does nothing.
     */
    private void onRepeatStateChanged(boolean enabled) {
        if (mListener != null) {
            final HashMap<Integer, Boolean> weekdays = new HashMap<>();
            weekdays.put(MONDAY, mWeekdays.get(MONDAY).getSelected());
            weekdays.put(TUESDAY, mWeekdays.get(TUESDAY).getSelected());
            weekdays.put(WEDNESDAY, mWeekdays.get(WEDNESDAY).getSelected());
            weekdays.put(THURSDAY, mWeekdays.get(THURSDAY).getSelected());
            weekdays.put(FRIDAY, mWeekdays.get(FRIDAY).getSelected());
            weekdays.put(SATURDAY, mWeekdays.get(SATURDAY).getSelected());
            weekdays.put(SUNDAY, mWeekdays.get(SUNDAY).getSelected());
            mListener.onRepeatStateChanged(enabled, weekdays);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics of the given context.
     */
    private static class DPToPixelsConverter {
        int call(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Nothing here changes a Weekday after construction. A change of selection replaces the whole
     * instance in mWeekdays.
     */
    private static class Weekday {

        private String mSymbol;
        private boolean mSelected;

        Weekday(String symbol, boolean selected) {
            mSymbol = symbol;
            mSelected = selected;
        }

        String getSymbol() {
            return mSymbol;
        }

        boolean getSelected() {
            return mSelected;
        }
    }
}
