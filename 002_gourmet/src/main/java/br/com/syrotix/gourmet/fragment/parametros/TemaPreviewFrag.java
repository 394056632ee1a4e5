/*
 * Shows the main layout inflated under a chosen theme so the theme can be previewed, with a title
 * in the toolbar. The caller sets the theme id and the title through the setters before the view
 * is created. onCreateView applies the theme, onActivityCreated fills the toolbar, and
 * onSaveInstanceState stores both values so a recreated fragment keeps them.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;

public class TemaPreviewFrag extends Fragment {
    private static final String TEMA_ID = "tema_id";
    private static final String TITULO = "titulo";

    private String mTitulo;
    private int mTemaId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the theme id comes from the saved state rather than from the setter.
        if (savedInstanceState != null) {
            mTemaId = savedInstanceState.getInt(TEMA_ID);
        }

        // Inflating through a ContextThemeWrapper built on mTemaId makes the inflated views use
        // that theme instead of the activity's own theme.
        LayoutInflater temaInflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), mTemaId));
        return temaInflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The title is read back here instead of in onCreateView because it is first needed
            // when the toolbar is filled below.
            mTitulo = savedInstanceState.getString(TITULO);
        }

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(mTitulo);

        TextView txtVersion = getView().findViewById(R.id.Main_version_textview);
        txtVersion.setText("versao: 9999.99.99");

        getView().findViewById(R.id.Main_cvUser).setVisibility(View.GONE);
    }

    public void setTitulo(String mTitulo) {
        this.mTitulo = mTitulo;
    }

    public void setTemaId(int mTemaId) {
        this.mTemaId = mTemaId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TITULO, mTitulo);
        // Both values are written so that onCreateView and onActivityCreated can restore them by
        // the same keys.
        outState.putInt(TEMA_ID, mTemaId);
        super.onSaveInstanceState(outState);
    }
}
