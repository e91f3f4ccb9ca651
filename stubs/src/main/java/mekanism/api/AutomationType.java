// Stand-in for Mekanism's AutomationType.
package mekanism.api;

public enum AutomationType {
    EXTERNAL, INTERNAL, MANUAL
}
