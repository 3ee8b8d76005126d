package com.zensarix.hospitalar.Controller.Aviso;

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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Aviso;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaAvisos extends AppCompatActivity {
    ListView listView;
    List<Aviso> listAvisos;
    AlertDialog alertDialog;
    private int previousLength;
    boolean updateRelatorioStatus = false;
    ValueEventListener valueEventListener = null;
    DatabaseReference valueEventRef = null;
    EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_avisos);
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaAvisos);
        listAvisos = new ArrayList<>();

        setTitle("Carregando dados...");

        FirebaseUser user = ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser();
        if(user != null){
            setListValuesAndRefreshScreenVer();
        }else{
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }

    /**
     * A realtime listener, so it fires again on every change under the notice node. Each firing
     * rebuilds the list from scratch.
     */
    private void setListValuesAndRefreshScreenVer() {
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A fresh list per firing keeps items from an earlier snapshot out. Read-status
                // callbacks still pending from an earlier firing add to this new list.
                listAvisos = new ArrayList<>();
                if(snapshot.exists()){
                    // The tree is nested as year, then month, then day, then notice. Only leaf
                    // nodes that have a "textoAviso" child count as notices.
                    for(DataSnapshot anos : snapshot.getChildren()){
                        for(DataSnapshot meses : anos.getChildren()){
                            for(DataSnapshot dias : meses.getChildren()){
                                for(DataSnapshot avisos : dias.getChildren()){
                                    if(avisos.child("textoAviso").exists()) configCellAndAddToArray(avisos);
                                }
                            }
                        }
                    }
                }else{
                    // When notices exist, sorting and display happen in each read-status callback
                    // instead. Only the empty case shows "LISTA VAZIA" from here.
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
            }
        };

        // The listener and its reference are kept in fields so startNewActivity can detach them
        // before this screen finishes.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceListaAvisos().getRef();
        valueEventRef.addValueEventListener(valueEventListener);
    }


    /**
     * Builds one notice from a day-level child. The ano, mes, dia, textoAviso and foto children
     * must all be present, or toString() on a missing value throws.
     */
    private void configCellAndAddToArray(DataSnapshot dadosSnapshot) {
        Aviso aviso = new Aviso();
        aviso.setAno(dadosSnapshot.child("ano").getValue().toString());
        aviso.setMes(dadosSnapshot.child("mes").getValue().toString());
        aviso.setDia(dadosSnapshot.child("dia").getValue().toString());
        aviso.setTextoAviso(dadosSnapshot.child("textoAviso").getValue().toString());
        aviso.setAutonomo((Boolean) dadosSnapshot.child("autonomo").getValue());
        aviso.setFuncionario((Boolean) dadosSnapshot.child("funcionario").getValue());
        aviso.setFoto(dadosSnapshot.child("foto").getValue().toString());
        aviso.setId(dadosSnapshot.getKey());
        aviso.setLido(true);    //Se a lógica passa por baixo, muda pra false

        // A notice is added to the list only after this one-shot read of "lidos" returns. The list
        // therefore grows one callback at a time, in no fixed order.
        dadosSnapshot.child("lidos").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){      //há lidos
                    // The current user's uid as a child of "lidos" marks the notice as read by
                    // that user.
                    if(!snapshot.child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).exists()){   //se o User ainda não leu
                        aviso.setLido(false);
                    }
                }else{      //ninguém leu
                    aviso.setLido(false);
                }

                // The launching intent must carry a "from" extra. Without it, getStringExtra
                // returns null and toLowerCase() throws, here and in the menu, click and back
                // handlers.
                if(!getIntent().getStringExtra("from").toLowerCase().contains("admin")){   //adição na lista condiciona ser autonomo ou funcionario
                    if(getIntent().getStringExtra("from").toLowerCase().contains("autonomo") && aviso.getAutonomo()){
                        //Adiciona no array
                        listAvisos.add(aviso);
                    }

                    if(getIntent().getStringExtra("from").toLowerCase().contains("funcionario") && aviso.getFuncionario()){
                        //Adiciona no array
                        listAvisos.add(aviso);
                    }
                }else{
                    //Adiciona no array
                    listAvisos.add(aviso);
                }

                // Runs after every single addition, so the adapter is replaced and the list
                // re-sorted once per notice.
                reorderArray();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void updateMyCustomAdapter(){
        updateRelatorioStatus = true;
        myCustomAdapter.notifyDataSetChanged();
    }


    CustomAdapter myCustomAdapter;

    /**
     * An empty list clears the adapter, so no rows from an earlier state stay on screen.
     */
    private void reorderArray(){
        if(listAvisos.size() == 0){
            setTitle("LISTA VAZIA");
            listView.setAdapter(null);
        }else{
            setTitle("AVISOS");
            //Ordena o Array
            Collections.sort(listAvisos, new Comparator<Aviso>() {
                @Override
                public int compare(Aviso dataObjectA, Aviso dataObjectB) {
                    // Month and day are zero-padded so that string order matches date order.
                    // Unpadded, "3" sorts after "11". Padded, "2023 03 05" sorts before "2023 11
                    // 05". Values must parse as integers or parseInt throws.
                    String mesA = dataObjectA.getMes();
                    if(Integer.parseInt(dataObjectA.getMes()) < 10){
                        mesA = "0" + dataObjectA.getMes();
                    }
                    String mesB = dataObjectB.getMes();
                    if(Integer.parseInt(dataObjectB.getMes()) < 10){
                        mesB = "0" + dataObjectB.getMes();
                    }

                    String diaA = dataObjectA.getDia();
                    if(Integer.parseInt(dataObjectA.getDia()) < 10){
                        diaA = "0" + dataObjectA.getDia();
                    }
                    String diaB = dataObjectB.getDia();
                    if(Integer.parseInt(dataObjectB.getDia()) < 10){
                        diaB = "0" + dataObjectB.getDia();
                    }

                    // Years are compared as plain strings, so this order holds only while all
                    // years have the same number of digits.
                    String dateAString = dataObjectA.getAno() + " " + mesA + " " + diaA;
                    String dateBString = dataObjectB.getAno() + " " + mesB + " " + diaB;

                    // B is compared against A, which gives descending order.
                    return dateBString.compareToIgnoreCase(dateAString);
                }
            });

            // The adapter wraps listAvisos itself, not a copy.
            myCustomAdapter = new CustomAdapter(listAvisos);
            listView.setAdapter(myCustomAdapter);

            myCustomAdapter.notifyDataSetChanged();
        }
    }


    public class CustomAdapter extends BaseAdapter {

        private List<Aviso> dataObjects;


        public CustomAdapter(List<Aviso> dataObjects) {
            this.dataObjects = dataObjects;
        }


        public void setDataObjects(List<Aviso> dataObjects){
            this.dataObjects = dataObjects;
        }

        public List<Aviso> getDataObjects(){
            return dataObjects;
        }

        /**
         * The search matches the month string only. The query is compared as given, without being
         * lowercased.
         */
        public Filter getFilter(){
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Aviso> list = new ArrayList<>();
                    String resultSearchQuery = "";
                    if(constraint != null){
                        if(dataObjects != null && dataObjects.size()>0){
                            for(Aviso obj : dataObjects){
                                resultSearchQuery = obj.getMes() + "";
                                if(resultSearchQuery.toLowerCase().contains(constraint.toString())) list.add(obj);
                            }
                        }

                        results.values = list;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the adapter's list with the filtered one. Later rows come from the
                    // filtered list, not listAvisos.
                    dataObjects = (List<Aviso>) results.values;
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
            return 0;
        }

        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row, and convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            TextView txtCellText =  view.findViewById(R.id.txtCellText);
            final ImageView imgStatusBall =  view.findViewById(R.id.imgCellStatusBall);
            final ImageView bg = view.findViewById(R.id.imgCellBackground);

            ListaAvisos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A zero-size layout hides the status ball.
                    ConstraintLayout.LayoutParams parms = new ConstraintLayout.LayoutParams(0, 0);
                    imgStatusBall.setLayoutParams(parms);
                }
            });

            // Gray background means read and blue means unread, as the help text in the menu
            // describes.
            if(dataObjects.get(position).getLido()){
                ListaAvisos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bg.setImageResource(R.mipmap.imgcellbggray1);
                    }
                });
            }else{
                ListaAvisos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bg.setImageResource(R.mipmap.imgcellbgblue);
                    }
                });
            }

            txtCellText.setText(dataObjects.get(position).getTextoAviso());

            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ListaAvisos.this, CompleteDataAviso.class);

                    intent.putExtra("ano", dataObjects.get(position).getAno());
                    intent.putExtra("mes", dataObjects.get(position).getMes());
                    intent.putExtra("dia", dataObjects.get(position).getDia());
                    intent.putExtra("textoAviso", dataObjects.get(position).getTextoAviso());
                    intent.putExtra("funcionario", dataObjects.get(position).getFuncionario());
                    intent.putExtra("autonomo", dataObjects.get(position).getAutonomo());
                    intent.putExtra("lido", dataObjects.get(position).getLido());
                    intent.putExtra("foto", dataObjects.get(position).getFoto());
                    intent.putExtra("id", dataObjects.get(position).getId());

                    // Admins choose between editing and viewing. Other users open the notice
                    // directly, and their "from" value is passed on so the next screen knows their
                    // role.
                    if(getIntent().getStringExtra("from").toLowerCase().contains("admin")){
                        createAlertAviso(intent);
                    }else{
                        intent.putExtra("from", getIntent().getStringExtra("from"));

                        startNewActivity(intent);
                    }
                }
            });


            return view;
        }
    }

    /**
     * The dialog is non-cancelable, so the user must pick a button to dismiss it.
     */
    private void createAlertAviso(final Intent intent){
        AlertDialog.Builder alert = new AlertDialog.Builder(ListaAvisos.this);
        alert.setMessage("ESCOLHA");
        alert.setCancelable(false);
        alert.setPositiveButton("EDITAR AVISO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "admineditar" and "adminver" both contain "admin", so checks based on
                // contains("admin") still treat the user as admin.
                intent.putExtra("from", "admineditar");
                startNewActivity(intent);
            }
        });
        alert.setNegativeButton("VER AVISO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                intent.putExtra("from", "adminver");
                startNewActivity(intent);
            }
        });
        alert.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // alertDialog becomes null once startNewActivity runs. After that, no dialog is shown.
        if(alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Every navigation away from this screen goes through here.
     */
    private void startNewActivity(Intent intent){
        // Detaching the realtime listener stops further snapshots from rebuilding a list on a
        // finished activity.
        if(valueEventRef != null){
            valueEventRef.removeEventListener(valueEventListener);
        }
        if(alertDialog != null){
            alertDialog = null;
        }

        startActivity(intent);
        // This screen is finished, not kept on the back stack. Returning to it starts a fresh
        // instance and a fresh load.
        finish();
    }

    /*  ADICIONAR E BACK */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_aviso, menu);

        // Only admins see the add button.
        if(!getIntent().getStringExtra("from").toLowerCase().contains("admin")){
            menu.findItem(R.id.menuListaAviso_Adicionar).setVisible(false);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menuListaAviso_Adicionar){
            Intent intent = new Intent(ListaAvisos.this, CompleteDataAviso.class);
            // "admincriar" tells the detail screen to open in create mode with no notice data.
            intent.putExtra("from", "admincriar");
            startNewActivity(intent);
        }

        if(id == R.id.menuListaAviso_Back){
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        if(id == R.id.menuListaAviso_QuestionMark){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Essa é a lista de todos os avisos enviados pela empresa. Avisos que estão com o fundo cinza já foram marcados como lidos.");
            alert.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertDialog = alert.create();
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void goBack(){
        // "admin" is checked first because admin "from" values such as "admineditar" contain it.
        // If "from" matches none of the three roles, nothing happens.
        if(getIntent().getStringExtra("from").toLowerCase().contains("admin")){
            startNewActivity(new Intent(this, UserAdminActivity.class));
        }else if(getIntent().getStringExtra("from").toLowerCase().contains("autonomo")){
            startNewActivity(new Intent(this, UserAutonomoActivity.class));
        }else if(getIntent().getStringExtra("from").toLowerCase().contains("funcionario")){
            startNewActivity(new Intent(this, UserFuncionarioActivity.class));
        }
    }




    @Override
    public void onBackPressed() {
        // Back is routed to the role's home screen instead of the default back behavior, since
        // this screen finishes other screens as it leaves.
        goBack();
    }
}
