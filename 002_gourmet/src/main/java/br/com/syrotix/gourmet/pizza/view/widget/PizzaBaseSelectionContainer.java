/*
 * A bottom panel that slides between a collapsed header and an expanded list of selected items,
 * driven by upward and downward swipes. Subclasses supply the title, icon, selection source and
 * whether cards are clickable. init inflates the shared layout, binds a RecyclerView to the live
 * selection and sets up a two-step SwipeAction whose positions are computed once the view has a
 * height. Drag callbacks move the main layout and cross-fade header and list. The notify methods
 * refresh the count, slide the whole panel in or out and then forward the change to the adapter.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import com.colorgreen.swiper.OnSwipeTouchListener;
import com.colorgreen.swiper.SwipeAction;
import com.colorgreen.swiper.SwipeActionListener;

public abstract class PizzaBaseSelectionContainer<T> extends LinearLayout {

    /**
     * Used only by updateLayout for the cross-fade; each constructor assigns it before init so it
     * is ready before any drag callback can run.
     */
    private final Interpolator mInterpolator;
    /**
     * Step 0 is collapsed and step 1 expanded, matching the SwipeStep ordinals and the order of
     * the steps array set in the layout listener.
     */
    private final SwipeAction mSwipeAction = new SwipeAction();

    private View mLyMain;
    private View mLyCollapsed;
    private View mLyExpanded;
    private TextView mTvQtdItens;
    private RecyclerView mRvItens;
    private PizzaController mPizzaController;
    /**
     * Held in a field so the same instance added on attach can be removed on detach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public PizzaBaseSelectionContainer(Context context) {
        super(context);
        mInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f);
        init();
    }

    public PizzaBaseSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f);
        init();
    }

    public PizzaBaseSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.container_pizza_selection, this);
        TextView tvTitulo = (TextView) findViewById(R.id.PizzaSelectionContainer_tvTitulo);
        TextView tvVerItens = (TextView) findViewById(R.id.PizzaSelectionContainer_tvVerItens);
        ImageView imgIcon = (ImageView) findViewById(R.id.PizzaSelectionContainer_imgIcon);

        // getTitle and getIconResource run from the superclass constructor, before any subclass
        // field is initialised, so overrides must not rely on subclass state. getTitle must be
        // non-null: "Adicionais" gives "Ver adicionais".
        tvTitulo.setText(getTitle());
        tvVerItens.setText("Ver " + getTitle().toLowerCase());
        imgIcon.setImageResource(getIconResource());

        mSwipeAction.setDirection(SwipeAction.DragDirection.Up);
        mSwipeAction.setDragThreshold(0.2f);
        // Blocked until the layout listener knows the heights and has set the step positions.
        mSwipeAction.setBlocked(true);

        mLyMain = findViewById(R.id.PizzaSelectionContainer_lyMain);
        mLyExpanded = findViewById(R.id.PizzaSelectionContainer_lyExpanded);
        mLyCollapsed = findViewById(R.id.PizzaSelectionContainer_lyCollapsed);
        mTvQtdItens = (TextView) findViewById(R.id.PizzaSelectionContainer_tvQtdItens);

        mRvItens = (RecyclerView) findViewById(R.id.PizzaSelectionContainer_rvItens);
        mRvItens.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRvItens.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvItens.setAdapter(new ItemAdapter());

        findViewById(R.id.PizzaSelectionContainer_imgCollapse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
            }
        });

        //Permite o arraste somente sobre o container
        final OnSwipeTouchListener swipeListener = new OnSwipeTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The rect is recomputed on every event because the panel moves while dragging.
                Rect rect = new Rect();
                mLyMain.getGlobalVisibleRect(rect);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A gesture starts only inside mLyMain, so touches on the area above the panel
                    // are refused here and pass to views beneath.
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return super.onTouch(v, event);
                    }
                    return false;
                }

                //Verifica se a linha superior está visivel
                mLyCollapsed.getGlobalVisibleRect(rect);

                //Permite que no stacked o usuario clique em qualquer parte
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        rect.contains((int) event.getRawX(), (int) event.getRawY()) &&
                        mSwipeAction.getStep() == SwipeStep.COLLAPSED.ordinal()) {

                    // Releasing over the header while collapsed expands the panel as a tap,
                    // without needing a drag past the threshold.
                    mSwipeAction.pushToStep(SwipeStep.EXPANDED.ordinal());
                    return true;
                }

                return super.onTouch(v, event);
            }
        };

        mLyExpanded.setEnabled(false);

        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private boolean mInit = false;
            private int mLastHeight = 0;

            @Override
            public void onGlobalLayout() {
                // Until the first layout with a non-zero height, nothing is set and the swipe
                // stays blocked.
                if (getHeight() != 0) {
                    if (mLastHeight != getHeight()) {
                        // Steps are Y positions for mLyMain: max leaves only the header showing,
                        // min the whole expanded layout. With height 800, header 100 and expanded
                        // 500, the steps are {700, 300}.
                        float max = getHeight() - mLyCollapsed.getHeight();
                        float min = getHeight() - mLyExpanded.getHeight();

                        mSwipeAction.setBlocked(false);
                        mSwipeAction.setSteps(new float[]{max, min});
                        // Both dragging and releasing reposition through updateLayout, so the
                        // fades follow the finger and the final snap alike.
                        mSwipeAction.setSwipeActionListener(new SwipeActionListener() {
                            @Override
                            public void onDragStart(float min, float max) {
                            }

                            @Override
                            public void onDrag(float y, float offset) {
                                updateLayout(y);
                            }

                            @Override
                            public void onDragEnd(float y, float offset) {
                                updateLayout(y);
                            }
                        });

                        mLastHeight = getHeight();

                        //Atualiza se ouve mudanca
                        if (mInit) {
                            // After a size change the current step is pushed again so the panel
                            // snaps to its recomputed position.
                            mSwipeAction.pushToStep(mSwipeAction.getStep());
                        }
                    }

                    //Default inicial
                    if (!mInit) {
                        mInit = true;
                        // The first sized layout always starts collapsed.
                        mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
                    }
                }
            }
        };

        swipeListener.attachToView(PizzaBaseSelectionContainer.this);
        swipeListener.addAction(mSwipeAction);
    }

    // The layout listener lives in the window's observer only while the panel is attached to it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * per runs from 0 at the expanded position to 1 at the collapsed one. With the example above,
     * min is 300 and distance 400: releaseY 700 gives per 1, so the header is opaque and the list
     * alpha 0; releaseY 300 gives per 0, the reverse.
     */
    private void updateLayout(float releaseY) {
        float min = getHeight() - mLyExpanded.getHeight();
        float distance = mLyExpanded.getHeight() - mLyCollapsed.getHeight();
        float per = (releaseY - min) / distance;
        float oneMinusPer = 1 - per;
        float bottomAlpha = 1 - mInterpolator.getInterpolation(per);
        float topAlpha = 1 - mInterpolator.getInterpolation(oneMinusPer);

        mLyMain.setY(releaseY);
        setSwipeLayoutAlpha(topAlpha, bottomAlpha);
    }

    public abstract String getTitle();
    public abstract int getIconResource();
    public abstract PizzaController.BaseSelection<T> getSelection();
    public abstract boolean isItemClickable();

    /**
     * Default does nothing; ItemAdapter wires it only when isItemClickable returns true.
     */
    public void onItemClick(T item) {
    }

    public void setController(PizzaController controller) {
        mPizzaController = controller;
    }

    public PizzaController getPizzaController() {
        return mPizzaController;
    }

    public void notifyDataSetChanged() {
        // State is refreshed before the adapter hears of the change, so the count and panel
        // visibility are updated first.
        updateState();
        mRvItens.getAdapter().notifyDataSetChanged();
    }

    public void notifyItemInserted(int position) {
        updateState();
        mRvItens.getAdapter().notifyItemInserted(position);
    }

    public void notifyItemRemoved(int position) {
        updateState();
        mRvItens.getAdapter().notifyItemRemoved(position);
    }

    private void updateState() {
        // The panel is shown only when a selection exists and has at least one item.
        boolean visible = getSelection() != null && !getSelection().getSelectedItems().isEmpty();
        int qtd = getSelection() != null ? getSelection().getSelectedItems().size() : 0;
        int currentVisibility = getVisibility();
        int targetVisiblity = visible ? VISIBLE : GONE;

        // On show, the panel becomes visible as the slide begins, with the header opaque and the
        // list hidden. On hide, it turns GONE only after the slide ends and is reset to collapsed,
        // so the next show starts from the header.
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (targetVisiblity == VISIBLE) {
                    setVisibility(targetVisiblity);
                    setSwipeLayoutAlpha(1.0f, 0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (targetVisiblity == GONE) {
                    setVisibility(targetVisiblity);
                    mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
                }
            }
        };

        //A visibilidade mudou, inicia a animacao
        if (currentVisibility != targetVisiblity) {
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            if (targetVisiblity == VISIBLE) {
                // Starts just below the bottom edge, then slides up to the header-only position.
                mLyMain.setY(getHeight());
                mLyMain.animate()
                        .y(getHeight() - mLyCollapsed.getHeight())
                        .setDuration(duration)
                        .setListener(listener);
            } else {
                mLyMain.animate()
                        .y(getHeight())
                        .setDuration(duration)
                        .setListener(listener);
            }
        }

        //Atualiza a quantidade de itens
        mTvQtdItens.setText(String.valueOf(qtd == 0 ? 1 : qtd));
    }

    private void setSwipeLayoutAlpha(float topAlpha, float bottomAlpha) {
        mLyCollapsed.setAlpha(topAlpha);
        mLyExpanded.setAlpha(bottomAlpha);
        updateSwipeLayoutAlpha();
    }

    private void updateSwipeLayoutAlpha() {
        // A layout at alpha 0 becomes GONE, so it receives no touches; any non-zero alpha makes it
        // visible again.
        mLyCollapsed.setVisibility(mLyCollapsed.getAlpha() == 0 ? GONE : VISIBLE);
        mLyExpanded.setVisibility(mLyExpanded.getAlpha() == 0 ? GONE : VISIBLE);
    }

    private enum SwipeStep {
        COLLAPSED, EXPANDED
    }

    /**
     * Reads the selection on every call instead of keeping a copy, so counts and bindings follow
     * the controller's current list.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return new ItemViewHolder(inflater.inflate(R.layout.item_pizza_selection, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (getSelection() != null) {
                CardView cardView = (CardView) holder.itemView.findViewById(R.id.PizzaSelectionItem_cardView);
                TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaSelectionItem_tvDescricao);
                View imgRemove = holder.itemView.findViewById(R.id.PizzaSelectionItem_imgRemove);

                // Card clickability follows isItemClickable; the remove icon always gets a
                // listener.
                cardView.setClickable(isItemClickable());

                // Captured as final so the listeners act on this bound item rather than re-reading
                // a position that may have shifted.
                final T item = getSelection().getSelectedItems().get(position);

                tvDescricao.setText(item.toString());
                imgRemove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSelection().deselectItem(item);
                    }
                });

                if (isItemClickable()) {
                    cardView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(item);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return getSelection() == null ? 0 : getSelection().getSelectedItems().size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemViewHolder(View view) {
            super(view);
        }
    }
}
