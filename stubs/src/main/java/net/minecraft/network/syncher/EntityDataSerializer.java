// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
	default T copy(T value) {
		return value;
	}

	static <T> EntityDataSerializer<T> simple() {
		return new EntityDataSerializer<>() {};
	}
}
