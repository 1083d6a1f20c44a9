// Stand-in for the game's RenderTickCounter (class_9779); the mod only hands it on.
package net.minecraft;

/**
 * Empty here; the game's counter supplies tick progress.
 */
public final class class_9779 {
}
