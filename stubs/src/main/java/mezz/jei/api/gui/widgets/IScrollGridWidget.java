// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.gui.widgets;

public interface IScrollGridWidget {
	IScrollGridWidget setPosition(int x, int y);

	IScrollGridWidget setScrollbarVisibility(ScrollbarVisibility visibility);
}
