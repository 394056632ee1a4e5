/*
 * Shows a modal notice for a lost comanda, given its ficha number. Four text views are bound one
 * way to a fresh ComandaExtraviada model. The model is then loaded from the comanda_extraviada row
 * for that ficha in the current company. The views are bound before the record is loaded, so the
 * bindings carry the loaded values, and only the OK button closes the dialog.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.ComandaExtraviada;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ComandaExtraviadaDialog {
	
	public void showDialog(Activity pActivity, String pNroFicha) throws Exception {
		
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_comanda_extraviada);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		
		dialog.findViewById(R.id.ComandaExtraviada_btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});
		
		// Translucent dark backdrop: black at alpha 150 of 255.
		ColorDrawable cd = new ColorDrawable(0xFF000000);
		cd.setAlpha(150);
		dialog.getWindow().setBackgroundDrawable(cd);

		ComandaExtraviada comandaExtraviada = new ComandaExtraviada();

		LinearLayout textBox = (LinearLayout) dialog.findViewById(R.id.ComandaExtraviada_lyMain);
		// Each binding reads the named model property into the Text of a view found inside the
		// main layout.
		UiBinder.bind(textBox, R.id.ComandaExtraviada_tvNroComanda,    "Text", comandaExtraviada, "NroFicha",         BindingMode.ONE_WAY);
		UiBinder.bind(textBox, R.id.ComandaExtraviada_tvEmpresa,       "Text", comandaExtraviada, "EmpresaFantasia",  BindingMode.ONE_WAY);
		UiBinder.bind(textBox, R.id.ComandaExtraviada_tvUsuario,       "Text", comandaExtraviada, "UsuarioNome",      BindingMode.ONE_WAY);
		// The date and time are shown as dd/MM/yyyy HH:mm using a pt-BR locale.
		UiBinder.bind(textBox, R.id.ComandaExtraviada_tvDataHora,      "Text", comandaExtraviada, "DataHora",         BindingMode.ONE_WAY, new ToStringConverter(new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt","BR"))));
		
		// Looks up the _id whose nro_ficha equals pNroFicha, among rows whose fk_empresa is the
		// current company, and loads the model with that id as its filter. Lookup or load errors
		// propagate before the dialog is shown.
		comandaExtraviada.LoadDB("_id = " + BaseDados.getInstance().getLoockup(pNroFicha, "comanda_extraviada", "nro_ficha", "_id", "fk_empresa = " + Parametros.getInstace().getEmpresaInteger().toString()));
		
		dialog.show();
	}

	
}
