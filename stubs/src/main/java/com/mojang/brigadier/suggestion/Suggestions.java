// Stand-in for brigadier's class: only what this mod calls (the host asks for no suggestions, so it holds none).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
