/*
 * Tracks a weapon's ammo, fire cooldown, timed reload and animation frames, and draws it along
 * with its Gauge. The frames must be loaded before paint is called. fire spends one round, or
 * starts reload when the ammo is empty. reload runs a Timer task that is handed this instance. The
 * static accessors let other code in the package change the ammo count and the reload flag.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Launcher
{

    public Launcher(int capacity)
    {
        frameIndex = 1;
        this.capacity = capacity;
        remaining = capacity;
        gauge = new Gauge();
    }

    public final void stop() {
        if(timer != null) {
            timer.cancel();
        }
    }

    public final void setPosition(int x, int y) {
        gauge.update(x, y);
    }

    public final int getAmmo() {
        return remaining;
    }

    public final void setDamage(int power)
    {
        shotPower = power;
    }

    /**
     * Expects a path with a '%' placeholder, which is replaced by the digits 0 through 8. This
     * only works because each index is a single character.
     */
    public final void loadFrames(String animationPath) throws IOException
    {
        frames = new Image[9];
        for(int i = 8; i >= 0; i--)
            frames[i] = Image.createImage(animationPath.replace('%', String.valueOf(i).charAt(0)));

        gauge.load();
    }

    public final void setReloadTime(int period)
    {
        reloadPeriod = period;
    }

    public final void setFireDelay(int millis)
    {
        cooldown = millis;
    }

    public final void setColumn(byte index)
    {
        frameIndex = index;
    }

    /**
     * Calling this again while a reload is running does nothing. Capacity must be nonzero. The
     * period is split per round: a reloadPeriod of 3000 with a capacity of 6 ticks every 500 ms.
     */
    public final void reload() {
        if(reloading) return;

        reloading = true;
        gauge.setState(1);
        timer = new Timer();
        timer.scheduleAtFixedRate(new ShotTimerTask(this), 0L, reloadPeriod / capacity);
    }

    public final boolean fire(Projectile projectile)
    {
        // A null target, or a shot within cooldown ms of the last one, is rejected without using
        // ammo.
        if(projectile == null || lastFireTime + cooldown > System.currentTimeMillis())
            return false;
        if(remaining == 0) {
            reload();
            return false;
        }

        // Firing mid-reload stops the timer, keeping the rounds added so far. The timer is
        // non-null here because only reload() sets reloading.
        if(reloading) {
            timer.cancel();
            reloading = false;
            gauge.setState(0);
        }

        GameManager.getInstance().playEffect(0);
        remaining--;
        justFired = true;
        lastFireTime = System.currentTimeMillis();
        // The result comes from the target, not from whether a round was spent.
        return projectile.applyShot(shotPower);
    }

    public final void paint(Graphics g, int x, int y, boolean showGauge)
    {
        if(frames[frameIndex] == null)
            return;

        if(showGauge)
            gauge.draw(g);

        if(reloading) {
            int index;

            // While reloading, frame 7 shows at three quarters of capacity or more, and frame 6
            // below that. With a capacity of 8, 6 rounds or more selects frame 7.
            if(remaining >= (capacity * 3) / 4)
                index = 7;
            else
                index = 6;

            g.drawImage(frames[index], x, y, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            // A shot moves the frame up by three. The default column 1 becomes frame 4 for one
            // paint.
            g.drawImage(frames[frameIndex + (justFired ? 3 : 0)], x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Cleared after each paint, so the firing frame lasts exactly one draw.
        justFired = false;
    }

    static int incrementRemaining(Launcher launcher)
    {
        return ++launcher.remaining;
    }

    static int getCapacity(Launcher launcher)
    {
        return launcher.capacity;
    }

    static Gauge getGauge(Launcher launcher)
    {
        return launcher.gauge;
    }

    static boolean clearReloading(Launcher launcher, boolean value)
    {
        launcher.reloading = value;
        return value;
    }

    private int frameIndex;
    private Image frames[];
    private Timer timer;
    private int shotPower;
    private int reloadPeriod;
    private int remaining;
    private int capacity;
    private long lastFireTime;
    private boolean reloading;
    private boolean justFired;
    private Gauge gauge;
    private int cooldown;
}
