// Stand-in for brigadier's class: only what this mod calls, with plain behaviour.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T getResult) {
}
