// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the word being typed. */
public record Suggestions(List<String> texts) {
}
