package futura.android.util.br.customizacoes;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A lookup field: an EditText (child 0) holding the chosen record's code and a text (child 1)
 * showing its description (the "AutoFitTextViewText" property). Touches go to the whole view, so
 * its OnClickListener opens the lookup; the EditText still takes focus programmatically. The
 * layout's android:hint is shown as the description's hint.
 */
public class Getlookup extends LinearLayout {

    private final EditText mEditText;
    private final TextView mDescricao;

    public Getlookup(Context context) {
        this(context, null);
    }

    public Getlookup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        mEditText = new AppCompatEditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setEms(4);
        // No touch ever reaches it (see onInterceptTouchEvent), so it gets focus only through
        // requestFocus.
        mEditText.setFocusableInTouchMode(true);
        addView(mEditText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDescricao = new AppCompatTextView(context);
        mDescricao.setSingleLine(true);
        // Raw pixels, not dp.
        mDescricao.setPadding(16, 0, 16, 0);
        // Zero width with weight 1: the description fills what the code field leaves of the row.
        addView(mDescricao, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // Null when built through the one-argument constructor, which then has no hint.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            mDescricao.setHint(a.getText(0));
            a.recycle();
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getAutoFitTextViewText() {
        return mDescricao.getText().toString();
    }

    public void setAutoFitTextViewText(String texto) {
        mDescricao.setText(texto);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        mDescricao.setEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken here, so neither child receives touch events and a tap anywhere
        // runs this view's click listener.
        return true;
    }
}
