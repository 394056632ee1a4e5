// Stand-in for the outside library "com.colorgreen.swiper" (JitPack), which no Maven registry serves.
package com.colorgreen.swiper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A drag along one axis between fixed positions (steps). It reports the dragged position, clamped
 * between the steps, and on release snaps to a step: to the neighbour in the drag direction when
 * the drag went past dragThreshold (fraction of the distance between the two steps), else back.
 */
public class SwipeAction {
    /** Up: vertical drags (positions are Y coordinates). */
    public enum DragDirection {
        Up
    }

    private static final long DURACAO_MS = 250;

    private DragDirection direction = DragDirection.Up;
    private float dragThreshold = 0.5f;
    private boolean blocked;
    private float[] steps;
    private int step;
    private float posicao = Float.NaN;
    private float inicio;
    private SwipeActionListener listener;
    private ValueAnimator animacao;

    public void setDirection(DragDirection direction) {
        this.direction = direction;
    }

    DragDirection getDirection() {
        return direction;
    }

    public void setDragThreshold(float dragThreshold) {
        this.dragThreshold = dragThreshold;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    boolean isBlocked() {
        return blocked || steps == null || steps.length == 0;
    }

    public void setSteps(float[] steps) {
        this.steps = steps;
    }

    public int getStep() {
        return step;
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    private float min() {
        float m = steps[0];
        for (float s : steps) m = Math.min(m, s);
        return m;
    }

    private float max() {
        float m = steps[0];
        for (float s : steps) m = Math.max(m, s);
        return m;
    }

    /** Moves (animated) to the given step and ends with onDragEnd at that step's position. */
    public void pushToStep(int indice) {
        step = indice;
        if (steps == null) return;
        pararAnimacao();
        final float alvo = steps[indice];
        final float de = Float.isNaN(posicao) ? alvo : posicao;
        inicio = de;
        if (de == alvo) {
            terminar(alvo);
            return;
        }
        animacao = ValueAnimator.ofFloat(de, alvo);
        animacao.setDuration(DURACAO_MS);
        animacao.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                posicao = (Float) a.getAnimatedValue();
                if (listener != null) listener.onDrag(posicao, posicao - inicio);
            }
        });
        animacao.addListener(new AnimatorListenerAdapter() {
            private boolean cancelada;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelada = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelada) terminar(alvo);
            }
        });
        animacao.start();
    }

    private void terminar(float alvo) {
        posicao = alvo;
        if (listener != null) listener.onDragEnd(alvo, alvo - inicio);
    }

    private void pararAnimacao() {
        if (animacao != null) animacao.cancel();
        animacao = null;
    }

    void dragStart() {
        pararAnimacao();
        if (Float.isNaN(posicao)) posicao = steps[step];
        inicio = posicao;
        if (listener != null) listener.onDragStart(min(), max());
    }

    /** deslocamento: distance moved since the drag started. */
    void drag(float deslocamento) {
        posicao = Math.max(min(), Math.min(max(), inicio + deslocamento));
        if (listener != null) listener.onDrag(posicao, posicao - inicio);
    }

    void dragEnd() {
        int alvo = step;
        float movido = posicao - steps[step];
        for (int vizinho : new int[]{step - 1, step + 1}) {
            if (vizinho < 0 || vizinho >= steps.length) continue;
            float distancia = steps[vizinho] - steps[step];
            if (distancia != 0 && movido / distancia > dragThreshold) alvo = vizinho;
        }
        pushToStep(alvo);
    }
}
