// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier;

/**
 * toString gives the record form, not the bare text that brigadier's LiteralMessage returns.
 */
public record LiteralMessage(String getString) implements Message {
}
