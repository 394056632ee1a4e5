/*
 * Shows the results of a client query in a list and passes row taps to the host. The host
 * registers its callbacks with Inicializar. The list view is looked up in onActivityCreated, so
 * consultar can only run after that. consultar swaps in a new cursor and binds its columns to the
 * rows of a SimpleCursorAdapter. A custom binder stripes alternate rows and shows a send-pending
 * notice.
 */
package br.com.syrotix.gourmet.fragment.clientes;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;

import melbeTec.bd.cadastro.CadastroConsultaDB;
import melbeTec.bd.cadastro.ClienteConsultaDB;

public class ClientesConsultaResultadoFrag extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * The fragment owns this cursor and closes it before replacing it in consultar.
	 */
	private Cursor listCursor = null;
	private ListView listCliente;
	private SimpleCursorAdapter listAdapter = null;
	private FragAcoes fragAcoes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_clientes_consulta_resultado_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IniciaComponentes();
	}

	// //
	// CLASSE DE EVENTOS DO FRAGS
	// //

	public void Inicializar(FragAcoes pAcoes) {
		// Optional: while null, query completion and item clicks are not reported to anyone.
		fragAcoes = pAcoes;
	}

	public interface FragAcoes {
		void onConsultaCompleta();

		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	// //
	// METODOS DE EVENTOS DO PROPRIO FRAGMENT
	// //

	private void IniciaComponentes() {
		// getView is only non-null after onCreateView has returned, so this lookup must not run
		// earlier than onActivityCreated.
		listCliente = (ListView) getView().findViewById(R.id.ClientesConsultaResultadoFrag_listaClientes);
		listCliente.setOnItemClickListener(this);
	}

	public void consultar(ClienteConsultaDB pConsulta) throws Exception {
		// Closes the previous result before replacing it, so that only one query cursor stays
		// open.
		if (listCursor != null) {
			listCursor.close();
		}

		listCursor = pConsulta.Consulta();

		// moveToFirst returns false on an empty result. In that case only the toast is shown: no
		// new adapter is set and onConsultaCompleta is not fired.
		if ((listCursor == null) || (!listCursor.moveToFirst())) {
			Toast.makeText(getActivity(), R.string.ConsultaSemResultado, Toast.LENGTH_LONG).show();
			return;
		}

		// SimpleCursorAdapter needs an "_id" column. Each column name is paired by position with
		// the view id at the same index.
		listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.lista_cadastro, listCursor, new String[] { "_id", "cnpj_cpf", "razao_social", "cidade", "cadastroenvio" }, new int[] { R.id.ListaCadastro_tvID, R.id.ListaCadastro_tvCpfCnpj, R.id.ListaCadastro_tvRazaoSocial, R.id.ListaCadastro_tvCidade, R.id.ListaCadastro_tvCadastroEnvio });

		listAdapter.setViewBinder(getViewBinder());

		listCliente.setAdapter(listAdapter);

		if (fragAcoes != null) {
			fragAcoes.onConsultaCompleta();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragAcoes != null) {
			fragAcoes.onItemClick(parent, view, position, id);
		}
	}

	private SimpleCursorAdapter.ViewBinder getViewBinder() {
		return new SimpleCursorAdapter.ViewBinder()
		{

			@SuppressWarnings("unused")
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

				View v = view;
				// Climbs the parent chain to the topmost View, which is then treated as the row
				// container for background striping.
				while (v.getParent() != null) {
					v = (View)v.getParent();
				}

				if ( (v instanceof LinearLayout)
				|| 	 (v instanceof FrameLayout)
				||   (v instanceof GridLayout)
				||   (v instanceof RelativeLayout)
				||   (v instanceof TableLayout)
				||   (v instanceof TableRow)
				) {
					// Even positions get a transparent background and odd ones a tinted one. For
					// example, rows 0 and 2 stay clear while rows 1 and 3 show the window
					// background at alpha 50 of 255.
					if((cursor.getPosition() % 2) == 0) {
						if (v.getBackground() != null)
							v.getBackground().setAlpha(0); // ATTENTION!!! 0 - 255
					}else{
						v.setBackgroundColor(getBackgroundColor(view.getContext(), Color.WHITE));
						v.getBackground().setAlpha(50); // ATTENTION!!! 0 - 255
					}
				}

				if (view.getId() == R.id.ListaCadastro_tvCadastroEnvio){
					// The stored integer is used as an ordinal into CadastroEnvio. A value outside
					// its range throws ArrayIndexOutOfBoundsException.
					switch (CadastroConsultaDB.CadastroEnvio.values()[cursor.getInt(columnIndex)]) {
						case DADOS_PENDENTE:
							view.setVisibility(View.VISIBLE);
							((TextView)view).setText("DADOS PENDENTE DE ENVIO!");
							break;
						case ENVIADO:
							view.setVisibility(View.GONE);
							break;
					}
					// Returning true marks the status view as handled. Returning false lets the
					// adapter bind the other columns as plain text.
					return true;
				} else
					return false;
			}
		};
	}

	private static int getBackgroundColor(Context context, int defaultColor) {
		if(context != null) {
			// Look in the current theme, and return the default window background
			TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{
					android.R.attr.windowBackground
			});
			// getColor yields 0 when the theme's window background is not a resolvable color, and
			// that 0 triggers the default.
			int windowBackground = a.getColor(0, 0);
			// Returns the TypedArray to the system pool. It must not be read after this call.
			a.recycle();

			if (windowBackground != 0)
				return windowBackground;
			else
				return defaultColor;
		}else{
			return defaultColor;
		}
	}
}
