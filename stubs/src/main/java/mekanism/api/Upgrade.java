// Stand-in for Mekanism's Upgrade: the two the machine supports.
package mekanism.api;

public enum Upgrade {
    SPEED, ENERGY;

    public int getMax() {
        return 8;
    }
}
