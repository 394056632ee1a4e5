package melbeTec.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base dos fragments exibidos em abas (ViewPager): cada fragment informa o texto da sua aba.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public BaseFragment() {
        super();
    }

    /**
     * Texto da aba do fragment.
     */
    public abstract String getTitle();
}
