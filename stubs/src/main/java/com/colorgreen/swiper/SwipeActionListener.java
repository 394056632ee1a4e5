// Stand-in for the outside library "com.colorgreen.swiper" (JitPack), which no Maven registry serves.
package com.colorgreen.swiper;

/** Receives the position computed by a SwipeAction; the listener moves the view itself. */
public interface SwipeActionListener {
    void onDragStart(float min, float max);

    void onDrag(float y, float offset);

    void onDragEnd(float y, float offset);
}
