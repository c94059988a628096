// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.widgets;

public enum ScrollbarVisibility {
	DISABLED
}
