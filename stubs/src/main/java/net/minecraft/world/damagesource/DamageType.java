// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.damagesource;

// Nothing here reads a type's message id or exhaustion: a type is known by its registry key and tags.
public final class DamageType {
}
