// Stand-in for FML's class: only what this mod calls, with plain behaviour.
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String modId) {
	public String fileName() {
		return modId + "-" + type.name().toLowerCase() + ".toml";
	}

	public enum Type {
		SERVER
	}
}
