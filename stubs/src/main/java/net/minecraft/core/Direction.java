// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** getName() */
    public String m_122433_() {
        return name;
    }

    public String getName() {
        return name;
    }

    /** getStepX() */
    public int m_122429_() {
        return stepX;
    }

    /** getStepY() */
    public int m_122430_() {
        return stepY;
    }

    /** getStepZ() */
    public int m_122431_() {
        return stepZ;
    }

    /** getOpposite() */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** fromYRot(double): the horizontal direction an entity with that yaw faces. */
    public static Direction m_122364_(double yRot) {
        int index = (int) Math.floor(yRot / 90.0D + 0.5D) & 3;
        return switch (index) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public static Direction fromYRot(double yRot) {
        return m_122364_(yRot);
    }

    @Override
    public String toString() {
        return name;
    }
}
