// Stand-in for brigadier's interface: only what this mod calls, with plain behaviour.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
