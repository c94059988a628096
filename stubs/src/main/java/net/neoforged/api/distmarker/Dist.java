// Stand-in for NeoForge's enum: only what this mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT, DEDICATED_SERVER
}
