// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.inventory;

public interface ContainerData {
	int get(int index);

	void set(int index, int value);

	int getCount();
}
