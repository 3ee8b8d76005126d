/*
 * Loads shift records from the Firebase Realtime Database and shows them in a searchable list
 * sorted by date, where tapping a row opens CompleteDataPlantao with that shift's fields. The
 * "from" intent extra chooses the mode and must be present. In "ver" mode every record is loaded
 * and past shifts can be deleted. In "verFuncionario" mode the current user's "funcao" is read
 * first, and only records whose "tipoUsuario" equals it are kept. Each mode does one single-value
 * read whose callback fills listPlantao and then calls reorderArray, which sorts the list,
 * installs the adapter and attaches the search listener.
 */
package com.zensarix.hospitalar.Controller.Plantao;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Plantao;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public class ListaPlantao extends AppCompatActivity {

    ListView listView;
    EditText edtSearch;
    List<Plantao> listPlantao;
    CustomAdapter myCustomAdapter;
    /**
     * Holds the dialog currently shown. Every navigation sets it to null first, and the overdue
     * alert and the help alert only appear while it is non-null.
     */
    AlertDialog alertDialog;
    /**
     * Text length captured just before each edit, so onTextChanged can tell a deletion from an
     * insertion.
     */
    private int previousLength;
    /**
     * Built when a row is tapped and started later, either directly or from the asynchronous
     * candidate check, so it must outlive the click handler.
     */
    Intent intent;
    /**
     * Ensures only the first checkIfIsAlreadyCandidatoComplete call acts on a tap.
     * checkIfIsAlreadyCandidato resets it before each lookup.
     */
    boolean alreadyGotHere = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_plantao);
        // An empty dialog is created here so the non-null checks before showing the overdue and
        // help alerts pass before any real dialog exists.
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
    }

    //region RECOVER ITEMS AREA

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //assign view from view
        listView = findViewById(R.id.viewListViewListaPlantao);
        edtSearch = findViewById(R.id.edtListaPlantaoActivityProcurar);
        listPlantao = new ArrayList<>();

        // The title doubles as a status line: it stays on this loading text until reorderArray or
        // an error path replaces it.
        setTitle("Carregando dados...");

        //refresh screen
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            // Any "from" value other than "ver" or "verFuncionario" loads nothing, and the loading
            // title remains.
            if (getIntent().getStringExtra("from").equals("ver")) {
                setListValuesAndRefreshScreenVer();
            } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
                getCurrentTipoUsuarioAndRefreshScreen();
            }
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }


    }

    private void setListValuesAndRefreshScreenVer() {
        // One-shot read, whose callback runs asynchronously. Because it runs once per onCreate,
        // listPlantao is filled once and not duplicated.
        ConfiguracaoFirebase.getFirebaseReferencePlantao().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // This repeats the outer test on the parent snapshot, so every child is
                        // passed to configCellAndAddToArray.
                        if (dataSnapshot.exists()) {
                            configCellAndAddToArray(data);
                        }
                    }
                }
                // Runs even when the node does not exist, which produces the "LISTA VAZIA" title.
                reorderArray();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
            }
        });
    }

    private void getCurrentTipoUsuarioAndRefreshScreen() {
        // Reads the usuario node under the signed-in uid. If it is missing or the read is
        // cancelled, no list is loaded and the title stays on the loading text.
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("usuario").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    setListValuesAndRefreshScreenFuncionario(dataSnapshot);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Keeps a shift only when the user's funcao string equals the shift's tipoUsuario string
     * exactly. For example, funcao "X" keeps records with tipoUsuario "X" and drops "x" or "Y".
     */
    private void setListValuesAndRefreshScreenFuncionario(DataSnapshot dataSnapshotUser) {
        ConfiguracaoFirebase.getFirebaseReferencePlantao().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (dataSnapshot.exists()) {
                            // Calling toString on both values requires every shift and the user
                            // node to carry these fields.
                            Log.d("MYTAG", "TIPO USUARIO: "+dataSnapshotUser.child("funcao").getValue().toString());
                            Log.d("MYTAG", data.child("tipoUsuario").getValue().toString());
                            if (dataSnapshotUser.child("funcao").getValue().toString().equals(data.child("tipoUsuario").getValue().toString())) {
                                configCellAndAddToArray(data);

                            }
                        }
                    }
                }
                reorderArray();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
            }
        });
    }

    /**
     * Copies the nine string fields of one shift, so each child read here must exist. The snapshot
     * key becomes the id that is later used for deletion and candidate lookup.
     */
    private void configCellAndAddToArray(DataSnapshot dataSnapshot) {
        Plantao plantao = new Plantao();
        plantao.setDia(dataSnapshot.child("dia").getValue().toString());
        plantao.setMes(dataSnapshot.child("mes").getValue().toString());
        plantao.setAno(dataSnapshot.child("ano").getValue().toString());
        plantao.setHoraFim(dataSnapshot.child("horaFim").getValue().toString());
        plantao.setHoraInicio(dataSnapshot.child("horaInicio").getValue().toString());
        plantao.setMinutoFim(dataSnapshot.child("minutoFim").getValue().toString());
        plantao.setMinutoInicio(dataSnapshot.child("minutoInicio").getValue().toString());
        plantao.setLocal(dataSnapshot.child("local").getValue().toString());
        plantao.setTipoUsuario(dataSnapshot.child("tipoUsuario").getValue().toString());
        plantao.setId(dataSnapshot.getKey());

        // A shift counts as assigned when its funcionarios node has at least one child. This
        // drives the green or red status ball and whether a tap runs the candidate check.
        if (dataSnapshot.child("funcionarios").exists()) {
            if (dataSnapshot.child("funcionarios").getChildrenCount() >= 1) {
                plantao.setAtribuido(true);
            } else
                plantao.setAtribuido(false);
        } else
            plantao.setAtribuido(false);

        listPlantao.add(plantao);
    }

    private void reorderArray() {
        // With nothing loaded, the adapter and search listener are never set up, so typing in the
        // search box has no effect.
        if (listPlantao.size() == 0) {
            setTitle("LISTA VAZIA");
        } else {
            setTitle("ESCOLHA UM PLANTÃO");

            //ordena pela data no formato ano-mes-dia
            Collections.sort(listPlantao, new Comparator<Plantao>() {
                @Override
                public int compare(Plantao p1, Plantao p2) {
                    // Sorts by plain string comparison of "ano-mes-dia", so the order is
                    // chronological only when mes and dia always have the same digit count. For
                    // example, in the same year mes "9" sorts after mes "10" because '9' follows
                    // '1'.
                    return (p1.getAno() + "-" + p1.getMes() + "-" + p1.getDia()).compareToIgnoreCase(p2.getAno() + "-" + p2.getMes() + "-" + p2.getDia());
                }

                // Collections.sort calls only compare. These overrides of the interface's default
                // methods return null, so this comparator cannot be reversed or chained.
                @Override
                public Comparator<Plantao> reversed() {
                    return null;
                }

                @Override
                public Comparator<Plantao> thenComparing(Comparator<? super Plantao> other) {
                    return null;
                }

                @Override
                public <U extends Comparable<? super U>> Comparator<Plantao> thenComparing(Function<? super Plantao, ? extends U> keyExtractor) {
                    return null;
                }

                @Override
                public <U> Comparator<Plantao> thenComparing(Function<? super Plantao, ? extends U> keyExtractor, Comparator<? super U> keyComparator) {
                    return null;
                }

                @Override
                public Comparator<Plantao> thenComparingDouble(ToDoubleFunction<? super Plantao> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Plantao> thenComparingInt(ToIntFunction<? super Plantao> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Plantao> thenComparingLong(ToLongFunction<? super Plantao> keyExtractor) {
                    return null;
                }
            });

            // Only admin mode checks for past shifts and offers to delete them.
            if (getIntent().getStringExtra("from").equals("ver")) {
                checkIfTemPlantaoUltrapassado();
            }

            // The adapter starts out sharing listPlantao itself. Filtering later swaps the
            // adapter's reference, while listPlantao keeps the full set.
            myCustomAdapter = new CustomAdapter(listPlantao);
            listView.setAdapter(myCustomAdapter);
            // The search listener is attached only here, after myCustomAdapter exists, because its
            // callbacks use the adapter.
            setupListeners();
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    private void checkIfTemPlantaoUltrapassado() {
        // Today's day, month and year are taken as three separate formatted numbers to match how
        // shifts store dia, mes and ano.
        String diaTexto = new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
        Integer dia1 = new Integer(diaTexto);


        String mesTexto = new SimpleDateFormat("MM").format(Calendar.getInstance().getTime());
        Integer mes1 = new Integer(mesTexto);

        String anoTexto = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        Integer ano1 = new Integer(anoTexto);

        List<Plantao> listPlantaoUltrapassado = new ArrayList<Plantao>();
        for (Plantao p : listPlantao) {
            // dataIsMaior returns 1 when the shift's date is earlier than today, so shifts dated
            // today are not overdue. Example: today 5/6/Y and a shift on 4/6/Y give equal year and
            // month, then dia2 4 < dia1 5, which returns 1. parseInt requires numeric dia, mes and
            // ano.
            if (dataIsMaior(dia1, mes1, ano1, Integer.parseInt(p.getDia().toString()), Integer.parseInt(p.getMes().toString()), Integer.parseInt(p.getAno().toString())) == 1) {
                listPlantaoUltrapassado.add(p);
            }
        }

        if (listPlantaoUltrapassado.size() > 0) {
            createAlertTemPlantaoUltrapassado(listPlantaoUltrapassado);
        }
    }

    /**
     * Asks once for all overdue shifts. The negative button then opens one confirmation per shift.
     */
    private void createAlertTemPlantaoUltrapassado(List<Plantao> listPlantaoUltrapassado) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe ao menos um plantão ultrapassado, deseja deletar?");
        builder.setPositiveButton("OK, NÃO DELETAR NENHUM PLANTÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.setNegativeButton("MOSTRAR TODOS OS ULTRAPASSADOS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each call builds and shows its own dialog and overwrites alertDialog, so only
                // the last one stays referenced, while all of them are shown.
                for (Plantao p : listPlantaoUltrapassado) {
                    createAlertPlantaoUltrapassado(p);
                }
            }
        });
        if (alertDialog != null) {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void createAlertPlantaoUltrapassado(Plantao p) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Plantão da DATA: " + p.getDia() + "/" + p.getMes() + "/" + p.getAno() + "\ndo horario de início: " + p.getHoraInicio() + ":" + p.getMinutoInicio() + "\ndo horario de fim: " + p.getHoraFim() + ":" + p.getMinutoFim() + "\ndo bairro: " + p.getLocal() + "\nDeseja deletar?");
        builder.setPositiveButton("NÃO, MANTER ESTE PLANTÃO NO SISTEMA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.setNegativeButton("SIM, DELETAR ESTE PLANTÃO DO SISTEMA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is requested without waiting for its result, and the success alert
                // appears immediately. listPlantao is not updated; the OK button leaves for
                // UserAdminActivity instead.
                ConfiguracaoFirebase.getFirebaseReferencePlantao().child(p.getId()).removeValue();
                createAlertDeletadoAndGoBack();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void createAlertDeletadoAndGoBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Plantão deletado com sucesso!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ListaPlantao.this, UserAdminActivity.class);
                alertDialog = null;
                startActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void setupListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the change for the comparison in onTextChanged.
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Each filter narrows the adapter's current list, so when the text gets shorter
                // the full list is restored first. Example: typing "1" then "12" narrows twice,
                // and deleting back to "1" restores listPlantao before filtering for "1".
                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listPlantao);
                }
                // Filtering completes asynchronously. publishResults replaces the adapter's data
                // and refreshes the list when it finishes.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shown when the user is already a candidate. "OK" stays on the list, while "VER MESMO ASSIM"
     * starts the intent stored by the row tap.
     */
    private void createAlertAlreadyCandidato() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Atenção, você já é candidato a este plantão!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.setNegativeButton("VER MESMO ASSIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog = null;
                startActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void checkIfIsAlreadyCandidato(String id) {
        //CHECK IF CURRENT USER IS AMONG THE CANDIDATES
        alreadyGotHere = false;
        // Compares each key under the shift's funcionarios node with the signed-in uid. If the
        // node does not exist, neither completion call runs and the tap does nothing.
        ConfiguracaoFirebase.getFirebaseReferencePlantao().child(id).child("funcionarios").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (data.getKey().equals(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())) {
                            // On a match, true is reported first, and alreadyGotHere turns the
                            // false call after the loop into a no-op.
                            checkIfIsAlreadyCandidatoComplete(true);
                        }
                    }
                    checkIfIsAlreadyCandidatoComplete(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    private void checkIfIsAlreadyCandidatoComplete(boolean thereIs) {
        // Acts only on the first call after checkIfIsAlreadyCandidato reset the flag. A match
        // shows the warning; otherwise the details screen opens and this activity finishes.
        if (!alreadyGotHere) {
            alreadyGotHere = true;
            if (thereIs == true) {
                createAlertAlreadyCandidato();
            } else {
                alertDialog = null;
                startActivity(intent);
                finish();
            }
        }
    }

    //endregion

    //region CUSTOM ADAPTER PLANTAO VIEW

    public class CustomAdapter extends BaseAdapter {

        /**
         * Starts as listPlantao, then points to whatever list the last filter published. getCount,
         * getItem and getView all read it.
         */
        private List<Plantao> dataObjects;

        public CustomAdapter(List<Plantao> objects) {
            dataObjects = objects;
        }

        public void setDataObjects(List<Plantao> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<Plantao> getDataObjects() {
            return dataObjects;
        }

        public Filter getFilter() {
            // A new Filter is created on every call. Its performFiltering reads dataObjects as it
            // is at that moment.
            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    dataObjects = (ArrayList<Plantao>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Plantao> FilteredArrList = new ArrayList<Plantao>();

                    if (constraint != null) {

                        /********
                         *
                         *  If constraint(CharSequence that is received) is not null we do our filter
                         * operation, matching it against the date "ano-mes-dia"
                         *
                         * ******/
                        if (dataObjects != null) {
                            if (dataObjects.size() > 0) {
                                for (Plantao p : dataObjects) {
                                    String pString=p.getAno()+"-"+p.getMes()+"-"+p.getDia();
                                    // Matches the query as a substring of "ano-mes-dia". For
                                    // example, "-12" matches mes 12 in "Y-12-3" and dia 12 in
                                    // "Y-1-12". Only the record text is lowercased, which does not
                                    // affect digits and dashes.
                                    if ((pString.toLowerCase()).contains(constraint.toString())) {
                                        FilteredArrList.add(p);
                                    }
                                }
                            }
                        }
                        // A null constraint leaves values unset. Text from the search box is never
                        // null, so a list is always published.
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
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
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {



            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated on every call and convertView is not reused.
            View customLayout = inflater.inflate(R.layout.plantao_lista_cell, null);
            final TextView txtText = customLayout.findViewById(R.id.txtListaPlantaoText);
            final ImageView imgStatusBall = customLayout.findViewById(R.id.imgListaPlantaoStatusBall);
            final ImageView imgBackground = customLayout.findViewById(R.id.imgListaPlantaoBackground);

            // Rows show "dia-mes-ano", the reverse of the "ano-mes-dia" order used for sorting and
            // searching.
            txtText.setText("" + dataObjects.get(position).getDia() + "-" + dataObjects.get(position).getMes() + "-" + dataObjects.get(position).getAno());
            // A green ball marks a shift with at least one candidate, and a red ball marks none.
            if (dataObjects.get(position).getAtribuido()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        imgStatusBall.setImageResource(R.mipmap.imggreenball);
                    }
                });


            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        imgStatusBall.setImageResource(R.mipmap.imgredball);
                    }
                });

            }


            // The tap is handled on the row's background image rather than through a ListView item
            // listener.
            imgBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in the field so the asynchronous candidate check can start it later.
                    intent = new Intent(ListaPlantao.this, CompleteDataPlantao.class);


                    String dataString = "" + dataObjects.get(position).getDia() + "-" + dataObjects.get(position).getMes() + "-" + dataObjects.get(position).getAno();
                    intent.putExtra("data", dataString);
                    // myCustomAdapter is this same adapter, so these reads come from the same
                    // dataObjects as the row text.
                    intent.putExtra("horaInicio", myCustomAdapter.getDataObjects().get(position).getHoraInicio());
                    intent.putExtra("horaFim", myCustomAdapter.getDataObjects().get(position).getHoraFim());
                    intent.putExtra("minutoInicio", myCustomAdapter.getDataObjects().get(position).getMinutoInicio());
                    intent.putExtra("minutoFim", myCustomAdapter.getDataObjects().get(position).getMinutoFim());
                    intent.putExtra("local", myCustomAdapter.getDataObjects().get(position).getLocal());
                    intent.putExtra("tipoUsuario", myCustomAdapter.getDataObjects().get(position).getTipoUsuario());
                    intent.putExtra("id", myCustomAdapter.getDataObjects().get(position).getId());
                    // Passes the current mode on, so the details screen knows whether it was
                    // reached by an admin or an employee.
                    if (getIntent().getStringExtra("from").equals("ver")) {
                        intent.putExtra("from", "ver");
                    } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
                        intent.putExtra("from", "verFuncionario");
                    }

                    // Assigned shifts first check whether the user is already a candidate.
                    // Unassigned shifts open directly and this activity finishes.
                    if (dataObjects.get(position).getAtribuido() == true) {
                        checkIfIsAlreadyCandidato(myCustomAdapter.getDataObjects().get(position).getId());
                    } else {

                        alertDialog = null;
                        startActivity(intent);
                        finish();
                    }
                }
            });
            return customLayout;
        }
    }
    //endregion

    //region MENU BOTTONS AREA

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Employees do not get the create button.
        inflater.inflate(R.menu.menubackandcreateandquestionmark, menu);
        if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            menu.findItem(R.id.menuBackAndCreateAndQuestionMark_Create).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three menu ids are checked one after another, and super still receives every item.
        int id = item.getItemId();
        if (id == R.id.menuBackAndCreateAndQuestionMark_Back) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if (id == R.id.menuBackAndCreateAndQuestionMark_Create) {
            // Creating a shift is possible only in admin mode, and it opens the details screen
            // with "from" set to "create".
            if (getIntent().getStringExtra("from").equals("ver")) {
                Intent intent = new Intent(this, CompleteDataPlantao.class);
                intent.putExtra("from", "create");
                alertDialog = null;
                startActivity(intent);
                finish();

            }
        }
        if (id == R.id.menuBackAndCreateAndQuestionMark_QuestionMark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (getIntent().getStringExtra("from").equals("ver")) {
                // The help text differs only in whether editing is mentioned.
                builder.setMessage("Essa é a lista de todos os plantões cadastrados. \n\nClique em um plantão para ver, editar seus dados ou para se candidatar a ele.\nO sinal verde significa que este plantão possui ao menos um funcionário já candidatado.\n\nO sinal vermelho significa que este plantão NÃO possui nenhum funcionário candidatado.");
            } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
                builder.setMessage("Essa é a lista de todos os plantões cadastrados. \n\nClique em um plantão para ver seus dados ou para se candidatar a ele.\nO sinal verde significa que este plantão possui ao menos um funcionário já candidatado.\n\nO sinal vermelho significa que este plantão NÃO possui nenhum funcionário candidatado.");
            }
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            // Help is shown only while alertDialog is non-null.
            if(alertDialog!=null) {
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack() {
        // Returns to the home screen of the current mode. Any other "from" value leaves the
        // activity open.
        if (getIntent().getStringExtra("from").equals("ver")) {
            Intent intent = new Intent(this, UserAdminActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            Intent intent = new Intent(this, UserFuncionarioActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through goBack, so the right home screen is started explicitly.
        goBack();
    }

    //endregion

    private int dataIsMaior(int dia1, int mes1, int ano1, int dia2, int mes2, int ano2) {
        // Compares year, then month, then day, and returns 1 when the second date is earlier, 2
        // when it is later, and 0 when the dates are equal. Example: (5,6,Y) against (5,7,Y) gives
        // equal years, then mes2 7 > mes1 6, which returns 2.
        if (ano2 > ano1) return 2;
        else if (ano2 < ano1) return 1;
        else {
            if (mes2 > mes1) return 2;
            else if (mes2 < mes1) return 1;
            else {
                if (dia2 > dia1) return 2;
                else if (dia2 < dia1) return 1;
                else return 0;
            }
        }
    }
}
