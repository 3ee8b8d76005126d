/*
 * Lists the year/month pairs that hold expense records for one patient, marks each with a green or
 * red status ball for approval, and supports a text search. On load it registers two single reads
 * on the patient's folhaDeGastosLista. The first rewrites one-digit month, day and aplicadoPor
 * keys as zero-padded keys through Constant.moveFirebaseRecord. The second, which does not wait
 * for the first, builds one ControleGastos per month node. reorderArray sorts those months newest
 * first, installs the adapter and hooks up the search box. Tapping a month opens
 * ListaControleGastosDias for that year and month. goBack returns to the admin or employee home,
 * depending on "from".
 */
package com.zensarix.hospitalar.Controller.Gastos;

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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaControleGastosMeses extends AppCompatActivity {

    ListView listView;
    CustomAdapter myCustomAdapter;
    List<ControleGastos> listGasto;
    EditText edtSearch;
    private int previousLength;
    AlertDialog alertDialog;
    /**
     * Set on the first tap so that further taps can't start a second day screen before this
     * activity finishes.
     */
    private boolean alreadyClickedOnItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_controle_gastos_meses);

        alertDialog = new AlertDialog.Builder(ListaControleGastosMeses.this).create();

        recoverItems();
    }

    private void recoverItems(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = findViewById(R.id.viewListViewListaMesesGastos);
        edtSearch = findViewById(R.id.edtListaControleGastosMesesProcurar);

        listGasto = new ArrayList<>();

        setTitle("Carregando dados...");

        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setListValuesAndRefreshScreenVer();
        } else{
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }

    private void setListValuesAndRefreshScreenVer(){

        DatabaseReference ref = ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"));

        // Moves records stored under single-digit month/day keys to zero-padded keys
        ref.child("folhaDeGastos").child("folhaDeGastosLista").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot year :
                        dataSnapshot.getChildren()) {

                    for (DataSnapshot month :
                            year.getChildren()) {

                        // Single-digit month keys are prefixed with '0', e.g. "3" becomes "03".
                        // In a two-digit month only the one-digit days are moved (else below).
                        if (month.getKey().length() == 1){

                            for (DataSnapshot day :
                                    month.getChildren()) {

                                // If the day key is one digit as well, it is padded too.
                                if (day.getKey().length() == 1) {

                                    for (DataSnapshot aplicadoPor :
                                            day.getChildren()) {

                                        // One-digit aplicadoPor keys are padded the same way, e.g.
                                        // 2024/3/5/7 becomes 2024/03/05/07, while longer keys keep
                                        // their name.
                                        if (aplicadoPor.getKey().length() == 1){

                                            // child() on the snapshot only builds the destination
                                            // path from the read data; the target node does not
                                            // have to exist yet.
                                            Constant.moveFirebaseRecord(aplicadoPor.getRef(), year.child('0' + month.getKey()).child('0' + day.getKey()).child('0' + aplicadoPor.getKey()).getRef());

                                        }else{
                                            Constant.moveFirebaseRecord(aplicadoPor.getRef(), year.child('0' + month.getKey()).child('0' + day.getKey()).child(aplicadoPor.getKey()).getRef());
                                        }
                                    }
                                } else {

                                    // Two-digit day under a one-digit month: only the month is
                                    // padded, plus any one-digit aplicadoPor key.
                                    for (DataSnapshot aplicadoPor :
                                            day.getChildren()) {

                                        if (aplicadoPor.getKey().length() == 1){

                                            Constant.moveFirebaseRecord(aplicadoPor.getRef(), year.child('0' + month.getKey()).child(day.getKey()).child('0' + aplicadoPor.getKey()).getRef());

                                        }else{
                                            Constant.moveFirebaseRecord(aplicadoPor.getRef(), year.child('0' + month.getKey()).child(day.getKey()).child(aplicadoPor.getKey()).getRef());
                                        }
                                    }
                                }
                            }
                        } else {

                            // e.g. 2024/11/7 becomes 2024/11/07.
                            for (DataSnapshot day :
                                    month.getChildren()) {

                                if (day.getKey().length() == 1) {

                                    for (DataSnapshot aplicadoPor :
                                            day.getChildren()) {

                                        // Unlike the one-digit-month branch, aplicadoPor keys are
                                        // kept as they are here.
                                        Constant.moveFirebaseRecord(aplicadoPor.getRef(), month.child('0' + day.getKey()).child(aplicadoPor.getKey()).getRef());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A cancelled read skips the key rewrite; the listing below is unaffected.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Registered right after the rewrite read without waiting for it, so this listing works
        // from whatever the node holds when its own read returns.
        ref.child("folhaDeGastos").child("folhaDeGastosLista").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Any exception while building, such as a non-boolean allApproved reaching the
                // cast in configCellAndAddToArray, is caught, and reorderArray is then never
                // reached, so the title stays at "Carregando dados...".
                try {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot year :
                                dataSnapshot.getChildren()) {

                            for (DataSnapshot month :
                                    year.getChildren()) {

                                // Called once per month node under each year.
                                configCellAndAddToArray(month, year);
                            }
                        }

                        reorderArray();
                    } else {
                        reorderArray();
                    }
                }catch (Exception e){}
            }

            // A cancelled read leaves the title at "Carregando dados...".
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds one row per month node and sets its approval from the records beneath it.
     */
    private void configCellAndAddToArray(DataSnapshot month, DataSnapshot year){

        ControleGastos item = new ControleGastos();

        item.setYear(year.getKey());
        item.setMonth(month.getKey());

        // A row is added only if no entry already has the same year and month strings; "3" and
        // "03" count as different.
        boolean temItem = false;
        for (ControleGastos item2: listGasto) {
            if (item2.getYear().equals(item.getYear()) && item2.getMonth().equals(item.getMonth())){
                temItem = true;
            }
        }
        if (!temItem){
            listGasto.add(item);
        }

        // The flag is set after the add, and the list holds this same object, so the stored row
        // gets it; when a matching row already existed, this object was never added.
        item.setApproved(false);
        // A month counts as approved if any aplicadoPor under any of its days has allApproved
        // true, e.g. one true among several false gives a green ball.
        for (DataSnapshot day: month.getChildren()) {
            for (DataSnapshot aplicadoPor: day.getChildren()) {
                if (aplicadoPor.child("allApproved").exists()) {
                    // The cast requires allApproved to be stored as a boolean.
                    if ((Boolean) aplicadoPor.child("allApproved").getValue()) {
                        item.setApproved(true);
                    }
                }
            }
        }
    }

    private void reorderArray(){

        if (listGasto.size() == 0){

            setTitle("LISTA VAZIA");

        }else{

            setTitle("DATAS DISPONÍVEIS");

            // Month keys are padded and compared as "yyyy MM" text, second against first, so rows
            // run newest first, e.g. "2024 03" before "2023 12".
            Collections.sort(listGasto, new Comparator<ControleGastos>() {
                @Override
                public int compare(ControleGastos o1, ControleGastos o2) {

                   String mes1, mes2, sortDate1, sortDate2;

                    mes1 = o1.getMonth();
                    if (o1.getMonth().length() == 1){
                        mes1 = '0' + o1.getMonth();
                    }

                    mes2 = o2.getMonth();
                    if (o2.getMonth().length() == 1){
                        mes2 = '0' + o2.getMonth();
                    }

                    sortDate1 = o1.getYear() + ' ' + mes1;
                    sortDate2 = o2.getYear() + ' ' + mes2;

                    return sortDate2.compareToIgnoreCase(sortDate1);
                }
            });

            myCustomAdapter = new CustomAdapter(listGasto);
            listView.setAdapter(myCustomAdapter);

            // Hooked up only once the adapter exists, because the text watcher calls into
            // myCustomAdapter.
            setupListeners();

            myCustomAdapter.notifyDataSetChanged();
        }
    }

    private void setupListeners(){

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Length before the edit, compared in onTextChanged to tell when characters were
                // deleted.
                previousLength = edtSearch.getText().length();

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                // Filtering narrows the adapter's current list, so when the text gets shorter the
                // full listGasto is restored first, e.g. going from "2024" back to "202" searches
                // all months again.
                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listGasto);
                }

                // Filter.filter works asynchronously, so the next refresh still shows the old
                // list, and publishResults redraws once results arrive.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuBackAndQuestionMarkBack){

            Constant.menuItemButtonEffect(item);

            goBack();

        }

        if (item.getItemId() == R.id.menuBackAndQuestionMarkQuestionMark){

            Constant.createAlertEntendi(ListaControleGastosMeses.this, "Essa é a lista de todos meses em que itens da Folha de de Gastos foram feitos sobre este paciente.\n\nClique em uma data para ver os gastos feitos.\n");

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        goBack();
    }

    private void goBack(){

        // "from" is required; a value other than the two checked here only runs the default back
        // behaviour.
        if (getIntent().getStringExtra("from").equals("adminVerListaGastos")){

            Intent intent = new Intent(ListaControleGastosMeses.this, UserAdminActivity.class);

            // Set to null after dismissing; a later goBack or row tap finds it null and skips the
            // dismiss.
            if (alertDialog != null) alertDialog.dismiss();
            alertDialog = null;

            startActivity(intent);
            finish();
        }
        if (getIntent().getStringExtra("from").equals("funcionarioVerListaGastos")){

            Intent intent = new Intent(ListaControleGastosMeses.this, UserFuncionarioActivity.class);

            if (alertDialog != null) alertDialog.dismiss();
            alertDialog = null;

            startActivity(intent);
            finish();
        }
    }

    public class CustomAdapter extends BaseAdapter {

        private List<ControleGastos> dataObjects;

        public CustomAdapter(List<ControleGastos> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public void setDataObjects(List<ControleGastos> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<ControleGastos> getDataObjects() {
            return dataObjects;
        }

        /**
         * Matches on "MM/yyyy" of each row, e.g. "03" or "2024" finds Março de 2024.
         */
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    FilterResults results = new FilterResults();
                    ArrayList<ControleGastos> filteredList = new ArrayList<>();

                    if (charSequence != null) {
                        if (dataObjects != null && dataObjects.size() > 0) {
                            for (ControleGastos item : dataObjects) {
                                // Both the item text and the query are lower-cased.
                                if ((item.getMonth() + "/" + item.getYear()).toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    filteredList.add(item);
                                }
                            }
                        }
                        // The result is an empty list when nothing matches, so no rows show.
                        results.values = filteredList;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces only the adapter's list with the filtered copy; listGasto is left
                    // untouched, which lets onTextChanged restore it.
                    dataObjects = (ArrayList<ControleGastos>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return dataObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final View itemView;
            final TextView cellText;
            final ImageView bg, status;

            itemView = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);

            cellText = itemView.findViewById(R.id.txtCellText);
            String mesStr = "";

            // parseInt makes "3" and "03" both map to Março; "10" to "12" are matched as exact
            // strings. The month key must be numeric, since parseInt runs on it before any string
            // check, and a value outside 1–12 leaves the name empty.
            if (Integer.parseInt(dataObjects.get(position).getMonth()) == 1){
                mesStr = "Janeiro";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 2){
                mesStr = "Fevereiro";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 3){
                mesStr = "Março";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 4){
                mesStr = "Abril";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 5){
                mesStr = "Maio";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 6){
                mesStr = "Junho";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 7){
                mesStr = "Julho";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 8){
                mesStr = "Agosto";
            }else if(Integer.parseInt(dataObjects.get(position).getMonth()) == 9){
                mesStr = "Setembro";
            }else if(dataObjects.get(position).getMonth().equals("10")){
                mesStr = "Outubro";
            }else if(dataObjects.get(position).getMonth().equals("11")){
                mesStr = "Novembro";
            }else if(dataObjects.get(position).getMonth().equals("12")){
                mesStr = "Dezembro";
            }

            cellText.setText(mesStr + " de " + dataObjects.get(position).getYear());


            bg = itemView.findViewById(R.id.imgCellBackground);

            status = itemView.findViewById(R.id.imgCellStatusBall);

            // getView runs on the UI thread, where runOnUiThread executes the runnable at once.
            if (dataObjects.get(position).isApproved()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setImageResource(R.mipmap.imggreenball);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setImageResource(R.mipmap.imgredball);
                    }
                });
            }

            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Constant.listaItemEffect(bg);

                    // Only the first tap navigates; the activity finishes right after, so the flag
                    // is never reset.
                    if (!alreadyClickedOnItem) {

                        Constant.listaItemEffect(bg);

                        alreadyClickedOnItem = true;

                        Intent intent = new Intent(ListaControleGastosMeses.this, ListaControleGastosDias.class);

                        // "from" is passed along so the day screen can route back the same way;
                        // the month goes as the stored key, padded or not.
                        intent.putExtra("from", getIntent().getStringExtra("from"));
                        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        intent.putExtra("year", dataObjects.get(position).getYear());
                        intent.putExtra("month", dataObjects.get(position).getMonth());

                        if (alertDialog != null) alertDialog.dismiss();
                        alertDialog = null;

                        startActivity(intent);
                        finish();
                    }
                }
            });

            return itemView;
        }
    }
}
