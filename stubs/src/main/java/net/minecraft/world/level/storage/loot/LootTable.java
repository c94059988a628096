// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

// Stand-in: loot tables are named by key only; the host rolls none (block drops are the block's own item).
public class LootTable {
}
