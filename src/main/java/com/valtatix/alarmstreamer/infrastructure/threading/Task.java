package com.valtatix.alarmstreamer.infrastructure.threading;

/**
 * A no-argument action with no result, used as the work that RunOnMainThread runs.
 */
public interface Task {
    void call();
}
