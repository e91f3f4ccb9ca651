/*
 * Pairs a QIO frequency target with a short label that says which lookup path produced it.
 */
package com.aldetra.compat.mekanism.qio;

import com.aldetra.model.FrequencyTarget;

public record QioMenuContext(FrequencyTarget frequencyTarget, String sourceDescription) {
}
