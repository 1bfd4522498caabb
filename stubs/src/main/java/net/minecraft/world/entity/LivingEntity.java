// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** An entity with health, effects and equipment, that can be hurt and die. */
public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Set once the death went through. */
    protected boolean dead;
    private InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        boolean changed = false;
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            if (!it.next().standinTick()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            standinUpdateInvisibility();
        }
    }

    // ---- health

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth, kept within 0..max. A dead entity given health again is alive again (respawn). */
    public void m_21153_(float health) {
        // Clearing dead when health comes back belongs to this stub only; Minecraft's setHealth
        // just clamps the value and stores it.
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
        if (this.health > 0.0F && dead) {
            dead = false;
        }
    }

    /** getMaxHealth */
    public float m_21233_() {
        return 20.0F;
    }

    public void heal(float amount) {
        // No LivingHealEvent is posted here, so listeners cannot change or cancel the amount as
        // they can under Forge.
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /**
     * hurt: posts LivingHurtEvent (cancel stops it, the amount may be changed), takes the health
     * and dies at 0.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (m_213877_() || dead || isDeadOrDying()) {
            return false;
        }
        // Unlike Minecraft, no LivingAttackEvent or LivingDamageEvent is posted, and no
        // invulnerability ticks, armour or blocking lower the amount.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        float dealt = event.getAmount();
        if (dealt <= 0.0F) {
            return false;
        }
        m_21153_(m_21223_() - dealt);
        f_19864_ = true;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** What /kill does. */
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * die: posts LivingDeathEvent (cancel keeps it alive), then collects the drops, posts
     * LivingDropsEvent and puts the drops that are left in the level.
     */
    public void die(DamageSource source) {
        if (m_213877_() || dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        standinCollectDrops(drops);
        // The looting level is always 0 here, and the player flag comes from the source's entity,
        // where Minecraft uses the real looting level and recent player hits.
        LivingDropsEvent dropsEvent = new LivingDropsEvent(this, source, drops, 0, source != null && source.m_7639_() instanceof net.minecraft.world.entity.player.Player);
        if (!MinecraftForge.EVENT_BUS.post(dropsEvent) && m_9236_() != null) {
            for (ItemEntity drop : dropsEvent.getDrops()) {
                if (!drop.m_213877_()) {
                    m_9236_().m_7967_(drop);
                }
            }
        }
        standinAfterDeath(source);
    }

    /** The item entities this entity leaves behind when it dies (none for mobs: no loot tables). */
    protected void standinCollectDrops(List<ItemEntity> drops) {
    }

    /** What happens after the death went through: a mob is removed, a player waits to respawn. */
    protected void standinAfterDeath(DamageSource source) {
        // The entity is removed at once, while Minecraft keeps a dead mob through its death
        // animation before it removes it.
        remove(RemovalReason.KILLED);
    }

    // ---- effects

    /** addEffect: a new effect replaces an older one of the same kind. */
    public boolean m_7292_(MobEffectInstance effect) {
        // Minecraft merges an effect of the same kind into the existing one instead of replacing
        // it.
        activeEffects.put(effect.getEffect(), effect);
        standinUpdateInvisibility();
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        boolean removed = activeEffects.remove(effect) != null;
        if (removed) {
            standinUpdateInvisibility();
        }
        return removed;
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    private void standinUpdateInvisibility() {
        m_6842_(hasEffect(MobEffects.f_19609_));
    }

    // ---- equipment

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** swing: remembers the arm that swung last. */
    public void m_6674_(InteractionHand hand) {
        this.swingingArm = hand;
    }

    /** take: the pick-up animation of an item entity; nothing to show here. */
    public void m_7938_(Entity entity, int amount) {
    }

    /** hasLineOfSight: anything in the same level within 128 blocks (no block ray here). */
    public boolean m_142582_(Entity other) {
        return other != null && other.m_9236_() == m_9236_() && m_20280_(other) < 128.0D * 128.0D;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }
}
