/*
 * Looks up clients by phone number. When any match, it shows them in a modal list, and a tap
 * reports the chosen client's id to the caller. With no match, or when the user taps New, it opens
 * the client registration screen in new mode and expects a result under MANUTENCAO_CADASTRO.
 * ShowDialog stores the activity in mActivity before anything else, and novoCliente launches from
 * that activity, including later from the New button.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ClientesCadastroView;

import futura.android.application.br.MobileApp;
import futura.android.dialog.SubMenuDialog;

import melbeTec.bd.cadastro.ClienteConsultaDB;

public class ClientesDialog {
	
	/**
	 * Request code for the registration screen, as seen by the calling activity's
	 * onActivityResult. DeliveryDialog.DELIVERY_NOVO_CLIENTE holds the same number.
	 */
	public static final int MANUTENCAO_CADASTRO = 26984;
	private Activity mActivity;
	
	public interface OnClientesDialog {
		public void onSelectCliente(Integer pClienteId);
		public void onCancel();
	}
	
	/**
	 * Any exception from the client query propagates before a dialog is built.
	 */
	public void ShowDialog(Activity pActivity, String pFone, final OnClientesDialog pOnClientesDialog) throws Exception {
		
		mActivity = pActivity;
		
		ClienteConsultaDB db = new ClienteConsultaDB();
		db.setFone(pFone);
		final Cursor cursor = db.Consulta();
		
		// A null cursor, or an empty one where moveToFirst returns false, skips the dialog and
		// goes straight to registration.
		if (cursor != null && cursor.moveToFirst()) {
			
			final Dialog dialog = new Dialog(mActivity, MobileApp.getInstance().getThemes());
	        
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_clientes);
			
			dialog.setCanceledOnTouchOutside(false);			
			// Opaque black with alpha 150 of 255 gives a translucent dark backdrop behind the
			// dialog content.
			ColorDrawable cd = new ColorDrawable(0xFF000000);
			cd.setAlpha(150);
			dialog.getWindow().setBackgroundDrawable(cd);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
			// The list's cursor is released when the dialog is dismissed.
			dialog.setOnDismissListener(d -> cursor.close());
	        
			// The six columns fill the item's six text views in order. The adapter also needs the
			// _id column, whose value arrives as the id of item clicks.
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(mActivity, R.layout.dialog_clientes_item,
												cursor, 
												new String[] { "_id", "razao_social", "fone", "celular", "fone_outro", "fax" }, 
												new int[] { 	R.id.DialogClientesItem_tvID, 
																R.id.DialogClientesItem_tvRazaoSocial, 
																R.id.DialogClientesItem_tvFone, 
																R.id.DialogClientesItem_tvCelular, 
																R.id.DialogClientesItem_tvFoneOutro, 
																R.id.DialogClientesItem_tvFax }, 
												0);		
			
			((ListView) dialog.findViewById(R.id.DialogClientes_lvClientes)).setAdapter(adapter);
			((ListView) dialog.findViewById(R.id.DialogClientes_lvClientes)).setOnItemClickListener(new ListView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pId) {
					
					// pId is the row's _id, narrowed from long to int.
					pOnClientesDialog.onSelectCliente((int)pId);
					dialog.dismiss();
					
					dialog.findViewById(R.id.DialogClientes_btnCancelar).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							pOnClientesDialog.onCancel();
							dialog.dismiss();
						}
					});
				}
			});
			
			// Opens registration and closes the list; the dismiss listener then closes the cursor.
			dialog.findViewById(R.id.DialogClientes_btnNovo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					novoCliente();
					dialog.dismiss();
				}
			});
			
			// Closes the list without calling either callback.
			dialog.findViewById(R.id.DialogClientes_btnCancelar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
	        dialog.show();
	        
		} else {
			novoCliente();
		}
 		
	}
	
	/**
	 * Passes the NOVO ordinal as the operation extra, so the result returns to mActivity with
	 * request code MANUTENCAO_CADASTRO.
	 */
	private void novoCliente() {
		
		Intent i = new Intent(mActivity, ClientesCadastroView.class);
		i.putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.NOVO.ordinal());
		mActivity.startActivityForResult(i, MANUTENCAO_CADASTRO);
		
	}
	
}
