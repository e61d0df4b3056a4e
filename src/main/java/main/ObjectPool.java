/*
 * Keeps two fixed pools, 2000 points and 40 body-pair nodes, that callers reuse instead of
 * allocating. Each pool is a doubly linked list with its free entries at the tail. Obtaining takes
 * the tail when it is free and moves it to the head, and releasing moves an entry back to the
 * tail. When the tail is in use, obtaining returns a new object that is outside the list.
 * initPools must run first, since the other methods use the arrays and list ends it builds.
 */
package main;

import unnamed.Body;
import unnamed.FloatPoint;
import unnamed.PoolNode;
import unnamed.PoolPoint;

public final class ObjectPool {
    // Each pool is a doubly linked list: entries in use sit at the head, free ones (state -1) at the tail.
    private static PoolPoint[] pointPool = null;
    private static PoolPoint pointHead = null;
    private static PoolPoint pointTail = null;
    private static PoolNode[] nodePool = null;
    private static PoolNode nodeHead = null;
    private static PoolNode nodeTail = null;

    /**
     * Links each array entry to its neighbours so that list order matches array order, with the
     * head at index 0 and the tail at the last index, and every entry marked free.
     */
    public static final void initPools() {
        int i;
        pointPool = new PoolPoint[2000];
        for (i = 0; i < 2000; ++i) {
            ObjectPool.pointPool[i] = new PoolPoint();
            ObjectPool.pointPool[i].state = -1;
        }
        ObjectPool.pointPool[0].next = ObjectPool.pointPool[1];
        for (i = 1; i < 1999; ++i) {
            ObjectPool.pointPool[i].prev = ObjectPool.pointPool[i - 1];
            ObjectPool.pointPool[i].next = ObjectPool.pointPool[i + 1];
        }
        ObjectPool.pointPool[1999].prev = ObjectPool.pointPool[1998];
        pointHead = ObjectPool.pointPool[0];
        pointTail = ObjectPool.pointPool[1999];
        nodePool = new PoolNode[40];
        for (i = 0; i < 40; ++i) {
            ObjectPool.nodePool[i] = new PoolNode(null, null);
            ObjectPool.nodePool[i].state = -1;
        }
        ObjectPool.nodePool[0].next = ObjectPool.nodePool[1];
        for (i = 1; i < 39; ++i) {
            ObjectPool.nodePool[i].prev = ObjectPool.nodePool[i - 1];
            ObjectPool.nodePool[i].next = ObjectPool.nodePool[i + 1];
        }
        ObjectPool.nodePool[39].prev = ObjectPool.nodePool[38];
        nodeHead = ObjectPool.nodePool[0];
        nodeTail = ObjectPool.nodePool[39];
    }

    public static final PoolNode obtainNode(final Body bodyA, final Body bodyB) {
        // Only the tail is checked, which relies on free entries gathering at the tail; a used
        // tail means no free entry is left.
        if (ObjectPool.nodeTail.state == -1) {
            // While a free entry exists, a null body returns null without taking the entry.
            if (bodyA == null || bodyB == null) {
                return null;
            }
            // Move the free tail entry to the head and mark it as used.
            ObjectPool.nodeTail.setBodies(bodyA, bodyB);
            ObjectPool.nodeTail.next = ObjectPool.nodeHead;
            ObjectPool.nodeHead.prev = ObjectPool.nodeTail;
            ObjectPool.nodeTail = ObjectPool.nodeTail.prev;
            ObjectPool.nodeTail.next = null;
            ObjectPool.nodeHead = ObjectPool.nodeHead.prev;
            ObjectPool.nodeHead.prev = null;
            ObjectPool.nodeHead.state = 1;
            return ObjectPool.nodeHead;
        }
        // Pool exhausted: this node is not added to the pool's list.
        return new PoolNode(bodyA, bodyB);
    }

    public static final void releaseNode(final PoolNode poolNode) {
        if (poolNode == null) {
            return;
        }
        if (poolNode == ObjectPool.nodeHead) {
            // Releasing the head briefly closes the list into a ring, then moves the head to the
            // second entry and makes the old head the tail; a list H, S, …, T becomes S, …, T, H
            // with H marked free.
            ObjectPool.nodeTail.next = ObjectPool.nodeHead;
            ObjectPool.nodeHead.prev = ObjectPool.nodeTail;
            ObjectPool.nodeHead = ObjectPool.nodeHead.next;
            ObjectPool.nodeHead.prev = null;
            ObjectPool.nodeTail = ObjectPool.nodeTail.next;
            ObjectPool.nodeTail.next = null;
            ObjectPool.nodeTail.state = -1;
            return;
        }
        if (poolNode == ObjectPool.nodeTail) {
            // The entry is already at the tail, so only its state changes.
            ObjectPool.nodeTail.state = -1;
            return;
        }
        // An entry with no links on either side is not in the list and is left alone; a middle
        // entry is unlinked and appended at the tail.
        if (poolNode.prev != null || poolNode.next != null) {
            poolNode.state = -1;
            poolNode.prev.next = poolNode.next;
            poolNode.next.prev = poolNode.prev;
            poolNode.prev = ObjectPool.nodeTail;
            ObjectPool.nodeTail.next = poolNode;
            ObjectPool.nodeTail = ObjectPool.nodeTail.next;
            ObjectPool.nodeTail.next = null;
        }
    }

    public static final void releaseAllNodes() {
        // Only states are reset; the list order is kept, so freed entries stay where they were.
        for (int i = 0; i < 40; ++i) {
            ObjectPool.nodePool[i].state = -1;
        }
    }

    public static final PoolPoint obtainPoint(final float x, final float y) {
        if (ObjectPool.pointTail.state == -1) {
            // Same tail-to-head move as obtainNode; the coordinates are set once the entry has
            // become the head.
            ObjectPool.pointTail.next = ObjectPool.pointHead;
            ObjectPool.pointHead.prev = ObjectPool.pointTail;
            ObjectPool.pointTail = ObjectPool.pointTail.prev;
            ObjectPool.pointTail.next = null;
            ObjectPool.pointHead = ObjectPool.pointHead.prev;
            ObjectPool.pointHead.prev = null;
            ObjectPool.pointHead.state = 1;
            ObjectPool.pointHead.x = x;
            ObjectPool.pointHead.y = y;
            return ObjectPool.pointHead;
        }
        return new PoolPoint(x, y);
    }

    /**
     * A null argument yields a point at 0,0.
     */
    public static final PoolPoint obtainPointFrom(final FloatPoint floatPoint) {
        if (ObjectPool.pointTail.state == -1) {
            ObjectPool.pointTail.next = ObjectPool.pointHead;
            ObjectPool.pointHead.prev = ObjectPool.pointTail;
            ObjectPool.pointTail = ObjectPool.pointTail.prev;
            ObjectPool.pointTail.next = null;
            ObjectPool.pointHead = ObjectPool.pointHead.prev;
            ObjectPool.pointHead.prev = null;
            ObjectPool.pointHead.state = 1;
            if (floatPoint != null) {
                ObjectPool.pointHead.x = floatPoint.x;
                ObjectPool.pointHead.y = floatPoint.y;
            }
            else {
                ObjectPool.pointHead.x = 0.0f;
                ObjectPool.pointHead.y = 0.0f;
            }
            return ObjectPool.pointHead;
        }
        if (floatPoint == null) {
            return new PoolPoint();
        }
        return new PoolPoint(floatPoint);
    }

    public static final void releasePoint(final PoolPoint poolPoint) {
        if (poolPoint == null) {
            return;
        }
        if (poolPoint == ObjectPool.pointHead) {
            // Same head, tail and middle cases as releaseNode.
            ObjectPool.pointTail.next = ObjectPool.pointHead;
            ObjectPool.pointHead.prev = ObjectPool.pointTail;
            ObjectPool.pointHead = ObjectPool.pointHead.next;
            ObjectPool.pointHead.prev = null;
            ObjectPool.pointTail = ObjectPool.pointTail.next;
            ObjectPool.pointTail.next = null;
            ObjectPool.pointTail.state = -1;
            return;
        }
        if (poolPoint == ObjectPool.pointTail) {
            ObjectPool.pointTail.state = -1;
            return;
        }
        if (poolPoint.prev != null || poolPoint.next != null) {
            poolPoint.state = -1;
            poolPoint.prev.next = poolPoint.next;
            poolPoint.next.prev = poolPoint.prev;
            poolPoint.prev = ObjectPool.pointTail;
            ObjectPool.pointTail.next = poolPoint;
            ObjectPool.pointTail = ObjectPool.pointTail.next;
            ObjectPool.pointTail.next = null;
        }
    }

    public static final void releaseAllPoints() {
        for (int i = 0; i < 2000; ++i) {
            ObjectPool.pointPool[i].state = -1;
        }
    }
}
