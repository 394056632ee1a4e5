/*
 * Lists a client's delivery addresses in a modal dialog and reports the choice to the caller. The
 * choice is either a tapped address's id, counter service, or a request for a new address. The
 * query is filtered by client id and delivery address type and runs after all listeners are set.
 * When it yields no rows, the dialog still opens with only the buttons to choose from.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.MobileApp;

import melbeTec.bd.cadastro.CadastroEnderecoConsultaDB;
import melbeTec.model.geral.CadastroEndereco;

public class EnderecoEntregaDialog {
	
	public interface OnDeliveryDialog {
		public void onSelectBalcao();
		public void onSelectEndereco(Integer pEnderecoID);
		public void onNewEndereco();
		public void onCancel();
	}
	
	/**
	 * Any query exception propagates after the dialog is built but before it is shown.
	 */
	public void showDialog(Activity pActivity, Integer pClinteId, final OnDeliveryDialog pOnDeliveryDialog) throws Exception {
		
		CadastroEnderecoConsultaDB db = new CadastroEnderecoConsultaDB();
		db.setClienteID(pClinteId);
		db.setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
		
		final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_endereco_entrega);
		
		dialog.setCanceledOnTouchOutside(false);			
		ColorDrawable cd = new ColorDrawable(0xFF000000);
		cd.setAlpha(150);
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		
		ListView lvDados = (ListView) dialog.findViewById(R.id.DialogEnderecoEntrega_lvEnderecos);
		lvDados.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pId) {
				// pId is the row's _id, which SimpleCursorAdapter requires in the cursor, narrowed
				// to int.
				pOnDeliveryDialog.onSelectEndereco((int)pId);
				dialog.dismiss();
			}
		});
		
		// Counter service: the caller proceeds without a delivery address.
		dialog.findViewById(R.id.DialogEnderecoEntrega_btnBalcao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pOnDeliveryDialog.onSelectBalcao();
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.DialogEnderecoEntrega_btnNovo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pOnDeliveryDialog.onNewEndereco();
				dialog.dismiss();
			}
		});
		
		// Closes without calling any callback.
		dialog.findViewById(R.id.DialogEnderecoEntrega_btnCancelar).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		Cursor cursor = db.Consulta();
		
		// An empty or null result leaves the list without an adapter.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Description, full address, neighbourhood and city fill the item's four text
				// views in that order.
				lvDados.setAdapter(new SimpleCursorAdapter(pActivity, R.layout.clientes_cadastro_endereco_entrega_itens,
															cursor, 
														new String[] {"descricao", "endereco_completo", "bairro", "cidade"},
														new int[] { R.id.ClientesCadastroEnderecoEntregaItens_tvDescricao, R.id.ClientesCadastroEnderecoEntregaItens_tvEnderecoCompleto, R.id.ClientesCadastroEnderecoEntregaItens_tvBairro, R.id.ClientesCadastroEnderecoEntregaItens_tvCidade  },
														0));
			}
		}
		
		dialog.show();
				
	}

}
