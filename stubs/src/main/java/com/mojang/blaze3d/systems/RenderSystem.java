// Stand-in for the game's RenderSystem: there is no GPU, so a sampler is only its filter mode.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static final class SamplerCache {
        public FilterMode method_75294(FilterMode filter) {
            return filter;
        }
    }
}
