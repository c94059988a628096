/*
 * A retaliation goal that ignores damage from skeleton dwarves. When it starts, it hands the
 * attacker to every nearby skeleton-dwarf mob that is idle or whose target is dead, provided that
 * mob can attack the attacker. Allies are filtered only by tag and distance, with no owner check.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

final class SkeletonDwarfHurtByTargetGoal extends HurtByTargetGoal {
   private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(
      Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves")
   );
   private final PathfinderMob skeleton;

   SkeletonDwarfHurtByTargetGoal(PathfinderMob skeleton) {
      super(skeleton, new Class[0]);
      this.skeleton = skeleton;
   }

   public boolean canUse() {
      LivingEntity attacker = this.skeleton.getLastHurtByMob();
      // Returns false when there is no recorded attacker or the attacker is a skeleton dwarf.
      // Otherwise the base goal's checks decide.
      return attacker != null && !attacker.getType().is(SKELETON_DWARVES) ? super.canUse() : false;
   }

   public void start() {
      super.start();
      LivingEntity attacker = this.skeleton.getTarget();
      if (attacker != null && !attacker.getType().is(SKELETON_DWARVES)) {
         double range = this.skeleton.getAttributeValue(Attributes.FOLLOW_RANGE);

         for (Mob ally : this.skeleton
            .level()
            .getEntitiesOfClass(
               Mob.class,
               this.skeleton.getBoundingBox().inflate(range, 10.0, range),
               entity -> entity != this.skeleton && entity.getType().is(SKELETON_DWARVES)
            )) {
            LivingEntity currentTarget = ally.getTarget();
            if (currentTarget == null || !currentTarget.isAlive()) {
               if (ally.canAttack(attacker)) {
                  ally.setTarget(attacker);
               }
            }
         }
      }
   }
}
