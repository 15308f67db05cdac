/*
 * Stores alarms in Realm and converts between Realm models and immutable domain objects. Each
 * alarm is spread over several Realm objects: weekday entries, a ringtone and an optional
 * execution time. Insert, update and delete therefore create, rewrite or remove these objects
 * together. Every read goes through buildAlarm, which copies them into an Alarm. Reads use the
 * default Realm instance, insert and delete wrap their writes in Transaction.call, and update must
 * be called from inside a transaction the caller has already opened.
 */
package com.valtatix.alarmstreamer.domain;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.valtatix.alarmstreamer.framework.realm.RealmFacade;
import com.valtatix.alarmstreamer.infrastructure.realm_live_data.RealmLiveData;
import com.valtatix.alarmstreamer.infrastructure.storage.Transaction;
import com.valtatix.alarmstreamer.infrastructure.storage.TransactionStep;
import com.valtatix.alarmstreamer.realm_models.RealmAlarm;
import com.valtatix.alarmstreamer.realm_models.RealmExecutionTime;
import com.valtatix.alarmstreamer.realm_models.RealmRingtone;
import com.valtatix.alarmstreamer.realm_models.RealmWeekday;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.ExecutionTime;
import com.valtatix.domain.models.Ringtone;
import com.valtatix.domain.models.Weekday;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AlarmRepository {

    /**
     * Removes the alarm and its child objects; an unknown id returns before any transaction is
     * opened.
     */
    public static void delete(String alarmId) {
        final RealmAlarm realmAlarm = getById(RealmFacade.defaultInstance(), alarmId);
        if (realmAlarm == null) {
            return;
        }
        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                // Children are deleted first because the alarm's getters can no longer be read
                // once the alarm itself is deleted, and Realm does not remove linked objects along
                // with their parent.
                realmAlarm.getRepeatWeekdays().deleteAllFromRealm();
                realmAlarm.getRingtone().deleteFromRealm();
                RealmExecutionTime realmExecutionTime = realmAlarm.getExecutionTime();
                // An alarm may have no execution time, so one is deleted only when it exists.
                if (realmExecutionTime != null) {
                    realmExecutionTime.deleteFromRealm();
                }
                realmAlarm.deleteFromRealm();
            }
        });
    }

    /**
     * Deletes every stored execution time at once; alarms that linked to them then read back with
     * a null execution time, so withExecutionTime returns none until new times are written.
     */
    public static void deleteAllExecutionTimes() {
        final Realm realm = RealmFacade.defaultInstance();
        final RealmResults<RealmExecutionTime> results = realm
                .where(RealmExecutionTime.class)
                .findAll();
        // The query and the transaction share the same Realm instance, so the results can be
        // deleted inside it.
        Transaction.call(realm, new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                results.deleteAllFromRealm();
            }
        });
    }

    /**
     * Builds a one-off snapshot of all alarms as domain objects; later database changes are not
     * reflected in the returned list.
     */
    public static List<Alarm> all() {
        Realm realm = RealmFacade.defaultInstance();
        List<Alarm> result = new ArrayList<>();
        for (RealmAlarm rAlarm : getAllRealmAlarms(realm)) {
            result.add(buildAlarm(rAlarm));
        }
        return result;
    }

    /**
     * Wraps the query results in RealmLiveData and maps each emission to a fresh list of domain
     * alarms, so observers see the whole list rebuilt after every change.
     */
    public static LiveData<List<Alarm>> allLive() {
        final Realm realm = RealmFacade.defaultInstance();
        Function<RealmResults<RealmAlarm>, List<Alarm>> mapFunction = new Function<RealmResults<RealmAlarm>, List<Alarm>>() {
            @Override
            public List<Alarm> apply(RealmResults<RealmAlarm> input) {
                List<Alarm> result = new ArrayList<>();
                for (RealmAlarm rAlarm : input) {
                    result.add(buildAlarm(rAlarm));
                }
                return result;
            }
        };
        return Transformations.map(new RealmLiveData<>(getAllRealmAlarms(realm)), mapFunction);
    }

    public static String insert(
            final int hour,
            final int minute,
            final boolean repeatEnabled,
            final List<Weekday> repeatWeekdays,
            final Ringtone ringtone,
            final boolean fadeIn,
            final ExecutionTime executionTime) {
        // The id is generated before the transaction so it can be returned to the caller and used
        // as the Realm primary key.
        final String alarmId = UUID.randomUUID().toString();
        Transaction.call(new Transaction.Wrapper() {
            @Override
            protected void call(TransactionStep step) {
                // Objects must be created through the transaction's own Realm instance.
                Realm realm = step.getStorageManager();

                // Weekday entries are stored in the order given; update later matches them to
                // domain weekdays by index, so this order has to stay stable.
                RealmList<RealmWeekday> rWeekdays = new RealmList<>();
                for (Weekday weekday : repeatWeekdays) {
                    RealmWeekday rWeekday = realm.createObject(RealmWeekday.class);
                    rWeekday.setSelected(weekday.selected());
                    rWeekday.setSymbol(weekday.symbol());
                    rWeekdays.add(rWeekday);
                }

                RealmRingtone rRingtone = realm.createObject(RealmRingtone.class);
                rRingtone.setType(ringtone.type().name());
                rRingtone.setPlaylistId(ringtone.playlistId());
                rRingtone.setPlaylistTitle(ringtone.playlistTitle());
                rRingtone.setPlaylistTrackId(ringtone.playlistTrackId());
                rRingtone.setPlaylistTrackTitle(ringtone.playlistTrackTitle());

                // Weekdays and the ringtone are created first and then linked here, which attaches
                // them to this alarm.
                RealmAlarm alarm = realm.createObject(RealmAlarm.class, alarmId);
                alarm.setHour(hour);
                alarm.setMinute(minute);
                alarm.setRepeatEnabled(repeatEnabled);
                alarm.setRepeatWeekdays(rWeekdays);
                alarm.setRingtone(rRingtone);
                alarm.setFadeIn(fadeIn);

                // A null execution time leaves the link unset, and withExecutionTime will not
                // return this alarm.
                if (executionTime != null) {
                    RealmExecutionTime rExecutionTime = realm.createObject(RealmExecutionTime.class);
                    rExecutionTime.setYear(executionTime.year());
                    rExecutionTime.setMonth(executionTime.month());
                    rExecutionTime.setDate(executionTime.date());
                    rExecutionTime.setHour(executionTime.hour());
                    rExecutionTime.setMinute(executionTime.minute());
                    alarm.setExecutionTime(rExecutionTime);
                }
            }
        });
        return alarmId;
    }

    /**
     * Returns null when no alarm has the id; otherwise returns a domain copy built from the Realm
     * objects.
     */
    public static Alarm getById(String id) {
        RealmAlarm rAlarm = getById(RealmFacade.defaultInstance(), id);
        if (rAlarm == null) {
            return null;
        }
        return buildAlarm(rAlarm);
    }

    /**
     * Must run inside an open transaction; the alarm is looked up through the step's Realm, so
     * reads and writes use that instance. An unknown id is ignored.
     */
    public static void update(TransactionStep transactionStep, Alarm updatedAlarm) {
        Realm realm = transactionStep.getStorageManager();
        RealmAlarm rAlarm = getById(realm, updatedAlarm.id());
        if (rAlarm == null) {
            return;
        }

        // Set attributes
        rAlarm.setHour(updatedAlarm.hour());
        rAlarm.setMinute(updatedAlarm.minute());
        rAlarm.setRepeatEnabled(updatedAlarm.repeatEnabled());

        List<Weekday> weekdays = updatedAlarm.repeatWeekdays();
        RealmList<RealmWeekday> rWeekdays = rAlarm.getRepeatWeekdays();
        // Weekdays are overwritten in place by position, so the stored list must hold at least as
        // many entries as updatedAlarm has; updating with seven weekdays, for example, writes
        // stored entries 0 to 6.
        for (int i = 0; i < weekdays.size(); i++) {
            Weekday weekday = weekdays.get(i);
            RealmWeekday rWeekday = rWeekdays.get(i);

            rWeekday.setSelected(weekday.selected());
            rWeekday.setSymbol(weekday.symbol());
        }

        Ringtone ringtone = updatedAlarm.ringtone();
        RealmRingtone rRingtone = rAlarm.getRingtone();
        // The ringtone type is stored as the enum constant name, which buildAlarm turns back into
        // a constant with valueOf.
        rRingtone.setType(ringtone.type().name());
        rRingtone.setPlaylistId(ringtone.playlistId());
        rRingtone.setPlaylistTitle(ringtone.playlistTitle());
        rRingtone.setPlaylistTrackId(ringtone.playlistTrackId());
        rRingtone.setPlaylistTrackTitle(ringtone.playlistTrackTitle());

        rAlarm.setFadeIn(updatedAlarm.fadeIn());

        ExecutionTime executionTime = updatedAlarm.executionTime();
        // Reuses the existing execution time object when there is one and otherwise creates one,
        // so updating does not add a second object.
        if (executionTime != null) {
            RealmExecutionTime rExecutionTime = rAlarm.getExecutionTime();
            if (rExecutionTime == null) {
                rExecutionTime = realm.createObject(RealmExecutionTime.class);
            }
            rExecutionTime.setYear(executionTime.year());
            rExecutionTime.setMonth(executionTime.month());
            rExecutionTime.setDate(executionTime.date());
            rExecutionTime.setHour(executionTime.hour());
            rExecutionTime.setMinute(executionTime.minute());
            rAlarm.setExecutionTime(rExecutionTime);
        } else {
            // Clearing the time also deletes the stored object, so no unlinked execution time is
            // left behind.
            RealmExecutionTime rExecutionTime = rAlarm.getExecutionTime();
            if (rExecutionTime != null) {
                rExecutionTime.deleteFromRealm();
            }
            rAlarm.setExecutionTime(null);
        }
    }

    /**
     * Selects only alarms whose executionTime link is set, meaning alarms that have an execution
     * time stored.
     */
    public static List<Alarm> withExecutionTime() {
        List<Alarm> result = new ArrayList<>();
        Realm realm = RealmFacade.defaultInstance();
        RealmResults<RealmAlarm> rAlarms = realm
                .where(RealmAlarm.class)
                .isNotNull("executionTime")
                .findAll();
        for (RealmAlarm rAlarm : rAlarms) {
            result.add(buildAlarm(rAlarm));
        }
        return result;
    }

    /**
     * findFirst returns null when no alarm matches the id, and every caller checks for that.
     */
    private static RealmAlarm getById(Realm realm, String id) {
        return realm
                .where(RealmAlarm.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Applies no filter or sort, so the order of the results is whatever Realm yields.
     */
    private static RealmResults<RealmAlarm> getAllRealmAlarms(Realm realm) {
        return realm
                .where(RealmAlarm.class)
                .findAll();
    }

    /**
     * Copies every field out of the Realm objects into new domain objects, so callers do not hold
     * managed Realm references.
     */
    private static Alarm buildAlarm(RealmAlarm rAlarm) {
        List<Weekday> weekdays = new ArrayList<>();
        for (RealmWeekday rWeekday : rAlarm.getRepeatWeekdays()) {
            Weekday weekday = new Weekday(rWeekday.getSymbol(), rWeekday.getSelected());
            weekdays.add(weekday);
        }
        RealmRingtone rRingtone = rAlarm.getRingtone();
        // valueOf throws IllegalArgumentException if the stored type string names no constant of
        // Ringtone.Type.
        Ringtone ringtone = new Ringtone(
                Ringtone.Type.valueOf(rRingtone.getType()),
                rRingtone.getPlaylistId(),
                rRingtone.getPlaylistTitle(),
                rRingtone.getPlaylistTrackId(),
                rRingtone.getPlaylistTrackTitle()
        );
        // Stays null when the alarm has no stored execution time.
        ExecutionTime executionTime = null;
        RealmExecutionTime rExecutionTime = rAlarm.getExecutionTime();
        if (rExecutionTime != null) {
            executionTime = new ExecutionTime(
                    rExecutionTime.getYear(),
                    rExecutionTime.getMonth(),
                    rExecutionTime.getDate(),
                    rExecutionTime.getHour(),
                    rExecutionTime.getMinute()
            );
        }
        return new Alarm(
                rAlarm.getId(),
                rAlarm.getHour(),
                rAlarm.getMinute(),
                rAlarm.getRepeatEnabled(),
                weekdays,
                ringtone,
                rAlarm.getFadeIn(),
                executionTime
        );
    }
}
