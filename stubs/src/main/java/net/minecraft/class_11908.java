// Stand-in for the game's KeyInput (class_11908): the key code.
package net.minecraft;

public record class_11908(int comp_4795) {
}
