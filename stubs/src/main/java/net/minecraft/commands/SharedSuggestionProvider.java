// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;

/** Offers the candidates that start with the word being typed. */
public interface SharedSuggestionProvider {
	static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
		return suggest(StreamSupport.stream(candidates.spliterator(), false), builder);
	}

	static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
		// In this version a candidate matches only when it starts with the typed text; the game
		// also matches where the typed text starts just after an underscore in the candidate.
		candidates.filter(c -> c.toLowerCase(java.util.Locale.ROOT).startsWith(builder.getRemainingLowerCase())).forEach(builder::suggest);
		return builder.buildFuture();
	}

	/** A resource matches by its full id, or by its path alone when the namespace is left out. */
	static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> resources, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		resources.filter(id -> id.toString().startsWith(typed) || id.getPath().startsWith(typed)).forEach(id -> builder.suggest(id.toString()));
		return builder.buildFuture();
	}
}
