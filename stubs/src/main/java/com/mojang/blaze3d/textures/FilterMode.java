// Stand-in for the game's texture FilterMode.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}
