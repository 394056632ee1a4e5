// Stand-in for the outside library "com.colorgreen.swiper" (JitPack), which no Maven registry serves.
package com.colorgreen.swiper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener that turns drags on the attached view into SwipeAction drags. A drag starts once
 * the finger moved more than the touch slop; blocked actions ignore touches.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private final List<SwipeAction> actions = new ArrayList<>();
    private float yInicial;
    private boolean arrastando;

    public void attachToView(View view) {
        view.setOnTouchListener(this);
    }

    public void addAction(SwipeAction action) {
        actions.add(action);
    }

    private boolean algumaAtiva() {
        for (SwipeAction a : actions) if (!a.isBlocked() && a.getDirection() == SwipeAction.DragDirection.Up) return true;
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yInicial = event.getRawY();
                arrastando = false;
                return algumaAtiva();
            case MotionEvent.ACTION_MOVE: {
                float deslocamento = event.getRawY() - yInicial;
                if (!arrastando) {
                    if (Math.abs(deslocamento) <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop() || !algumaAtiva())
                        return algumaAtiva();
                    arrastando = true;
                    for (SwipeAction a : actions) if (!a.isBlocked()) a.dragStart();
                }
                for (SwipeAction a : actions) if (!a.isBlocked()) a.drag(deslocamento);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!arrastando) return false;
                arrastando = false;
                for (SwipeAction a : actions) if (!a.isBlocked()) a.dragEnd();
                return true;
            default:
                return arrastando;
        }
    }
}
