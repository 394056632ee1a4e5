package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose header view (setZoomView) scrolls at half speed behind the content, giving a
 * parallax effect. A null zoom view turns the effect off.
 */
public class ParallaxScrollView extends ScrollView {

    private static final float FATOR_PARALLAX = 0.5f;

    private View mZoomView;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomView(View view) {
        // The previous header is reset so it is not left shifted.
        if (mZoomView != null)
            mZoomView.setTranslationY(0);
        mZoomView = view;
        // Applies the current scroll right away instead of waiting for the next scroll.
        aplicarParallax(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        aplicarParallax(t);
    }

    private void aplicarParallax(int scrollY) {
        if (mZoomView != null)
            mZoomView.setTranslationY(scrollY * FATOR_PARALLAX);
    }
}
