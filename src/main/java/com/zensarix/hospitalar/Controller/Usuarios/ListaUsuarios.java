/*
 * Shows a searchable list of users, sorted by name, read from the Firebase Realtime Database in
 * one of several modes chosen by the "from" intent extra. A tapped row either opens another screen
 * or, in "atribuir" mode, assigns the user to the patient named by the "nomepaciente" extra or
 * removes that assignment. recoverItems picks a loader for the mode. Each loader registers a
 * listener whose callbacks rebuild listUsuarios, mostly through configCellAndAddToArray, and then
 * call reorderArray, which sets the title, marks assigned users, sorts the list and binds a new
 * CustomAdapter. The listeners stay attached until startNewActivity detaches them, and every
 * startActivity call on this screen goes through it. The "from" extra is compared with equals and
 * never checked for null, so every caller must supply it.
 */
package com.zensarix.hospitalar.Controller.Usuarios;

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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Checkin.ListaCheckinMeses;
import com.zensarix.hospitalar.Controller.HoraTrabalho.ListaHoraTrabalho;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantao;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListaUsuarios extends AppCompatActivity {

    /**
     * Holds the most recently built dialog, so the navigation paths can dismiss it. Each create*
     * method and the help menu replace it.
     */
    AlertDialog alertDialog;
    /**
     * Holds the full, unfiltered rows for the current mode. Loaders replace it with a new list
     * before refilling it. The adapter's search filter swaps only the adapter's own reference, so
     * this list stays whole.
     */
    List<Usuario> listUsuarios;
    ListView listView;
    /**
     * Text length recorded just before each edit. The TextWatcher compares it with the new length
     * to detect a deletion.
     */
    private int previousLength;
    /**
     * Keeps setupListeners from stacking a second TextWatcher on edtSearch each time reorderArray
     * rebinds the list.
     */
    private boolean searchListenerAdded = false;
    EditText edtSearch;
    /**
     * Rebuilt by every reorderArray call. The TextWatcher and the click handlers read this field
     * at the moment they run, so they always use the newest adapter.
     */
    CustomAdapter myCustomAdapter;
    /**
     * Ids of users already assigned to the patient. It is filled only in "atribuir" mode and stays
     * null in the other modes.
     */
    List<String> listUsuariosAtribuidos;
    /**
     * One listener per loader mode, paired with the reference on the next line. Each pair stays
     * null until its loader runs, and startNewActivity only detaches references that are non-null.
     */
    ValueEventListener valueEventListener = null, valueEventListenerInativos = null, valueEventListenerCandidatos = null, valueEventListenerAutorizar = null;
    DatabaseReference valueEventRef = null, valueEventRefInativos = null, valueEventRefCandidatos = null, valueEventRefAutorizar = null;
    // One listener per candidate, each on its own reference
    List<DatabaseReference> valueEventRefsCandidatos = new ArrayList<>();
    /**
     * Kept index-aligned with valueEventRefsCandidatos: entry c here was registered on reference c
     * there.
     */
    List<ValueEventListener> valueEventListenersCandidatos = new ArrayList<>();




    /**
     * Builds an empty placeholder dialog first, so goBack and the click handlers can call
     * alertDialog.dismiss() even before any dialog has been shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_usuarios);
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
    }


    /**
     * Locks portrait orientation, binds the views, and then dispatches on "from". Loaders run only
     * when a Firebase user is signed in. Otherwise the title shows an error and the list stays
     * empty. A "from" value that matches no branch loads nothing and leaves the "Carregando
     * dados..." title in place.
     */
    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaUsuarios);
        edtSearch = findViewById(R.id.edtListaUsuariosActivityProcurar);
        listUsuarios = new ArrayList<>();
        setTitle("Carregando dados...");

        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            // "autorizar" lists the users still waiting for approval.
            if(getIntent().getStringExtra("from").equals("autorizar")){
                setListValuesAndRefreshScreenAutorizar();
            } else if(getIntent().getStringExtra("from").equals("ver") || getIntent().getStringExtra("from").equals("adminHorarioTrabalho") || getIntent().getStringExtra("from").equals("verAdminAdministrativos")||getIntent().getStringExtra("from").equals("verAdminFuncionarios")||getIntent().getStringExtra("from").equals("verAdminAutonomos")) {
                setListValuesAndRefreshScreenVer();
            } else if(getIntent().getStringExtra("from").equals("atribuir")){
                // The assigned ids are read once and asynchronously. reorderArray marks users
                // against whatever ids this list holds at the time it runs.
                setListUsuariosAtribuidos();
                setListValuesAndRefreshScreenVer();
            } else if(getIntent().getStringExtra("from").equals("inativos")){
                setListValuesAndRefreshScreenVerInativos();
            } else if(getIntent().getStringExtra("from").equals("candidatos")){
                setListValuesAndRefreshScreenVerCandidatos();
            } else if(getIntent().getStringExtra("from").equals("checkin") || getIntent().getStringExtra("from").equals("verCheckin")){
                setListValuesAndRefreshScreenVer();
            }
        }else{
            setTitle("ERRO ENCONTRADO. LIGAR SUPORTE.");
        }

    }

    /**
     * Reads the candidate ids once from the shift node named by the "id" extra. Each child key
     * there is a user id. Every candidate then gets a persistent listener on that user's
     * basic-data node, which supplies the row's fields.
     */
    private void setListValuesAndRefreshScreenVerCandidatos() {
        DatabaseReference listaDeFuncionarios = ConfiguracaoFirebase.getFirebaseReferencePlantao().child(getIntent().getStringExtra("id")).child("funcionarios");

        listaDeFuncionarios.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()){
                    // Reset once before the per-candidate reads; each of those reads adds its
                    // candidate.
                    listUsuarios = new ArrayList<>();
                    for(DataSnapshot ds: snapshot.getChildren()) {
                        String idFuncionario = ds.getKey();
                        configCellAndAddToArrayCandidatos(idFuncionario);
                    }
                }
                // With no candidates this shows LISTA VAZIA. Each candidate's listener calls
                // reorderArray again when its data arrives.
                reorderArray();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

    }

    /**
     * Registers a persistent listener on one candidate's basic-data node. Of that node's children,
     * only "usuario" becomes a row, and all six fields read below must be present under it. Unlike
     * configCellAndAddToArray, this method sets neither the version nor the login email.
     */
    private void configCellAndAddToArrayCandidatos(String idFuncionario) {
        valueEventListenerCandidatos = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A change to the candidate's node replaces the row listed before.
                for(int u = listUsuarios.size() - 1; u >= 0; u--){
                    if(idFuncionario.equals(listUsuarios.get(u).getId())){
                        // The loop walks from the end, so a removal only shifts entries already
                        // checked. Example: ids [x, y, x] with idFuncionario x removes index 2,
                        // then index 0, leaving [y].
                        listUsuarios.remove(u);
                    }
                }
                // If the candidate's node no longer exists, the old row stays removed and nothing
                // replaces it.
                if(snapshot.exists()){
                    for(DataSnapshot ds: snapshot.getChildren()) {
                        if(ds.getKey().equals("usuario")){
                            Usuario usuario = new Usuario();
                            usuario.setNome(ds.child("nome").getValue().toString());
                            usuario.setTelefone(ds.child("telefone").getValue().toString());
                            usuario.setDatanascimento(ds.child("datanascimento").getValue().toString());
                            usuario.setNroconselho(ds.child("nroconselho").getValue().toString());
                            usuario.setTipousuario(ds.child("tipousuario").getValue().toString());
                            usuario.setFuncao(ds.child("funcao").getValue().toString());
                            // The id comes from the shift's child key, not from this snapshot, so
                            // it matches the key used by the removal loop above.
                            usuario.setId(idFuncionario);

                            listUsuarios.add(usuario);
                        }
                    }
                }
                reorderArray();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };


        DatabaseReference refCandidato = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(idFuncionario).getRef();
        // Every candidate's reference and listener are kept, so startNewActivity removes them all.
        valueEventRefCandidatos = refCandidato;
        valueEventRefsCandidatos.add(refCandidato);
        valueEventListenersCandidatos.add(valueEventListenerCandidatos);
        // The listener fires once with the current data, and again on every later change to this
        // user's node.
        refCandidato.addValueEventListener(valueEventListenerCandidatos);


    }

    /**
     * Lists users from the separate inactive-users reference, skipping the same pending types that
     * the approved list skips. Every child must carry a "user type" value, because equals is
     * called on it directly.
     */
    private void setListValuesAndRefreshScreenVerInativos() {
        valueEventListenerInativos = new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                listUsuarios = new ArrayList<>();
                if(snapshot.exists()){
                    for(DataSnapshot ds: snapshot.getChildren()) {
                        if(ds.child("user type").getValue().equals("AGUARDANDO") || ds.child("user type").getValue().equals("COMPLETAR DADOS")) {
                            //Faço nada...
                        } else {
                            configCellAndAddToArray(ds);
                        }
                        // Runs once per child, so the list is re-sorted and rebound N times per
                        // update. The last call shows the complete list.
                        reorderArray();
                    }
                } else {
                    // Covers an empty inactive node, which would otherwise never reach
                    // reorderArray and would keep the loading title.
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        valueEventRefInativos = ConfiguracaoFirebase.getFirebaseReferenceUsuariosInativos().getRef();
        valueEventRefInativos.addValueEventListener(valueEventListenerInativos);
    }

    /**
     * Loads approved users from the basic-data reference for the general, check-in, assignment and
     * admin modes. The node is not checked for existence. With no children, the loop never runs,
     * reorderArray is never called, and the loading title stays.
     */
    private void setListValuesAndRefreshScreenVer() {
        valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                    listUsuarios = new ArrayList<>();
                    for(DataSnapshot ds: snapshot.getChildren()) {
                        if(ds.child("user type").getValue().equals("AGUARDANDO") || ds.child("user type").getValue().equals("COMPLETAR DADOS")) {
                            //Faço nada...
                        } else {
                            // The admin modes narrow the list to one user type; "checkin", "ver",
                            // "atribuir", "verCheckin" and "adminHorarioTrabalho" show every
                            // approved user.
                            if(getIntent().getStringExtra("from").equals("checkin") || getIntent().getStringExtra("from").equals("ver") || getIntent().getStringExtra("from").equals("atribuir") || getIntent().getStringExtra("from").equals("verCheckin") || getIntent().getStringExtra("from").equals("adminHorarioTrabalho")){
                                configCellAndAddToArray(ds);
                            } else if(getIntent().getStringExtra("from").equals("verAdminAdministrativos")){
                                // The filter uses the node-level "user type" value, not the
                                // "tipousuario" field under "usuario" that ends up in the row.
                                if(ds.child("user type").getValue().equals("ADMINISTRATIVO")){
                                    configCellAndAddToArray(ds);
                                }
                            } else if(getIntent().getStringExtra("from").equals("verAdminFuncionarios")){
                                if(ds.child("user type").getValue().equals("FUNCIONARIO")){
                                    configCellAndAddToArray(ds);
                                }
                            } else if(getIntent().getStringExtra("from").equals("verAdminAutonomos")){
                                if(ds.child("user type").getValue().equals("AUTONOMO")){
                                    configCellAndAddToArray(ds);
                                }
                            }
                        }
                        // As in the inactive loader, this rebinds after every child, and the final
                        // pass holds the whole filtered list.
                        reorderArray();
                    }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        // Watches the whole basic-data node, so any change to any user rebuilds this list from
        // scratch.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().getRef();
        valueEventRef.addValueEventListener(valueEventListener);
    }

    /**
     * Detaches every listener this screen registered, then starts the next screen. Callers call
     * finish() right after. Without the detach, later database changes would keep rebuilding the
     * list and adapter of a finished activity. The candidate listeners are removed pairwise by
     * their shared index.
     */
    private void startNewActivity(Intent i) {
        if(valueEventRef != null){
            valueEventRef.removeEventListener(valueEventListener);
        }

        if (valueEventRefInativos != null){
            valueEventRefInativos.removeEventListener(valueEventListenerInativos);
        }

        for (int c = 0; c < valueEventRefsCandidatos.size(); c++){
            valueEventRefsCandidatos.get(c).removeEventListener(valueEventListenersCandidatos.get(c));
        }

        if (valueEventRefAutorizar != null){
            valueEventRefAutorizar.removeEventListener(valueEventListenerAutorizar);
        }

        startActivity(i);
    }

    /**
     * Lists only users whose "user type" is "AGUARDANDO". Users marked "COMPLETAR DADOS" are left
     * out here as well.
     */
    private void setListValuesAndRefreshScreenAutorizar() {
        valueEventListenerAutorizar = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The list is rebuilt from scratch on each change, as in the other lists.
                    listUsuarios = new ArrayList<>();
                    for(DataSnapshot ds: snapshot.getChildren()) {
                        if(ds.child("user type").getValue().equals("AGUARDANDO")) {
                            configCellAndAddToArray(ds);
                        }
                        reorderArray();
                    }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        // This is the same reference the approved-users loader uses. A separate field keeps it, so
        // startNewActivity detaches this listener as well.
        valueEventRefAutorizar = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().getRef();
        valueEventRefAutorizar.addValueEventListener(valueEventListenerAutorizar);
    }

    /**
     * Turns one user snapshot into a row in listUsuarios. The six fields checked below are
     * required, while the version and login are optional and get placeholders. Callers reset
     * listUsuarios before their loop, so rows are never duplicated within one pass.
     */
    private void configCellAndAddToArray(DataSnapshot ds) {
        if(ds.child("usuario").child("nome").exists() && ds.child("usuario").child("telefone").exists() && ds.child("usuario").child("datanascimento").exists() && ds.child("usuario").child("nroconselho").exists() && ds.child("usuario").child("tipousuario").exists() && ds.child("usuario").child("funcao").exists()) {
            Usuario usuario = new Usuario();
            usuario.setNome(ds.child("usuario").child("nome").getValue().toString());
            usuario.setTelefone(ds.child("usuario").child("telefone").getValue().toString());
            usuario.setDatanascimento(ds.child("usuario").child("datanascimento").getValue().toString());
            usuario.setNroconselho(ds.child("usuario").child("nroconselho").getValue().toString());
            usuario.setTipousuario(ds.child("usuario").child("tipousuario").getValue().toString());
            usuario.setFuncao(ds.child("usuario").child("funcao").getValue().toString());
            usuario.setId(ds.getKey());
            // A missing version reads as "Aguardando primeiro login" for pending users and as
            // "Desatualizada" everywhere else.
            if(ds.child("usuario").child("version").exists()){
                usuario.setVersao(ds.child("usuario").child("version").getValue().toString());
            }else{
                if(getIntent().getStringExtra("from").equals("autorizar")){
                    usuario.setVersao("Aguardando primeiro login");
                }else{
                    usuario.setVersao("Desatualizada");
                }
            }

            // The login email is shown elsewhere, so a missing one gets a readable placeholder
            // instead of being left unset.
            if(ds.child("usuario").child("userLogin").exists()){
                usuario.setEmail(ds.child("usuario").child("userLogin").getValue().toString());
            }else{
                usuario.setEmail("Aguardando usuário atualizar o APP");
            }

            listUsuarios.add(usuario);
        }else{
            // An incomplete user gets no row. Instead, its key is recorded under AAA-ERROS/USUARIO
            // with the current date, and each callback that sees the node still incomplete
            // rewrites that entry.
            ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("USUARIO").child(ds.getKey()).setValue(Constant.getCurrentDate());
        }
    }



    //Carrega os ids dos funcionários já atribuídos ao paciente, usados para definir a cor da célula
    private void setListUsuariosAtribuidos() {
        // The list is created right away, before the read returns, so reorderArray's loop over it
        // works even if no ids have arrived yet.
        listUsuariosAtribuidos = new ArrayList<>();
        // Patients are keyed by the "nomepaciente" extra, the same key used by the assign and
        // remove writes below.
        DatabaseReference reference = ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomepaciente")).child("funcionarios");
        if(reference != null){
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if(dataSnapshot != null){
                            // Each key is a user id, the same value Usuario.getId() holds, which
                            // is what reorderArray compares against.
                            listUsuariosAtribuidos.add(dataSnapshot.getKey().toString());
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

    }

    /**
     * Sets the title for the mode, marks the assigned users, sorts by name, and binds a fresh
     * adapter to listUsuarios. Text already typed in the search box is not applied to the new
     * adapter until the next edit.
     */
    private void reorderArray() {
        // An empty list changes the title and empties the list view.
        if(listUsuarios.size()==0) {
            setTitle("LISTA VAZIA");
            listView.setAdapter(null);
        }else{
            // Three modes share the same title. "ver" gets the identical title through its own
            // branch.
            if(getIntent().getStringExtra("from").equals("autorizar") || getIntent().getStringExtra("from").equals("verCheckin") || getIntent().getStringExtra("from").equals("adminHorarioTrabalho")){
                setTitle("LISTA DE FUNCIONÁRIOS");
            }else if(getIntent().getStringExtra("from").equals("ver")){
                setTitle("LISTA DE FUNCIONÁRIOS");
            }else if(getIntent().getStringExtra("from").equals("atribuir")){
                setTitle("ATRIBUA A UM FUNCIONÁRIO");
            }else if(getIntent().getStringExtra("from").equals("inativos")){
                setTitle("FUNCIONÁRIOS INATIVOS");
            }else if(getIntent().getStringExtra("from").equals("candidatos")){
                setTitle("CANDIDATOS AO PLANTÃO");
            }else if(getIntent().getStringExtra("from").equals("checkin")){
                setTitle("CHECKIN DE QUEM?");
            }else if(getIntent().getStringExtra("from").equals("verAdminAdministrativos")){
                setTitle("ADMINISTRATIVOS");
            }else if(getIntent().getStringExtra("from").equals("verAdminFuncionarios")){
                setTitle("FUNCIONÁRIOS");
            }else if(getIntent().getStringExtra("from").equals("verAdminAutonomos")){
                setTitle("AUTÔNOMOS");
            }

            // This step only ever sets the flag. Clearing it for a user who is no longer assigned
            // is left to removeAtribuicao.
            if(getIntent().getStringExtra("from").equals("atribuir")) {
                for(Usuario usuario : listUsuarios){
                    for(String idAtribuido : listUsuariosAtribuidos){
                        if(usuario.getId().equals(idAtribuido)){
                            usuario.setAlreadyAtribuidoAoPaciente(true);
                        }
                    }
                }
            }
            // Sorting ignores case, so "ana", "Bruno" and "carla" keep that order instead of the
            // uppercase name coming first. getNome() is never null here, because every row's name
            // comes from toString().
            Collections.sort(listUsuarios, new Comparator<Usuario>() {
                @Override
                public int compare(Usuario lhs, Usuario rhs) {
                    return lhs.getNome().toString().compareToIgnoreCase(rhs.getNome().toString());
                }
            });
            // The adapter receives the listUsuarios reference itself. Until the first filter runs,
            // edits to that list show up in the rows.
            myCustomAdapter = new CustomAdapter(listUsuarios);
            listView.setAdapter(myCustomAdapter);
            // The TextWatcher is added once; it works on whichever adapter is current.
            if(!searchListenerAdded){
                searchListenerAdded = true;
                setupListeners();
            }
            // Tells the new adapter its data is ready, right after it is attached.
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the search box's TextWatcher. A filter narrows the adapter's data in place, so typing
     * more only needs to filter the rows already shown. A deletion first restores the full
     * listUsuarios and then filters again. Example: after "ana" narrows the rows, deleting to "an"
     * resets to every user and then keeps the names containing "an".
     */
    private void setupListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength=edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A shorter text means a character was removed. The narrowed rows could be missing
                // matches, so filtering restarts from the full list.
                if(previousLength > edtSearch.getText().length()){
                    myCustomAdapter.setDataObjects(listUsuarios);
                }
                // Filter.filter runs performFiltering off the UI thread and publishResults on it,
                // so the rows change shortly after this call.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Backs the ListView. dataObjects is either listUsuarios itself or a filtered copy. The click
     * handlers read rows through getDataObjects, so a position always refers to the row on screen.
     */
    public class CustomAdapter extends BaseAdapter {

        private List<Usuario>  dataObjects;

        public List<Usuario> getDataObjects() {
            return dataObjects;
        }

        public void setDataObjects(List<Usuario> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public CustomAdapter(List<Usuario>  dataObjects) {
            this.dataObjects = dataObjects;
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


        /**
         * Builds a new Filter on every call. It matches names by case-insensitive substring.
         * Example: "an" matches "Ana" and "Joana" but not "Bruno". An empty query matches every
         * name, since contains("") is true, and this brings the full list back after the box is
         * cleared.
         */
        public Filter getFilter(){
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<Usuario> tempList= new ArrayList<>();
                    //constraint is the result from text you want to filter against.
                    //dataObjects is the data set you will filter from
                    if(constraint != null) {
                        if(dataObjects != null){
                            if(dataObjects.size() > 0){
                                for (Usuario object : dataObjects) {
                                    if (object.getNome().toLowerCase().contains(constraint.toString().toLowerCase()))
                                        tempList.add(object);
                                }
                            }
                        }
                        filterResults.values = tempList;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces only the adapter's list, so listUsuarios keeps every row for the
                    // reset the watcher does on deletion.
                    dataObjects = (ArrayList<Usuario>) results.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a fresh cell for each call and shows the name and app version. In "atribuir"
         * mode the background turns blue for users already assigned to the patient.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.usuarios_lista_cell, null);

            final TextView txtNome = view.findViewById(R.id.txtUsuariosAguardandoText);
            TextView versao = view.findViewById(R.id.txtUsuariosAguardandoVersion);
            final ImageView fundo = view.findViewById(R.id.imgUsuariosAguardandoBackground);
            Usuario user = dataObjects.get(position);

            txtNome.setText(user.getNome());
            versao.setText("Versão: " + user.getVersao());

            if (getIntent().getStringExtra("from").equals("atribuir")){

                if(user.getAlreadyAtribuidoAoPaciente()){
                    ListaUsuarios.this.runOnUiThread(new Runnable() {
                        public void run() {
                            fundo.setImageResource(R.mipmap.imgcellbgblue);
                        }
                    });
                }
            }

            // Taps are taken on the background image. The row is looked up again at tap time
            // through myCustomAdapter, so the position refers to the adapter current when the tap
            // happens.
            fundo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In assignment mode a tap opens a dialog: removal for an assigned user,
                    // confirmation for an unassigned one. It does not leave the screen.
                    if(getIntent().getStringExtra("from").equals("atribuir")) {
                        if (myCustomAdapter.getDataObjects().get(position).getAlreadyAtribuidoAoPaciente()) {
                            createAlertAlreadyAtribuido(myCustomAdapter.getDataObjects().get(position).getNome(), myCustomAdapter.getDataObjects().get(position).getId());
                        }else{
                            createAlertAtribuir(myCustomAdapter.getDataObjects().get(position).getNome(), myCustomAdapter.getDataObjects().get(position).getId());
                        }
                    } else if (getIntent().getStringExtra("from").equals("checkin")){
                        Intent i = new Intent(ListaUsuarios.this, ListaCheckinMeses.class);
                        // keepSynced keeps this user's nodes cached and in sync locally, so the
                        // next screen can read them without waiting for the network.
                        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(myCustomAdapter.getDataObjects().get(position).getId()).keepSynced(true);
                        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(myCustomAdapter.getDataObjects().get(position).getId()).keepSynced(true);
                        // The check-in months screen is opened in its "ver" mode, and the chosen
                        // user's details and database id are passed along.
                        i.putExtra("from", "ver");
                        i.putExtra("nome", myCustomAdapter.getDataObjects().get(position).getNome());
                        i.putExtra("datanascimento", myCustomAdapter.getDataObjects().get(position).getDatanascimento());
                        i.putExtra("nroconselho", myCustomAdapter.getDataObjects().get(position).getNroconselho());
                        i.putExtra("telefone", myCustomAdapter.getDataObjects().get(position).getTelefone());
                        i.putExtra("funcao", myCustomAdapter.getDataObjects().get(position).getFuncao());
                        i.putExtra("email", myCustomAdapter.getDataObjects().get(position).getEmail());
                        i.putExtra("tipousuario", myCustomAdapter.getDataObjects().get(position).getTipousuario());
                        i.putExtra("databaseid", myCustomAdapter.getDataObjects().get(position).getId());
                        alertDialog.dismiss();
                        startNewActivity(i);
                        finish();
                    }else if (getIntent().getStringExtra("from").equals("verCheckin")){
                        // Opens the patient list in "verCheckin" mode for the chosen user, passing
                        // that user's details.
                        Intent i = new Intent(ListaUsuarios.this, ListaPacientes.class);
                        i.putExtra("from", "verCheckin");
                        i.putExtra("nomeFuncionario", myCustomAdapter.getDataObjects().get(position).getNome());
                        i.putExtra("datanascimento", myCustomAdapter.getDataObjects().get(position).getDatanascimento());
                        i.putExtra("nroconselho", myCustomAdapter.getDataObjects().get(position).getNroconselho());
                        i.putExtra("telefone", myCustomAdapter.getDataObjects().get(position).getTelefone());
                        i.putExtra("funcao", myCustomAdapter.getDataObjects().get(position).getFuncao());
                        i.putExtra("email", myCustomAdapter.getDataObjects().get(position).getEmail());
                        i.putExtra("tipousuario", myCustomAdapter.getDataObjects().get(position).getTipousuario());
                        i.putExtra("databaseid", myCustomAdapter.getDataObjects().get(position).getId());
                        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(myCustomAdapter.getDataObjects().get(position).getId()).keepSynced(true);
                        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(myCustomAdapter.getDataObjects().get(position).getId()).keepSynced(true);
                        alertDialog.dismiss();
                        startNewActivity(i);
                        finish();
                    }else if (getIntent().getStringExtra("from").equals("adminHorarioTrabalho")){
                        // Opens the chosen user's working hours.
                        Intent i = new Intent(ListaUsuarios.this, ListaHoraTrabalho.class);
                        i.putExtra("from", "adminHorarioTrabalho");
                        i.putExtra("nomeFuncionario", myCustomAdapter.getDataObjects().get(position).getNome());
                        i.putExtra("datanascimento", myCustomAdapter.getDataObjects().get(position).getDatanascimento());
                        i.putExtra("nroconselho", myCustomAdapter.getDataObjects().get(position).getNroconselho());
                        i.putExtra("telefone", myCustomAdapter.getDataObjects().get(position).getTelefone());
                        i.putExtra("email", myCustomAdapter.getDataObjects().get(position).getEmail());
                        i.putExtra("funcao", myCustomAdapter.getDataObjects().get(position).getFuncao());
                        i.putExtra("tipousuario", myCustomAdapter.getDataObjects().get(position).getTipousuario());
                        i.putExtra("databaseid", myCustomAdapter.getDataObjects().get(position).getId());
                        startNewActivity(i);
                        finish();
                    }else{
                        // The remaining modes open the user's details and forward the current
                        // mode. Candidates are forwarded as "ver".
                        Intent i = new Intent(ListaUsuarios.this, CompleteDataUser.class);
                            if(getIntent().getStringExtra("from").equals("autorizar")){
                                i.putExtra("from", "autorizar");
                            }else if (getIntent().getStringExtra("from").equals("ver")){
                                i.putExtra("from", "ver");
                            } else if (getIntent().getStringExtra("from").equals("verAdminAdministrativos")) {
                                i.putExtra("from", "verAdminAdministrativos");
                            } else if (getIntent().getStringExtra("from").equals("verAdminFuncionarios")) {
                                i.putExtra("from", "verAdminFuncionarios");
                            } else if (getIntent().getStringExtra("from").equals("verAdminAutonomos")) {
                                i.putExtra("from", "verAdminAutonomos");
                            }else if (getIntent().getStringExtra("from").equals("inativos")){
                                i.putExtra("from", "inativos");
                            }else if (getIntent().getStringExtra("from").equals("candidatos")){
                                i.putExtra("from", "ver");
                            }
                        i.putExtra("nome", myCustomAdapter.getDataObjects().get(position).getNome());
                        i.putExtra("datanascimento", myCustomAdapter.getDataObjects().get(position).getDatanascimento());
                        i.putExtra("nroconselho", myCustomAdapter.getDataObjects().get(position).getNroconselho());
                        i.putExtra("telefone", myCustomAdapter.getDataObjects().get(position).getTelefone());
                        i.putExtra("funcao", myCustomAdapter.getDataObjects().get(position).getFuncao());
                        i.putExtra("email", myCustomAdapter.getDataObjects().get(position).getEmail());
                        i.putExtra("tipousuario", myCustomAdapter.getDataObjects().get(position).getTipousuario());
                        i.putExtra("databaseid", myCustomAdapter.getDataObjects().get(position).getId());
                        alertDialog.dismiss();
                        startNewActivity(i);
                        finish();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Asks for confirmation before assigning this user to the patient. On confirm, the database is
     * written and the local state is updated at once. Cancel does nothing.
     */
    private void createAlertAtribuir(String nomeFuncionario, String idFuncionarioQueIraSerAtribuido) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Confirma?" + "\n"
                + "\n" + "Tem certeza que deseja atribuir o paciente " + getIntent().getStringExtra("nomepaciente") + " ao funcionario " + nomeFuncionario + "?");
        builder.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag is set locally right away so the cell turns blue without waiting for a
                // reload; the id joins the assigned ids so the reload the write causes keeps it.
                sendAllInfoToDBAtribuirPacienteAoFuncionario(nomeFuncionario, idFuncionarioQueIraSerAtribuido);
                listUsuariosAtribuidos.add(idFuncionarioQueIraSerAtribuido);
                for(Usuario usuario : listUsuarios){
                    if(usuario.getId().equals(idFuncionarioQueIraSerAtribuido)){
                        usuario.setAlreadyAtribuidoAoPaciente(true);
                    }
                }
                myCustomAdapter.notifyDataSetChanged();
                createAlertSucessoAtribuido();
            }
        });

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        // Stored in alertDialog so the navigation paths can dismiss it later.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirms the assignment. It replaces alertDialog with itself so goBack dismisses this dialog
     * instead of the confirmation.
     */
    private void createAlertSucessoAtribuido() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sucesso! " + "\n"
                + "\n" + "Funcionário atribuído ao paciente.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Explains that blue rows are assigned users. The negative button removes the assignment.
     */
    private void createAlertAlreadyAtribuido(String nomeFuncionario, String idFuncionarioAtribuido) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Atenção!" + "\n" + "\n" + "O funcionário " + nomeFuncionario + " já está atribuído ao paciente " + getIntent().getStringExtra("nomepaciente") + ". " + "\n" + "\n"
        + "Os items com fundo na cor AZUL significam que estes funcionários já estão atribuídos a " + getIntent().getStringExtra("nomepaciente"));
        builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setNegativeButton("REMOVER ATRIBUIÇÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeAtribuicao(idFuncionarioAtribuido);
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Deletes the four mirrored entries that sendAllInfoToDBAtribuirPacienteAoFuncionario writes:
     * the user under both patient nodes, and the patient under both user nodes. It then clears the
     * local flag so the cell loses its blue background, and reports success.
     */
    private void removeAtribuicao(String idFuncionario) {
        ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomepaciente")).child("funcionarios").child(idFuncionario).removeValue();
        ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().child(getIntent().getStringExtra("nomepaciente")).child("funcionarios").child(idFuncionario).removeValue();
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(idFuncionario).child("pacientes").child(getIntent().getStringExtra("nomepaciente")).removeValue();
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(idFuncionario).child("pacientes").child(getIntent().getStringExtra("nomepaciente")).removeValue();
        // List.remove(Object) drops the first entry equal to the id, so the next reorderArray will
        // not mark this user again.
        listUsuariosAtribuidos.remove(idFuncionario);
        for(Usuario usuario : listUsuarios){
            if(usuario.getId().equals(idFuncionario)){
                usuario.setAlreadyAtribuidoAoPaciente(false);
            }
        }
        myCustomAdapter.notifyDataSetChanged();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sucesso! " + "\n"
                + "\n" + "Funcionário removido da lista de atribuídos do paciente.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Writes the assignment in both directions, but only while a user is signed in. Both patient
     * nodes map the user id to the name plus a trailing space, so "Ana" is stored as "Ana ". Both
     * user nodes map the patient key to the current time as Date.toString() text.
     */
    private void sendAllInfoToDBAtribuirPacienteAoFuncionario(String nomeFuncionario, String idFuncionario) {
        //Salvar no DB o novo funcionário atribuído
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomepaciente")).child("funcionarios").child(idFuncionario).setValue(nomeFuncionario + " ");
            ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().child(getIntent().getStringExtra("nomepaciente")).child("funcionarios").child(idFuncionario).setValue(nomeFuncionario + " ");
            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(idFuncionario).child("pacientes").child(getIntent().getStringExtra("nomepaciente")).setValue(""+ Calendar.getInstance().getTime());
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(idFuncionario).child("pacientes").child(getIntent().getStringExtra("nomepaciente")).setValue(""+ Calendar.getInstance().getTime());
        }
    }


    /**
     * Inflates the toolbar menu that holds the back and help items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }

    /**
     * Handles the toolbar's back item through goBack, and the help item with a message that
     * depends on the mode. The call then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Picks the help text for the current mode. Modes without their own message get the
            // general text about approved users.
            if(getIntent().getStringExtra("from").equals("inativos")){
                builder.setMessage("Essa é a lista de todos os funcionários que foram deletados e estão inativos na empresa.\n\n");
            } else if(getIntent().getStringExtra("from").equals("candidatos")){
                builder.setMessage("Essa é a lista de todos os funcionários que se candidataram ao plantão selecionado");
            }else if(getIntent().getStringExtra("from").equals("candidatos")){
                builder.setMessage("Essa é a lista de todos os funcionários cadastrados e aprovados por um administrador. \n\nPara adicionar um funcionário, é necessário que ele crie uma conta e um administrador aprove sua requisição.\n");
            } else if(getIntent().getStringExtra("from").equals("checkin")){
                builder.setMessage("Você precisa escolher um funcionário para ver sua lista de CHECKIN");
            }else{
                builder.setMessage("Essa é a lista de todos os usuários cadastrados e aprovados por um administrador. \n\nPara adicionar um usuário, é necessário que ele crie uma conta e um administrador aprove sua requisição.\n");
            }
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to the screen that opened this one for the mode. Assignment goes to the patient
     * list, and candidates go back to the shift details. Each path dismisses the last dialog,
     * detaches the listeners through startNewActivity, and finishes.
     */
    private void goBack() {
        if(getIntent().getStringExtra("from").equals("atribuir")){
            Intent i = new Intent(ListaUsuarios.this, ListaPacientes.class);
            i.putExtra("from", "ver");
            alertDialog.dismiss(); //fecha o ultimo alert construido
            startNewActivity(i);
            finish();

        }else if (getIntent().getStringExtra("from").equals("candidatos")) {
            Intent i = new Intent(ListaUsuarios.this, CompleteDataPlantao.class);
            i.putExtra("from", "ver");
            // Forwards every shift extra this screen received, so the shift details screen can
            // rebuild the same shift.
            i.putExtra("data", getIntent().getStringExtra("data"));
            i.putExtra("horaInicio", getIntent().getStringExtra("horaInicio"));
            i.putExtra("horaFim", getIntent().getStringExtra("horaFim"));
            i.putExtra("minutoInicio", getIntent().getStringExtra("minutoInicio"));
            i.putExtra("minutoFim", getIntent().getStringExtra("minutoFim"));
            i.putExtra("local", getIntent().getStringExtra("local"));
            i.putExtra("tipoUsuario", getIntent().getStringExtra("tipoUsuario"));
            i.putExtra("id", getIntent().getStringExtra("id"));
            alertDialog.dismiss(); //fecha o ultimo alert construido
            startNewActivity(i);
            finish();
        } else{
            Intent i = new Intent(ListaUsuarios.this, UserAdminActivity.class);
            alertDialog.dismiss(); //fecha o ultimo alert construido
            startNewActivity(i);
            finish();
        }
    }

    /**
     * Routes the system back button through goBack. Without this, back would only finish the
     * screen, leaving the database listeners attached and skipping the return screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

}
