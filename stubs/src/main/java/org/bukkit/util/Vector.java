// Stand-in for the Bukkit API: a mutable 3D vector.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector() { }

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }

    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector normalize() {
        double len = length();
        x /= len; y /= len; z /= len;
        return this;
    }

    public Vector clone() { return new Vector(x, y, z); }

    /**
     * This stub rounds each coordinate to two decimals; Bukkit prints each coordinate in full, as
     * x,y,z.
     */
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z); }
}
