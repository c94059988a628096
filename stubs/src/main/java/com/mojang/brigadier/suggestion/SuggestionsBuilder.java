// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects the completions of the word being typed, {@code remaining}. */
public class SuggestionsBuilder {
	private final String remaining;
	private final List<String> texts = new ArrayList<>();

	public SuggestionsBuilder(String remaining) {
		this.remaining = remaining;
	}

	public String getRemainingLowerCase() {
		return remaining.toLowerCase(java.util.Locale.ROOT);
	}

	public SuggestionsBuilder suggest(String text) {
		// Keeps text equal to the typed word, which brigadier's suggest skips.
		if (!texts.contains(text))
			texts.add(text);
		return this;
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(new Suggestions(List.copyOf(texts)));
	}
}
