// Stand-in for brigadier's class: only what this mod calls (the host asks for no suggestions, so none is built).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(new Suggestions());
	}
}
