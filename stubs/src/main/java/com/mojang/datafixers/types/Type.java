// Stand-in for DataFixerUpper's class: only what this mod calls (a block entity type's data-fixer type, always null here).
package com.mojang.datafixers.types;

/**
 * Has no members, unlike DataFixerUpper's Type.
 */
public abstract class Type<A> {
}
