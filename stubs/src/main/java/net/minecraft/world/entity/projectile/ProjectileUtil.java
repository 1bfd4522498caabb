// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult: the nearest entity in the box (other than the shooter, passing the
     * filter) whose bounding box the segment from..to crosses, within maxDistanceSqr of from.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        Level level = shooter.m_9236_();
        if (level == null) {
            return null;
        }
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity entity : level.m_6249_(shooter, box, filter)) {
            // Minecraft grows each box by the entity's pick radius and counts a start point inside
            // a box as a hit at distance 0; this stub does neither.
            Optional<Vec3> clip = entity.m_20191_().m_82371_(from, to);
            if (clip.isPresent()) {
                double distance = from.m_82554_(clip.get());
                double distanceSqr = distance * distance;
                if (distanceSqr < best) {
                    best = distanceSqr;
                    hit = entity;
                    hitAt = clip.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }
}
