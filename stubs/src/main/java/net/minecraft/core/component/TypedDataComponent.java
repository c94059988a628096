// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
}
