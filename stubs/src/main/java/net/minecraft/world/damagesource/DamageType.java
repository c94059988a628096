// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
