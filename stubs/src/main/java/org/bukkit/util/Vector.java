// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {}

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }

    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

    public Vector multiply(int m) { return multiply((double) m); }

    public Vector normalize() {
        double len = length();
        // A zero vector comes back unchanged, whereas Bukkit divides by the zero length and so
        // gives NaN components.
        return len == 0 ? this : multiply(1 / len);
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
