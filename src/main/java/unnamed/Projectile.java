package unnamed;

import javax.microedition.lcdui.Image;

import re.game.GameEngine;

/**
 * An enemy behind the cover of its cell. It waits down for a random while, rises speed pixels a
 * tick, stands and fires at its target, and goes down again. States: 0 down, 1 standing, 2
 * rising, 3 going down.
 */
public final class Projectile extends Drawable {
    private Player target;
    private int damage;
    private int fireInterval;
    private int speed;
    private boolean active;
    private int state;
    private final int topY;
    private final int bottomY;
    // Milliseconds left to wait down, or to stand.
    private int waitTime;
    // Milliseconds left until the next shot while standing.
    private int fireTime;

    /**
     * y is where it stands. It starts down, sunk by its own height.
     */
    public Projectile(Image image, int x, int y) {
        super(image, x, y + image.getHeight());
        this.topY = y;
        this.bottomY = this.y;
        this.waitTime = this.randomWait();
    }

    public final void setTarget(Player target) {
        this.target = target;
    }

    public final void setDamage(int damage) {
        this.damage = damage;
    }

    public final void setFireInterval(int fireInterval) {
        this.fireInterval = fireInterval;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final int getState() {
        return this.state;
    }

    private int randomWait() {
        return 2000 + GameEngine.random.nextInt(4000);
    }

    /**
     * One 50 ms tick.
     */
    public final void update() {
        if (!this.active) {
            return;
        }

        switch(this.state) {
            case 0:
                this.waitTime -= 50;
                if (this.waitTime <= 0) {
                    this.state = 2;
                }
                break;
            case 1:
                this.fireTime -= 50;
                if (this.fireTime <= 0) {
                    this.target.hurt(this.damage);
                    this.fireTime = this.fireInterval;
                }

                this.waitTime -= 50;
                if (this.waitTime <= 0) {
                    this.state = 3;
                }
                break;
            case 2:
                this.y -= this.speed;
                if (this.y <= this.topY) {
                    // Stands long enough to fire once or twice.
                    this.y = this.topY;
                    this.state = 1;
                    this.fireTime = this.fireInterval;
                    this.waitTime = this.fireInterval * 3 / 2 + GameEngine.random.nextInt(this.fireInterval);
                }
                break;
            default:
                this.y += this.speed;
                if (this.y >= this.bottomY) {
                    this.y = this.bottomY;
                    this.state = 0;
                    this.waitTime = this.randomWait();
                }
        }
    }

    /**
     * A shot hits only a standing enemy, which then goes down. Returns whether it hit.
     */
    public final boolean applyShot(int power) {
        if (this.state != 1) {
            return false;
        }

        this.state = 3;
        return true;
    }

    /**
     * The stage is cleared: down at once, and it stays down.
     */
    public final void hide() {
        this.active = false;
        this.state = 0;
        this.y = this.bottomY;
    }
}
