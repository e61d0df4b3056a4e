/*
 * Contract for collision routines that fill contacts for two bodies and return how many they
 * wrote.
 */
package unnamed;

public interface CollisionHandler {
    int collide(Contact[] contacts, Body first, Body second);
}
