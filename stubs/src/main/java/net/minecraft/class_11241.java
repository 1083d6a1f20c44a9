// Stand-in for the game's textured quad GUI element (class_11241).
package net.minecraft;

import org.joml.Matrix3x2f;

public record class_11241(String pipeline, class_11231 texture, Matrix3x2f pose, int x1, int y1, int x2, int y2,
                          float u1, float u2, float v1, float v2, int color, Object clip) {
}
