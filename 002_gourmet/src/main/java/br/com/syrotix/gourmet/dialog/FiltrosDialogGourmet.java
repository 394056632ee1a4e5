/*
 * Abstract subclass of FiltrosDialog with no members of its own; its constructor passes all six
 * arguments unchanged.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.view.View;

import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.dialog.FiltrosDialog;

public abstract class FiltrosDialogGourmet extends FiltrosDialog {
	
	public FiltrosDialogGourmet(Activity pActivity, FiltrosDialogListener pFiltrosDialogListener, BaseConsulta pConsulta,
			View pBtnMobileView, int pOptionsMenuID, CamposEspecificos pCamposEspecificos) {
		
		super(pActivity, pFiltrosDialogListener, pConsulta, pBtnMobileView, pOptionsMenuID, pCamposEspecificos);
		
	}

}
