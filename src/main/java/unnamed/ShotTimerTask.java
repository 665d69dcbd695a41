/*
 * Each run adds one round while the magazine is below capacity. Once it is full, the task clears
 * reloading, sets the gauge to its ready image and cancels itself, so the timer runs it no more.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Reloads the launcher a round a run, until its magazine is full.
 */
final class ShotTimerTask extends TimerTask {
    private final Launcher launcher;

    ShotTimerTask(Launcher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        if (this.launcher.getAmmo() < Launcher.getCapacity(this.launcher)) {
            Launcher.incrementRemaining(this.launcher);
        }

        // Checked after the round is added, so the run that fills the magazine also ends the
        // reload.
        if (this.launcher.getAmmo() >= Launcher.getCapacity(this.launcher)) {
            Launcher.clearReloading(this.launcher, false);
            Launcher.getGauge(this.launcher).setState(0);
            this.cancel();
        }
    }
}
