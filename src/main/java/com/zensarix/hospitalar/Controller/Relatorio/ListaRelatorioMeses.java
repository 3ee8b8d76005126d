/*
 * Lists the year and month pairs stored under one patient's reports node in the Firebase Realtime
 * Database, newest first, and opens the reports of the month the user taps. The patient comes from
 * the "nome" extra. On start, a one-time pass zero-pads short month, day and report keys. A
 * persistent listener then rebuilds listRelatorio on every change, with one entry per distinct
 * numeric year and month. Each month entry starts a single read of the not-approved node, which
 * marks matching entries red and refreshes the adapter. A search box narrows the adapter by month
 * digits, and leaving the screen detaches the persistent listener before the next screen starts.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AlertDialog;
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

/**
 * Needs the "from" and "nome" extras in its Intent: equals is called on "from" without a null
 * check, and "nome" names the database child to read.
 */
public class ListaRelatorioMeses extends AppCompatActivity {

    /**
     * Scratch holder for the entry built by the latest configCellAndAddToArray call; each call
     * replaces it.
     */
    Relatorio1 recordRelatorio;
    /**
     * Length of the search text just before an edit, compared in onTextChanged to tell a deletion
     * from an insertion.
     */
    private int previousLength;
    private boolean searchListenerAdded = false;
    boolean updateRelatorioStatus = false;
    /**
     * Full, unfiltered month list; every database change replaces it with a new ArrayList, and the
     * adapter is rebuilt around it.
     */
    List <Relatorio1> listRelatorio;
    ListView listView;
    EditText edtSearch;
    CustomAdapter myCustomAdapter;
    AlertDialog alertDialog;
    /**
     * Persistent listener and the reference it is attached to, kept in fields so startNewActivity
     * can detach it before leaving.
     */
    ValueEventListener valueEventListener = null;
    DatabaseReference valueEventRef = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_relatorio_meses);
        // Placeholder dialog so the dismiss calls made before navigation have an object to act on;
        // the help menu later replaces it with a dialog that is shown.
        alertDialog = new AlertDialog.Builder(ListaRelatorioMeses.this).create();
        recoverItems();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaMesesRelatorios);
        edtSearch = findViewById(R.id.edtListaRelatorioMesesProcurar);
        listRelatorio = new ArrayList<>();
        setTitle("Carregando dados...");
        // Nothing is read without a signed-in Firebase user; the title shows the error text
        // instead of the loading text.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            // Both branches call the same method, so "from" does not change how data loads here,
            // though it must not be null.
            if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                setListValuesAndRefreshScreenVer();
            } else {
                setListValuesAndRefreshScreenVer();
            }
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }
    }

    private void setListValuesAndRefreshScreenVer() {
        //preparando paddings
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).keepSynced(true);
        // One-off pass that rewrites single-digit month, day and report keys under this name into
        // their zero-padded form, e.g. year/3/7/9 becomes year/03/07/09. Only months whose key is
        // one character are walked, so days and reports under two-digit months are left as they are.
        // Each branch pads just the segments that are one character long.
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot ano : snapshot.getChildren()) {
                    for (DataSnapshot mes : ano.getChildren()) {
                        if (mes.getKey().length() == 1) {
                            Constant.print("mes: " + mes.getKey());
                            for (DataSnapshot dia : mes.getChildren()) {
                                if (dia.getKey().length() == 1) {
                                    for (DataSnapshot relatorio : dia.getChildren()) {
                                        if (relatorio.getKey().length() == 1) {
                                            Constant.moveFirebaseRecord(relatorio.getRef(), ano.child("0" + mes.getKey()).child("0" + dia.getKey()).child("0" + relatorio.getKey()).getRef());
                                        } else {
                                            Constant.moveFirebaseRecord(relatorio.getRef(), ano.child("0" + mes.getKey()).child("0" + dia.getKey()).child(relatorio.getKey()).getRef());
                                        }
                                    }
                                } else {
                                    for (DataSnapshot relatorio : dia.getChildren()) {
                                        if (relatorio.getKey().length() == 1) {
                                            Constant.moveFirebaseRecord(relatorio.getRef(), ano.child("0" + mes.getKey()).child(dia.getKey()).child("0" + relatorio.getKey()).getRef());
                                        } else {
                                            Constant.moveFirebaseRecord(relatorio.getRef(), ano.child("0" + mes.getKey()).child(dia.getKey()).child(relatorio.getKey()).getRef());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A failed read is ignored, so keys stay unpadded and the listing below still reads
            // them as they are.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


        // Fires once with the current data and again on every later change under this patient's
        // reports, until startNewActivity removes it.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A fresh list on each change, so entries from an earlier snapshot never linger;
                // months are only added here, and approval flags are set later.
                listRelatorio = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot ano : snapshot.getChildren()) {
                        for (DataSnapshot mes : ano.getChildren()) {
                                // Only the year and month levels are read; the days and reports
                                // under a month play no part in the listing.
                                configCellAndAddToArray(mes, ano);
                        }
                    }
                    reorderArray();
                } else {
                    // reorderArray runs even with no data, so the title moves from the loading
                    // text to the empty-list text.
                    reorderArray();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        valueEventRef=ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome")).getRef();
        valueEventRef.addValueEventListener(valueEventListener);
    }

    /**
     * Pads one level at a time: each one-character day under mes is moved to its zero-padded key
     * under the same month, then the month itself is moved to "0" plus its key under the year. For
     * example, 2024/5/3 ends up under 2024/05/03.
     */
    private void atualizaReferencia(DataSnapshot ano, DataSnapshot mes) {
        for (DataSnapshot day : mes.getChildren()) {
            if (day.getKey().length() == 1) {
                Constant.moveFirebaseRecord(day.getRef(), mes.child("0" + day.getKey()).getRef());
            }
        }
        Constant.moveFirebaseRecord(mes.getRef(), ano.child("0" + mes.getKey()).getRef());
    }

    /**
     * Adds a list entry for one year and month unless an entry with the same numeric year and
     * month is already there. It then reads the not-approved node and refreshes the adapter.
     */
    private void configCellAndAddToArray(DataSnapshot mes, DataSnapshot ano) {
        recordRelatorio = new Relatorio1();
        recordRelatorio.setAno(ano.getKey());
        recordRelatorio.setMes(mes.getKey().toString());

        // Pads to two digits, so 3 becomes 03; the month names and search work on this stored
        // form.
        if (recordRelatorio.getMes().length() == 1) {
            recordRelatorio.setMes("0" + recordRelatorio.getMes());
        }
        // Every month starts approved; the not-approved read below may turn it false.
        recordRelatorio.setApproved(true);
        boolean alreadyExists = false;
        for (Relatorio1 rel : listRelatorio) {
            // Compared as integers, so a leftover 2024/3 key and a padded 2024/03 key give only
            // one entry. Keys must be numeric, since Integer.parseInt throws on anything else.
            if (Integer.parseInt(recordRelatorio.getMes()) == Integer.parseInt(rel.getMes()) && Integer.parseInt(recordRelatorio.getAno()) == Integer.parseInt(rel.getAno())) {
                alreadyExists = true;
            }
        }
        if (!alreadyExists) {
            listRelatorio.add(recordRelatorio);
        }
        // Runs once for each listed month, and each callback scans the whole listRelatorio as it
        // stands when the callback arrives. The answer comes asynchronously, so the red and green
        // dots can change after the list first appears.
        ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(getIntent().getStringExtra("nome")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    for (DataSnapshot anoDS : snapshot.getChildren()) {
                        for (DataSnapshot mesDS : anoDS.getChildren()) {
                            for(Relatorio1 rel : listRelatorio) {
                                // A month with any entry under the not-approved node, e.g. year
                                // 2024 and month 03, turns the matching 2024/03 list entry red.
                                if(Integer.parseInt(mesDS.getKey()) == Integer.parseInt(rel.getMes()) && Integer.parseInt(anoDS.getKey()) == Integer.parseInt(rel.getAno())) {
                                    rel.setApproved(false);
                                }
                            }
                        }
                    }
                }
                // Refreshes even when nothing matched, so the rows reflect the latest list.
                updateMyCustomAdapter();
            }
            @Override
            public void onCancelled(DatabaseError error) {}
        });
    }

    /**
     * Redraws the rows so changed approval flags show; it depends on reorderArray having already
     * created myCustomAdapter.
     */
    private void updateMyCustomAdapter() {
        updateRelatorioStatus = true;
        myCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Shows either the empty state or the list sorted newest month first, binding a new adapter
     * over listRelatorio.
     */
    private void reorderArray() {
        if (listRelatorio.size() == 0) {
            setTitle("LISTA VAZIA");
            // Clearing the adapter removes rows left over from an earlier non-empty snapshot.
            listView.setAdapter(null);
        } else {
            setTitle("DATAS DISPONÍVEIS");
            Collections.sort(listRelatorio, new Comparator<Relatorio1>() {
                @Override
                public int compare(Relatorio1 o1, Relatorio1 o2) {
                    // Any month below 10 gets another 0, so a stored 03 becomes 003 while 11 stays
                    // 11. The order still holds because every month below 10 gets the same prefix,
                    // e.g. "2024 003" sorts below "2024 011" since '0' comes before '1'.
                    String mes1 = o1.getMes();
                    if (Integer.parseInt(o1.getMes())<10) {mes1 = "0" + o1.getMes();}
                    String mes2 = o2.getMes();
                    if (Integer.parseInt(o2.getMes())<10) {mes2 = "0" + o2.getMes();}
                    // The key is the year, a space, then the month; comparing o2 to o1 puts later
                    // dates first, e.g. 2024 011, then 2024 003, then 2023 012.
                    String mesAno1 = o1.getAno() + " " + mes1;
                    String mesAno2 = o2.getAno() + " " + mes2;

                    //descending order
                    return mesAno2.compareToIgnoreCase(mesAno1);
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
            // A new adapter built on the same list object as listRelatorio, so each data change
            // shows the full list again even while search text is present.
            myCustomAdapter = new CustomAdapter(listRelatorio);
            listView.setAdapter(myCustomAdapter);
            // The text watcher is added once; it works on whichever adapter is current.
            if (!searchListenerAdded) {
                searchListenerAdded = true;
                setupListeners();
            }
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter whose dataObjects starts as listRelatorio; the filter replaces it with narrower
     * lists, and the text watcher swaps the full list back when text is deleted.
     */
    public class CustomAdapter extends BaseAdapter {

        private List<Relatorio1> dataObjects;

        // construtor
        public CustomAdapter(List<Relatorio1> data) {
            dataObjects = data;
        }

        public void setDataObjects(List<Relatorio1> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<Relatorio1> getDataObjects() {
            return dataObjects;
        }

        /**
         * Matches on the stored month digits, not the month name: typing 1 keeps 01, 10, 11 and
         * 12. It filters dataObjects, which may already be narrowed, so each added character
         * narrows the list further.
         */
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Relatorio1> filter = new ArrayList<>();
                    if (constraint != null) {
                        if (dataObjects != null && dataObjects.size() > 0) {
                            for (final Relatorio1 obj : dataObjects) {
                                if (("" + obj.getMes()).toLowerCase().contains(constraint.toString())) {
                                    filter.add(obj);
                                }
                            }
                        }
                        results.values = filter;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults results) {
                    // Replaces only the adapter's list with the matches; listRelatorio stays
                    // whole, and the watcher restores from it.
                    dataObjects = (ArrayList<Relatorio1>) results.values;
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
            // Rows have no stable ids; every position reports 0.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);
            TextView txtText = view.findViewById(R.id.txtCellText);
            final ImageView imgStatusBall = view.findViewById(R.id.imgCellStatusBall);
            ImageView imgCellBackground = view.findViewById(R.id.imgCellBackground);
            if (dataObjects.get(position).isApproved()) {
                // getView runs on the UI thread, where runOnUiThread runs the Runnable at once, so
                // the dot is set before the row is returned.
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

            // Months 1 to 9 are matched by numeric value and 10 to 12 by exact text, so any other
            // value gives an empty name; e.g. mes 03 with ano 2024 shows "Março de 2024".
            String text = ((Integer.parseInt(dataObjects.get(position).getMes())==1) ? "Janeiro" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==2) ? "Fevereiro" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==3) ? "Março" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==4) ? "Abril" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==5) ? "Maio" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==6) ? "Junho" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==7) ? "Julho" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==8) ? "Agosto" :
                    (Integer.parseInt(dataObjects.get(position).getMes())==9) ? "Setembro" :
                    (dataObjects.get(position).getMes().equals("10")) ? "Outubro" :
                    (dataObjects.get(position).getMes().equals("11")) ? "Novembro" :
                    (dataObjects.get(position).getMes().equals("12")) ? "Dezembro" : "")
                    + " de " + dataObjects.get(position).getAno();
            txtText.setText(text);
            // The click is caught on the background image inside the row, not through the ListView
            // item click.
            imgCellBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The autonomous flow opens the month's report list directly, and every other
                    // "from" value opens the report functions screen tagged verRelatorio. Both
                    // pass the chosen month and year and forward the patient extras unchanged.
                    if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                        Intent intent = new Intent(ListaRelatorioMeses.this, ListaRelatorio.class);
                        intent.putExtra("from", "verRelatorioAutonomo");
                        intent.putExtra("mesSelected", dataObjects.get(position).getMes().toString());
                        intent.putExtra("anoSelected", dataObjects.get(position).getAno().toString());
                        intent.putExtra("nome", getIntent().getStringExtra("nome"));
                        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
                        // Dismissed first so the activity does not finish while the help dialog
                        // window is still showing.
                        alertDialog.dismiss();
                        startNewActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ListaRelatorioMeses.this, ListaFuncoesRelatorio.class);
                        intent.putExtra("from", "verRelatorio");
                        intent.putExtra("mesSelected", dataObjects.get(position).getMes().toString());
                        intent.putExtra("anoSelected", dataObjects.get(position).getAno().toString());
                        intent.putExtra("nome", getIntent().getStringExtra("nome"));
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
            return view;
        }
    }

    /**
     * Each edit filters the current adapter's list, first putting the full list back when the text
     * got shorter, because the filter only narrows. Example: after "1" shows 01, 10, 11 and 12,
     * deleting back to empty restores all months, and then the empty string matches every month.
     */
    private void setupListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A shorter text than before the edit means characters were deleted.
                if (previousLength > edtSearch.getText().length()) {
                    myCustomAdapter.setDataObjects(listRelatorio);
                }
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                // Filter results arrive later through publishResults, which notifies again; this
                // call redraws at once with the list set right now.
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Detaches the persistent listener before leaving, so database changes no longer rebuild the
     * list of a closing screen.
     */
    private void startNewActivity(Intent intent) {
        if (valueEventRef!=null) {
            valueEventRef.removeEventListener(valueEventListener);
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The two id checks are independent, and the method always ends by returning the
        // superclass result.
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {
            //Show dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(ListaRelatorioMeses.this);
            alert.setMessage("Essa é a lista de todos meses em que os relatórios foram feitos sobre este paciente." +
                    "\n\nClique em uma data para ver os relatórios feitos.\n");
            alert.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //do nothing
                }
            });
            // Kept in the field so navigation dismisses this dialog if it is still open.
            alertDialog = alert.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to the patient list, passing back the same "from" value. For any other "from" value
     * nothing happens, and since onBackPressed calls this method, back then does nothing.
     */
    private void goBack() {
        if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                Intent intent = new Intent(ListaRelatorioMeses.this, ListaPacientes.class);
                intent.putExtra("from", "verRelatorioAutonomo");
                alertDialog.dismiss();
                startNewActivity(intent);
                finish();
        } else if (getIntent().getStringExtra("from").equals("verRelatorio")) {
                Intent intent = new Intent(ListaRelatorioMeses.this, ListaPacientes.class);
                intent.putExtra("from", "verRelatorio");
                alertDialog.dismiss();
                startNewActivity(intent);
                finish();
        }
    }

    /**
     * System back goes through goBack instead of the default finish, so the listener is removed
     * and the patient list is opened explicitly.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
