package unnamed;

/**
 * The player: health, weapon and score.
 */
public final class Player {
    private int health;
    private int score;
    private Launcher weapon;
    private long hurtUntil;

    public final int getHealth() {
        return this.health;
    }

    public final void setHealth(int health) {
        this.health = health;
    }

    public final Launcher getWeapon() {
        return this.weapon;
    }

    public final void setWeapon(Launcher weapon) {
        this.weapon = weapon;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    /**
     * A hit from an enemy: health goes down, the player shows hurt for 200 ms and the phone
     * vibrates.
     */
    public final void hurt(int damage) {
        this.health -= damage;
        this.hurtUntil = System.currentTimeMillis() + 200L;
        VibrationManager.getInstance().vibrate(200);
    }

    public final boolean isHurt() {
        return System.currentTimeMillis() < this.hurtUntil;
    }
}
