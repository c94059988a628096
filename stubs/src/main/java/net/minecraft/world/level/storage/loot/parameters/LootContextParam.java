// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

/** A key for one parameter of a loot roll. */
public class LootContextParam<T> {
}
