// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
