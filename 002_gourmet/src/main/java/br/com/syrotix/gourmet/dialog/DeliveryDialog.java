/*
 * Phone-search dialog for delivery orders. Digits come from ten on-screen buttons or from the
 * keyboard. Each keystroke appends to the entry and reruns a query for active clients by delivery
 * address, and the list shows the matches. Confirm then chooses the outcome: no client when
 * nothing is typed, the only listed client, or a new client registration when the search found
 * none. The list's adapter state is shared between the search and Confirm, since a null adapter
 * means no match.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ClientesCadastroView;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ClienteConsultaDB;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;

public class DeliveryDialog {
	
	/**
	 * Request code for the new-client screen started from Confirm.
	 */
	public static final int DELIVERY_NOVO_CLIENTE = 26984;
	
	/**
	 * onSelectCliente gets a client id, or null when Confirm is pressed with an empty entry.
	 */
	public interface OnDeliveryDialog {
		public void onSelectCliente(Integer pClienteId);
		public void onCancel();
	}
	
	/**
	 * Returns numbers longer than nine characters unchanged. Shorter ones are prefixed with a
	 * two-digit area code taken from the first two characters that FuncoesUteis.getNumber yields
	 * for the company's billing address phone. Example: "987654321" with a derived "1133334444"
	 * becomes "11987654321". A derived value of two or fewer characters gives the prefix "00",
	 * making "00987654321".
	 */
	private static String formatarTelefone(String pFone) throws Exception {
		String foneDefault;
		
		String ddd;
		
		if (pFone.length() > 9) {
			return pFone;
		} else {
			foneDefault = BaseDados.getInstance().getLoockup(Parametros.getInstace().getEmpresaInteger().toString(), "cadastro_endereco", "fk_cadastro", "coalesce(fone, '')", "tipo_endereco = " + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal());
			ddd = FuncoesUteis.getNumber(foneDefault);
			
			if (ddd.length() > 2) {
				ddd = ddd.substring(0, 2);
			} else {
				ddd = "00";
			}
			
			return ddd + pFone;
		}
		
	}
	
	public void showDialog(final Activity pActivity, final OnDeliveryDialog pOnDeliveryDialog) {
		
		// One query object serves every search. Only its phone filter changes, while the delivery
		// address type and active status stay fixed.
		final ClienteConsultaDB consultaCliente = new ClienteConsultaDB();
		consultaCliente.setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
		consultaCliente.setStatus(TiposCadastro.CadastroStatus.ATIVO);
		
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delivery);
		
		dialog.setCanceledOnTouchOutside(false);			
		ColorDrawable cd = new ColorDrawable(0xFF000000);
		cd.setAlpha(150);
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		
		final TextView input = (TextView) dialog.findViewById(R.id.DialogDelivery_tvDados);
		final ListView lvClientes = (ListView) dialog.findViewById(R.id.DialogDelivery_lvDados);
		// The list's last cursor is released when the dialog is dismissed.
		dialog.setOnDismissListener(d -> { if (lvClientes.getAdapter() != null) ((SimpleCursorAdapter) lvClientes.getAdapter()).getCursor().close(); });
		
		// Shared by the ten digit buttons, it appends the button's label. A null view appends
		// nothing but still reruns the search, which the cancel button relies on after clearing.
		final Button.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View pArg0) {
				addText(pActivity, lvClientes, consultaCliente, input, pArg0 == null ? null : ((Button)pArg0).getText().toString());
			}
		};
		
		dialog.findViewById(R.id.DialogDelivery_btnConfirmar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pArg0) {
				try {
					String dados = input.getText().toString();
					
					// An empty entry means going ahead without a client.
					if (dados.length() == 0) {
						pOnDeliveryDialog.onSelectCliente(null);
						
					} else {
						// A null adapter means the latest search found no client, so registration
						// opens with the typed number passed through formatarTelefone.
						if (lvClientes.getAdapter() == null) {
							
							Intent i = new Intent(pActivity, ClientesCadastroView.class);
							i.putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.NOVO.ordinal());
							i.putExtra(ClientesCadastroView.CLIENTE_TELEFONE_EXTRA_NAME, formatarTelefone(dados));
							pActivity.startActivityForResult(i, DELIVERY_NOVO_CLIENTE);
							
						} else if (lvClientes.getAdapter().getCount() == 1) {
							
							// With a single row, the cursor's current row is that client.
							Cursor cursor = ((SimpleCursorAdapter) lvClientes.getAdapter()).getCursor();
							pOnDeliveryDialog.onSelectCliente(cursor.getInt(cursor.getColumnIndex("_id")));
							
						} else {
							// More than one client listed: the dialog stays open for the user to pick one.
							return;
						}
					}
					
				} catch (Exception e) {
					MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
				}
				// Runs on every path but a list of several clients, including after an error message.
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.DialogDelivery_btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank entry closes the dialog. Otherwise the first press clears the whole
				// entry and reruns the search, which empties the list, and a second press closes.
				if (input.getText().toString().trim().equalsIgnoreCase("")) {
					dialog.dismiss();
				} else {
					input.setText("");
					onClickListener.onClick(null);
				}
			}
		});
		
		lvClientes.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pId) {
				pOnDeliveryDialog.onSelectCliente((int)pId);
				dialog.dismiss();
			}
		});
		
		// Returning false lets the key event continue to the default handling after these actions;
		// BACK is consumed, so that only the cancel button's clear-then-close decides.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        @Override
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	        	// Only key-down events trigger actions.
	        	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        		switch (keyCode) {
	        			case KeyEvent.KEYCODE_ENTER: {
	        				dialog.findViewById(R.id.DialogDelivery_btnConfirmar).performClick();
	        				break;
	        			}
	        			
	        			case KeyEvent.KEYCODE_BACK: {
	        				dialog.findViewById(R.id.DialogDelivery_btnCancel).performClick();
	        				break;
	        			}
	        			
	        			// DEL acts like the cancel button, so it clears the whole entry rather
	        			// than one character.
	        			case KeyEvent.KEYCODE_DEL: {
	        				dialog.findViewById(R.id.DialogDelivery_btnCancel).performClick();
	        				break;
	        			}
	        			
	        			default:
	        				// Any other key producing a character is appended upper-cased in the
	        				// app's locale, then searched like a button press.
	        				if (event.getUnicodeChar() != 0) {
	        					char c = (char)event.getUnicodeChar();
	        					
	        					addText(pActivity, lvClientes, consultaCliente, input, new String(new char[]{c}).toUpperCase(FuncoesUteis.getLocale()));
	        				}
	        		}        		
	        	}
	        	
	        	return keyCode == KeyEvent.KEYCODE_BACK;
	        }

	    });
		
		dialog.findViewById(R.id.DialogDelivery_btn0).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn1).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn2).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn3).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn4).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn5).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn6).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn7).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn8).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.DialogDelivery_btn9).setOnClickListener(onClickListener);
		
		dialog.show();
	}

	/**
	 * Appends pText, reruns the search on the whole entry and replaces the list's adapter. A blank
	 * entry, or a search with no rows, leaves the list without an adapter, which Confirm reads as
	 * no match. Exceptions are reported in an error message.
	 */
	private void addText(Activity pActivity, ListView pListView, ClienteConsultaDB pConsultaCliente, TextView pInput, String pText) {
		try {
			if (pText != null) {
				pInput.setText(pInput.getText().toString() + pText);
			}

			String dados = pInput.getText().toString();
			
			// The list's previous cursor is released before the list is searched again.
			if (pListView.getAdapter() != null)
				((SimpleCursorAdapter) pListView.getAdapter()).getCursor().close();
	    	if (dados.trim().equals("")) {
	    		pListView.setAdapter(null);
				return;
			}

	    	// Example: after pressing 9 and then 8, the query runs with phone "98".
	    	pConsultaCliente.setFone(dados);
			Cursor cursor = pConsultaCliente.Consulta();
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					pListView.setAdapter(new SimpleCursorAdapter(pActivity, R.layout.dialog_clientes_item,
												cursor, 
												new String[] { "_id", "razao_social", "fone", "celular", "fone_outro", "fax" }, 
												new int[] { 	R.id.DialogClientesItem_tvID, 
																R.id.DialogClientesItem_tvRazaoSocial, 
																R.id.DialogClientesItem_tvFone, 
																R.id.DialogClientesItem_tvCelular, 
																R.id.DialogClientesItem_tvFoneOutro, 
																R.id.DialogClientesItem_tvFax }, 
												0));
					return;
				}
			}
			
    		pListView.setAdapter(null);
		} catch (Exception e) {
			MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}
}
