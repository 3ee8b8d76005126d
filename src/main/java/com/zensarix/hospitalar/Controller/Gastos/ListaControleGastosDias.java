/*
 * Reads once the days of one patient, year and month that have expense entries, turns each day
 * into a ControleGastos cell, sorts the cells and shows them in a ListView with a green or red
 * status ball. The patient, year, month and "from" values all come from the starting Intent. Data
 * runs from the single-value listener through configCellAndAddToArray into listControleGastos,
 * then reorderArray sorts that list and attaches a new CustomAdapter to it. "from" decides which
 * home screen goBack opens and is passed on when a day is tapped, which opens ListaControleGastos
 * for that day and finishes this activity.
 */
package com.zensarix.hospitalar.Controller.Gastos;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is the Controller for the admin/funcionario ver Controle de Gastos.
 *
 * For both users this activities is responsible to setup a listview with dates that have gastos.
 *
 * ListViews rules:
 * 1- It is sectioned by year/month and inside each section stores only the days in witch gastos were listed.
 * 2- Cells can be clicked;
 * 3- On click the user is taken to ListaControleGastos. This screen display all gastos at that day.
 * 4- Each cell is a day title with a BG and a status ball showing if all gastos of that day were approved.
 *
 *
 */
public class ListaControleGastosDias extends AppCompatActivity {
    /**
     * Holds whichever dialog was last built; goBack and the cell click dismiss it and then set it
     * to null.
     */
    AlertDialog alertDialog;
    int qtdDias = 0;
    private int previousLength;
    CustomAdapter myCustomAdapter;
    List<ControleGastos> listControleGastos;
    List<ControleGastos> listControleGastosOriginal;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_controle_gastos_dias);
        // This first dialog is built but not shown; it only gives alertDialog a value before any
        // help dialog replaces it.
        alertDialog = new AlertDialog.Builder(ListaControleGastosDias.this).create();
        recoverItems();
    }
    private void recoverItems () {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaDiasGastos);
        listControleGastos = new ArrayList<>();
        listControleGastosOriginal = new ArrayList<>();
        setTitle("Carregando dados...");

        // Data loads only for a signed-in user; otherwise the title reports the error and no
        // adapter is ever attached.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            setListValuesAndRefreshScreenVer();
        }else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }

    private void setListValuesAndRefreshScreenVer () {
        // Reads folhaDeGastos/folhaDeGastosLista/year/month under the patient once; each child is
        // a day key and each grandchild an entry under that day, so a day with three entries calls
        // configCellAndAddToArray three times. If the read is cancelled the title stays at
        // "Carregando dados...".
        ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"))
                .child("folhaDeGastos").child("folhaDeGastosLista")
                .child(getIntent().getStringExtra("year"))
                .child(getIntent().getStringExtra("month"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot day: snapshot.getChildren()) {
                                for (DataSnapshot aplicadoPor : day.getChildren()) {
                                    configCellAndAddToArray(day, aplicadoPor);
                                }
                            }
                            reorderArray();
                        }else {
                            // Called on a missing node as well, so the title changes to LISTA
                            // VAZIA instead of staying on the loading text.
                            reorderArray();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) { }
                });
    }
    /**
     * Builds a cell for every entry but keeps only the first one read for each day, so that entry
     * alone decides the day's colour. Example: day "5" with entry A (allApproved true) then entry
     * B (allApproved false) keeps A's cell and shows green.
     */
    private void configCellAndAddToArray(DataSnapshot day, DataSnapshot aplicadoPor) {
        ControleGastos gastos = new ControleGastos();
        gastos.setApproved(false);
        if (aplicadoPor.child("allApproved").exists()) {
            // The cast requires the stored value to be a Boolean; a value of another type throws
            // ClassCastException here.
            boolean allApproved = (boolean) aplicadoPor.child("allApproved").getValue();
            if (allApproved) {
                gastos.setApproved(true);
            }
        }
        gastos.setYear(getIntent().getStringExtra("year"));
        gastos.setMonth(getIntent().getStringExtra("month"));
        gastos.setDay(day.getKey().toString());

        boolean temRepetido = false;
        // Year and month come from the same extras for every cell, so in practice only the day key
        // can make two cells differ.
        for (ControleGastos f : listControleGastos) {
            if (f.getYear().equals(gastos.getYear()) && f.getMonth().equals(gastos.getMonth()) && f.getDay().equals(gastos.getDay())) {
                temRepetido = true;
            }
        }
        if (!temRepetido) {
            listControleGastos.add(gastos);
        }
    }
    private void reorderArray() {
        if (listControleGastos.size() == 0) {
            setTitle("LISTA VAZIA");
        } else {
            setTitle("DATAS DISPONÍVEIS");
            // Sorting is by the string "month year day" with the day padded to two digits, so
            // day 2 comes before day 10.
            Collections.sort(listControleGastos, new Comparator<ControleGastos>() {
                @Override
                public int compare(ControleGastos controleGastos, ControleGastos t1) {
                    // Month and year are equal for all cells, so the padded day decides the order:
                    // "5" becomes "05" and sorts before "12". The comparison is textual, so a day
                    // key longer than two characters is ordered character by character.
                    String sortDate1 = (controleGastos.getMonth() + " " + controleGastos.getYear() + " " + (controleGastos.getDay().length() == 1 ? "0" : "") + controleGastos.getDay());
                    String sortDate2 = (t1.getMonth() + " " + t1.getYear() + " " + (t1.getDay().length() == 1 ? "0" : "") + t1.getDay());
                    return sortDate1.compareToIgnoreCase(sortDate2);
                }
            });
            // The adapter receives listControleGastos itself, so it shows the sorted list and no
            // copy is made.
            myCustomAdapter = new CustomAdapter(listControleGastos);
            listView.setAdapter(myCustomAdapter);
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem mi) {
        int id = mi.getItemId();
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(mi);
            goBack();
        }
        // The help dialog replaces alertDialog, so a later goBack dismisses this dialog if it is
        // still open.
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setMessage("Essa é a lista de todos os dias em que os gastos foram listados sobre este paciente.\n\n" +
                    "Clique em uma data para ver os gastos feitos.\n");

            alerta.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialog = alerta.create();
            alertDialog.show();}
        // Runs after goBack as well; the activity is then already finishing.
        return super.onOptionsItemSelected(mi);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, then goBack opens the home screen; when
        // "from" matches neither known value, only the default back action happens.
        super.onBackPressed();
        goBack();
    }
    private void goBack () {
        // "from" must be present: equals is called on the extra, so a missing extra throws here.
        if (getIntent().getStringExtra("from").equals("adminVerListaGastos")) {
            Intent i = new Intent(ListaControleGastosDias.this, UserAdminActivity.class);
            // alertDialog is created in onCreate, so it is null here only when goBack has already
            // run.
            if (alertDialog != null) alertDialog.dismiss();
            alertDialog = null;
            startActivity(i);
            finish();
        }
        else if (getIntent().getStringExtra("from").equals("funcionarioVerListaGastos")) {
            Intent i = new Intent(ListaControleGastosDias.this, UserFuncionarioActivity.class);
            if (alertDialog != null) alertDialog.dismiss();
            alertDialog = null;
            startActivity(i);
            finish();
        }
    }

    /**
     * Shows each ControleGastos as a row with its day number and approval ball; dataObjects is the
     * list it reads for count, items and views.
     */
    public class CustomAdapter extends BaseAdapter {
        private List<ControleGastos> dataObjects;

        public CustomAdapter(List<ControleGastos> list) { dataObjects = list; }
        public void setDataObjects(List<ControleGastos> arrObjects) { this.dataObjects = arrObjects; }
        public List<ControleGastos> getDataObjects() { return dataObjects; }
        /**
         * Keeps the cells whose getAplicadoPor text, lowercased, contains the constraint as given,
         * so a constraint with capital letters cannot match letters. publishResults replaces
         * dataObjects with the result, so a later filter searches only what the previous one kept;
         * a null constraint leaves values null and that null becomes dataObjects.
         */
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<ControleGastos> filteredResults = new ArrayList<>();
                    if (charSequence != null) {
                        if (dataObjects != null && dataObjects.size() > 0) {
                            for (ControleGastos g : dataObjects) {
                                if ((g.getAplicadoPor() + "").toLowerCase().contains(charSequence.toString())) {
                                    filteredResults.add(g);
                                }
                            }
                        }
                        results.values = filteredResults;
                    }
                    return results;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    dataObjects = (ArrayList<ControleGastos>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }
        @Override
        public Object getItem(int i) { return dataObjects.get(i); }
        /**
         * Every row reports id 0; nothing in this activity reads row ids.
         */
        @Override
        public long getItemId(int i) { return 0; }
        @Override
        public void notifyDataSetChanged() { super.notifyDataSetChanged(); }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // PREPARE E RECUPERA E ALOCA LA A INFORMAÇÃO DA CELULA
            view = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            // The recycled view argument is overwritten by a fresh inflation, so every row is
            // rebuilt and its listener captures this row's index i.
            TextView txtCell = view.findViewById(R.id.txtCellText);
            ImageView imgBGCell = view.findViewById(R.id.imgCellBackground);
            ImageView imgStatusBall = view.findViewById(R.id.imgCellStatusBall);
            String textCell = "Dia: " + dataObjects.get(i).getDay();
            txtCell.setText(textCell);

            // getView runs on the UI thread, so runOnUiThread executes these image changes at
            // once; approved days get the green ball, all others the red one.
            if (dataObjects.get(i).isApproved()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgStatusBall.setImageResource(R.mipmap.imggreenball);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgStatusBall.setImageResource(R.mipmap.imgredball);
                    }
                });
            }
                // Tapping the background image opens ListaControleGastos for this row's day,
                // forwarding "from", patient, year and month, then finishes this activity; with
                // any other "from" value only the tap effect plays.
                imgBGCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.listaItemEffect(imgBGCell);
                        if (getIntent().getStringExtra("from").equals("adminVerListaGastos") ||
                                getIntent().getStringExtra("from").equals("funcionarioVerListaGastos")) {
                            Intent intent = new Intent(ListaControleGastosDias.this, ListaControleGastos.class);
                            intent.putExtra("from", getIntent().getStringExtra("from"));

                            intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                            intent.putExtra("year", getIntent().getStringExtra("year"));
                            intent.putExtra("month", getIntent().getStringExtra("month"));
                            // Concatenating with "" turns a null day into the text "null" instead
                            // of passing null on.
                            intent.putExtra("day", dataObjects.get(i).getDay() + "");

                            if (alertDialog != null) alertDialog.dismiss();
                            alertDialog = null;
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            return view;
        }
    }
}
