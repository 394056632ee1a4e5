package br.com.syrotix.gourmet.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.syrotix.gourmet.R;

import futura.android.util.br.FuncoesUteis;

import melbeTec.view.BaseActivity;

/**
 * The app's hub, opened by the splash: shows the version and the logged user, and leads to every
 * screen.
 */
public class Main extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.main, FuncoesUteis.getOrientation(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);

        try {
            ((TextView) findViewById(R.id.Main_version_textview)).setText("versao: "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.Main_version_textview)).setText("");
        }
    }
}
