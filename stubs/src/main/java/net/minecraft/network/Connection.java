// Stand-in for Minecraft's Connection: the line to one player's client.
package net.minecraft.network;

import java.util.UUID;

public record Connection(UUID playerId) {
}
