// Stand-in for the game's class: a shader the mod names; no shader program exists.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
