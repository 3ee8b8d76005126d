/*
 * Lists, for one patient and the year and month given in the launching Intent, the days that have
 * reports, and lets the user open a day's report or build a PDF of the month. Two Firebase value
 * listeners watch the month node, one under a zero-padded key and one under the plain key. Each
 * listener rebuilds listRelatorio from the latest snapshot of both through
 * configCellAndAddToArray, which keeps one row per day and function and merges their approval.
 * reorderArray then sorts the list and binds a fresh CustomAdapter, which a search box filters by
 * day text. Row clicks and back navigation go through startNewActivity, which detaches both
 * listeners before the next screen starts and this activity finishes.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Reads every input from getIntent() extras: "nome", "anoSelected", "mesSelected", "from",
 * "funcaoSelected" and the patient details that are passed on to the next screens.
 */
public class ListaRelatorio extends AppCompatActivity {

    ListView listView;
    EditText edtSearch;
    /**
     * Text length captured just before each edit, so onTextChanged can tell a deletion from an
     * insertion.
     */
    private int previousLength;
    /**
     * Guards setupListeners so the search box gets one TextWatcher even though reorderArray runs
     * on every data change.
     */
    private boolean searchListenerAdded = false;
    CustomAdapter myCustomAdapter;
    /**
     * Full, unfiltered rows of the current month. It is replaced by a new list on every listener
     * callback, never cleared in place.
     */
    List<Relatorio1> listRelatorio;
    TemplatePDF templatePDF;

    /**
     * Created empty in onCreate so the dismiss() calls before navigation always have an object. It
     * is later replaced by the help and PDF dialogs.
     */
    AlertDialog alertDialog;
    ValueEventListener valueEventListener = null;
    DatabaseReference valueEventRef = null;
    ValueEventListener valueEventListener1 = null;
    DatabaseReference valueEventRef1 = null;
    /**
     * Latest snapshots of the plain-key month node (snapshotMes) and the zero-padded one
     * (snapshotMes1). Each listener reads the other's field to merge both.
     */
    DataSnapshot snapshotMes = null, snapshotMes1 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_relatorio);

        // Gives alertDialog a non-null value before any menu action can run, because goBack and
        // the row clicks call dismiss() on it unconditionally.
        alertDialog = new AlertDialog.Builder(this).create();

        recoverItems();
    }

    private void recoverItems() {
        // The orientation is locked before the views are looked up, so the list is not rebuilt by
        // a rotation while the listeners are attached.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = findViewById(R.id.viewListViewListaRelatorios);
        edtSearch = findViewById(R.id.edtListaRelatorioProcurar);
        listRelatorio = new ArrayList<>();

        setTitle("Carregando dados...");

        // With no signed-in user no listener is attached, and the title shows the error text in
        // place of the loading text.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            setListValuesAndRefreshScreenVer();
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }

    }

    private void setListValuesAndRefreshScreenVer() {

        // keepSynced on the whole year node keeps Firebase's local cache of it current, so both
        // month listeners can be answered from cache.
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).child(getIntent().getStringExtra("anoSelected")).keepSynced(true);

        // Reports may be stored under the month key with a leading zero or without it. Two
        // listeners cover both forms; a change on either rebuilds listRelatorio from the last data
        // of both.
        valueEventListener1 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot is stored before the rebuild so that the other listener's next
                // callback can include this month form too.
                snapshotMes1 = snapshot;
                // A new list is built rather than the old one being cleared. The adapter still
                // holds the previous list until reorderArray binds the new one.
                listRelatorio = new ArrayList<>();
                // On the first callback the other listener may not have fired yet, so its null
                // snapshot is skipped and only this form is listed.
                if(snapshotMes != null) {
                    for(DataSnapshot item : snapshotMes.getChildren()) {
                        configCellAndAddToArray(item);
                    }
                }
                // Both branches call reorderArray, so an empty node still updates the title to the
                // empty-list text and clears the adapter.
                if(snapshot.exists()) {
                    for(DataSnapshot item : snapshot.getChildren()) {
                        configCellAndAddToArray(item);
                    }
                    reorderArray();
                } else {
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // mês com zero à esquerda
        valueEventRef1 = ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).child(getIntent().getStringExtra("anoSelected")).child("0"+getIntent().getStringExtra("mesSelected")).getRef();
        // addValueEventListener fires once with the current data and again on every change, until
        // startNewActivity removes it.
        valueEventRef1.addValueEventListener(valueEventListener1);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Mirror of valueEventListener1: stores the plain-key snapshot and merges it with
                // the zero-padded one.
                snapshotMes = snapshot;
                listRelatorio = new ArrayList<>();
                if(snapshotMes1 != null) {
                    for(DataSnapshot item : snapshotMes1.getChildren()) {
                        configCellAndAddToArray(item);
                    }
                }
                if(snapshot.exists()) {
                    for(DataSnapshot item : snapshot.getChildren()) {
                        configCellAndAddToArray(item);
                    }
                    reorderArray();
                } else {
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).child(getIntent().getStringExtra("anoSelected")).child(getIntent().getStringExtra("mesSelected")).getRef();
        // The reference is kept in a field so startNewActivity can detach this listener by its
        // reference.
        valueEventRef.addValueEventListener(valueEventListener);

    }

    /**
     * keyNode is one child of a month node, and each of its children is a single report. A report
     * becomes a row only if it has tipoRelatorio, all read fields are present, no row for the same
     * day and function exists yet, and it passes the patient, month, year and role filters.
     */
    private void configCellAndAddToArray(DataSnapshot keyNode) {
        for(DataSnapshot item : keyNode.getChildren()) {
            // Any exception inside, such as a missing field whose getValue() is null or a
            // non-numeric month, is caught and skips only this report. The loop goes on with the
            // next one.
            try {

                Relatorio1 relatorio = null;

                // Children without tipoRelatorio are ignored entirely and never reach the
                // duplicate or approval logic.
                if(item.child("tipoRelatorio").exists()) {
                    relatorio = new Relatorio1();
                    relatorio.setDia(item.child("dia").getValue().toString());
                    // Day and month are padded to two digits, for example "5" becomes "05", so the
                    // string sort in reorderArray orders days correctly.
                    if (relatorio.getDia().length() == 1) {
                        relatorio.setDia("0" + relatorio.getDia());
                    }
                    relatorio.setMes(item.child("mes").getValue().toString());
                    if (relatorio.getMes().length() == 1) {
                        relatorio.setMes("0" + relatorio.getMes());
                    }
                    relatorio.setAno(item.child("ano").getValue().toString());

                    relatorio.setFuncaoFuncionario(item.child("funcaoFuncionario").getValue().toString());
                    relatorio.setIdFuncionario(item.child("idFuncionario").getValue().toString());
                    relatorio.setNomeFuncionario(item.child("nomeFuncionario").getValue().toString());
                    relatorio.setId(item.getKey().toString());
                    // Any tipoRelatorio other than "1" is stored as "2". Only type 1 reads
                    // "texto", so a type 1 report without text throws and is skipped.
                    if (item.child("tipoRelatorio").getValue().toString().equals("1")) {
                        relatorio.setTipoRelatorio("1");
                        relatorio.setTexto(item.child("texto").getValue().toString());
                    } else {
                        relatorio.setTipoRelatorio("2");
                    }
                    // Only the exact text "true" counts as approved. A missing approved child
                    // throws and skips the report.
                    boolean aprovado = item.child("approved").getValue().toString().equals("true");
                    if (aprovado == true) {
                        relatorio.setApproved(true);
                    } else {
                        relatorio.setApproved(false);
                    }

                    // The duplicate check compares year as text, but month and day as numbers, so
                    // "3" and "03" match. The function must also match, so two functions on the
                    // same day give two rows.
                    boolean adicionar = true;
                    for (Relatorio1 rel : listRelatorio) {
                        // Merging approval: if the day already has an approved row and this report
                        // is not approved, the row turns unapproved. Once a row is false, no later
                        // report sets it back to true, so green means every merged report was
                        // approved.
                        if (rel.getAno().equals(relatorio.getAno()) && (Integer.parseInt(rel.getMes()) == Integer.parseInt(relatorio.getMes())) && (Integer.parseInt(rel.getDia()) == Integer.parseInt(relatorio.getDia())) && rel.getFuncaoFuncionario().equals(relatorio.getFuncaoFuncionario())) {
                            adicionar = false;
                            //se o relatório atual não tiver approved==true, então o pedacinho de dia do relatório também será false
                            if(relatorio.isApproved() == false) {
                                relatorio.setApproved(false);
                                rel.setApproved(false);
                            }
                        }
                    }

                    // The filters below run only for new rows. A duplicate can lower the approval
                    // of an existing row before its own patient and month are checked.
                    if (adicionar) {

                        // The patient name must equal the "nome" extra exactly, the same key that
                        // also selects the database path.
                        if (item.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nome"))) {

                            // Month and year are compared as integers against the extras, so "03"
                            // matches a mesSelected of "3".
                            if (Integer.parseInt(item.child("mes").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("mesSelected"))) {

                                if (Integer.parseInt(item.child("ano").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("anoSelected"))) {

                                    // When "from" is "verRelatorioAutonomo", rows are limited to
                                    // the signed-in user's id. Otherwise they are limited to the
                                    // function chosen in "funcaoSelected".
                                    if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                                        // apenas os relatórios do próprio usuário logado
                                        if (item.child("idFuncionario").getValue().toString().equals(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())) {
                                            listRelatorio.add(relatorio);
                                        }
                                    } else if (item.child("funcaoFuncionario").getValue().toString().equals(getIntent().getStringExtra("funcaoSelected"))) {
                                        listRelatorio.add(relatorio);
                                    }


                                }

                            }

                        }

                    }

                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Called after every rebuild. With an empty list it detaches the adapter. Otherwise it sorts
     * the list, binds a new adapter and sets the title accordingly.
     */
    private void reorderArray() {
        if(listRelatorio.size() == 0) {
            setTitle("LISTA VAZIA");
            listView.setAdapter(null);
        } else {
            setTitle("DATAS DISPONÍVEIS");

            // Sorted by the key "dd mm yyyy" as text. Rows all share the selected month and year,
            // so the day decides, for example "05 03 2024" comes before "12 03 2024" because '0' <
            // '1'.
            Collections.sort(listRelatorio, new Comparator<Relatorio1>() {
                @Override
                public int compare(Relatorio1 rel, Relatorio1 rel2) {
                    return (rel.getDia()+" "+rel.getMes()+" "+rel.getAno()).compareToIgnoreCase(rel2.getDia()+" "+rel2.getMes()+" "+rel2.getAno());
                }

                // These overrides are never called by Collections.sort, which uses only compare.
                @Override
                public Comparator<Relatorio1> reversed() {
                    return null;
                }

                @Override
                public <U> Comparator<Relatorio1> thenComparing(Function<? super Relatorio1, ? extends U> function, Comparator<? super U> comparator) {
                    return null;
                }

                @Override
                public <U extends Comparable<? super U>> Comparator<Relatorio1> thenComparing(Function<? super Relatorio1, ? extends U> function) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparing(Comparator<? super Relatorio1> comparator) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingInt(ToIntFunction<? super Relatorio1> toIntFunction) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingLong(ToLongFunction<? super Relatorio1> toLongFunction) {
                    return null;
                }

                @Override
                public Comparator<Relatorio1> thenComparingDouble(ToDoubleFunction<? super Relatorio1> toDoubleFunction) {
                    return null;
                }
            });

            // A new adapter over the new list replaces the old one, so any text already typed in
            // the search box is not applied again until the next edit.
            myCustomAdapter = new CustomAdapter(listRelatorio);
            listView.setAdapter(myCustomAdapter);
            // The TextWatcher is added once; it works on whichever adapter is current.
            if(!searchListenerAdded) {
                searchListenerAdded = true;
                setupListeners();
            }
            // The adapter was just set on the list view, which already triggers a redraw. This
            // call only repeats that notification.
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The watcher refers to the myCustomAdapter field, not a captured adapter, so it always acts
     * on the adapter bound by the latest reorderArray.
     */
    private void setupListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the EditText's length before the change, in place of the callback's
                // arguments, to compare in onTextChanged.
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering only narrows the adapter's current list, so after a deletion the full
                // list is restored first. Example: days 05, 10 and 12; typing "1" leaves 10 and
                // 12, then "12" leaves 12, and deleting the "2" resets to all three before
                // filtering "1" again.
                if (previousLength > edtSearch.getText().length()) {
                    //foi removido um caractere então adiciona os valores a lista novamente
                    myCustomAdapter.setDataObjects(listRelatorio);
                }

                // Filter runs performFiltering on a worker thread and publishResults later on the
                // UI thread. The following notifyDataSetChanged therefore redraws the old list,
                // and the filtered one appears when publishResults runs.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Inner class, so getView can reach the activity's inflater, getIntent(), alertDialog and
     * startNewActivity.
     */
    public class CustomAdapter extends BaseAdapter {

        /**
         * At first the same list object as listRelatorio. It is replaced by a filtered copy in
         * publishResults, and restored to listRelatorio by setDataObjects.
         */
        private List<Relatorio1> dataObjects;

        public CustomAdapter (List<Relatorio1> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public void setDataObjects(List<Relatorio1> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<Relatorio1> getDataObjects() {
            return dataObjects;
        }

        /**
         * A new Filter is made on every call, so each search keystroke gets its own instance
         * working on the adapter's current dataObjects.
         */
        public Filter getFilter() {

            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<Relatorio1> tempList = new ArrayList<>();

                    // With a null query, values stays unset. With an empty query, every day
                    // contains "", so all rows are kept.
                    if (charSequence != null) {

                        if (dataObjects != null && dataObjects.size() > 0) {

                            for (Relatorio1 object : dataObjects) {
                                // Matches the query against the day the row shows. The query is
                                // not lowercased, so upper-case letters in it are compared as
                                // typed.
                                if ((object.getDia()+"").toLowerCase().contains(charSequence.toString())) {
                                    tempList.add(object);
                                }

                            }

                        }

                        // The result is a new list, so filtering never changes listRelatorio
                        // itself.
                        filterResults.values = tempList;

                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the adapter's list with the filtered one. Later queries start from
                    // this narrowed list unless the watcher restores the full one.
                    dataObjects = (ArrayList) filterResults.values;
                    notifyDataSetChanged();
                }
            };

            return filter;

        }

        @Override
        public int getCount() {
            // The row count follows whichever list is current, full or filtered.
            return dataObjects.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataObjects.get(pos);
        }

        @Override
        public void notifyDataSetChanged() { super.notifyDataSetChanged(); }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0, so the list view cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            //infla o layout para podermos pegar os IDs
            View myView = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);

            //pega o ID do layout
            TextView txtCell = myView.findViewById(R.id.txtCellText);

            //pega o ID do layout
            ImageView imgCellBackground = myView.findViewById(R.id.imgCellBackground);
            // A new view is inflated for each row and convertView is not reused, so no state from
            // a previous row can leak into this one.
            ImageView imgCellStatus = myView.findViewById(R.id.imgCellStatusBall);

            // Day strings were already padded in configCellAndAddToArray, so the "0" branch only
            // applies to rows built some other way.
            if (dataObjects.get(position).getDia().length() == 1) {
                txtCell.setText("Dia: 0" + dataObjects.get(position).getDia());
            } else {
                txtCell.setText("Dia: " + dataObjects.get(position).getDia());
            }

            // getView runs on the UI thread, where runOnUiThread executes the Runnable
            // immediately. The status ball is therefore set before the view is returned: green
            // when the day's merged approval is true, red otherwise.
            if(dataObjects.get(position).isApproved()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgCellStatus.setImageResource(R.mipmap.imggreenball);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgCellStatus.setImageResource(R.mipmap.imgredball);
                    }
                });
            }

            // The click reads dataObjects at the time of the tap using the captured position, so
            // it refers to the row in the list the adapter held when it was drawn.
            imgCellBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The type decides the target screen. Only type 1 sends the report text.
                    if(dataObjects.get(position).getTipoRelatorio().equals("1")) {

                        // segue pra tela com os dados aprovações
                        Intent intent = new Intent(ListaRelatorio.this, CompleteDataRelatorioTipo1.class);

                        // For the freelancer flow the next screen needs no function, because its
                        // rows were limited by user id. The other flow passes on the selected
                        // function.
                        if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                            intent.putExtra("from", "verRelatorioAutonomo");
                        } else {
                            intent.putExtra("from", "verRelatorio");
                            intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
                        }

                        intent.putExtra("diaSelected", dataObjects.get(position).getDia());
                        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
                        intent.putExtra("id", dataObjects.get(position).getId().toString());
                        intent.putExtra("nome", getIntent().getStringExtra("nome"));
                        // Only type 1 rows have texto set. getTexto() is read only in this branch.
                        intent.putExtra("texto", dataObjects.get(position).getTexto().toString());
                        intent.putExtra("idFuncionario", dataObjects.get(position).getIdFuncionario().toString());
                        intent.putExtra("nomeFuncionario", dataObjects.get(position).getNomeFuncionario().toString());
                        intent.putExtra("funcaoFuncionario", dataObjects.get(position).getFuncaoFuncionario().toString());
                        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));

                        // Dismissed before leaving so no open dialog stays attached to the
                        // finishing activity.
                        alertDialog.dismiss();
                        startNewActivity(intent);

                        // finish() runs after startNewActivity, which has already detached both
                        // database listeners, so no callback updates this closing screen.
                        finish();

                    } else {

                        // segue pra tela com os dados aprovações
                        Intent intent = new Intent(ListaRelatorio.this, CompleteDataRelatorioTipo2.class);

                        if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                            intent.putExtra("from", "verRelatorioAutonomo");
                        } else {
                            intent.putExtra("from", "verRelatorio");
                            intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
                        }

                        intent.putExtra("diaSelected", dataObjects.get(position).getDia().toString());
                        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
                        intent.putExtra("id", dataObjects.get(position).getId().toString());
                        intent.putExtra("nome", getIntent().getStringExtra("nome"));
                        intent.putExtra("idFuncionario", dataObjects.get(position).getIdFuncionario().toString());
                        intent.putExtra("nomeFuncionario", dataObjects.get(position).getNomeFuncionario().toString());
                        intent.putExtra("funcaoFuncionario", dataObjects.get(position).getFuncaoFuncionario().toString());
                        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));


                        alertDialog.dismiss();
                        startNewActivity(intent);

                        finish();

                    }

                }
            });

            return myView;
        }

    }

    /**
     * Removes both value listeners before launching, when their references exist. Otherwise
     * Firebase would keep calling back into this activity after it finishes.
     */
    private void startNewActivity(Intent intent) {
        if (valueEventRef != null) {
            valueEventRef.removeEventListener(valueEventListener);
        }
        if (valueEventRef1 != null) {
            valueEventRef1.removeEventListener(valueEventListener1);
        }
        startActivity(intent);
    }

    /**
     * Builds a PDF of the month's type 1 report texts for one employee, then opens it in ViewPDF.
     * The header is written first, then the data is read once from the plain month key and written
     * as one paragraph per report.
     */
    private void gerarRelatoriosDoMes() {

        // A freelancer's own reports: no function was chosen, so the PDF names the signed-in user.
        if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
            // Writes into this activity's own launch Intent, so every later getIntent() read in
            // this method sees the signed-in user's function and display name.
            getIntent().putExtra("funcaoSelected", SavedItems.getFuncao(ListaRelatorio.this));
            getIntent().putExtra("nomeFuncionario", ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
        }

        // The document is opened here but is closed and shown only in the async callback further
        // down.
        templatePDF = new TemplatePDF(getApplicationContext());
        templatePDF.openDocument();

        // The logo is drawn as a bitmap and encoded as PNG at quality 100, which is lossless, so
        // iText can load it from bytes.
        Drawable drawable = getResources().getDrawable(R.mipmap.imghospitalarlogohomecare);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        try {
            // If the logo cannot be loaded, the exception is printed and the header block with
            // logo and contact lines is left out. The rest of the PDF is still built.
            Image image = Image.getInstance(stream.toByteArray());

            String obs = "";
            obs += "Clinica Modelo Home Care.\n";
            obs += "Rua Exemplo, 100, Cidade Exemplo - XX\n";
            obs += "00000-000\n";
            obs += "Tel: (00) 0000-0000";

            // The header takes the logo plus fixed contact lines separated by newlines.
            templatePDF.addCabecalho(image, obs);

        }catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Patient block: one line per field, joined with newlines and written in size 12.
        String dados = "";
        dados += "Nome do paciente: "+getIntent().getStringExtra("nome").toString();
        // The creating flows take the employee from values saved on the device. The viewing flows
        // take them from the Intent, which the freelancer branch above filled in.
        if(getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {
            dados += "\nProfissional responsável: "+SavedItems.getNome(ListaRelatorio.this);
            dados += "\nFunção do funcionário: "+SavedItems.getFuncao(ListaRelatorio.this);
        } else if(getIntent().getStringExtra("from").equals("verRelatorio") || getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
            dados += "\nProfissional responsável: "+getIntent().getStringExtra("nomeFuncionario");
            dados += "\nFunção do funcionário: "+getIntent().getStringExtra("funcaoSelected");
        }
        // These extras are read with toString(), so each must be present in the launch Intent or
        // this method throws.
        dados += "\nData de Nascimento: "+getIntent().getStringExtra("datanascimento").toString();
        dados += "\nConvênio: "+getIntent().getStringExtra("convenio").toString();
        dados += "\nNro Carteirinha: "+getIntent().getStringExtra("carteirinha").toString();
        dados += "\nComplexidade: "+getIntent().getStringExtra("complexidade").toString();
        templatePDF.addCabecalhoDoRelatorio(dados, 12);

        // The function is lower-cased for the match. For example "Enfermeiro" selects the nursing
        // title, and "fisioterapeuta" falls to the default "RELATÓRIO DE FISIOTERAPEUTA".
        switch (getIntent().getStringExtra("funcaoSelected").toLowerCase()) {

            case "enfermeiro":
                templatePDF.addTitleRelatorio("RELATÓRIO DE ENFERMAGEM", 15);
                break;

            case "medico":
                templatePDF.addTitleRelatorio("RELATÓRIO MÉDICO", 15);
                break;

            default:
                templatePDF.addTitleRelatorio("RELATÓRIO DE "+getIntent().getStringExtra("funcaoSelected").toUpperCase(), 15);
                break;

        }

        // Prepared before the read and handed to templatePDF, whose viewPDF launches it.
        Intent intent = new Intent(ListaRelatorio.this, ViewPDF.class);
        intent.putExtra("from", "adminVerTodosDoMes");
        intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        intent.putExtra("nome", getIntent().getStringExtra("nome"));
        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
        intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
        intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
        intent.putExtra("id", getIntent().getStringExtra("id"));
        // Marks the PDF as built from type 1 reports.
        intent.putExtra("fromTipo", "1");

        // A single read of the month under the unpadded key only. Its children are day nodes, and
        // each day holds the reports.
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).child(getIntent().getStringExtra("anoSelected")).child(getIntent().getStringExtra("mesSelected"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot.exists()) {

                            //confere por todos os dias encontrados
                            for (DataSnapshot dia : dataSnapshot.getChildren()) {

                                //conferindo o funcionário do dia selecionado
                                for (DataSnapshot relatorio : dia.getChildren()) {

                                    // Reports are matched by the employee name from the Intent,
                                    // not by id.
                                    if(relatorio.child("nomeFuncionario").getValue().toString().equals(getIntent().getStringExtra("nomeFuncionario"))) {

                                        // Matched with endsWith("1"), so any type value ending in
                                        // 1 is included.
                                        if(relatorio.child("tipoRelatorio").getValue().toString().endsWith("1")) {

                                            // Day and month are parsed and padded again for the
                                            // paragraph, for example dia 7 and mes 3 give "07/03 -
                                            // " followed by the text.
                                            int day = Integer.parseInt(relatorio.child("dia").getValue().toString());
                                            String dayString = day + "";
                                            if (day < 10) {
                                                dayString = "0" + day;
                                            }

                                            int month = Integer.parseInt(relatorio.child("mes").getValue().toString());
                                            String monthString = month + "";
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // Each matching report gives its dated paragraph
                                            // followed by a blank paragraph as spacing.
                                            templatePDF.addParagraph(dayString + "/" + monthString + " - " + relatorio.child("texto").getValue().toString(), 12);
                                            templatePDF.addParagraph("\n\n", 12);
                                        }
                                    }
                                }
                            }

                            // Closing and viewing happen only when the month node exists. If it
                            // does not, the PDF is left open and nothing is shown.
                            templatePDF.closeDocument();
                            templatePDF.intentFrom = intent;
                            templatePDF.viewPDF();

                        }



                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Inflates the back, help and PDF items that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Infla o menu; adiciona itens a ação se estiverem presentes.
        getMenuInflater().inflate(R.menu.menu_back_pdf_question, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manipule os cliques do item na barra de ações aqui.
        int id = item.getItemId();

        //clique no botão voltar
        if(id == R.id.menuBackPdfQuestion_Back) {
            // The back item plays the menu effect first, then leaves through goBack like the
            // system back button.
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        if(id == R.id.menuBackPdfQuestion_Question) {
            // The help text explains the status balls: green when every report of that date is
            // approved, red when at least one is not.
            AlertDialog.Builder alert = new AlertDialog.Builder(ListaRelatorio.this);
            String text = "";
            text += "Essa é a lista de todos os relatórios que foram feitos sobre este paciente.\n\n";
            text += "Clique em um item para ver os dados e editar, caso necessário.\n\n\n";
            text += "O sinal verde significa que todos os relatórios desta data já foram aprovados.\n";
            text += "O sinal vermelho significa que ainda há ao menos um relatório que não foi aprovado.";
            alert.setMessage(text);
            alert.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // Kept in alertDialog so that later navigation can dismiss it.
            alertDialog = alert.create();
            alertDialog.show();
        }

        //clique no botão de gerar o PDF
        if(id == R.id.menuBackPdfQuestion_PDF) {

            // VERIFY IF IT IS A DEVICE WITH SDK >= MARSHMALLOW
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                //significa que são necessárias permissões

                // VERIFY IF PERMISSION IS ALREADY GRANTED
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //permission already granted
                    sendPDF();
                } else {
                    //permission isn't granted. Requesting permission
                    requestPermission();
                }

            } else {
                //sdk < marshmallow, so it is not necessary permissions
                sendPDF();

            }

        }

        // The separate if blocks are not exclusive, but each item id matches only one of them, and
        // the call is then passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, naming the patient and month/year, before building the PDF. Cancel
     * does nothing.
     */
    private void sendPDF() {

        //alerta para gerar PDF
        AlertDialog.Builder alert = new AlertDialog.Builder(ListaRelatorio.this);
        alert.setMessage("Deseja gerar todos os relatórios de: "+getIntent().getStringExtra("nome")+" do mês de: "+getIntent().getStringExtra("mesSelected")+"/"+getIntent().getStringExtra("anoSelected")+" ?");
        alert.setPositiveButton("Sim, gerar relatórios", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Starts the header and the asynchronous month read, and the PDF opens when that
                // read returns.
                gerarRelatoriosDoMes();

            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Stored in alertDialog, replacing the previous dialog, so a later dismiss() targets this
        // one.
        alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Asks for storage write permission with request code 0. This call only shows the system
     * prompt.
     */
    private void requestPermission() {

        //request permission storaged
        ActivityCompat.requestPermissions(ListaRelatorio.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

    }

    /**
     * Returns to ListaPacientes with the same month, year and patient extras. The two branches
     * differ only in the "from" value passed back.
     */
    private void goBack() {

        if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {

            Intent intent = new Intent(ListaRelatorio.this, ListaPacientes.class);
            intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
            intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
            intent.putExtra("nome", getIntent().getStringExtra("nome"));
            intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
            intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
            intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
            intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
            intent.putExtra("from", "verRelatorioAutonomo");

            // Dismiss, detach listeners, start, then finish: this order leaves no dialog or
            // database callback tied to the closed activity.
            alertDialog.dismiss();
            startNewActivity(intent);

            finish();

        } else {

            Intent intent = new Intent(ListaRelatorio.this, ListaPacientes.class);
            intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
            intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
            intent.putExtra("nome", getIntent().getStringExtra("nome"));
            intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
            intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
            intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
            intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
            intent.putExtra("from", "verRelatorio");

            alertDialog.dismiss();
            startNewActivity(intent);

            finish();

        }

    }

    /**
     * The system back button takes the same route as the menu's back item, so listeners are
     * detached and the patient list is reopened.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
