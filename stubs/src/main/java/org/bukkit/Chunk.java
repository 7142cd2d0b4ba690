/*
 * Stand-in for the Bukkit API type Chunk: only the members the plug-in calls. A world keeps one
 * Chunk object per coordinates, so chunks can be compared with ==.
 */
package org.bukkit;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();
}
