// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() { return FabricLoaderImpl.INSTANCE; }

    Path getGameDir();
    /** The game directory's config folder. */
    Path getConfigDir();
    Collection<String> getModIds();
}
