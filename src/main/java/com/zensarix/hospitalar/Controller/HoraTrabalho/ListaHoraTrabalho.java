/*
 * Shows one user's weekly work hours, read once from the Firebase Realtime Database, in a ListView
 * sorted by weekday and then by start time. An administrator can add entries to the same list. The
 * "from" intent extra must be present, because equals is called on it everywhere. It decides
 * whether adding is allowed, which menu items are hidden, what a cell tap does and where goBack
 * leads. Data flows from setListValuesAndRefreshScreen through configCellAndAddToArray into
 * listHorarios, and reorderArray then sorts that list and binds it. A new hour goes from
 * createAlertOpcoes through a time picker to saveHorario, which writes it and calls reorderArray
 * again.
 */
package com.zensarix.hospitalar.Controller.HoraTrabalho;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastos;
import com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosDias;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.HorarioTrabalho;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListaHoraTrabalho extends AppCompatActivity {

    /**
     * This list is filled by the database read and by saveHorario, and the adapter holds this same
     * reference, so whatever is added here appears in the ListView.
     */
    List<HorarioTrabalho> listHorarios;
    /**
     * The field gates every dialog: each dialog method shows its dialog only while this is
     * non-null, and goBack or a cell tap sets it to null before leaving.
     */
    AlertDialog alertDialog;
    boolean todosOsItensPreenchidos = false;
    ListView listView;
    /**
     * Stays null until reorderArray first runs with a non-empty list.
     */
    CustomAdapter myCustomAdapter;
    Button btnOpcoes;
    private int previousLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_hora_trabalho);
        // This dialog is never shown; it only makes alertDialog non-null so that the later dialog
        // methods pass their null check.
        alertDialog = new AlertDialog.Builder(ListaHoraTrabalho.this).create();
        recoverItems();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewHoraTrabalho);
        btnOpcoes = findViewById(R.id.btnHoraTrabalhoOpcoes);
        listHorarios = new ArrayList<>();
        // This placeholder title stays until reorderArray replaces it with the empty or the filled
        // title.
        setTitle("Carregando dados...");
        // The read is asynchronous, so the button setup below runs before any data arrives.
        setListValuesAndRefreshScreen();

        // Only the "adminHorarioTrabalho" origin may add hours; every other origin gets the
        // disabled look, and its click shows an error instead of the options.
        if(getIntent().getStringExtra("from").equals("adminHorarioTrabalho") == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnOpcoes.setBackgroundResource(R.drawable.buttonshapedisabled);
                }
            });
        }

        //CLICKER--------------------------------------------------------------------------------->
        btnOpcoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getIntent().getStringExtra("from").equals("adminHorarioTrabalho") == true) {
                    createAlertOpcoes();
                } else{
                    createAlertErro("Você não pode alterar o horário de trabalho, entre em contato com um Administrador da empresa.");
                }
            }
        });
    }

    //CLASSES E FUNCOES CHAMADAS PELO ON CREATE
    //-------------------------------------------------------------------------------------------------------------------
    private void setListValuesAndRefreshScreen() {
        // The "databaseid" extra is required, since it names the user whose "horarioTrabalho"
        // child holds the hours. The listener fires once, so changes made in the database
        // afterwards are not shown until the screen is rebuilt.
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(getIntent().getStringExtra("databaseid")).child("horarioTrabalho").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node leaves the list empty, but reorderArray still runs, so the title
                // becomes "LISTA VAZIA".
                if(snapshot.exists()) {
                    for(DataSnapshot ds : snapshot.getChildren()) {
                        configCellAndAddToArray(ds);
                    }
                }
                // The list is sorted once, after every child has been appended.
                reorderArray();
            }

            // A cancelled read does nothing, so the title stays "Carregando dados...".
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Each child must have "diaDaSemana" and "horarioInicio", because getValue() returns null for
     * an absent child and toString would then throw; non-string values become their string form.
     */
    private void configCellAndAddToArray(DataSnapshot ds) {
        HorarioTrabalho horarioTrabalho = new HorarioTrabalho();
        horarioTrabalho.setDiaDaSemana(ds.child("diaDaSemana").getValue().toString());
        horarioTrabalho.setHorarioInicio(ds.child("horarioInicio").getValue().toString());
        listHorarios.add(horarioTrabalho);
    }

    /**
     * Maps the weekday abbreviations to the letters a to g, so that an alphabetical sort puts
     * Monday first; any other text falls back to "a" and sorts with Monday.
     */
    private String returnSortValue(String diaDaSemana) {
        String retorno = "a";

        switch (diaDaSemana) {
            case "seg":
                retorno = "a";
                break;
            case "ter":
                retorno = "b";
                break;
            case "qua":
                retorno = "c";
                break;
            case "qui":
                retorno = "d";
                break;
            case "sex":
                retorno = "e";
                break;
            case "sab":
                retorno = "f";
                break;
            case "dom":
                retorno = "g";
                break;
        }

        return retorno;
    }

    private void reorderArray() {
        // With no entries no adapter is created, and only the title changes.
        if(listHorarios.size() == 0) {
            setTitle("LISTA VAZIA");
        } else {
            setTitle("HORÁRIO DE TRABALHO");
            // The sort key joins the weekday letter and the start time. For example, "qua" at
            // "08:00" gives "c08:00" and "seg" at "14:30" gives "a14:30", so Monday comes first.
            // Within a day, times compare as text, which is chronological only for zero-padded
            // "HH:mm"; "8:00" would sort after "14:00" because '8' is greater than '1'.
            Collections.sort(listHorarios, new Comparator<HorarioTrabalho>() {
                public int compare(HorarioTrabalho horario1, HorarioTrabalho horario2) {
                    String f1 = returnSortValue(horario1.getDiaDaSemana());
                    String f2 = returnSortValue(horario2.getDiaDaSemana());
                    return (f1+horario1.getHorarioInicio()).compareToIgnoreCase(f2+horario2.getHorarioInicio());
                }
            });

            // A new adapter is built on each call, but it wraps the same listHorarios.
            myCustomAdapter = new CustomAdapter(listHorarios);
            listView.setAdapter(myCustomAdapter);
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    //-------------------------------------------------------------------------------------------------------------------

    //CLIQUE ITEM----------------------------------------------------------------------------------------------------->
    private void createAlertPreencher(List<HorarioTrabalho> dataObjects, int position) {
        // Cell taps under "adminListarGastos" or "funcionarioListarGastos" open this numeric
        // prompt for the tapped row.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        edittext.setGravity(Gravity.CENTER);
        alert.setView(edittext);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setMessage("Entre com o valor gasto para o item: " + dataObjects.get(position).getDiaDaSemana());
        alert.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Input that is empty or only spaces is rejected with an error dialog instead of
                // reaching saveItem.
                if (edittext.getText().toString().equals("") == false && edittext.getText().toString().trim().length() > 0 == true){
                    saveItem(edittext.getText().toString(), dataObjects, position);
                } else {
                    createAlertErro("Erro, o valor não pode ser vazio!");
                }
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Once alertDialog has been nulled by navigation, no dialog is shown.
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }

        // The keyboard is requested through post so it runs after the view is attached. The
        // listener is registered before requestFocus below, so that focus change triggers it.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                edittext.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        edittext.requestFocus();
    }


    private void createAlertErro(String s) {
        Constant.createAlertOK(ListaHoraTrabalho.this, s);
    }

    /**
     * This dialog cannot be dismissed by tapping outside; only its two buttons close it, and
     * confirming runs sendItemToDB.
     */
    private void createAlertConfirma() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Confirma salvar esta lista de gastos?");
        alert.setPositiveButton("SIM, SALVAR E ENVIAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendItemToDB();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    private void sendItemToDB() {
        // Shows the success message, and its OK button leaves the screen through goBack.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Lista salva com sucesso!");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goBack();
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Only refreshes the list from the current data; the typed value and the position are not
     * stored.
     */
    private void saveItem(String valor, List<HorarioTrabalho> dataObjects, int position) {
        myCustomAdapter.notifyDataSetChanged();
    }

    private void createAlertSucesso(String acao) {
        // The message is built from acao, so "salvo" gives "Controle de gastos salvo com
        // sucesso!", and OK then runs goBack.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Controle de gastos " + acao + " com sucesso!");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goBack();
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //CLASS ADAPTER--------------------------------------------------------------------------------->
    public class CustomAdapter extends BaseAdapter {
        /**
         * This keeps the list reference it receives, not a copy of it.
         */
        private List<HorarioTrabalho> dataObjects;

        public CustomAdapter(List<HorarioTrabalho> dataObjectsCon) {
            dataObjects = dataObjectsCon;
        }

        public void setDataObjects(List<HorarioTrabalho> dataObjectsCon) {
            dataObjects = dataObjectsCon;
        }

        public List<HorarioTrabalho> getDataObjects() {
            return dataObjects;
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return dataObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so nothing should rely on item ids.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        //Vai preencher os componentes com os dados de cada célula da tableview presente
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated for every row, and convertView is not reused, so no state
            // carries over from a recycled row.
            View viewItem = getLayoutInflater().inflate(R.layout.checkin_lista_cell, null);

            //PEGA A REFERENCIA DE TODOS OS COMPONENTES DA CELULA
            TextView txtDiaDaSemana = viewItem.findViewById(R.id.txtListaCheckinData);
            TextView txtHorarioInicio = viewItem.findViewById(R.id.txtListaCheckinHoraEMinuto);
            ImageView imgBackground = viewItem.findViewById(R.id.imgListaCheckinBackground);
            ImageView imgListaCheckinStatus = viewItem.findViewById(R.id.imgListaCheckinStatus);
            txtDiaDaSemana.setText(dataObjects.get(position).getDiaDaSemana());
            txtHorarioInicio.setText(dataObjects.get(position).getHorarioInicio());

            // Under "adminMontarListaGastos" the status icon is collapsed to zero size.
            if(getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true){
                imgListaCheckinStatus.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            }

            imgBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "adminListarGastos" and "funcionarioListarGastos" open the value prompt.
                    // "adminMontarListaGastos" opens CompleteDataControleGastos with the weekday
                    // as "item". Any other origin, including "adminHorarioTrabalho", does nothing
                    // on a tap.
                    if(getIntent().getStringExtra("from").equals("adminListarGastos") == false && getIntent().getStringExtra("from").equals("funcionarioListarGastos") == false){
                        if(getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true){
                            Intent i = new Intent(ListaHoraTrabalho.this, CompleteDataControleGastos.class);
                            i.putExtra("from", "adminEdit");
                            i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                            i.putExtra("item", dataObjects.get(position).getDiaDaSemana());
                            // Any open dialog is closed and the field is nulled, so the dialog
                            // methods show nothing while this activity finishes.
                            alertDialog.dismiss();
                            alertDialog = null;
                            startActivity(i);
                            finish();
                        }
                    } else {
                        createAlertPreencher(dataObjects, position);
                    }
                }
            });
            return viewItem;
        }
    }

    //MENU DE OPCOES/BACK BUTTON-------------------------------------------------------------------------------->
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The expense menu is reused here. For "adminHorarioTrabalho" none of the conditions below
        // match, so every item stays visible.
        getMenuInflater().inflate(R.menu.menu_lista_gasto, menu);
        if(getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true){
            menu.findItem(R.id.menuListaGasto_Aprovar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_PDF).setVisible(false);
        }

        if(getIntent().getStringExtra("from").equals("adminVerListaGastos") == true){
            menu.findItem(R.id.menuListaGasto_Adicionar).setVisible(false);
        }

        if(getIntent().getStringExtra("from").equals("funcionarioVerListaGastos") == true || getIntent().getStringExtra("from").equals("funcionarioListarGastos") == true || getIntent().getStringExtra("from").equals("adminListarGastos") == true){
            menu.findItem(R.id.menuListaGasto_Adicionar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_Aprovar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_PDF).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Only Back is handled here; the break still falls through to the superclass call
            // below, and other items go only to it.
            case R.id.menuListaGasto_Back:
                Constant.menuItemButtonEffect(item);
                goBack();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, and goBack then starts the screen that
        // matches the origin.
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        // The "Ver" origins return to the daily list and pass on patient, year, month and day, so
        // that screen can reload the same day. "adminHorarioTrabalho" returns to its user list.
        // The other origins go back to the home screen for their role.
        if (getIntent().getStringExtra("from").equals("funcionarioVerListaGastos") == true || getIntent().getStringExtra("from").equals("adminVerListaGastos") == true){
            Intent i = new Intent(ListaHoraTrabalho.this, ListaControleGastosDias.class);
            i.putExtra("from", getIntent().getStringExtra("from"));
            i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            i.putExtra("year", getIntent().getStringExtra("year"));
            i.putExtra("month", getIntent().getStringExtra("month"));
            i.putExtra("day", getIntent().getStringExtra("day"));
            // Nulling the field stops the dialog methods from showing anything during the switch
            // to the next screen.
            alertDialog = null;
            startActivity(i);
            finish();
        } else {
            if (getIntent().getStringExtra("from").equals("funcionarioListarGastos") == true){
                Intent i = new Intent(ListaHoraTrabalho.this, UserFuncionarioActivity.class);
                alertDialog = null;
                startActivity(i);
                finish();
            } else {
                // "adminMontarListaGastos" also returns to the admin home screen.
                if (getIntent().getStringExtra("from").equals("adminListarGastos") == true || getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true) {
                    Intent i = new Intent(ListaHoraTrabalho.this, UserAdminActivity.class);
                    alertDialog = null;
                    startActivity(i);
                    finish();
                } else if (getIntent().getStringExtra("from").equals("adminHorarioTrabalho") == true) {
                    Intent i = new Intent(ListaHoraTrabalho.this, ListaUsuarios.class);
                    i.putExtra("from", "adminHorarioTrabalho");
                    alertDialog = null;
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    //ADICIONA UM HORARIO: ESCOLHE O DIA DA SEMANA E DEPOIS A HORA DE INICIO
    private void createAlertOpcoes() {
        // This order and spelling match the keys in returnSortValue, so a chosen day sorts
        // correctly; the tapped index selects the abbreviation.
        final String[] dias = {"seg", "ter", "qua", "qui", "sex", "sab", "dom"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("ADICIONAR HORÁRIO: ESCOLHA O DIA");
        alert.setItems(dias, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The picker opens at 08:00 in 24-hour mode. The chosen time is zero-padded with
                // Locale.US so the digits stay ASCII: 7 and 5 give "07:05", which keeps the text
                // sort in reorderArray chronological.
                new TimePickerDialog(ListaHoraTrabalho.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        saveHorario(dias[which], String.format(Locale.US, "%02d:%02d", hora, minuto));
                    }
                }, 8, 0, true).show();
            }
        });
        // If alertDialog is null the day list is not shown.
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //GRAVA O HORARIO SOB O NO DO USUARIO E ATUALIZA A LISTA
    private void saveHorario(String diaDaSemana, String horarioInicio) {
        HorarioTrabalho horarioTrabalho = new HorarioTrabalho();
        horarioTrabalho.setDiaDaSemana(diaDaSemana);
        horarioTrabalho.setHorarioInicio(horarioInicio);
        // push() stores the entry under a newly generated key, so saving the same day and time
        // twice creates two entries.
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(getIntent().getStringExtra("databaseid")).child("horarioTrabalho").push().setValue(horarioTrabalho);
        // The local list is updated directly, without waiting for the database write, and
        // reorderArray then re-sorts it, rebinds it and sets the title.
        listHorarios.add(horarioTrabalho);
        reorderArray();
    }
}
