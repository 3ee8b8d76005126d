/*
 * Shows, for one patient, year and month taken from the intent extras "nome", "anoSelected" and
 * "mesSelected", which staff functions filed reports, each row with a green or red approval
 * marker. A Firebase listener watches the month key and, for months below 10, a second one watches
 * the zero-padded key. Each listener stores its latest snapshot and rebuilds listRelatorio from
 * both snapshots, then reorderArray sorts the list and binds a fresh adapter. A search box filters
 * that adapter by function name. Tapping a row, or going back, detaches both listeners before
 * starting the next activity and finishing this one.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public class ListaFuncoesRelatorio extends AppCompatActivity {

    ListView listView;
    EditText edtSearch;
    List<Relatorio1> listRelatorio;
    CustomAdapter myCustomAdapter;
    AlertDialog alertDialog;
    /**
     * Text length captured in beforeTextChanged and compared in onTextChanged to tell a deletion
     * from an insertion.
     */
    private int previousLength;
    /**
     * reorderArray runs on every data change, so this flag limits setupListeners to one call and
     * keeps the field to a single TextWatcher.
     */
    private boolean searchListenerAdded = false;
    /**
     * Listeners and their references are kept so startNewActivity can detach them; the pair
     * suffixed 0 stays null unless the month is below 10.
     */
    ValueEventListener valueEventListener = null;
    ValueEventListener valueEventListener0 = null;
    DatabaseReference valueEventRef = null;
    DatabaseReference valueEventRef0 = null;
    // The last data of each month key, so a change on either rebuilds the list from both
    DataSnapshot snapshotMes = null, snapshotMes0 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_funcoes_relatorio);
        // An empty dialog exists from the start, so goBack and the row click can call dismiss even
        // if the help dialog was never opened; the help menu later replaces it.
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
    }

    private void recoverItems(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaFuncoes);
        edtSearch = findViewById(R.id.edtListaFuncoesProcurar);
        listRelatorio = new ArrayList<>();
        setTitle("Carregando dados...");
        // Listeners are attached only with a signed-in user; otherwise the title shows an error
        // and the list view is never filled.
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setListValuesAndRefreshScreenVer();
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }
    private void setListValuesAndRefreshScreenVer(){

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                snapshotMes = snapshot;
                // A new list on every callback keeps repeated onDataChange calls from appending
                // the same rows twice. The other key's days are merged first, so a function
                // present under both "3" and "03" yields one row.
                listRelatorio = new ArrayList<>();
                if(snapshotMes0 != null){
                    for(DataSnapshot dia : snapshotMes0.getChildren()){
                        configCellAndAddToArray(dia);
                    }
                }
                // Both branches call reorderArray, so a deleted or missing month node still
                // refreshes the screen, which may then show "LISTA VAZIA" if the other key is
                // empty too.
                if(snapshot.exists()){
                    for(DataSnapshot dia : snapshot.getChildren()){
                        configCellAndAddToArray(dia);
                    }
                    reorderArray();
                } else {
                    reorderArray();
                }
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {                }
        };
        // The listened path is reports / nome / anoSelected / mesSelected, built from this
        // activity's own extras.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceReports()
                .child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected")).getRef();
        valueEventRef.addValueEventListener(valueEventListener);

        // Months below 10 may also be stored under a zero-padded key
        if(Integer.parseInt(getIntent().getStringExtra("mesSelected")) < 10){
            valueEventListener0 = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    snapshotMes0 = snapshot;
                    // Mirror of the first listener with the roles swapped: the stored unpadded
                    // snapshot is merged first, then this zero-padded one.
                    listRelatorio = new ArrayList<>();
                    if(snapshotMes != null){
                        for(DataSnapshot dia : snapshotMes.getChildren()){
                            configCellAndAddToArray(dia);
                        }
                    }
                    if(snapshot.exists()){
                        for(DataSnapshot dia : snapshot.getChildren()){
                            configCellAndAddToArray(dia);
                        }
                        reorderArray();
                    } else {
                        reorderArray();
                    }
                }
                @Override public void onCancelled(@NonNull DatabaseError error) {                }
            };
            valueEventRef0 = ConfiguracaoFirebase.getFirebaseReferenceReports()
                    .child(getIntent().getStringExtra("nome"))
                    .child(getIntent().getStringExtra("anoSelected"))
                    .child("0" + getIntent().getStringExtra("mesSelected")).getRef();
            valueEventRef0.addValueEventListener(valueEventListener0);
        }
    }
    /**
     * Removing both listeners before leaving stops later data changes from rebuilding this
     * screen's list. The null checks cover the case of no signed-in user and the case where the
     * second listener was never created.
     */
    private void startNewActivity(Intent intent){
        if(valueEventRef != null){
            valueEventRef.removeEventListener(valueEventListener);
        }
        if(valueEventRef0 != null){
            valueEventRef0.removeEventListener(valueEventListener0);
        }
        startActivity(intent);
    }
    /**
     * Each child of a day node is one report. A missing field makes getValue() return null, so
     * toString() throws. That report is then skipped and its key is logged under "AAA-ERROS",
     * while the remaining reports are still processed.
     */
    private void configCellAndAddToArray(DataSnapshot dia){
        for(DataSnapshot relatorioDaFuncao : dia.getChildren()){
            try {
                Relatorio1 relatorio1 = new Relatorio1();
                relatorio1.setMes(relatorioDaFuncao.child("mes").getValue().toString());
                relatorio1.setAno(relatorioDaFuncao.child("ano").getValue().toString());
                // A one-digit month such as "3" becomes "03", and that padded value is what the
                // row click passes on as mesSelected. The comparisons below parse both sides to
                // int, so padding does not affect matching.
                if(relatorio1.getMes().length() == 1){
                    relatorio1.setMes("0"+relatorio1.getMes());
                }
                relatorio1.setFuncaoFuncionario(relatorioDaFuncao.child("funcaoFuncionario").getValue().toString());
                relatorio1.setNomeFuncionario(relatorioDaFuncao.child("nomeFuncionario").getValue().toString());

                // The stored value is compared as text, so both a boolean true and the string
                // "true" count as approved; any other value means unapproved.
                if(relatorioDaFuncao.child("approved").getValue().toString().equals("true")){
                    relatorio1.setApproved(true);
                } else {
                    relatorio1.setApproved(false);
                }

                // One entry per function; any unapproved report marks the whole function as unapproved
                boolean found = false;
                // A match needs the same parsed year, the same parsed month and an identical
                // function string (case matters here). The report seen first for a function
                // supplies that row's month, year and employee name. Example: an approved report
                // followed by an unapproved one gives a single red row, and the reverse order
                // gives the same.
                for(Relatorio1 relatorioParaVerAprovacao : listRelatorio){
                    if(Integer.parseInt(relatorioParaVerAprovacao.getAno()) == Integer.parseInt(relatorio1.getAno())){
                        if (Integer.parseInt(relatorioParaVerAprovacao.getMes()) == Integer.parseInt(relatorio1.getMes())){
                            if(relatorioParaVerAprovacao.getFuncaoFuncionario().equals(relatorio1.getFuncaoFuncionario())){
                                found = true;
                                if(!relatorio1.isApproved()) {
                                    relatorio1.setApproved(false);
                                    relatorioParaVerAprovacao.setApproved(false);
                                }
                            }
                        }
                    }
                }

                // A matching report only updates approval on the existing row; it is never added
                // as a second row.
                if(!found){
                    listRelatorio.add(relatorio1);
                }

            } catch(Exception exception){
                ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("FuncaoRelatorio").push().setValue(("Erro em: " + relatorioDaFuncao.getKey()));
            }
        }
    }
    /**
     * Runs on every data change from either listener. With an empty list the title changes and
     * the list view is emptied; no adapter or search listener is set up.
     */
    private void reorderArray(){
        if(listRelatorio.size()==0){
            setTitle("LISTA VAZIA");
            listView.setAdapter(null);
        } else {
            setTitle("ESCOLHA A FUNÇÃO");
            // Sorts ascending by function name ignoring case, so "enfermagem" comes before
            // "Fisioterapia". Collections.sort uses only compare from this comparator.
            Collections.sort(listRelatorio, new Comparator<Relatorio1>() {
                @Override
                public int compare(Relatorio1 obj1, Relatorio1 obj2) {
                    return obj1.getFuncaoFuncionario().compareToIgnoreCase(obj2.getFuncaoFuncionario());
                }

                @Override
                public Comparator<Relatorio1> reversed() {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparing(Comparator<? super Relatorio1> other) {
                    return null;
                }

                @Override
                public <U extends Comparable<? super U>> Comparator<Relatorio1> thenComparing(Function<? super Relatorio1, ? extends U> keyExtractor) {
                    return null;
                }

                @Override
                public <U> Comparator<Relatorio1> thenComparing(Function<? super Relatorio1, ? extends U> keyExtractor, Comparator<? super U> keyComparator) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingDouble(ToDoubleFunction<? super Relatorio1> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingInt(ToIntFunction<? super Relatorio1> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingLong(ToLongFunction<? super Relatorio1> keyExtractor) {
                    return null;
                }
            });
            // Each refresh builds a new adapter that holds listRelatorio itself. A later filter
            // replaces the adapter's reference with a new list and leaves listRelatorio whole.
            myCustomAdapter = new CustomAdapter(listRelatorio);
            listView.setAdapter(myCustomAdapter);
            // The text watcher is added once; it works on whichever adapter is current.
            if(!searchListenerAdded){
                searchListenerAdded = true;
                setupListeners();
            }
            myCustomAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The watcher reads myCustomAdapter at each keystroke, so it always works on the adapter from
     * the latest refresh.
     */
    private void setupListeners(){

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = edtSearch.getText().length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each filter narrows the adapter's current list. When the text gets shorter, the
                // full list is restored first. Example: after "fis" hides rows, deleting back to
                // "fi" must search all functions again, not just the "fis" matches.
                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listRelatorio);
                }
                // Android's Filter computes its results off the main thread and delivers them
                // through publishResults, so the list changes after this call returns.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {               }
        });
    }
    public class CustomAdapter extends BaseAdapter {

        private List<Relatorio1> dataObjects;
        public CustomAdapter(List<Relatorio1> dataObjects) {
            this.dataObjects = dataObjects;
        }
        public void setDataObjects(List<Relatorio1> dataObjects) {
            this.dataObjects = dataObjects;
        }
        public List<Relatorio1> getDataObjects() {
            return this.dataObjects;
        }


        public Filter getFilter() {
            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // When the list is empty, the result is an empty list, so no rows are shown.
                    FilterResults results = new FilterResults();
                    ArrayList<Relatorio1> filterList = new ArrayList<>();

                    if (constraint != null) {

                        if (dataObjects != null && dataObjects.size() > 0) {

                            for (Relatorio1 pesquisa : dataObjects) {

                                // The search matches the function name the row shows; both it
                                // and the typed text are lowercased.
                                String pesquisaConvertida = "" + pesquisa.getFuncaoFuncionario();
                                if (pesquisaConvertida.toLowerCase().contains(constraint.toString().toLowerCase()))
                                    filterList.add(pesquisa);

                            }
                        }
                        results.values = filterList;
                    }
                    return results;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only the adapter's own reference changes; listRelatorio keeps every function
                    // for the next reset.
                    dataObjects = (ArrayList<Relatorio1>) results.values;
                    notifyDataSetChanged();
                }

            };
            return filter;
        }

        @Override
        public int getCount() {
            // Counts the current, possibly filtered, list rather than listRelatorio.
            return dataObjects.size();
        }
        @Override
        public Object getItem(int position) {
            return dataObjects.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is not reused, so each call inflates a fresh row layout.
            View view = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            TextView textView = view.findViewById(R.id.txtCellText);
            ImageView imageView = view.findViewById(R.id.imgCellBackground);
            ImageView status = view.findViewById(R.id.imgCellStatusBall);

            textView.setText(dataObjects.get(position).getFuncaoFuncionario().toString());
            // Green means every merged report of this function was approved; red means at least
            // one was not.
            if(dataObjects.get(position).isApproved()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setImageResource(R.mipmap.imggreenball);
                    }});
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setImageResource(R.mipmap.imgredball);
                    }});
            }

            // The background image is the tap target for the whole row.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListaFuncoesRelatorio.this, ListaRelatorio.class);
                    intent.putExtra("from", "verRelatorio");
                    // The item is read from dataObjects at click time, so with a filter active the
                    // position refers to the filtered list the user sees.
                    intent.putExtra("mesSelected", dataObjects.get(position).getMes().toString());
                    intent.putExtra("anoSelected", dataObjects.get(position).getAno().toString());
                    intent.putExtra("funcaoSelected", dataObjects.get(position).getFuncaoFuncionario().toString());
                    intent.putExtra("nomeFuncionario", dataObjects.get(position).getNomeFuncionario().toString());
                    // The patient extras this activity received are forwarded unchanged, so the
                    // next screen gets the same patient context.
                    intent.putExtra("nome", getIntent().getStringExtra("nome"));
                    intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                    intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                    intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                    intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
                    // Closes whichever dialog is current, either the initial empty one or an open
                    // help dialog, before the activity finishes.
                    alertDialog.dismiss();
                    startNewActivity(intent);
                    finish();
                }
            });

            return view;
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The back item returns to ListaPacientes through goBack, with "from" set to
        // "verRelatorio".
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if(id == R.id.menuBackAndQuestionMarkQuestionMark) {
            AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
            mensagem.setMessage("Essa é a lista de todas funções que fizeram relatório deste paciente. \n"
                    + "Caso a função desejada não se encontre na lista, significa que neste mês nenhum funcionáro desta função emitiu relatório.\n\n"
                    + "O sinal verde significa que todos os relatórios desta função já foram aprovados.\n"
                    + "O sinal vermelho significa que ainda há ao menos um relatório que não foi aprovado.");
            mensagem.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {    }});
            // The help dialog replaces the stored one, so a later back or row click dismisses it
            // if it is still open.
            alertDialog = mensagem.create();  alertDialog.show();
        }
        // Both handled items still fall through to the superclass result instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Explicitly starts ListaPacientes through startNewActivity, which also detaches the
     * listeners, rather than relying on the back stack.
     */
    private void goBack(){
        Intent intent = new Intent(this, ListaPacientes.class);
        intent.putExtra("from", "verRelatorio");
        alertDialog.dismiss();
        startNewActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        goBack();
    }

}
