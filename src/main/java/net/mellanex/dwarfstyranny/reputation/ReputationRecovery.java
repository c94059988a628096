package net.mellanex.dwarfstyranny.reputation;

/** One full day recovers a point of hostile reputation, never lifting it more than one point above the hostility threshold. */
public final class ReputationRecovery {
	public static final int DAY_TICKS=24000; public static final double HOSTILITY_THRESHOLD=-5.0;
	private ReputationRecovery(){}
	public static boolean isHostile(double reputation){return reputation<=HOSTILITY_THRESHOLD;}
	/**
	 * Only hostile values rise. For example, -8 becomes -7, while -5 is capped at -4, one point
	 * above the threshold.
	 */
	public static double recoverOnePoint(double reputation){return isHostile(reputation)?Math.min(HOSTILITY_THRESHOLD+1,reputation+1):reputation;}
}
