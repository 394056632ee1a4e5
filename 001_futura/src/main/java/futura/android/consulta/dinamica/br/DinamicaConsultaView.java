package futura.android.consulta.dinamica.br;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import futura.android.R;
import futura.android.basedados.br.BaseDados;

/**
 * Lookup screen over the local database: a searchable list of records; the chosen one is
 * reported to a DinamicaConsultaResult with the id of the view that opened the lookup.
 */
public class DinamicaConsultaView {

    /** Receives the lookup's result: normally the record id (Integer); id is the opening view's id. */
    public interface DinamicaConsultaResult {
        void OnResult(Object result, Integer id);
    }

    /**
     * Lists the rows of sql (column 0 the record id, column 1 its description); typing filters
     * them by the start of any word of the description. Tapping a row closes the dialog and calls
     * listener.OnResult(recordId, view.getId()).
     */
    public static void Consultar(Context ctx, String titulo, String sql, String[] args, final View view,
                                 final DinamicaConsultaResult listener) throws Exception {
        // select yields a cursor already on its first row, or null when there are no rows. That is
        // why rows are read with do/while and no initial move.
        List<Registro> registros = new ArrayList<>();
        Cursor c = BaseDados.getInstance().select(sql, args);
        if (c != null) {
            try {
                do {
                    // Column 0 must be an integer id and column 1 the text that is shown and
                    // filtered.
                    registros.add(new Registro(c.getInt(0), c.getString(1)));
                } while (c.moveToNext());
            } finally {
                c.close();
            }
        }

        // The adapter's default filter matches the typed text against the start of toString() and
        // the start of each word after a space. Registro.toString() therefore returns only the
        // description.
        final ArrayAdapter<Registro> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, registros);

        EditText pesquisa = new EditText(ctx);
        pesquisa.setHint(R.string.futura_ui_pesquisar);
        pesquisa.setSingleLine(true);
        pesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously and replaces the adapter's visible items when it
                // finishes.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView lista = new ListView(ctx);
        lista.setAdapter(adapter);

        LinearLayout conteudo = new LinearLayout(ctx);
        conteudo.setOrientation(LinearLayout.VERTICAL);
        conteudo.addView(pesquisa);
        conteudo.addView(lista);

        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setView(conteudo)
                .setNegativeButton(R.string.futura_ui_cancelar, null)
                .show();

        // position indexes the filtered items, so adapter.getItem resolves to the row actually
        // tapped, not to the same index in registros.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long rowId) {
                dialog.dismiss();
                // The listener gets the caller's view id, so a single listener can serve several
                // lookup fields.
                listener.OnResult(adapter.getItem(position).id, view.getId());
            }
        });
    }

    private static class Registro {
        final Integer id;
        final String descricao;

        Registro(int id, String descricao) {
            this.id = id;
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }
}
