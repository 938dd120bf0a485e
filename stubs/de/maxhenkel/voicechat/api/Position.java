// Stand-in for the voice-chat API's Position (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

public final class Position {
    private final double x, y, z;

    public Position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
