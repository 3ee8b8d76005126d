/*
 * Lists the distinct month and year pairs found in one patient's check-in and check-out records,
 * newest first, and opens the check-in list for a tapped month. The "from" extra decides whose
 * records are read: the signed-in user's own node for "verFuncionario" and "verAutonomo", or the
 * node named by the "databaseid" extra for "verCheckin". Two Realtime Database listeners, one on
 * "checkin" and one on "checkout", feed the same listCheckins. After each snapshot, reorderArray
 * sorts that list and rebuilds the adapter. Every way out goes through startNewActivity, which
 * detaches both listeners before the next screen starts.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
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

public class ListaCheckinMeses extends AppCompatActivity {
    // FIREBASE
    ValueEventListener valueEventListener = null, valueEventListener2 = null;
    /**
     * These refs stay null until recoverItems attaches listeners, which happens only when a user
     * is signed in and "from" is a known value.
     */
    DatabaseReference valueEventRef = null, valueEventRef2 = null;
    // COMPONENTE
    ListView listView;
    /**
     * A new adapter replaces this one on every non-empty refresh in reorderArray.
     */
    CustomAdapter myCustomAdapter;
    EditText edtSearch;
    //ARRAY CHECKINS
    List<Checkin> listCheckins;
    /**
     * Holds the search text length from just before an edit, so onTextChanged can tell a deletion
     * from an insertion.
     */
    private int previousLength;
    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_checkin_meses);
        alertDialog = new AlertDialog.Builder(ListaCheckinMeses.this).create();
       // Runs after setContentView because it looks up the list and search views by id.
       recoverItems();
    }

    //***************************************************************************************************************************
    //***************************************************************************************************************************
    //**************************************************** FUNCOES **************************************************************
    //***************************************************************************************************************************
    //***************************************************************************************************************************
    private void recoverItems() {
        // Locks portrait, binds the views and creates the empty list that both Firebase listeners
        // append to. It then picks the data path from the "from" extra. The list is never cleared
        // afterwards, so it collects months from both nodes across every callback.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaDiasCheckin);
        edtSearch = findViewById(R.id.edtListaCheckinMesesProcurar);
        //LISTA CHECKINS
        listCheckins = new ArrayList<Checkin>();
        // This title stays until the first callback reaches reorderArray, which sets "LISTA VAZIA"
        // or "DATAS DISPONÍVEIS".
        setTitle("Carregando dados...");

        // With no signed-in user, no listener is attached and the list stays empty under the error
        // title.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            // The launching intent must carry a "from" extra, because equals is called on it
            // directly. Any value other than the three handled here attaches nothing, so the
            // loading title remains.
            if (getIntent().getStringExtra("from").equals("verFuncionario") || getIntent().getStringExtra("from").equals("verAutonomo")) {
                setListValuesAndRefreshScreenVerAutonomoEFuncionario();
            } else if (getIntent().getStringExtra("from").equals("verCheckin")) {
                setListValuesAndRefreshScreenVer();
            }
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }

    }

    /**
     * Reads check-ins and check-outs under the signed-in user's uid. Only records for the
     * "nomePaciente" extra are added to listCheckins.
     */
    private void setListValuesAndRefreshScreenVerAutonomoEFuncionario() {
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dado : dataSnapshot.getChildren()) {
                        if (dado.child("nomePaciente").exists()) {
                            // Only children whose "nomePaciente" equals the extra of the same name
                            // are kept. A child without that field is skipped, as in the checkout
                            // listener below.
                            if (dado.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nomePaciente"))) {
                                configCellAndAddToArray(dado);
                            }
                        }
                    }
                    // Runs once after the whole snapshot has been scanned. It also runs when the
                    // node is missing, so the title still leaves the loading state.
                    reorderArray();
                } else { //SE NULO

                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The path is usuarios-reference/<current uid>/checkin. addValueEventListener delivers the
        // current contents first and then the full node again on every change.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .child("checkin").getRef();
        valueEventRef.addValueEventListener(valueEventListener);
        //CHECKOUT
        valueEventListener2 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dado : dataSnapshot.getChildren()) {
                        if (dado.child("nomePaciente").exists()) {
                            if (dado.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nomePaciente"))) {
                                configCellAndAddToArray(dado);
                            }
                        }
                        reorderArray();
                    }
                } else { //SE NULO
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // This is the same user's "checkout" node. Its months are merged into the same list and
        // deduplicated with the check-in months.
        valueEventRef2 = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .child("checkout").getRef();
        valueEventRef2.addValueEventListener(valueEventListener2);

    }

    /**
     * Same filtering and merging as the method above, but it reads the user node named by the
     * "databaseid" extra, which must be present for the "verCheckin" path.
     */
    private void setListValuesAndRefreshScreenVer() {
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dado : dataSnapshot.getChildren()) {
                        if (dado.child("nomePaciente").exists()) {
                            if (dado.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nomePaciente"))) {
                                configCellAndAddToArray(dado);
                            }
                        }
                    }
                    reorderArray();
                } else { //SE NULO

                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The path is usuarios-reference/<databaseid>/checkin. It is not the signed-in user's
        // node.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                .child(getIntent().getStringExtra("databaseid"))
                .child("checkin").getRef();
        valueEventRef.addValueEventListener(valueEventListener);
        //CHECKOUT

        valueEventListener2 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dado : dataSnapshot.getChildren()) {
                        if (dado.child("nomePaciente").exists()) {
                            if (dado.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nomePaciente"))) {
                                configCellAndAddToArray(dado);
                            }
                        }
                    }
                    reorderArray();
                } else { //SE NULO
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The check-out months of the same user node are merged into listCheckins alongside the
        // check-in months.
        valueEventRef2 = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                .child(getIntent().getStringExtra("databaseid"))
                .child("checkout").getRef();
        valueEventRef2.addValueEventListener(valueEventListener2);


    }

    /**
     * Keeps only mes and ano from a record, so each list entry stands for a month rather than a
     * visit. Each matching child needs both fields, because toString is called on their values.
     */
    private void configCellAndAddToArray(DataSnapshot dado) {
        Checkin checkin = new Checkin();
        checkin.setMes(dado.child("mes").getValue().toString());
        checkin.setAno(dado.child("ano").getValue().toString());

        boolean isIn = false;
        // This is a linear scan over the list. Years are compared as text and months as integers,
        // so a stored "3" and "03" in the same year count as the same month. A mes that is not
        // numeric makes parseInt throw NumberFormatException.
        for (Checkin c : listCheckins) {
            if (c.getAno().equals(checkin.getAno())) {
                if (Integer.parseInt(c.getMes()) == Integer.parseInt(checkin.getMes())) {
                    isIn = true;
                }
            }
        }
        // The first record seen for a month wins, and its mes keeps its stored form, for example
        // "03" and not "3".
        if (!isIn) {
            listCheckins.add(checkin);
        }
    }

    /**
     * Both listeners are removed before navigating so later database changes no longer touch this
     * screen's list. The null checks cover the paths where recoverItems attached nothing.
     */
    private void startNewActivity(Intent intent) {
        if (valueEventRef != null) {
            valueEventRef.removeEventListener(valueEventListener);
        }
        if (valueEventRef2 != null) {
            valueEventRef2.removeEventListener(valueEventListener2);
        }
        startActivity(intent);
    }

    /**
     * Sorts the collected months, installs a fresh adapter over them and wires the search box. The
     * title also tells whether anything was found.
     */
    private void reorderArray() {
        // When the list is empty, no adapter is set and no search watcher is added, so the
        // ListView stays blank.
        if (listCheckins.size() == 0) {
            setTitle("LISTA VAZIA");
        } else {
            setTitle("DATAS DISPONÍVEIS");
            // The comparator left-pads single-digit months and compares "ano mm" strings. For the
            // same ano, mes "3" becomes "03", so "ano 11" sorts above "ano 03". Unpadded, "3"
            // would rank above "11" because '3' > '1'.
            Collections.sort(listCheckins, new Comparator<Checkin>() {
                @Override
                public int compare(Checkin o1, Checkin o2) {
                    String mes1 = o1.getMes();
                    if (o1.getMes().length() < 2) {
                        mes1 = "0" + o1.getMes();
                    }
                    String mes2 = o2.getMes();
                    if (o2.getMes().length() < 2) {
                        mes2 = "0" + o2.getMes();
                    }
                    String mesAno1 = o1.getAno() + " " + mes1;
                    String mesAno2 = o2.getAno() + " " + mes2;

                    // Comparing o2 against o1 gives descending order, so the newest month comes
                    // first. Ignoring case has no effect on digits.
                    return mesAno2.compareToIgnoreCase(mesAno1);
                }

                @Override
                public Comparator<Checkin> reversed() {
                    return null;
                }

                @Override
                public Comparator<Checkin> thenComparing(Comparator<? super Checkin> other) {
                    return null;
                }

                @Override
                public <U extends Comparable<? super U>> Comparator<Checkin> thenComparing(Function<? super Checkin, ? extends U> keyExtractor) {
                    return null;
                }

                @Override
                public <U> Comparator<Checkin> thenComparing(Function<? super Checkin, ? extends U> keyExtractor, Comparator<? super U> keyComparator) {
                    return null;
                }

                @Override
                public Comparator<Checkin> thenComparingDouble(ToDoubleFunction<? super Checkin> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Checkin> thenComparingInt(ToIntFunction<? super Checkin> keyExtractor) {
                    return null;
                }

                @Override
                public Comparator<Checkin> thenComparingLong(ToLongFunction<? super Checkin> keyExtractor) {
                    return null;
                }
            });
            // The adapter wraps listCheckins itself, so with no search text it shows exactly the
            // sorted list. Text already typed in the search box is not reapplied to the new
            // adapter.
            myCustomAdapter = new CustomAdapter(listCheckins);
            listView.setAdapter(myCustomAdapter);
            setupListeners();
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters the month list as the user types, through the adapter's Filter.
     */
    private void setupListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Taken before the edit is applied, for the comparison in onTextChanged.
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering only narrows whatever list the adapter currently holds, so the full
                // list is restored before any deletion. Example: "1" keeps months 1, 10, 11 and
                // 12, and "12" narrows that to 12. Deleting back to "1" without the reset would
                // search only the month-12 entry.
                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listCheckins);
                }

                // Filter.filter works off the UI thread, and its publishResults later swaps the
                // adapter's list and refreshes the view.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    //*************************************   ADAPTER  ************************************************
    public class CustomAdapter extends BaseAdapter {
        /**
         * Holds the list currently shown. It starts as listCheckins and is replaced by each filter
         * result list.
         */
        private List<Checkin> dataObjects;

        public CustomAdapter(List<Checkin> data) {
            super();
            this.dataObjects = data;
        }

        /**
         * Only swaps the reference, with no refresh. The caller in onTextChanged notifies
         * afterwards.
         */
        public void setDataObjects(List<Checkin> originalData) {
            this.dataObjects = originalData;
        }

        public List<Checkin> getDataObjects() {
            return this.dataObjects;
        }
        //FILTER: keeps the months whose stored number contains the typed text
        public Filter getFilter() {
                // A new Filter is built on each call. It reads dataObjects at the moment
                // performFiltering runs.
                return new Filter() {
                    @SuppressWarnings("unchecked")
                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Replaces the reference with the new result list, so listCheckins itself
                        // is never shortened by a search.
                        dataObjects = (ArrayList<Checkin>) results.values;
                        notifyDataSetChanged();
                    }

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {

                        FilterResults results = new FilterResults();
                        ArrayList<Checkin> FilteredArrList = new ArrayList<Checkin>();

                        if (constraint != null) {
                            if (dataObjects != null && dataObjects.size() > 0) {
                                for (Checkin dado : dataObjects) {
                                    // Matches the typed text as a substring of the stored month
                                    // number, not of the month name shown. Example: "1" keeps "1",
                                    // "10", "11", "12" and "01". Prefixing "" turns a null mes
                                    // into the text "null" instead of throwing.
                                    if (("" + dado.getMes()).toLowerCase().contains(constraint.toString())) {
                                        FilteredArrList.add(dado);
                                    }
                                }
                            }
                            results.values = FilteredArrList;
                        }

                        return results;
                    }
                };

        }

        @Override
        public int getCount() {
            // The row count follows the current list, which is either the full list or the latest
            // filter result.
            return dataObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return dataObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a new row each time without reusing convertView. It shows the month name and
         * year, and makes the row's background image open that month's check-ins.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //CRIAR CELL
            View view = getLayoutInflater().inflate(R.layout.lista_meses_cell, null);

            TextView txtMesAno = view.findViewById(R.id.txtListaMesesMesAno);
            ImageView img = view.findViewById(R.id.imgListaMesesBackground);

            // This is the fallback: any mes outside "1"–"12" and "01"–"09" is shown as it is
            // stored.
            String mes = dataObjects.get(position).getMes();

            // Single-digit months are accepted with or without a leading zero. Months 10 to 12
            // have only one stored form.
            if (dataObjects.get(position).getMes().equals("1") || dataObjects.get(position).getMes().equals("01")) {
                mes = "Janeiro";
            } else if (dataObjects.get(position).getMes().equals("2") || dataObjects.get(position).getMes().equals("02")) {
                mes = "Fevereiro";
            } else if (dataObjects.get(position).getMes().equals("3") || dataObjects.get(position).getMes().equals("03")) {
                mes = "Março";
            } else if (dataObjects.get(position).getMes().equals("4") || dataObjects.get(position).getMes().equals("04")) {
                mes = "Abril";
            } else if (dataObjects.get(position).getMes().equals("5") || dataObjects.get(position).getMes().equals("05")) {
                mes = "Maio";
            } else if (dataObjects.get(position).getMes().equals("6") || dataObjects.get(position).getMes().equals("06")) {
                mes = "Junho";
            } else if (dataObjects.get(position).getMes().equals("7") || dataObjects.get(position).getMes().equals("07")) {
                mes = "Julho";
            } else if (dataObjects.get(position).getMes().equals("8") || dataObjects.get(position).getMes().equals("08")) {
                mes = "Agosto";
            } else if (dataObjects.get(position).getMes().equals("9") || dataObjects.get(position).getMes().equals("09")) {
                mes = "Setembro";
            } else if (dataObjects.get(position).getMes().equals("10")) {
                mes = "Outubro";
            } else if (dataObjects.get(position).getMes().equals("11")) {
                mes = "Novembro";
            } else if (dataObjects.get(position).getMes().equals("12")) {
                mes = "Dezembro";
            }

            // The row reads "<month name> de <ano>", for example "Março de " followed by the year.
            txtMesAno.setText(mes + " de " + dataObjects.get(position).getAno());
            // Only the image takes the tap, not the whole row.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListaCheckinMeses.this, ListaCheckin.class);
                    // The month is sent twice, as "mesSelected" and as "mes", next to
                    // "anoSelected".
                    intent.putExtra("mesSelected", dataObjects.get(position).getMes().toString());
                    intent.putExtra("anoSelected", dataObjects.get(position).getAno().toString());

                    // The extras mirror this screen's own source. Unknown "from" values send only
                    // the month and year extras.
                    if (getIntent().getStringExtra("from").equals("verAutonomo")) {
                        intent.putExtra("from", "verAutonomo");
                        // For the self-service paths, the database id sent on is the signed-in
                        // user's uid and not an extra.
                        intent.putExtra("databaseid", ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
                        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        intent.putExtra("mes", dataObjects.get(position).getMes());
                    } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
                        intent.putExtra("from", "verFuncionario");
                        intent.putExtra("databaseid", ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
                        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        intent.putExtra("mes", dataObjects.get(position).getMes());
                    } else if (getIntent().getStringExtra("from").equals("verCheckin")) {
                        intent.putExtra("from", "verCheckin");
                        // For "verCheckin", the viewed user's node id and employee name are passed
                        // through unchanged.
                        intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
                        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        intent.putExtra("mes", dataObjects.get(position).getMes());
                    }

                    // The listeners are detached in startNewActivity, and finish removes this
                    // screen so it is not left on the back stack.
                    alertDialog.dismiss();
                    startNewActivity(intent);
                    finish();
                }
            });

            return view;
        }

    }

    //***************************************************************************************************************************
    //***************************************************************************************************************************
    //*************************************************** MENU E BACKPRESSED ****************************************************
    //***************************************************************************************************************************
    //***************************************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared back/PDF menu.
        getMenuInflater().inflate(R.menu.menubackandpdf, menu);
        // The PDF item is hidden unless this screen came from "verCheckin", the path that reads
        // another user's node.
        if (!getIntent().getStringExtra("from").equals("verCheckin")) {
            menu.findItem(R.id.menuBackAndPDF_PDF).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The back item and the system back button share the same routing in goBack.
        if (id == R.id.menuBackAndPDF_BACK) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        // Visibility already limits this item to "verCheckin". The extra is checked again before
        // leaving.
        if (id == R.id.menuBackAndPDF_PDF) {
            if (getIntent().getStringExtra("from").equals("verCheckin")) {
                // From API 23 on, storage write permission is granted at runtime, so it is checked
                // before opening the PDF filter screen. Older versions grant it at install and go
                // straight through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(this, ListaCheckinMesesFilterPDF.class);
                        intent.putExtra("from", getIntent().getStringExtra("from"));
                        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
                        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));

                        alertDialog.dismiss();
                        startNewActivity(intent);
                        finish();

                    } else {
                        // This only asks for the permission. Nothing in this method retries after
                        // the answer, so the user has to tap PDF again.
                        requestPermission();
                    }
                } else {
                    // This pre-API-23 branch passes the same four extras as the granted branch
                    // above.
                    Intent intent = new Intent(this, ListaCheckinMesesFilterPDF.class);
                    intent.putExtra("from", getIntent().getStringExtra("from"));
                    intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                    intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
                    intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));

                    alertDialog.dismiss();
                    startNewActivity(intent);
                    finish();
                }
            }


        }
        return super.onOptionsItemSelected(item);
    }

    private void requestPermission() {
        // Request code 0 identifies this request in any result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public void onBackPressed() {
        // Back navigates explicitly instead of popping the stack, because earlier screens were
        // finished when this one opened.
        goBack();
    }

    /**
     * Each "from" value returns to its own parent screen. With an unknown value nothing happens
     * and this screen stays open.
     */
    private void goBack() {
        if (getIntent().getStringExtra("from").equals("verAutonomo")) {
            Intent intent = new Intent(ListaCheckinMeses.this, UserAutonomoActivity.class);
            alertDialog.dismiss();
            startNewActivity(intent);
            finish();
        } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            Intent intent = new Intent(ListaCheckinMeses.this, UserFuncionarioActivity.class);
            alertDialog.dismiss();
            startNewActivity(intent);
            finish();
        } else if (getIntent().getStringExtra("from").equals("verCheckin")) {
            // The patient list gets back the patient, node id and employee name it needs to
            // rebuild its "verCheckin" view.
            Intent intent = new Intent(ListaCheckinMeses.this, ListaPacientes.class);
            intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
            intent.putExtra("from", "verCheckin");

            alertDialog.dismiss();
            startNewActivity(intent);
            finish();
        }
    }
}
