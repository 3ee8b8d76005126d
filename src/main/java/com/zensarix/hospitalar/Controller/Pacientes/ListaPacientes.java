/*
 * Shows a searchable list of patients and opens another screen for the one tapped, with behaviour
 * chosen by the "from" intent extra. recoverItems uses that extra to attach one of four persistent
 * Firebase value listeners. Each listener rebuilds listPacientes from its snapshot, mostly through
 * configCellAndAddToArray, then calls reorderArray to sort the list and install a fresh
 * CustomAdapter. Tapping a row reloads the full patient record by name and routes on "from" to a
 * report, check-in, expense, calendar or patient-detail screen. Every exit goes through
 * startNewActivity, which detaches whichever persistent listener was attached.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Checkin.ListaCheckinMeses;
import com.zensarix.hospitalar.Controller.Gastos.ListaControleGastos;
import com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosMeses;
import com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo1;
import com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo2;
import com.zensarix.hospitalar.Controller.Relatorio.ListaRelatorioMeses;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Paciente;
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

public class ListaPacientes extends AppCompatActivity {

    /**
     * Bound once in recoverItems; reorderArray replaces its adapter on every snapshot, so scroll
     * position and any active search filter reset whenever the data changes.
     */
    ListView listView;
    EditText edtSearch;
    /**
     * Replaced by a new ArrayList at the start of every onDataChange, so the current adapter and
     * the search watcher always work from the newest snapshot's list.
     */
    List<Paciente> listPacientes;
    /**
     * Reused for whichever dialog is on screen: the empty one built in onCreate, the ver/atribuir
     * chooser, or the help dialog from the question-mark menu.
     */
    AlertDialog alertDialog;

    /**
     * Only matters when "from" is "verRelatorio": while false every row shows a yellow ball;
     * updateMyCustomAdapter sets it true once the first unapproved-report lookup returns, and it
     * is never reset.
     */
    boolean updateRelatorioStatus = false;
    /**
     * Rebuilt by reorderArray on every snapshot; the report-status callbacks and the search
     * watcher always go through the current instance.
     */
    CustomAdapter myCustomAdapter;

    //listeners removed before leaving the activity
    ValueEventListener valueEventListener = null;
    DatabaseReference valueEventRef = null;

    /**
     * Only one of the four listener/reference pairs is assigned per activity instance, depending
     * on "from"; the others stay null, which is what the null checks in startNewActivity rely on.
     */
    ValueEventListener valueEventListenerAutonomo = null;
    DatabaseReference valueEventRefAutonomo = null;

    /**
     * Set only for the check-in viewing modes, where the list comes from another user's
     * "pacientes" node rather than the patient records.
     */
    ValueEventListener valueEventListenerMeusPacientes = null;
    DatabaseReference valueEventRefMeusPacientes = null;

    /**
     * Set only for the expense modes, which read the full patient records so the folhaDeGastos
     * child can be checked.
     */
    ValueEventListener valueEventListenerSoGastos = null;
    DatabaseReference valueEventRefSoGastos = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_pacientes);

        this.alertDialog = new AlertDialog.Builder(this).create();

        recoverItems();
    }

    /**
     * Locks the screen to portrait, binds the views and picks one loader by "from"; the loading
     * title stays until the first snapshot reaches reorderArray. With no signed-in user no
     * listener is attached and an error title is shown instead. A "from" value that matches none
     * of the four groups attaches nothing and leaves the loading title in place.
     */
    private void recoverItems() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //recovering itens
        listView = findViewById(R.id.viewListViewListaPacientes);
        edtSearch = findViewById(R.id.edtListaPacientesActivityProcurar);
        listPacientes = new ArrayList<>();

        setTitle("Carregando dados...");

        //recovering list of Pacientes
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){

            // Admin-style modes list every patient under the basics reference; the rows' colours
            // then depend on configCellAndAddToArray, which adds report or expense checks for some
            // of these values.
            if(getIntent().getStringExtra("from").equals("ver") ||
                    getIntent().getStringExtra("from").equals("criarRelatorio") ||
                    getIntent().getStringExtra("from").equals("verRelatorio") ||
                    getIntent().getStringExtra("from").equals("adminMontarListaGastos") ||
                    getIntent().getStringExtra("from").equals("adminCalendario") ||
                    getIntent().getStringExtra("from").equals("fazerCheckin")){

                this.setListValuesAndRefreshScreenVer();

            } else if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo") ||
                    getIntent().getStringExtra("from").equals("fazerCheckinAutonomo") ||
                    getIntent().getStringExtra("from").equals("fazerCheckinFuncionario") ||
                    getIntent().getStringExtra("from").equals("autonomoCalendario") ||
                    getIntent().getStringExtra("from").equals("funcionarioCalendario") ||
                    getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {

                // Autonomo and funcionario modes pass the signed-in uid, so only patients whose
                // "funcionarios" child has that uid as a key are listed.
                this.setListValuesAndRefreshScreenVerAutonomo(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());

            } else if (getIntent().getStringExtra("from").equals("verCheckin") ||
                       getIntent().getStringExtra("from").equals("verCheckinAutonomo") ||
                       getIntent().getStringExtra("from").equals("verCheckinFuncionario")) {

                // The check-in viewing modes list the patient keys under the user whose id the
                // caller passed in "databaseid", which need not be the signed-in user.
                this.setListValuesAndRefreshScreenVerMeusPacientes(getIntent().getStringExtra("databaseid"));

            } else if (getIntent().getStringExtra("from").equals("adminVerListaGastos") ||
                       getIntent().getStringExtra("from").equals("funcionarioListarGastos") ||
                       getIntent().getStringExtra("from").equals("funcionarioVerListaGastos") ||
                       getIntent().getStringExtra("from").equals("adminListarGastos")) {

                // The expense-list modes keep only patients that already have a "folhaDeGastos"
                // child.
                this.setListValuesAndRefreshScreenVerSoOsQueTemGastos();

            }

        } else {

            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");

        }

    }

    /**
     * Listens on the full patient records node rather than the basics reference, because the
     * "folhaDeGastos" and "funcionarios" children are both tested here. For a "from" containing
     * "funcionario", a patient is added only when the signed-in uid is one of its "funcionarios"
     * keys. For the admin values every patient with expenses is added. Example: a patient with
     * funcionarios {uidA, uidB} and signed-in uidB is added once, since keys within a node are
     * unique.
     */
    private void setListValuesAndRefreshScreenVerSoOsQueTemGastos() {
        valueEventListenerSoGastos = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                listPacientes = new ArrayList<>();

                for(DataSnapshot ds : snapshot.getChildren()){
                    if (snapshot.exists() && ds.child("folhaDeGastos").exists()) {

                        // contains() lets both "funcionarioListarGastos" and
                        // "funcionarioVerListaGastos" take the restricted path with one test.
                        if (getIntent().getStringExtra("from").contains("funcionario")) {

                            if (ds.child("funcionarios").exists()) {

                                for (DataSnapshot dsFunc : ds.child("funcionarios").getChildren()) {

                                    if (dsFunc.getKey().equals(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())) {

                                        configCellAndAddToArray(ds);

                                    }

                                }

                            }

                        } else {

                            configCellAndAddToArray(ds);

                        }

                    }
                }

                // Runs even when nothing matched, so an empty result still replaces the adapter
                // and shows the empty-list title.
                reorderArray();

            }

            // On a read error the list keeps whatever was last built and the title keeps its
            // current text.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        //What part of the node data the app should listen
        valueEventRefSoGastos = ConfiguracaoFirebase.getFirebaseReferencePacientes().getRef();

        //Listen data changes
        valueEventRefSoGastos.addValueEventListener(valueEventListenerSoGastos);
    }

    private void setListValuesAndRefreshScreenVerMeusPacientes(String databaseid) {

        // keepSynced keeps this user's "pacientes" node mirrored in the local cache while the app
        // runs.
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(databaseid).child("pacientes").keepSynced(true);

        // Each child key of the user's "pacientes" node becomes the patient's name. atribuido is
        // forced true, so every row is green, because getView only changes the colouring when
        // "from" is "verRelatorio".
        valueEventListenerMeusPacientes = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // A fresh list on each snapshot, so a vanished node empties the list.
                listPacientes = new ArrayList<>();

                if (snapshot.exists()) {

                    for (DataSnapshot ds : snapshot.getChildren()) {

                        Paciente paciente = new Paciente();
                        paciente.setNome(ds.getKey());
                        paciente.setAtribuido(true);

                        listPacientes.add(paciente);

                    }

                }

                // Also reached when the node is absent, which shows "LISTA VAZIA" with an empty
                // adapter.
                reorderArray();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        //What part of the node data the app should listen
        valueEventRefMeusPacientes = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                                                          .child(databaseid)
                                                          .child("pacientes").getRef();

        //Listen data changes
        valueEventRefMeusPacientes.addValueEventListener(valueEventListenerMeusPacientes);
    }

    private void setListValuesAndRefreshScreenVerAutonomo(String uid) {
        // keepSynced is applied to the full patients reference, while the listener below reads the
        // basics reference.
        ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);

        valueEventListenerAutonomo = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                listPacientes = new ArrayList<>();

                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Patients without a "funcionarios" child are never shown in these modes.
                        if (dataSnapshot.exists() && dataSnapshot.child("funcionarios").exists()) {

                            for (DataSnapshot ds : dataSnapshot.child("funcionarios").getChildren()) {

                                // Adds the patient at most once, because only one key under
                                // "funcionarios" can equal the uid.
                                if (ds.getKey().toString().equals(uid)) {
                                    configCellAndAddToArray(dataSnapshot);
                                }
                            }

                        }
                    }
                }

                // The sort and the adapter swap run once per snapshot, after the whole filtered
                // list is built.
                reorderArray();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        //What part of the node data the app should listen
        valueEventRefAutonomo = ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().getRef();

        //Listen data changes
        valueEventRefAutonomo.addValueEventListener(valueEventListenerAutonomo);
    }

    /**
     * Every child of the basics reference is converted without filtering. configCellAndAddToArray
     * then decides the row colour from "from".
     */
    private void setListValuesAndRefreshScreenVer() {
        ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                listPacientes = new ArrayList<>();

                if (snapshot.exists()) {

                    for (DataSnapshot ds : snapshot.getChildren()) {

                        if (snapshot.exists()) {
                            configCellAndAddToArray(ds);
                        }
                    }
                }

                reorderArray();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        //What part of the node data the app should listen
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().getRef();

        //Listen data changes
        valueEventRef.addValueEventListener(valueEventListener);
    }


    /**
     * The single point of exit: it detaches whichever persistent listener was attached, so no
     * later database change rebuilds this screen's list after the next activity starts. The
     * one-shot reads started by configCellAndAddToArray and row taps are not tracked here; each
     * one fires a single time.
     */
    private void startNewActivity(Intent intent){

        if (valueEventRef != null) {
            valueEventRef.removeEventListener(valueEventListener);
        }

        if (valueEventRefMeusPacientes != null) {
            valueEventRefMeusPacientes.removeEventListener(valueEventListenerMeusPacientes);
        }

        if (valueEventRefSoGastos != null) {
            valueEventRefSoGastos.removeEventListener(valueEventListenerSoGastos);
        }

        if (valueEventRefAutonomo != null) {
            valueEventRefAutonomo.removeEventListener(valueEventListenerAutonomo);
        }

        // Drops the dialog reference before leaving. Every caller follows this method with
        // finish().
        alertDialog = null;

        startActivity(intent);

    }

    /**
     * Builds an assigned patient from a "nomePaciente" child and appends it only if no entry with
     * the same name is already in listPacientes. The name check is case-sensitive: with "Ana"
     * already listed, "Ana" is skipped but "ana" is added.
     */
    private void configCellAndAddToArrayMeusPacientes(DataSnapshot ds) {

        Paciente paciente = new Paciente();
        paciente.setNome(ds.child("nomePaciente").getValue().toString());
        paciente.setAtribuido(true);

        boolean contemNaLista = false;

        // A linear scan over the whole list, so each call costs one pass over the entries already
        // added.
        for (Paciente pac : listPacientes) {
            if (pac.getNome().equals(paciente.getNome())) {
                contemNaLista = true;
            }
        }

        if (!contemNaLista) {

            listPacientes.add(paciente);

        }

    }

    /**
     * Turns one patient record into a list entry. It first sets atribuido from whether
     * "funcionarios" has at least one child, then lets the "from" mode override that flag. The
     * entry is appended at the end whatever the mode.
     */
    private void configCellAndAddToArray(DataSnapshot ds){

        Paciente paciente = new Paciente();

        //Pegando os atributos
        paciente.setNome(ds.child("nome").getValue().toString());

        if (ds.child("funcionarios").exists()) {
            if (ds.child("funcionarios").getChildrenCount() >= 1) {
                paciente.setAtribuido(true);
            } else {
                paciente.setAtribuido(false);
            }
        } else {
            paciente.setAtribuido(false);
        }

        // For "verRelatorio" the row starts green. A one-shot read of this patient's name under
        // the unapproved-reports reference then turns it red if any such entry exists. The
        // callback changes the same Paciente object that is already in listPacientes, then redraws
        // the list.
        if(getIntent().getStringExtra("from").equals("verRelatorio")){

            paciente.setAtribuido(true);

            DatabaseReference databaseReference = ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved()
                    .child(paciente.getNome());

            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    if (snapshot.exists()) {

                        paciente.setAtribuido(false);

                    } else {

                        paciente.setAtribuido(true);

                    }

                    // Callbacks are delivered after the current onDataChange returns, so
                    // reorderArray has already created myCustomAdapter by the time this runs.
                    updateMyCustomAdapter();
                }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        // Matched case-insensitively, so every expense mode ("adminMontarListaGastos",
        // "funcionarioListarGastos" and the rest) keeps this patient's expense sheet mirrored in
        // the local cache.
        if (getIntent().getStringExtra("from").toLowerCase().contains("gastos")) {

            ConfiguracaoFirebase.getFirebaseReferencePacientes()
                    .child(paciente.getNome())
                    .child("folhaDeGastos")
                    .keepSynced(true);
        }

        // For the expense-viewing modes, green means every expense is approved. The loops walk
        // folhaDeGastosLista as year, month, day and then expense. Any expense whose allApproved
        // equals Boolean false turns the row red; a missing allApproved does not. Example: two
        // expenses, one with allApproved false, give red; all true or all missing give green.
        if (getIntent().getStringExtra("from").equals("adminVerListaGastos") ||
                getIntent().getStringExtra("from").equals("funcionarioVerListaGastos")) {

            paciente.setAtribuido(true);

            if (ds.child("folhaDeGastos").child("folhaDeGastosLista").exists()) {

                for (DataSnapshot anos :
                        ds.child("folhaDeGastos").child("folhaDeGastosLista").getChildren()) {

                    for (DataSnapshot meses :
                            anos.getChildren()) {

                        for (DataSnapshot dia :
                                meses.getChildren()) {

                            for (DataSnapshot gasto :
                                    dia.getChildren()) {

                                if (gasto.child("allApproved").exists()) {

                                    // equals(false) compares against a boxed Boolean, so only a
                                    // stored boolean false matches; a stored string "false" would
                                    // not.
                                    if (gasto.child("allApproved").getValue().equals(false)) {

                                        paciente.setAtribuido(false);

                                    }

                                }
                            }

                        }

                    }

                }

            }

        }


        // Added before the asynchronous report lookup completes; the lookup's callback then
        // updates this same object in place.
        listPacientes.add(paciente);

    }

    /**
     * Once the flag is set, every row drawn in "verRelatorio" mode shows its atribuido colour.
     * Rows whose lookup has not returned yet still hold their initial true and show green until
     * their own callback redraws them.
     */
    private void updateMyCustomAdapter() {
        updateRelatorioStatus = true;
        myCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts by name ignoring case, then installs a new adapter over the same list, so a filter
     * from the search box is not carried over. Example: "bruno", "Ana", "carla" sorts to Ana,
     * bruno, carla. An empty list also replaces the adapter, so no earlier rows stay on screen.
     */
    private void reorderArray(){

        if(listPacientes.size() == 0){

            setTitle("LISTA VAZIA");

            myCustomAdapter = new CustomAdapter(listPacientes);
            listView.setAdapter(myCustomAdapter);

        } else {

            setTitle("ESCOLHA UM PACIENTE");

            // Collections.sort only calls compare. Names are compared with compareToIgnoreCase, so
            // letter case does not affect the order.
            Collections.sort(listPacientes, new Comparator<Paciente>() {
                @Override
                public int compare(Paciente o1, Paciente o2) {
                    return o1.getNome().toString().compareToIgnoreCase(o2.getNome().toString());
                }

                @Override
                public Comparator<Paciente> reversed() {
                    return null;
                }

                @Override
                public Comparator<Paciente> thenComparing(Comparator<? super Paciente> other) {
                    return null;
                }

                @Override
                public <U extends Comparable<? super U>> Comparator<Paciente> thenComparing(Function<? super Paciente, ? extends U> keyExtractor) {
                    return null;
                }

                @Override
                public <U> Comparator<Paciente> thenComparing(Function<? super Paciente, ? extends U> keyExtractor, Comparator<? super U> keyComparator) {
                    return null;
                }

                @Override
                public Comparator<Paciente> thenComparingDouble(ToDoubleFunction<? super Paciente> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Paciente> thenComparingInt(ToIntFunction<? super Paciente> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Paciente> thenComparingLong(ToLongFunction<? super Paciente> keyExtractor) {
                    return null;
                }

            });

            myCustomAdapter = new CustomAdapter(listPacientes);
            listView.setAdapter(myCustomAdapter);

            // The search watcher is attached only once a non-empty list arrives, so an empty first
            // load leaves the search box without a watcher.
            setupListeners();

            myCustomAdapter.notifyDataSetChanged();

        }

    }

    //Adapter that shows the list of pacientes in the ListView
    public class CustomAdapter extends BaseAdapter {
        /**
         * Holds either listPacientes itself or a filtered list published by getFilter. The full
         * list always stays in the activity's listPacientes.
         */
        private List<Paciente> dataObjects;


        public CustomAdapter(List<Paciente> lista) {
            this.dataObjects = lista;

        }

        /**
         * Used by the search watcher after a deletion, to restore the full list before filtering
         * again.
         */
        public void setDataObjects(List<Paciente> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<Paciente> getDataObjects() {
            return dataObjects;
        }

        /**
         * Returns a new Filter on each call. The Filter API runs performFiltering off the main
         * thread and publishResults on it.
         */
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // Holds the results of a filtering operation in values

                    FilterResults results = new FilterResults();
                    List<Paciente> FilteredArrList = new ArrayList<Paciente>();

                    // A null constraint leaves the results without values
                    if (constraint != null) {
                        // Do the filtering
                        constraint = constraint.toString().toLowerCase();
                        // Filters the adapter's current list, not the full one, so each extra
                        // character narrows the previous result. Example: with Ana, Bruno and
                        // Joana, "a" keeps Ana and Joana, and "an" filters just those two. An
                        // empty constraint keeps every row, because contains("") is always true.
                        if(dataObjects != null && dataObjects.size() > 0){
                            for (Paciente paciente : dataObjects) {
                                if (paciente.getNome().toLowerCase().contains(constraint.toString()))  {
                                    FilteredArrList.add(paciente);
                                }
                            }
                        }
                        results.values = FilteredArrList;
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Update dataobjects with filter result
                    dataObjects = (ArrayList<Paciente>) results.values;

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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a new row on every call, so no recycled view carries a previous row's ball or
         * click listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            TextView cellText = convertView.findViewById(R.id.txtCellText);
            ImageView statusBall = convertView.findViewById(R.id.imgCellStatusBall);
            ImageView bg = convertView.findViewById(R.id.imgCellBackground);

            cellText.setText(dataObjects.get(position).getNome());

            // In "verRelatorio" mode every row shows yellow until the first unapproved-report
            // lookup returns, then green or red from atribuido. In every other mode the row is
            // simply green for atribuido true and red otherwise.
            if (getIntent().getStringExtra("from").equals("verRelatorio")) {

                if (!updateRelatorioStatus) {

                    // getView already runs on the main thread, so each runOnUiThread call here
                    // runs its image update at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusBall.setImageResource(R.mipmap.imgyellowball);
                        }
                    });

                } else {


                    if (dataObjects.get(position).getAtribuido() == true) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusBall.setImageResource(R.mipmap.imggreenball);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusBall.setImageResource(R.mipmap.imgredball);
                            }
                        });
                    }

                }

            } else {

                if (dataObjects.get(position).getAtribuido() == true) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusBall.setImageResource(R.mipmap.imggreenball);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusBall.setImageResource(R.mipmap.imgredball);
                        }
                    });
                }

            }


            // The click is bound to the background image. It reads the row's name from dataObjects
            // when the tap happens, then fetches the full record by that name from the patients
            // reference before routing.
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.listaItemEffect(bg);
                    final Paciente paciente = new Paciente();
                    DatabaseReference databaseReference = ConfiguracaoFirebase.getFirebaseReferencePacientes()
                            .child(dataObjects.get(position).getNome());

                    //Recover Paciente Object by nome
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            // A record without "nome" makes the tap do nothing.
                            if (!snapshot.child("nome").exists()) {
                                return;
                            }

                            paciente.setNome(snapshot.child("nome").getValue().toString());
                            // These four fields are read without an existence check, while
                            // endereco and telefone below fall back to "".
                            paciente.setDatanascimento(snapshot.child("datanascimento").getValue().toString());
                            paciente.setNrocarteirinha(snapshot.child("nrocarteirinha").getValue().toString());
                            paciente.setComplexidade(snapshot.child("complexidade").getValue().toString());
                            paciente.setConvenio(snapshot.child("convenio").getValue().toString());

                            if (snapshot.child("endereco").exists()) {
                                paciente.setEndereco(snapshot.child("endereco").getValue().toString());
                            } else {
                                paciente.setEndereco("");
                            }

                            if (snapshot.child("telefone").exists()) {
                                paciente.setTelefone(snapshot.child("telefone").getValue().toString());
                            } else {
                                paciente.setTelefone("");
                            }

                            // Routes on "from"; each branch forwards the fields its target screen
                            // reads. Every branch except "ver" leaves through startNewActivity
                            // followed by finish(), so this list does not stay on the back stack.
                            if (getIntent().getStringExtra("from").equals("ver")) {

                                createAlertVerOuAtribuir(position, paciente);

                            } else if (getIntent().getStringExtra("from").equals("criarRelatorio") ||
                                       getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {

                                // Chooses the report form by convenio: "FUNDAFFEMG" or "CASSI"
                                // open CompleteDataRelatorioTipo2, and any other value opens
                                // CompleteDataRelatorioTipo1. Both pass on the same fields and the
                                // caller's report mode.
                                if (!paciente.getConvenio().equals("FUNDAFFEMG") &&
                                        !paciente.getConvenio().equals("CASSI")) {

                                    Intent intent = new Intent(ListaPacientes.this, CompleteDataRelatorioTipo1.class);

                                    if(getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {
                                        intent.putExtra("from","criarRelatorioAutonomo");
                                    } else {
                                        intent.putExtra("from","criarRelatorio");
                                    }

                                    intent.putExtra("nome",paciente.getNome());
                                    intent.putExtra("convenio",paciente.getConvenio());
                                    intent.putExtra("complexidade",paciente.getComplexidade());
                                    intent.putExtra("carteirinha",paciente.getNrocarteirinha());
                                    intent.putExtra("datanascimento",paciente.getDatanascimento());


                                    startNewActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(ListaPacientes.this, CompleteDataRelatorioTipo2.class);

                                    if(getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {
                                        intent.putExtra("from","criarRelatorioAutonomo");
                                    } else {
                                        intent.putExtra("from","criarRelatorio");
                                    }

                                    intent.putExtra("nome",paciente.getNome());
                                    intent.putExtra("datanascimento",paciente.getDatanascimento());
                                    intent.putExtra("convenio",paciente.getConvenio());
                                    intent.putExtra("complexidade",paciente.getComplexidade());
                                    intent.putExtra("carteirinha",paciente.getNrocarteirinha());

                                    startNewActivity(intent);

                                    finish();
                                }

                            } else if (getIntent().getStringExtra("from").equals("verRelatorio") ||
                                    getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {

                                // Both report-viewing modes open the monthly report list and keep
                                // the caller's mode in "from".
                                Intent intent = new Intent(ListaPacientes.this, ListaRelatorioMeses.class);

                                if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                                    intent.putExtra("from", "verRelatorioAutonomo");
                                } else {
                                    intent.putExtra("from", "verRelatorio");
                                }

                                intent.putExtra("nome",paciente.getNome());
                                intent.putExtra("convenio",paciente.getConvenio());
                                intent.putExtra("complexidade",paciente.getComplexidade());
                                intent.putExtra("carteirinha",paciente.getNrocarteirinha());
                                intent.putExtra("datanascimento",paciente.getDatanascimento());

                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("fazerCheckin")) {

                                // The three check-in modes differ only in the "from" passed on to
                                // CheckinFazer.
                                Intent intent = new Intent(ListaPacientes.this, CheckinFazer.class);
                                intent.putExtra("nome",myCustomAdapter.getDataObjects().get(position).getNome());

                                intent.putExtra("from","fazerCheckin");

                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("fazerCheckinAutonomo")) {

                                Intent intent = new Intent(ListaPacientes.this, CheckinFazer.class);
                                intent.putExtra("nome",myCustomAdapter.getDataObjects().get(position).getNome());

                                intent.putExtra("from","fazerCheckinAutonomo");

                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("fazerCheckinFuncionario")) {

                                Intent intent = new Intent(ListaPacientes.this, CheckinFazer.class);
                                intent.putExtra("nome",myCustomAdapter.getDataObjects().get(position).getNome());

                                intent.putExtra("from","fazerCheckinFuncionario");

                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("adminMontarListaGastos") ||
                                       getIntent().getStringExtra("from").equals("funcionarioListarGastos") ||
                                       getIntent().getStringExtra("from").equals("adminListarGastos")) {

                                // Passes the caller's "from" through unchanged, so
                                // ListaControleGastos receives the same expense mode that opened
                                // this list.
                                Intent intent = new Intent(ListaPacientes.this, ListaControleGastos.class);
                                intent.putExtra("nomePaciente",myCustomAdapter.getDataObjects().get(position).getNome());
                                intent.putExtra("from",getIntent().getStringExtra("from"));
                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("adminVerListaGastos") ||
                                       getIntent().getStringExtra("from").equals("funcionarioVerListaGastos")) {

                                Intent intent = new Intent(ListaPacientes.this, ListaControleGastosMeses.class);
                                intent.putExtra("nomePaciente",myCustomAdapter.getDataObjects().get(position).getNome());
                                intent.putExtra("from",getIntent().getStringExtra("from"));
                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").equals("verCheckin") ||
                                       getIntent().getStringExtra("from").equals("verCheckinAutonomo") ||
                                       getIntent().getStringExtra("from").equals("verCheckinFuncionario")) {

                                Intent intent = new Intent(ListaPacientes.this, ListaCheckinMeses.class);

                                // Shortens the check-in viewing modes for ListaCheckinMeses:
                                // "verCheckinAutonomo" becomes "verAutonomo" and
                                // "verCheckinFuncionario" becomes "verFuncionario". "databaseid"
                                // and "nomeFuncionario" are passed straight through from the
                                // caller.
                                if (getIntent().getStringExtra("from").equals("verCheckin")) {
                                    intent.putExtra("from","verCheckin");
                                } else if (getIntent().getStringExtra("from").equals("verCheckinAutonomo")) {
                                    intent.putExtra("from","verAutonomo");
                                } else if (getIntent().getStringExtra("from").equals("verCheckinFuncionario")) {
                                    intent.putExtra("from","verFuncionario");
                                }

                                intent.putExtra("nomePaciente",myCustomAdapter.getDataObjects().get(position).getNome());
                                intent.putExtra("databaseid",getIntent().getStringExtra("databaseid"));
                                intent.putExtra("nomeFuncionario",getIntent().getStringExtra("nomeFuncionario"));
                                startNewActivity(intent);
                                finish();

                            } else if (getIntent().getStringExtra("from").toLowerCase().contains("calendario")) {

                                Intent intent = new Intent(ListaPacientes.this, CalendarioPaciente.class);
                                intent.putExtra("nomePaciente",myCustomAdapter.getDataObjects().get(position).getNome());
                                intent.putExtra("from",getIntent().getStringExtra("from"));

                                startNewActivity(intent);
                                finish();

                            }

                        }


                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });


                }
            });

            return convertView;
        }



    }

    //set eventListener to the edittext to search the list view
    private void setupListeners(){
        // Typing narrows the adapter's current list. When the text gets shorter, the full list is
        // restored first and then filtered. Example: "an" back to "a" restores all patients and
        // filters them by "a".
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the edit, so onTextChanged can tell a deletion from an
                // insertion.
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listPacientes);
                }

                // Filtering is asynchronous. The notifyDataSetChanged that follows redraws the
                // current data, and publishResults redraws again with the filtered list.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Length of the search text before the most recent edit; written in beforeTextChanged and read
     * in onTextChanged.
     */
    private int previousLength;

    /**
     * Opens CompleteDataRelatorioTipo1 for the patient at position in the given list and adds the
     * page number as "numPag", then leaves this screen.
     */
    private void recoverNumPagRelatorio(List<Paciente> listPacientes, int position, long numReport) {
        Intent intent = new Intent(ListaPacientes.this, CompleteDataRelatorioTipo1.class);

        //Passando os parametros para a CompleteDataRelatorioTipo1
        intent.putExtra("nome",listPacientes.get(position).getNome());
        intent.putExtra("convenio",listPacientes.get(position).getConvenio());
        intent.putExtra("complexidade",listPacientes.get(position).getComplexidade());
        intent.putExtra("carteirinha",listPacientes.get(position).getNrocarteirinha());
        intent.putExtra("datanascimento",listPacientes.get(position).getDatanascimento());
        intent.putExtra("numPag",numReport);

        startNewActivity(intent);

        finish();
    }

    /**
     * Three-button dialog for "ver": view/edit the patient, or assign a funcionario. position
     * indexes the adapter's current list, which may be filtered; paciente is the record loaded for
     * that row.
     */
    private void createAlertVerOuAtribuir(int position, Paciente paciente){
        //Create alertDialog in order to ask for VER/EDITAR or ATRIBUIR
        AlertDialog.Builder builder = new AlertDialog.Builder(ListaPacientes.this);
        View view = getLayoutInflater().inflate(R.layout.alertdialog3button, null);
        builder.setView(view);
        Button buttonVerEditar = view.findViewById(R.id.btnAlertDialog3Btn1);
        buttonVerEditar.setText("VER/EDITAR");
        Button buttonAtribuir = view.findViewById(R.id.btnAlertDialog3Btn2);
        buttonAtribuir.setText("ATRIBUIR FUNCIONÁRIO");
        Button buttonCancelar = view.findViewById(R.id.btnAlertDialog3Btn3);
        buttonCancelar.setText("CANCELAR");
        builder.setMessage("Você deseja VER/EDITAR dados do paciente ou ATRIBUIR um funcionário a estes paciente");

        alertDialog = builder.create();
        alertDialog.show();

        //configure what buttons do when clicked of AlertDialog
        buttonVerEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when click on VER/EDITAR goes to CompleteDataPaciente Activity to see paciente details

                Intent intent = new Intent(ListaPacientes.this, CompleteDataPaciente.class);
                // This dialog is only built from the "ver" branch of the row tap, so "editar" is
                // always set here.
                if(getIntent().getStringExtra("from").equals("ver")){
                    intent.putExtra("from","editar");
                }
                //recover paciente details
                intent.putExtra("nome",paciente.getNome());
                intent.putExtra("datanascimento",paciente.getDatanascimento());
                intent.putExtra("nrocarteirinha",paciente.getNrocarteirinha());
                intent.putExtra("complexidade",paciente.getComplexidade());
                intent.putExtra("convenio",paciente.getConvenio());
                intent.putExtra("endereco",paciente.getEndereco());
                intent.putExtra("telefone",paciente.getTelefone());

                startNewActivity(intent);
                finish();

            }
        });

        buttonAtribuir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when click on ATRIBUIR FUNCIONARIO goes to ListaUsuarios Activity to choose employee to attribute

                Intent intent = new Intent(ListaPacientes.this, ListaUsuarios.class);
                if(getIntent().getStringExtra("from").equals("ver")){
                    intent.putExtra("from","atribuir");
                }
                //pass paciente name
                intent.putExtra("nomepaciente",myCustomAdapter.getDataObjects().get(position).getNome());
                startNewActivity(intent);
                finish();


            }
        });

        // Hiding keeps the dialog instance; tapping another row builds a fresh dialog.
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide alertDialog

                alertDialog.hide();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has a back item and a question-mark help item, both handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both item ids are tested one after the other, and the method always ends in the
        // superclass handler.
        int id = item.getItemId();

        if(id == R.id.menuBackAndQuestionMarkBack){
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        if(id == R.id.menuBackAndQuestionMarkQuestionMark){
            //click on question mark to see dialog info
            AlertDialog.Builder builder = new AlertDialog.Builder(ListaPacientes.this);

            // The help text depends on "from". Any mode not listed, such as the expense and
            // calendar modes, gets the one-line default message.
            if(getIntent().getStringExtra("from").equals("ver") ||
                    getIntent().getStringExtra("from").equals("criarRelatorio") ||
                    getIntent().getStringExtra("from").equals("verCheckin") ||
                    getIntent().getStringExtra("from").equals("verCheckinFuncionario") ||
                    getIntent().getStringExtra("from").equals("verCheckinAutonomo")){
                builder.setMessage("Essa é a lista de todos os pacientes cadastrados. " +
                        "\nCaso a lista esteja vazia, nenhum paciente foi cadastrado." +
                        "\n\nClique em um paciente para ver, editar seus dados, para atribuí-lo a um funcionário ou para fazer o relatório.\nO sinal verde significa que este paciente possui ao menos um funcionário já atribuído.\n\nO sinal vermelho significa que este paciente NÃO possui nenhum funcionário atribuído.");

            } else if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo") ||
                    getIntent().getStringExtra("from").equals("fazerCheckinAutonomo") ||
                    getIntent().getStringExtra("from").equals("fazerCheckinFuncionario") ||
                    getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")) {

                builder.setMessage("Essa é a lista de todos os pacientes cadastrados. " +
                        "\nClique em um paciente para fazer o relatório." +
                        "\n\nCaso a lista esteja vazia, nenhum paciente foi atribuído a você ainda. " +
                        "\nInforme o administrativo da empresa.");

            } else if (getIntent().getStringExtra("from").equals("verRelatorio")) {

                // Matches the colouring used in "verRelatorio" mode: green when no unapproved
                // report exists for the patient.
                builder.setMessage("Essa é a lista de todos os pacientes cadastrados. " +
                        "\nCaso a lista esteja vazia, nenhum paciente foi cadastrado." +
                        "\n\nClique em um paciente para ver os relatórios dele." +
                        "\nO sinal verde significa que todos os relatórios do paciente foram aprovados." +
                        "\n\nO sinal vermelho significa que existe ao menos um relatório não aprovado.");

            } else {
                builder.setMessage("Essa é a lista de todos os pacientes.");
            }

            // The positive button needs no action, because the AlertDialog button closes the
            // dialog on its own.
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nothing goes here
                }
            });

            alertDialog = builder.create();
            alertDialog.show();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to the home screen for the role that "from" names. The admin test runs first, then
     * autonomo, then funcionario. Example: "verCheckinFuncionario" contains neither "admin" nor
     * "autonomo", so it opens UserFuncionarioActivity. A "from" that matches no group leaves the
     * user on this screen.
     */
    private void goBack() {
        if (getIntent().getStringExtra("from").equals("ver") ||
                getIntent().getStringExtra("from").equals("criarRelatorio") ||
                getIntent().getStringExtra("from").equals("fazerCheckin") ||
                getIntent().getStringExtra("from").equals("verCheckin") ||
                getIntent().getStringExtra("from").equals("adminMontarListaGastos") ||
                getIntent().getStringExtra("from").equals("adminListarGastos") ||
                getIntent().getStringExtra("from").equals("adminVerListaGastos") ||
                getIntent().getStringExtra("from").toLowerCase().contains("admin") ||
                getIntent().getStringExtra("from").equals("verRelatorio")) {

            // Goes through startNewActivity so the attached listener is removed before leaving.
            startNewActivity(new Intent(ListaPacientes.this, UserAdminActivity.class));
            finish();

        } else if (getIntent().getStringExtra("from").equals("criarRelatorioAutonomo") ||
                getIntent().getStringExtra("from").equals("fazerCheckinAutonomo") ||
                getIntent().getStringExtra("from").equals("verRelatorioAutonomo") ||
                getIntent().getStringExtra("from").toLowerCase().contains("autonomo") ||
                getIntent().getStringExtra("from").equals("verCheckinAutonomo")) {

            startNewActivity(new Intent(ListaPacientes.this, UserAutonomoActivity.class));
            finish();

        } else if (getIntent().getStringExtra("from").equals("fazerCheckinFuncionario") ||
                getIntent().getStringExtra("from").equals("funcionarioVerListaGastos") ||
                getIntent().getStringExtra("from").equals("funcionarioListarGastos") ||
                getIntent().getStringExtra("from").toLowerCase().contains("funcionario") ||
                getIntent().getStringExtra("from").equals("verCheckinFuncionario")){

            startNewActivity(new Intent(ListaPacientes.this, UserFuncionarioActivity.class));
            finish();

        }
    }

    /**
     * Replaces the default back behaviour with goBack, so the user lands on the role home screen
     * instead of the previous back-stack entry; super is not called.
     */
    @Override
    public void onBackPressed() {

        goBack();

    }

}
