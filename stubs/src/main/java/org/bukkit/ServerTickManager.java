// Stand-in for the Bukkit API: the server's tick rate.
package org.bukkit;

public class ServerTickManager {
    private float tickRate = 20.0f;

    public float getTickRate() { return tickRate; }

    public void setTickRate(float tick) {
        if (tick < 1.0f || tick > 10000.0f) throw new IllegalArgumentException("Tick rate must not be less than 1.0 or greater than 10,000.0");
        tickRate = tick;
    }
}
