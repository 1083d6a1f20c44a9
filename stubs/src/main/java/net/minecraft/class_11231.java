// Stand-in for the game's TextureSetup (class_11231): a texture view with its sampler.
package net.minecraft;

public record class_11231(Object view, Object sampler) {
    public static class_11231 method_70900(Object view, Object sampler) {
        return new class_11231(view, sampler);
    }
}
