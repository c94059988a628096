// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
