// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Out;

/** A player: profile, 41-slot inventory, ender chest, food, open menu, experience level. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final FoodData foodData = new FoodData();
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, the inventory menu when none is open. */
    public AbstractContainerMenu f_36096_;
    /** experienceLevel */
    public int f_36078_;
    private int containerCounter;
    private Component displayname;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory, this);
        this.f_36096_ = f_36095_;
        if (pos != null) {
            m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        }
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    public GameProfile getGameProfile() {
        return m_36316_();
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    /** getEnderChestInventory */
    public PlayerEnderChestContainer m_36327_() {
        return enderChestInventory;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    @Override
    public Component getName() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** getDisplayName: the name after PlayerEvent.NameFormat, worked out once (refreshDisplayName redoes it). */
    @Override
    public Component m_5446_() {
        // The display name gets no team formatting and no hover or click events, as it does in
        // Minecraft's getDisplayName.
        if (displayname == null) {
            refreshDisplayName();
        }
        return displayname;
    }

    /** Posts PlayerEvent.NameFormat and keeps the display name it leaves. */
    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, getName());
        MinecraftForge.EVENT_BUS.post(event);
        displayname = event.getDisplayname() == null ? getName() : event.getDisplayname();
    }

    /** isCreative */
    public boolean m_7500_() {
        // This is fixed to false, so the creative branch in hurt never runs here; in Minecraft it
        // follows the game mode.
        return false;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        // This is fixed to false like isCreative, where Minecraft follows the game mode.
        return false;
    }

    /** displayClientMessage: shown by the client; a server player sends it (see ServerPlayer). */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** getAttackStrengthScale: always fully charged here. */
    public float m_36403_(float partialTick) {
        return 1.0F;
    }

    /** awardStat: counted by server players only. */
    public void m_6278_(Stat<?> stat, int amount) {
    }

    @Override
    public float getEyeHeight() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    // ---- equipment lives in the inventory

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.standinGetEquipment(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.standinSetEquipment(slot, stack);
    }

    // ---- menus

    /**
     * openMenu: makes the menu through the provider, makes it the open menu and records
     * "[name menu] title [N slots] contents".
     */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (f_36096_ != f_36095_) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        f_36096_ = menu;
        Out.say(gameProfile.getName(), "menu", provider.getDisplayName().getString() + " " + menu.standinSummary(this));
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu (back to the inventory menu). */
    public void closeContainer() {
        f_36096_.removed(this);
        f_36096_ = f_36095_;
    }

    // ---- items

    /** drop: throws the stack in front of the player as an item entity in the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack == null || stack.m_41619_() || m_9236_() == null) {
            return null;
        }
        // includeThrowerName is ignored and the item gets no throw speed; Minecraft sets the
        // thrower from that flag and sends the item forward.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + getEyeHeight() - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    // ---- damage and death

    /**
     * attack: posts AttackEntityEvent (cancel stops it), then hits a living target for 1 (a fist;
     * item damage is not modelled).
     */
    public void m_5706_(Entity target) {
        if (target == null || MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (target instanceof LivingEntity living) {
            living.hurt(damageSources().playerAttack(this), 1.0F);
        }
    }

    /** Creative and spectator players are only hurt by /kill. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The check matches on the message id alone; Minecraft lets through every source whose
        // damage type bypasses invulnerability, such as falling out of the world.
        if ((m_7500_() || m_5833_()) && !"genericKill".equals(source.getMsgId())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** The whole inventory falls out, unless the keepInventory game rule is on. */
    @Override
    protected void standinCollectDrops(List<ItemEntity> drops) {
        Level level = m_9236_();
        if (level == null || level.m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        // Curse of Vanishing items are not destroyed first, as Minecraft does before it drops the
        // inventory.
        for (ItemStack stack : inventory.standinTakeAll()) {
            ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + getEyeHeight() - 0.3D, m_20189_(), stack);
            item.setPickUpDelay(40);
            drops.add(item);
        }
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void standinAfterDeath(DamageSource source) {
        if (f_36096_ != f_36095_) {
            closeContainer();
        }
    }
}
