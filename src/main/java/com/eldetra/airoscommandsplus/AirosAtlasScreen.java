/*
 * Shows a pannable, zoomable map panel to the left of the player inventory, with waypoint controls
 * below it. The layout step sizes the map from the screen size. The draw step hands tiles, social
 * markers and waystones to client helpers, then draws waypoints from AirosWaypointStore on top.
 * The pointer handlers share one view center, zoom level and selected block. A press on a waystone
 * or player marker opens an action popup; otherwise it starts a drag, and a release without
 * movement opens the add-waypoint popup. Waypoints of every world share one local list, but only
 * those matching the current world string are drawn, listed or removed.
 */
package com.eldetra.airoscommandsplus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AirosAtlasScreen extends InventoryScreen {
   private final List<Waypoint> waypoints = new ArrayList<>();
   /**
    * Access-ordered map (the third constructor argument is true) that evicts its least recently
    * used entry once it holds more than 90000 entries.
    */
   private final LinkedHashMap<Long, Integer> terrain = new LinkedHashMap<Long, Integer>(8192, 0.75F, true) {
      protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
         return this.size() > 90000;
      }
   };
   private EditBox waypointName;
   private double centerX;
   private double centerZ;
   /**
    * Zoom level in blocks per map cell. The wheel handler keeps it a power of two from 1 to 64.
    * Divided by cellSize, it gives blocks per screen pixel: 2/4 = 0.5 at start.
    */
   private int blocksPerCell = 2;
   private int mapX;
   private int mapY;
   private int mapW;
   private int mapH;
   private int controlsY;
   private int cellSize = 4;
   private int selectedX;
   private int selectedZ;
   private boolean dragging;
   /**
    * Target of the action popup. The press handler sets at most one of popupWaystone and
    * popupPlayer and clears the other, and the release handler clears both when it opens the
    * waypoint popup.
    */
   private UUID popupWaystone;
   private String popupPlayer;
   private int popupX;
   private int popupY;
   private String world = "";
   private boolean waypointPopup;
   /**
    * Becomes true once the pointer strays more than 4 pixels from the press point, and stays true
    * until the next press. It is what tells a drag apart from a click.
    */
   private boolean pointerMoved;
   private double pressX;
   private double pressY;

   public AirosAtlasScreen() {
      // Passes the client's current player to the inventory superclass.
      super(Minecraft.m_91087_().f_91074_);
   }

   protected void m_7856_() {
      super.m_7856_();
      // Left and top edges of the centered 176x166 inventory panel. The map fills the space to its
      // left. With width 480: left = 152, so mapW = 152 - 10 - 12 = 130.
      int left = (this.f_96543_ - 176) / 2;
      int top = (this.f_96544_ - 166) / 2;
      this.mapX = 10;
      this.mapY = 19;
      this.mapW = Math.max(90, left - this.mapX - 12);
      // With height 270: top = 52, controlsY = max(103, 160) = 160, and mapH = max(72, 160 - 19 -
      // 13) = 128. The floors keep the map usable on small screens.
      this.controlsY = Math.max(103, top + 108);
      this.mapH = Math.max(72, this.controlsY - this.mapY - 13);
      int buttonHeight = 18;
      int controlTop = this.controlsY + 22;
      // Starts the view and selection on the player when one exists; otherwise they keep their
      // previous values.
      if (this.f_96541_.f_91074_ != null) {
         this.centerX = this.f_96541_.f_91074_.m_20185_();
         this.centerZ = this.f_96541_.f_91074_.m_20189_();
      }

      this.selectedX = (int)Math.floor(this.centerX);
      this.selectedZ = (int)Math.floor(this.centerZ);
      this.world = AirosAtlasTileClient.waypointWorld();
      this.waypointName = new EditBox(this.f_96547_, this.mapX, controlTop, this.mapW, 18, Component.m_237113_("Waypoint name"));
      this.waypointName.m_257771_(Component.m_237113_("Waypoint name"));
      this.waypointName.m_94199_(32);
      this.m_142416_(this.waypointName);
      this.m_142416_(Button.m_253074_(Component.m_237113_("Add waypoint"), (b) -> {
         this.addWaypoint();
      }).m_252987_(this.mapX, controlTop + 23, this.mapW, buttonHeight).m_253136_());
      this.m_142416_(Button.m_253074_(Component.m_237113_("Center on player"), (b) -> {
         this.centerPlayer();
      }).m_252987_(this.mapX, controlTop + 45, this.mapW, buttonHeight).m_253136_());
      this.m_142416_(Button.m_253074_(Component.m_237113_("Remove nearest"), (b) -> {
         this.removeNearest();
      }).m_252987_(this.mapX, controlTop + 67, this.mapW, buttonHeight).m_253136_());
      this.m_142416_(Button.m_253074_(Component.m_237113_("Close Atlas (M)"), (b) -> {
         this.f_96541_.m_91152_(new InventoryScreen(this.f_96541_.f_91074_));
      }).m_252987_(this.mapX, Math.min(this.f_96544_ - 23, controlTop + 92), this.mapW, buttonHeight).m_253136_());
      // Fills the waypoint list last, after the world string is known.
      this.load();
   }

   private void centerPlayer() {
      if (this.f_96541_.f_91074_ != null) {
         this.centerX = this.f_96541_.f_91074_.m_20185_();
         this.centerZ = this.f_96541_.f_91074_.m_20189_();
      }

   }

   private void addWaypoint() {
      // Reloads first, so the limit check counts the stored list across all worlds and not a stale
      // copy. The list is reloaded again only when the store reports a successful add.
      this.load();
      if (this.waypoints.size() < AirosWaypointStore.MAX) {
         if (AirosWaypointStore.add(this.world, this.waypointName.m_94155_().trim(), this.selectedX, this.selectedZ)) {
            this.load();
         }

         // Closes the popup only when the limit was not reached.
         this.waypointPopup = false;
      }
   }

   private void removeNearest() {
      // Linear scan for the current-world waypoint with the smallest squared distance to the
      // selected block. The strict less-than keeps the earliest one on ties. If no waypoint is in
      // this world, nothing is removed or saved.
      Waypoint nearest = null;
         double distance = Double.MAX_VALUE;
         Iterator<Waypoint> iterator = this.waypoints.iterator();

         while(true) {
            Waypoint w;
            do {
               if (!iterator.hasNext()) {
                  if (nearest != null) {
                     this.waypoints.remove(nearest);
                     this.save();
                  }

                  return;
               }

               w = iterator.next();
            } while(!w.world.equals(this.world));

            double d = Math.pow(w.x - this.selectedX, 2.0D) + Math.pow(w.z - this.selectedZ, 2.0D);
            if (d < distance) {
               distance = d;
               nearest = w;
            }
         }
   }

   private Path savePath() {
      return Minecraft.m_91087_().f_91069_.toPath().resolve("config/airoscommandsplus-atlas-waypoints.properties");
   }

   private void load() {
      // Replaces the whole list with the store's contents, waypoints of other worlds included.
      this.waypoints.clear();

      for(AirosWaypointStore.Waypoint waypoint : AirosWaypointStore.load()) {
         this.waypoints.add(new Waypoint(waypoint.world(), waypoint.name(), waypoint.x(), waypoint.z()));
      }

   }

   private void save() {
      // Writes back every waypoint in the list, not only those of the current world.
      List<AirosWaypointStore.Waypoint> saved = new ArrayList<>();
      for (Waypoint w : this.waypoints) {
         saved.add(new AirosWaypointStore.Waypoint(w.world, w.name, w.x, w.z));
      }

      AirosWaypointStore.save(saved);
   }

   private int mapColor(int x, int z) {
      long key = (long)x << 32 ^ (long)z & 4294967295L;
      Integer server = AirosAtlasTileClient.colorAt(x, z);
      if (server != null) {
         this.terrain.put(key, server);
         return server;
      } else {
         Integer cached = this.terrain.get(key);
         if (cached != null) {
            return cached;
         } else if (this.f_96541_.f_91073_ != null && this.f_96541_.f_91073_.m_7232_(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) {
            int color = -10987432;
            int y = this.f_96541_.f_91073_.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            if (y >= this.f_96541_.f_91073_.m_141937_()) {
               BlockPos pos = new BlockPos(x, y, z);
               int rgb = this.f_96541_.f_91073_.m_8055_(pos).m_284242_(this.f_96541_.f_91073_, pos).f_283871_;
               if (rgb != 0) {
                  color = -16777216 | rgb;
               }
            }

            this.terrain.put(key, color);
            return color;
         } else {
            return -10987432;
         }
      }
   }

   private boolean inMap(double x, double y) {
      return x >= this.mapX && y >= this.mapY && x < this.mapX + this.mapW && y < this.mapY + this.mapH;
   }

   private double worldX(double x) {
      // Converts a screen x to a world x, measured from the map's pixel center. With mapX 10, mapW
      // 100, blocksPerCell 2 and cellSize 4, pixel 70 lies 10 pixels right of 60, so it maps to
      // centerX + 5.
      return this.centerX + (x - (this.mapX + this.mapW / 2.0D)) * this.blocksPerCell / this.cellSize;
   }

   private double worldZ(double y) {
      return this.centerZ + (y - (this.mapY + this.mapH / 2.0D)) * this.blocksPerCell / this.cellSize;
   }

   /**
    * Floors rather than truncates, so negative coordinates select the block that contains the
    * point.
    */
   private void select(double x, double y) {
      this.selectedX = (int)Math.floor(this.worldX(x));
      this.selectedZ = (int)Math.floor(this.worldZ(y));
   }

   public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
      super.m_88315_(g, mx, my, delta);
      g.m_280509_(this.mapX - 4, this.mapY - 4, this.mapX + this.mapW + 4, this.controlsY + 3, -351134682);
      g.m_280509_(this.mapX - 2, this.mapY - 2, this.mapX + this.mapW + 2, this.mapY + this.mapH + 2, -5006488);
      // Shared scale for every layer. Social data is requested in 16-block chunks around the
      // center. For a 200x100 map at 0.5 blocks per pixel, the radius is ceil(200 * 0.5 / 32) + 3
      // = 7, capped at 160.
      double blockPerPixel = (double)this.blocksPerCell / this.cellSize;
      AirosAtlasTileClient.render(g, this.centerX, this.centerZ, blockPerPixel, this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH);
      // Request social map data around the view center; the radius grows with the visible area.
      AirosAtlasSocialClient.request(Math.floorDiv((int)this.centerX, 16), Math.floorDiv((int)this.centerZ, 16),
            Math.min(160, (int)Math.ceil(Math.max(this.mapW, this.mapH) * blockPerPixel / 32.0D) + 3));
      // Bounds marker drawing to the map rectangle until the matching call after the waypoint
      // loop, so markers near the edge are cut off instead of spilling over the panels.
      g.m_280588_(this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH);
      AirosAtlasSocialClient.render(g, this.centerX, this.centerZ, blockPerPixel, this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH, mx, my);
      AirosWaystoneClient.render(g, this.centerX, this.centerZ, blockPerPixel, this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH, mx, my);
      AirosWaystoneClient.refresh();

      // The slot index counts positions in the full list, so a waypoint keeps the same color
      // whichever world is shown.
      for(int slot = 0; slot < this.waypoints.size(); ++slot) {
         Waypoint w = this.waypoints.get(slot);
         if (w.world.equals(this.world)) {
            // Inverse of worldX and worldZ. A waypoint 10 blocks east of the center at 0.5 blocks
            // per pixel is drawn 20 pixels right of the map's middle, as a 5x5 square.
            int px = this.mapX + this.mapW / 2 + (int)Math.round((w.x - this.centerX) / blockPerPixel);
            int py = this.mapY + this.mapH / 2 + (int)Math.round((w.z - this.centerZ) / blockPerPixel);
            if (this.inMap(px, py)) {
               g.m_280509_(px - 2, py - 2, px + 3, py + 3, AirosWaypointStore.color(slot));
            }
         }
      }

      g.m_280618_();
      // Waypoint popup, 132x46. The lower box, from 19 pixels down, is the click target for
      // adding, which is checked in the press handler.
      if (this.waypointPopup) {
         g.m_280509_(this.popupX, this.popupY, this.popupX + 132, this.popupY + 46, -250208211);
         g.m_280488_(this.f_96547_, "Waypoint: " + this.selectedX + ", " + this.selectedZ, this.popupX + 4, this.popupY + 5, -1);
         if (this.waypoints.size() < AirosWaypointStore.MAX) {
            g.m_280509_(this.popupX + 3, this.popupY + 19, this.popupX + 129, this.popupY + 41, -12892584);
            g.m_280488_(this.f_96547_, "+ Add waypoint " + (this.waypoints.size() + 1), this.popupX + 7, this.popupY + 26, AirosWaypointStore.color(this.waypoints.size()));
         } else {
            g.m_280488_(this.f_96547_, "Limit reached: 3/3", this.popupX + 5, this.popupY + 25, -30309);
         }
      }

      if (this.popupWaystone != null || this.popupPlayer != null) {
         // A waystone popup has one 25-pixel row. A player popup has two rows, split at 23 pixels
         // in the press handler.
         int h = this.popupWaystone != null ? 25 : 46;
         g.m_280509_(this.popupX, this.popupY, this.popupX + 132, this.popupY + h, -250208211);
         g.m_280488_(this.f_96547_, this.popupWaystone != null ? "Travel to Waystone" : "Send TPA", this.popupX + 4, this.popupY + 6, -10091);
         if (this.popupPlayer != null) {
            g.m_280488_(this.f_96547_, "Invite TPA", this.popupX + 4, this.popupY + 27, -10091);
         }
      }

      g.m_280488_(this.f_96547_, "AIRO'S ATLAS", this.mapX, this.mapY - 14, -1388661);
      g.m_280488_(this.f_96547_, "Drag: pan   Wheel: zoom   Click: select", this.mapX, this.mapY + this.mapH + 5, -2960686);
      g.m_280488_(this.f_96547_, "WAYPOINTS " + this.waypoints.size() + " / 3", this.mapX, this.controlsY + 7, -1388661);
      // The list starts at controlsY + 141 + 28 = controlsY + 169, the same origin the press
      // handler uses to map clicks to rows 12 pixels tall.
      int listY = this.controlsY + 141;
      g.m_280488_(this.f_96547_, "Selected: " + this.selectedX + ", " + this.selectedZ, this.mapX, listY, -1776675);
      g.m_280488_(this.f_96547_, "Zoom: " + this.blocksPerCell + " blocks/tile", this.mapX, listY + 12, -1776675);
      int offset = listY + 28;
      Iterator<Waypoint> iterator = this.waypoints.iterator();

      label43:
      while(true) {
         Waypoint w;
         do {
            do {
               if (!iterator.hasNext()) {
                  break label43;
               }

               w = iterator.next();
            } while(!w.world.equals(this.world));
         } while(offset > this.f_96544_ - 12);

         g.m_280488_(this.f_96547_, w.name + " (" + w.x + ", " + w.z + ")", this.mapX, offset, -11419);
         offset += 12;
      }

   }

   public boolean m_7043_() {
      return false;
   }

   public boolean m_6375_(double mx, double my, int button) {
      if (button == 0) {
         // Any left press closes an open popup. A press inside its box is consumed, and only then
         // can it add a waypoint.
         if (this.waypointPopup) {
            if (mx >= this.popupX && mx < this.popupX + 132 && my >= this.popupY && my < this.popupY + 46) {
               if (my >= this.popupY + 19 && this.waypoints.size() < AirosWaypointStore.MAX) {
                  this.addWaypoint();
               }

               this.waypointPopup = false;
               return true;
            }

            this.waypointPopup = false;
         }

         if (this.popupWaystone != null || this.popupPlayer != null) {
            int actionHeight = this.popupWaystone != null ? 25 : 46;
            if (mx >= this.popupX && mx < this.popupX + 132 && my >= this.popupY && my < this.popupY + actionHeight) {
               if (this.popupWaystone != null) {
                  AirosNetwork.CHANNEL.sendToServer(new AirosWaystoneActionPacket(this.popupWaystone, false));
               } else if (this.popupPlayer != null && this.f_96541_.m_91403_() != null) {
                  // The upper row (under 23 pixels) sends "tpa <name>" and the lower row sends
                  // "tpahere <name>" through the connection.
                  this.f_96541_.m_91403_().m_246623_((my - this.popupY < 23.0D ? "tpa " : "tpahere ") + this.popupPlayer);
               }

               this.popupWaystone = null;
               this.popupPlayer = null;
               return true;
            }

            this.popupWaystone = null;
            this.popupPlayer = null;
         }

         // Marker hits are checked in order: waystones first, then players. Only an empty spot
         // starts a drag, and it also moves the selection to the pressed block right away.
         if (this.inMap(mx, my)) {
            double scale = (double)this.blocksPerCell / this.cellSize;
            AirosWaystoneBridge.Marker waystone = AirosWaystoneClient.hit(this.centerX, this.centerZ, scale, this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH, mx, my);
            if (waystone != null) {
               this.popupWaystone = waystone.id();
               this.popupPlayer = null;
               this.setPopup(mx, my, 25);
               return true;
            }

            AirosAtlasSocialPacket.PlayerEntry player = AirosAtlasSocialClient.hit(this.centerX, this.centerZ, scale, this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH, mx, my);
            if (player != null) {
               this.popupPlayer = player.name();
               this.popupWaystone = null;
               this.setPopup(mx, my, 46);
               return true;
            }

            this.dragging = true;
            this.pointerMoved = false;
            this.pressX = mx;
            this.pressY = my;
            this.select(mx, my);
            return true;
         }
      }

      int begin = this.controlsY + 169;
      // Row number counts only current-world waypoints, matching the draw loop. Clicking a row
      // centers the view on that waypoint and selects it.
      if (button == 0 && mx >= this.mapX && mx < this.mapX + this.mapW && my >= begin) {
         int row = (int)((my - begin) / 12.0D);
         int seen = 0;
         Iterator<Waypoint> iterator = this.waypoints.iterator();

         while(iterator.hasNext()) {
            Waypoint w = iterator.next();
            if (w.world.equals(this.world) && seen++ == row) {
               this.centerX = w.x;
               this.centerZ = w.z;
               this.selectedX = w.x;
               this.selectedZ = w.z;
               return true;
            }
         }
      }

      return super.m_6375_(mx, my, button);
   }

   private void setPopup(double mx, double my, int h) {
      // Keeps the 132-pixel popup inside the map. It opens 8 pixels right of and below the
      // pointer, but is pushed left or up when it would cross the right or bottom edge.
      this.popupX = Math.max(this.mapX, Math.min(this.mapX + this.mapW - 133, (int)mx + 8));
      this.popupY = Math.max(this.mapY, Math.min(this.mapY + this.mapH - h, (int)my + 8));
   }

   public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
      if (this.dragging && button == 0) {
         if (Math.abs(mx - this.pressX) > 4.0D || Math.abs(my - this.pressY) > 4.0D) {
            this.pointerMoved = true;
         }

         if (this.pointerMoved) {
            // Subtracts the movement so the map follows the pointer. At 0.5 blocks per pixel,
            // dragging 8 pixels right moves the center 4 blocks west.
            this.centerX -= dx * this.blocksPerCell / this.cellSize;
            this.centerZ -= dy * this.blocksPerCell / this.cellSize;
         }

         return true;
      } else {
         return super.m_7979_(mx, my, button, dx, dy);
      }
   }

   public boolean m_6348_(double mx, double my, int button) {
      if (button == 0 && this.dragging) {
         this.dragging = false;
         // A release that never passed the 4-pixel threshold counts as a click. It reselects the
         // block under the pointer and opens the waypoint popup there.
         if (!this.pointerMoved && this.inMap(mx, my)) {
            this.select(mx, my);
            this.waypointPopup = true;
            this.popupWaystone = null;
            this.popupPlayer = null;
            this.setPopup(mx, my, 46);
         }

         return true;
      } else {
         return super.m_6348_(mx, my, button);
      }
   }

   public boolean m_6050_(double mx, double my, double amount) {
      if (this.inMap(mx, my)) {
         // Records the world point under the pointer before zooming, then solves for the center
         // that keeps it under the pointer. A positive amount halves blocksPerCell (down to 1),
         // anything else doubles it (up to 64).
         double anchorX = this.worldX(mx);
         double anchorZ = this.worldZ(my);
         this.blocksPerCell = amount > 0.0D ? Math.max(1, this.blocksPerCell / 2) : Math.min(64, this.blocksPerCell * 2);
         this.centerX = anchorX - (mx - (this.mapX + this.mapW / 2.0D)) * this.blocksPerCell / this.cellSize;
         this.centerZ = anchorZ - (my - (this.mapY + this.mapH / 2.0D)) * this.blocksPerCell / this.cellSize;
         return true;
      } else {
         return super.m_6050_(mx, my, amount);
      }
   }

   /**
    * Screen-side copy of a stored waypoint. The world field is compared with the current world
    * string to decide whether the entry is shown, listed or removable.
    */
   private record Waypoint(String world, String name, int x, int z) {
   }
}
