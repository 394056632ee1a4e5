/*
 * Lets the user pick a visual theme by paging through one preview per TemaTipo in a ViewPager,
 * using arrow buttons and a dot indicator. The host activity must implement Listener.
 * onActivityCreated reads the parameters through it, wires the arrow buttons, then builds the
 * pages and opens on the saved theme. The selected page index doubles as the theme ordinal, which
 * the host reads back through getThemeId.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

import java.util.ArrayList;

public class AparenciaFrag extends Fragment
{
    /**
     * Shared by getThemeId and both arrow handlers. It stays null if the host lacks the Listener,
     * since the pager is then never set up.
     */
    private ViewPager mViewPager;
    /**
     * Supplied by the host. Its current theme's ordinal chooses the starting page.
     */
    private Parametros mParametros;

    public interface Listener
    {
        Parametros onGetParametros();
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_aparencia_view, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without the host interface there are no parameters to read, so after the error message
        // the pager and buttons are left unconfigured.
        if(!(getActivity() instanceof AparenciaFrag.Listener))
        {
            MensagemView.show(getActivity(), "Interface AparenciaFrag.Listener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }

        // The parameters must be fetched before criarTemaFragments, which reads the current theme
        // from them.
        mParametros = ((AparenciaFrag.Listener)getActivity()).onGetParametros();
        iniciarComponentes();
        criarTemaFragments();
    }

    /**
     * Returns the selected page index, which equals the TemaTipo ordinal because pages are built
     * in values() order. For example, page 2 is TemaTipo.values()[2].
     */
    public int getThemeId()
    {
        return mViewPager.getCurrentItem();
    }

    private void iniciarComponentes()
    {
        ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_forward_button_gourmet)).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if(mViewPager == null)
                    mViewPager = (ViewPager)getView().findViewById(R.id.AparenciaFrag_vpTemaGourmet);

                // ViewPager clamps the index to the page range, so pressing forward on the last
                // page, or back on the first, leaves the selection unchanged.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_back_button_gourmet)).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if(mViewPager == null)
                    mViewPager = (ViewPager)getView().findViewById(R.id.AparenciaFrag_vpTemaGourmet);

                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * One preview fragment per TemaTipo, in declaration order. The adapter serves these same
     * instances.
     */
    private ArrayList<TemaPreviewFrag> mTemaFragments;

    private void criarTemaFragments()
    {
        mTemaFragments = new ArrayList<>();

        for(ParametrosTipos.TemaTipo tema : ParametrosTipos.TemaTipo.values())
        {
            TemaPreviewFrag f = new TemaPreviewFrag();

            f.setTemaId(tema.getResId());
            f.setTitulo(tema.toString());

            mTemaFragments.add(f);
        }

        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager)getView().findViewById(R.id.AparenciaFrag_vpTemaGourmet);
        mViewPager.setAdapter(pagerAdapter);
        // Opens on the saved theme by using its ordinal as the page index.
        mViewPager.setCurrentItem(mParametros.getTema().ordinal());

        // The tint is applied here by hand because the page listener is only added afterwards and
        // does not fire for this initial selection.
        setArrowButtonsTint(mParametros.getTema().ordinal(), pagerAdapter.getCount());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override public void onPageSelected(int position)
            {
                setArrowButtonsTint(position, pagerAdapter.getCount());
            }

            @Override public void onPageScrollStateChanged(int state)
            {

            }
        });

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.AparenciaFrag_dots_gourmet);
        // Connects the dot indicator to the pager. The true flag makes it refresh when the
        // adapter's data changes.
        tabLayout.setupWithViewPager(mViewPager, true);
    }

    /**
     * Dims the back arrow to 30% opacity on the first page and the forward arrow on the last. For
     * example, with 4 pages position 3 dims only forward, and with a single page both arrows are
     * dimmed.
     */
    private void setArrowButtonsTint(int position, int itensCount)
    {
        if(position == 0)
            ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_back_button_gourmet)).setAlpha(0.3f);
        else
            ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_back_button_gourmet)).setAlpha(1.0f);

        if(position == itensCount - 1)
            ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_forward_button_gourmet)).setAlpha(0.3f);
        else
            ((ImageButton)getView().findViewById(R.id.AparenciaFrag_tema_forward_button_gourmet)).setAlpha(1.0f);
    }

    /**
     * Serves the prebuilt preview fragments by position. Its count is the number of theme types.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override public Fragment getItem(int position)
        {
            return mTemaFragments.get(position);
        }

        @Override public int getCount()
        {
            return mTemaFragments.size();
        }
    }
}
