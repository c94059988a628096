/*
 * Works out how many reputation points a hit costs: one for dropping to half health or below, one
 * for dying. Flags in the tag make each charge happen once.
 */
package net.mellanex.dwarfstyranny.reputation;

import net.minecraft.nbt.CompoundTag;

public final class ReputationDamageMilestones {
	private static final String HALF_PAID = "dwarfs_tyranny:half_health_penalty";
	private static final String DEATH_PAID = "dwarfs_tyranny:death_penalty";
	private ReputationDamageMilestones(){}
	public static int claim(CompoundTag data,float health,float maxHealth,boolean dead){int loss=0;if((dead||health<=maxHealth*.5F)&&!data.getBoolean(HALF_PAID)){data.putBoolean(HALF_PAID,true);loss++;}if(dead&&!data.getBoolean(DEATH_PAID)){data.putBoolean(DEATH_PAID,true);loss++;}return loss;}
}
