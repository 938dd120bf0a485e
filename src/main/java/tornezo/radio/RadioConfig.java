package tornezo.radio;

/**
 * Radio settings shared by the network. TorneZo copies the radioTowerRange game rule into the
 * base radius once per second.
 */
public class RadioConfig {

    /** Reach of a basic tower in blocks, and the ceiling of a smart tower's radius. */
    private static volatile int towerBaseRadius = 1700;

    public static int getTowerBaseRadius() { return towerBaseRadius; }

    public static void setTowerBaseRadius(int radius) { towerBaseRadius = radius; }
}
