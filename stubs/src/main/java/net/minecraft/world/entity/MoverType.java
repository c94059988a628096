// Stand-in for the game's enum: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MoverType {
	SELF;
}
