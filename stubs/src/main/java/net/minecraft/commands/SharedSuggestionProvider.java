// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
	/** True when the input starts the candidate, or one of its parts after an underscore. */
	static boolean matchesSubStr(String input, String candidate) {
		for (int i = 0; !candidate.startsWith(input, i); i++) {
			i = candidate.indexOf('_', i);
			if (i < 0) return false;
		}
		return true;
	}

	static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
		String remaining = builder.getRemainingLowerCase();
		for (String candidate : candidates) if (matchesSubStr(remaining, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
		return builder.buildFuture();
	}

	static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
		return suggest(candidates::iterator, builder);
	}

	/** Matches the whole id, or its path alone. */
	static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> resources, SuggestionsBuilder builder) {
		String remaining = builder.getRemainingLowerCase();
		resources.forEach(id -> {
			if (matchesSubStr(remaining, id.toString()) || matchesSubStr(remaining, id.getPath())) builder.suggest(id.toString());
		});
		return builder.buildFuture();
	}

	static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
		Stream.Builder<ResourceLocation> stream = Stream.builder();
		resources.forEach(stream::add);
		return suggestResource(stream.build(), builder);
	}
}
