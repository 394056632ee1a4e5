/*
 * Shows a dialog with the typed comanda number, the company's display name and every number range
 * stored in comanda for the company in Parametros, sorted by nro_inicial. Each range is loaded
 * through Comanda.LoadDB by its _id. Touching outside the dialog does not close it; the OK button
 * does.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.pedido.Comanda;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;

/**
 * Warns that a typed comanda number lies outside every number range registered for the current
 * company, and lists those ranges so the user can check the card.
 */
public class ComandaInexistenteDialog {

	public void showDialog(Activity pActivity, String pNroFicha) throws Exception {

		final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_comanda_inexistente);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		dialog.findViewById(R.id.ComandaInexistente_btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});

		ColorDrawable cd = new ColorDrawable(0xFF000000);
		cd.setAlpha(150);
		dialog.getWindow().setBackgroundDrawable(cd);

		((TextView) dialog.findViewById(R.id.ComandaInexistente_tvNroComanda)).setText(pNroFicha);

		// Every registered range of the company, one per line ("1 a 100"), in ascending order.
		StringBuilder faixas = new StringBuilder();
		String empresa = null;
		Cursor cursor = BaseDados.getInstance().select("select _id from comanda where fk_empresa = ? order by nro_inicial",
				new String[] {Parametros.getInstace().getEmpresaInteger().toString()});

		// The loop reads the current row before moving on, so it expects select to return null
		// when there are no rows and a cursor already on the first row otherwise.
		if (cursor != null) {
			do {
				Comanda comanda = new Comanda();
				comanda.LoadDB(cursor.getInt(0));

				// Overwritten for each range, so the label shows the name from the last range
				// read, and all of those rows share the filtered fk_empresa.
				empresa = comanda.getEmpresaFantasia();
				if (faixas.length() > 0)
					faixas.append("\n");
				// Two ranges give "1 a 100", a line break, then "101 a 200", with no separator
				// before the first range.
				faixas.append(comanda.getNroInicial()).append(" a ").append(comanda.getNroFinal());
			} while (cursor.moveToNext());
			cursor.close();
		}

		((TextView) dialog.findViewById(R.id.ComandaInexistente_tvEmpresa)).setText(empresa);
		((TextView) dialog.findViewById(R.id.ComandaInexistente_tvFaixas)).setText(faixas.length() == 0 ? "Nenhuma faixa de comandas cadastrada." : faixas.toString());

		dialog.show();
	}

}
