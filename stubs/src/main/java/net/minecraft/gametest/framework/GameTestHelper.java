// Stand-in for Minecraft's GameTestHelper: the level, success and failure.
package net.minecraft.gametest.framework;

import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel m_177100_() {
        return level;
    }

    /** succeed */
    public void m_177412_() {
        succeeded = true;
    }

    /** fail: throws the failure. */
    public void m_177284_(String message) {
        throw new IllegalStateException(message);
    }

    public boolean succeeded() {
        return succeeded;
    }
}
