// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.suggestion;

/** One suggested text, replacing the input from start. */
public record Suggestion(int start, String getText) {
}
