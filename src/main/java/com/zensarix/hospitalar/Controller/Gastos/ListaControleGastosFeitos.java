/*
 * Shows one patient's expense records for a single day, keeping only those whose item matches the
 * "item" extra, and lets the user delete one at a time. If a user is signed in, one read of
 * folhaDeGastosLista/year/month/day under the patient fills listGasto, and reorderArray then sets
 * the title and attaches a CustomAdapter built on that same list. Tapping a row opens a
 * confirmation dialog; confirming removes that record's node from Firebase and, once the removal
 * succeeds, drops the row from the adapter. Leaving the screen via goBack reopens
 * ListaControleGastos for the same patient and date when "from" is "adminVerListaGastos".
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ListaControleGastosFeitos extends AppCompatActivity {

    ListView listView;
    CustomAdapter myCustomAdapter;
    /**
     * Rows shown on screen; the adapter wraps this very list, so removals made through the adapter
     * also change it.
     */
    List<ControleGastos> listGasto;
    EditText edtSearch;
    private int previousLength;
    /**
     * An empty dialog is created in onCreate so that goBack can call dismiss before any delete
     * prompt exists; each prompt replaces it.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_controle_gastos_feitos);

        alertDialog = new AlertDialog.Builder(ListaControleGastosFeitos.this).create();

        recoverItems();
    }

    private void recoverItems(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = findViewById(R.id.viewListViewListaGastosFeitos);

        listGasto = new ArrayList<>();

        setTitle("Carregando dados...");

        // With no signed-in user nothing is read and no adapter is set, so the list stays blank
        // under the error title.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setListValuesAndRefreshScreenVer();
        } else{
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }

    private void setListValuesAndRefreshScreenVer(){

        // The extras nomePaciente, year, month and day must all be present, because each is used
        // as a path segment.
        DatabaseReference ref = ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"));

        ref.child("folhaDeGastos").child("folhaDeGastosLista").child(getIntent().getStringExtra("year")).child(getIntent().getStringExtra("month")).child(getIntent().getStringExtra("day")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    // Each child of the day is one aplicadoPor holding its records and the
                    // allApproved flag.
                    for (DataSnapshot aplicadoPor :
                            dataSnapshot.getChildren()) {
                        for (DataSnapshot registro :
                                aplicadoPor.getChildren()) {
                            // allApproved is a flag stored beside the records under each
                            // aplicadoPor, not a record, so it is skipped.
                            if (!registro.getKey().equals("allApproved")) {
                                configCellAndAddToArray(registro);
                            }
                        }
                    }

                    // Both branches end in reorderArray, so a day with no data still changes the
                    // title, to "LISTA VAZIA".
                    reorderArray();
                }else{
                    reorderArray();
                }
            }

            // A cancelled read does nothing, so the title stays at "Carregando dados...".
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each record must hold aplicadoPor, itemGasto and valorAplicacao, since getValue().toString()
     * is called on all three. The record's key becomes the id that createAlertDelete later uses to
     * build the delete path.
     */
    private void configCellAndAddToArray(DataSnapshot registro){

        ControleGastos item = new ControleGastos();

        item.setAplicadoPor(registro.child("aplicadoPor").getValue().toString());
        item.setItemGasto(registro.child("itemGasto").getValue().toString());
        item.setValorAplicacao(registro.child("valorAplicacao").getValue().toString());
        item.setId(registro.getKey());

        // Exact, case-sensitive match against the "item" extra, so only records of the one expense
        // item that was picked are listed.
        if (getIntent().getStringExtra("item").equals(registro.child("itemGasto").getValue().toString())){
            listGasto.add(item);
        }
    }

    /**
     * Nothing is sorted here; rows keep the order in which the read returned them.
     */
    private void reorderArray(){

        if (listGasto.size() == 0){

            setTitle("LISTA VAZIA");

        }else{

            setTitle("CHECAR ITENS");

            myCustomAdapter = new CustomAdapter(listGasto);
            listView.setAdapter(myCustomAdapter);
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The message quotes the item, its user and its value, so the user can confirm they chose the
     * right row.
     */
    private void createAlertDelete(List<ControleGastos> dataObjects, int position){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Você deseja DELETAR este item: " + dataObjects.get(position).getItemGasto() + "\n\nUsado por: " + dataObjects.get(position).getAplicadoPor() + "\nCom valor de: " + dataObjects.get(position).getValorAplicacao());

        alertDialogBuilder.setPositiveButton("Sim, deletar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes the record where it was read:
                // folhaDeGastosLista/year/month/day/aplicadoPor/id, the id being its key.
                ConfiguracaoFirebase.getFirebaseReferencePacientes()
                        .child(getIntent().getStringExtra("nomePaciente"))
                        .child("folhaDeGastos").child("folhaDeGastosLista")
                        .child(getIntent().getStringExtra("year"))
                        .child(getIntent().getStringExtra("month"))
                        .child(getIntent().getStringExtra("day"))
                        .child(dataObjects.get(position).getAplicadoPor())
                        .child(dataObjects.get(position).getId())
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Runs only after Firebase confirms the removal; a failed delete
                                // leaves the row on screen.
                                createAlertDeletado();

                                // Removes by the position captured when the row was tapped;
                                // because the adapter's list is listGasto, the activity's list
                                // shrinks too.
                                myCustomAdapter.dataObjects.remove(position);
                                myCustomAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });
        alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        // Kept in alertDialog so that goBack can dismiss it if the user leaves while it is open.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void createAlertDeletado(){
        Constant.createAlertOK(ListaControleGastosFeitos.this, "Item deletado com sucesso!");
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

            Constant.createAlertEntendi(ListaControleGastosFeitos.this, "Essa é a lista de todos os gastos feitos neste paciente nestas datas.\n\nClique em um item para deletar o item");

        }

        // Every selection also goes on to the superclass after the checks above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this activity first; goBack then starts the parent screen
        // only when "from" is "adminVerListaGastos".
        super.onBackPressed();

        goBack();
    }

    private void goBack(){

        // "from" is required; any value other than "adminVerListaGastos" leaves navigation to the
        // default back behaviour.
        if (getIntent().getStringExtra("from").equals("adminVerListaGastos")){

            // The same patient and date are passed back so the previous screen reopens on that
            // day.
            Intent intent = new Intent(ListaControleGastosFeitos.this, ListaControleGastos.class);

            intent.putExtra("from", "adminVerListaGastos");
            intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            intent.putExtra("year", getIntent().getStringExtra("year"));
            intent.putExtra("month", getIntent().getStringExtra("month"));
            intent.putExtra("day", getIntent().getStringExtra("day"));

            // Dismissed before finish so that no dialog stays attached to the finishing activity.
            alertDialog.dismiss();

            startActivity(intent);
            finish();
        }
    }

    /**
     * Adapter over the matching records; each cell shows the item, who used it and its value.
     */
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

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public ControleGastos getItem(int position) {
            return dataObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by their position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call rather than reusing convertView.
            View view = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            TextView txtCell = view.findViewById(R.id.txtCellText);
            ImageView imgBGCell = view.findViewById(R.id.imgCellBackground);
            // The status ball is hidden because this list carries no approval state.
            view.findViewById(R.id.imgCellStatusBall).setVisibility(View.GONE);
            txtCell.setText(dataObjects.get(position).getItemGasto() + "\nUsado por: " + dataObjects.get(position).getAplicadoPor() + "\nValor: " + dataObjects.get(position).getValorAplicacao());
            // The tap is bound to the background image, not the whole row, and opens the delete
            // prompt for this position.
            imgBGCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createAlertDelete(dataObjects, position);
                }
            });
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
