/*
 * Base for ringtone players that adds an optional volume fade-in. Subclasses supply setVolume, and
 * startFadeInIfEnabled hands it to a logarithmic shaper that then drives the volume. The one
 * shaper field is the shared state: fadeInEnabled reports whether it is still running, and
 * stopFadeIn cancels it and drops it.
 */
package com.valtatix.alarmstreamer.domain.alarm_ringtone_player;

import com.valtatix.alarmstreamer.volume_fade_in.LogarithmicVolumeFadeInShaper;
import com.valtatix.alarmstreamer.volume_fade_in.VolumeFadeInShaper;

public abstract class AbstractPlayer {
    /**
     * Null until a fade-in starts, and null again after stopFadeIn.
     */
    private VolumeFadeInShaper mVolumeFadeInShaper;

    protected void startFadeInIfEnabled(boolean fadeInEnabled) {
        if (!fadeInEnabled) {
            return;
        }

        mVolumeFadeInShaper = new LogarithmicVolumeFadeInShaper();
        mVolumeFadeInShaper.start(this::setVolume, 50000, 250);
    }

    protected boolean fadeInEnabled() {
        // True only while a shaper exists and reports itself in progress, so a finished fade
        // counts as off.
        return mVolumeFadeInShaper != null && mVolumeFadeInShaper.inProgress();
    }

    protected void stopFadeIn() {
        // Calling this with no shaper does nothing, so it can be called more than once.
        if (mVolumeFadeInShaper == null) {
            return;
        }

        mVolumeFadeInShaper.cancel();
        mVolumeFadeInShaper = null;
    }

    abstract public void start();
    abstract public void doDestroyPlayer();
    abstract public boolean getStarted();
    abstract protected void setVolume(float left, float right);
    abstract public boolean isControllable();
}
