// Stand-in for FML's interface: a config specification the host loads and saves.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
	/** Binds the spec to its file: reads the values saved there, if any, and saves to it from then on. */
	void load(Path file);
}
