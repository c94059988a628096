// Stand-in for authlib's class: only what this mod calls, with plain behaviour.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}
