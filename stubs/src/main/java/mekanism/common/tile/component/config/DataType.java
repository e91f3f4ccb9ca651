// Stand-in for Mekanism's side-config DataType.
package mekanism.common.tile.component.config;

public enum DataType {
    INPUT, OUTPUT, INPUT_OUTPUT
}
