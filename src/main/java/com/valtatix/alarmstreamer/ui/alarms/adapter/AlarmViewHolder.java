/*
 * Holds the views of one alarm row, looked up once when the row is created, so that binding can
 * set text, switch, checkbox and button states without searching the view tree again. The fields
 * are package-visible so code in the adapter package can read and update them directly.
 */
package com.valtatix.alarmstreamer.ui.alarms.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.ui.alarms.custom_views.AlarmRepeatPanel;

class AlarmViewHolder extends RecyclerView.ViewHolder {
    TextView mAlarmTimeTextView;
    TextView mAlarmTimeAmPmTextView;
    TextView mAlarmDateTextView;
    SwitchCompat mAlarmOnSwitch;
    TextView mSnoozeNotice;
    AlarmRepeatPanel mAlarmRepeatPanel;
    View mRingtoneContainer;
    TextView mRingtoneTextView;
    CheckBox mFadeInCheckbox;
    Button mDeleteButton;

    /**
     * Each lookup expects its id in the row layout passed in; an id the layout lacks leaves that
     * field null.
     */
    AlarmViewHolder(@NonNull View itemView) {
        super(itemView);

        mAlarmTimeTextView = itemView.findViewById(R.id.text_alarm_time);
        mAlarmTimeAmPmTextView = itemView.findViewById(R.id.text_alarm_time_am_pm);
        mAlarmDateTextView = itemView.findViewById(R.id.text_alarm_date);
        mAlarmOnSwitch = itemView.findViewById(R.id.on);
        mSnoozeNotice = itemView.findViewById(R.id.snooze_notice);
        mAlarmRepeatPanel = itemView.findViewById(R.id.alarm_repeat_panel);
        mRingtoneContainer = itemView.findViewById(R.id.ringtone_container);
        mRingtoneTextView = itemView.findViewById(R.id.ringtone);
        mFadeInCheckbox = itemView.findViewById(R.id.fade_in);
        mDeleteButton = itemView.findViewById(R.id.image_delete_alarm);
    }
}
