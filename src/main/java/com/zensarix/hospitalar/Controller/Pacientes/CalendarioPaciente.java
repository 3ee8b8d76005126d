/*
 * Shows one patient's calendar of staff appointments and notices, stored in Firebase under the
 * patient name, then year, month, day and an item id, and lets staff add, edit and delete them.
 * Tapping a day loads that day's records into the list and repaints the month's dots. The insert
 * flow runs through a chain of dialogs: type choice, then time, then text for notices only, then a
 * save that reloads the day. The selected year, month and day fields are shared by the calendar
 * listener, the dialogs and the list reload, and every read or write is asynchronous. After each
 * reload, the list is re-sorted and the dots and title are refreshed.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.CalendarioPacienteItem;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The patient key comes from the "nomePaciente" intent extra and the caller's role from the "from"
 * extra; both are read on every database call or permission check.
 */
public class CalendarioPaciente extends AppCompatActivity {

    /**
     * Assigned in setupListeners, not recoverItems; the first database callback reaches it only
     * after onCreate has finished both setup calls.
     */
    CompactCalendarView calendar;
    Button btnInserir;
    ListView listView;
    /**
     * Replaced by a new list on each day load; the adapter built in reorderArray holds that same
     * list object, so removals through the adapter also change this field.
     */
    List<CalendarioPacienteItem> listItems;
    CustomAdapter myCustomAdapter;

    /**
     * alertDialog is shared by the type-choice, detail and delete dialogs and also gates
     * createAlertOk; alertDialog2 is the text dialog, alertDialog3 the confirmation dialog and
     * alertDialog4 the time picker.
     */
    AlertDialog alertDialog, alertDialog2, alertDialog3, alertDialog4;

    /**
     * Calendar numbers without leading zeros (month 1 to 12, full four-digit year); they are
     * padded to two digits only when building database paths.
     */
    Integer diaSelected, mesSelected, anoSelected;

    /**
     * The order matters: recoverItems finds btnInserir, which setupListeners then wires up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario_paciente);

        // Created up front so alertDialog is never null before the first real dialog;
        // createAlertOk shows nothing while it is null, and hideAllAlerts can run at any time.
        alertDialog = new AlertDialog.Builder(CalendarioPaciente.this).create();
        alertDialog3 = new AlertDialog.Builder(CalendarioPaciente.this).create();
        alertDialog4 = new AlertDialog.Builder(CalendarioPaciente.this).create();
        // Starts the asynchronous load of today's items; its callback later uses the calendar view
        // that setupListeners assigns.
        recoverItems();

        setupListeners();
    }

    /**
     * Wires the insert button and the calendar, seeds the selected date with today, and sets the
     * initial month, button label and title.
     */
    private void setupListeners() {

        btnInserir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inserting is allowed only on today or a later date; a past date gets an
                // explanatory OK dialog instead.
                if (dataIsMaiorQueHoje()) {
                    //PODE INSERIR NORMALMENTE
                    createAlertInserir();
                }else {
                    //AVISA QUE DATA ESCOLHIDA É ANTERIOR À DATA ATUAL;
                    createAlertOk("Você não pode inserir uma mensagem em uma data no passado. \n\nEscolha uma data maior ou igual a de hoje.");
                }

            }
        });

        // The current-day highlight starts white and turns red only while today itself is the
        // selected day.
        calendar = findViewById(R.id.calendarCalendarioPaciente);
        calendar.setUseThreeLetterAbbreviation(false);
        calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.white));

        // Without this seeding, the selected fields would be null until the first tap, and both
        // the insert button and dataIsMaiorQueHoje read them.
        diaSelected = Integer.parseInt(Constant.getCurrentDay());
        mesSelected = Integer.parseInt(Constant.getCurrentMonth());
        anoSelected = Integer.parseInt(Constant.getCurrentYear());

        // A day tap reloads the list for that day; a month scroll only repaints the title and dots
        // and leaves the selected day as it was.
        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // java.util.Date counts years from 1900 and months from 0, so getYear() 124
                // becomes 2024 and getMonth() 2 becomes month 3.
                anoSelected = dateClicked.getYear() +1900;
                mesSelected = dateClicked.getMonth() +1;
                diaSelected = dateClicked.getDate();

                // Day and month are padded to two digits to match the stored path keys, so day 7
                // of month 3 reads the node ".../03/07".
                String mesTemp = ""+ mesSelected;
                String diaTemp = ""+ diaSelected;

                if (Integer.parseInt(diaTemp) < 10){
                    diaTemp = "0"+ diaTemp;
                }

                if (Integer.parseInt(mesTemp) < 10){
                    mesTemp = "0"+ mesTemp;
                }

                // This call also overwrites mesSelected and anoSelected from the padded strings;
                // parsing "03" gives back 3, so the values do not change.
                setListValuesOfSelectedDay(""+ anoSelected, mesTemp, diaTemp);

                // Both dates are built at midnight from calendar fields only, so the compare
                // ignores the time of day and returns 0 exactly when the tapped day is today.
                Date data1 = new Date(Integer.parseInt(Constant.getCurrentYear()) - 1900, Integer.parseInt(Constant.getCurrentMonth()) - 1, Integer.parseInt(Constant.getCurrentDay()));    //DATA ATUAL
                Date data2 = new Date(anoSelected - 1900, mesSelected - 1, diaSelected); //DATA SELECIONADA

                if (data1.compareTo(data2) == 0){
                    //HOJE
                    calendar.setCurrentDayIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
                    calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.red));
                }else {
                    //NÃO É HOJE
                    calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.white));
                }

                // The label shows the unpadded numbers, for example "7/3/…", while the stored keys
                // use "07" and "03".
                btnInserir.setText("INSERIR ITEM EM: "+ diaSelected +"/"+ mesSelected +"/"+ anoSelected);

            }

            // firstDayOfNewMonth uses the same Date offsets, so a month index of 0 becomes 1 for
            // the title and "01" for the path.
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                setTitleWithMonth(firstDayOfNewMonth.getMonth() + 1, firstDayOfNewMonth.getYear() + 1900);
                // In the padding step, the int 0 joined to a String becomes the text "0", so month
                // 9 becomes "09", like the "0"+ form used for the day tap.
                String mesTemp = ""+ (firstDayOfNewMonth.getMonth()+1);
                if (Integer.parseInt(mesTemp) < 10){
                    mesTemp = 0 +mesTemp;
                }
                // Paints only the dots of the month scrolled to; the list below still shows the
                // last selected day.
                setAllMonthEvents(""+ (firstDayOfNewMonth.getYear()+1900), mesTemp);
            }
        });

        // Moves the calendar to today; parseInt strips any leading zero before the Date offsets
        // are applied.
        Date data = new Date(Integer.parseInt(Constant.getCurrentYear())-1900, Integer.parseInt(Constant.getCurrentMonth())-1, Integer.parseInt(Constant.getCurrentDay()));
        calendar.setCurrentDate(data);
        // The initial label mirrors the one set on each day tap, built from today's numbers.
        btnInserir.setText("INSERIR ITEM EM: "+ Integer.parseInt(Constant.getCurrentDay()) +"/"+ Integer.parseInt(Constant.getCurrentMonth()) +"/"+ Integer.parseInt(Constant.getCurrentYear()));
        setTitleWithMonth(Integer.parseInt(Constant.getCurrentMonth()), Integer.parseInt(Constant.getCurrentYear()));

    }

    /**
     * Returns true when the selected day is today or later; for example, today's day 10 against a
     * selected day 10 gives compareTo 0, which passes.
     */
    private boolean dataIsMaiorQueHoje(){
        Integer anoAtual, mesAtual, diaAtual;
        anoAtual = Integer.parseInt(Constant.getCurrentYear());
        mesAtual = Integer.parseInt(Constant.getCurrentMonth());
        diaAtual = Integer.parseInt(Constant.getCurrentDay());

        // Both Date values are built at midnight, so a selection of today stays insertable until
        // the day ends.
        Date data1 = new Date(anoAtual - 1900, mesAtual - 1, diaAtual);    //DATA ATUAL
        Date data2 = new Date(anoSelected - 1900, mesSelected - 1, diaSelected); //DATA SELECIONADA

        return data1.compareTo(data2) <= 0; // a data ser maior (ou igual) que hoje é verdadeira
    }

    /**
     * Reads the whole month node once and draws one red dot per day key that has children; the
     * arguments must be already padded strings such as "2024" and "03".
     */
    private void setAllMonthEvents(String ano, String mes) {

        // A single-value read, so later changes in the database do not repaint the dots until the
        // next reload.
        ConfiguracaoFirebase.getFirebaseReferenceCalendarioPaciente().child(getIntent().getStringExtra("nomePaciente")).child(ano).child(mes).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The month's dots are replaced, not added to, on every reload.
                calendar.removeEvents(calendar.getEventsForMonth(new Date(Integer.parseInt(ano) - 1900, Integer.parseInt(mes) - 1, 1)));

                // An absent month node leaves the month with no dots after the removal above.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot diaData: dataSnapshot.getChildren()) {

                        // Day keys are stored padded, and parseInt turns "07" into 7 for the Date.
                        String dia = diaData.getKey();
                        Date data = new Date(Integer.parseInt(ano) - 1900, Integer.parseInt(mes)-1, Integer.parseInt(dia));

                        // The event carries only a colour and a timestamp at local midnight of
                        // that day; its data string is empty.
                        Event ev1 = new Event(getResources().getColor(R.color.red), data.getTime(), "");
                        calendar.addEvent(ev1);

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void updateList() {

        List<CalendarioPacienteItem> temp = new ArrayList<>();

        for (CalendarioPacienteItem item: listItems) {

            if ( (item.getDia().equals(""+diaSelected) || item.getDia().equals("0"+diaSelected)  )  && (item.getMes().equals(""+mesSelected )) && (item.getAno().equals(""+anoSelected ))){

                temp.add(item);
            }
        }

    }

    /**
     * First dialog of the insert flow: picks appointment or notice and builds the item for the
     * selected date before any time is chosen.
     */
    private void createAlertInserir() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);

        LayoutInflater inflater = getLayoutInflater();
        View newView = inflater.inflate(R.layout.alertdialog3button, null);
        alertDialog.setView(newView);

        Button btnAtendimento, btnAviso, btnCancelar;

        btnAtendimento = newView.findViewById(R.id.btnAlertDialog3Btn1);
        btnAtendimento.setText("MARCAR MEU ATENDIMENTO");

        btnAviso = newView.findViewById(R.id.btnAlertDialog3Btn2);
        btnAviso.setText("ESCREVER AVISO");

        btnCancelar = newView.findViewById(R.id.btnAlertDialog3Btn3);
        btnCancelar.setText("CANCELAR");

        Constant.buttonEffect(btnAtendimento);
        Constant.buttonEffect(btnAviso);
        Constant.buttonEffect(btnCancelar);

        alertDialog.setMessage("ESCOLHA UMA OPÇÃO");
        // The local builder shadows the field of the same name, so this. is needed to keep the
        // created dialog where the cancel button and hideAllAlerts can reach it.
        this.alertDialog = alertDialog.create();

        // One item object is shared by both buttons and passed down the dialog chain; each later
        // dialog fills more of its fields.
        final CalendarioPacienteItem calendarioPacienteItem = new CalendarioPacienteItem();

        // The item stores padded month and day, and saveItemToDB uses those as path keys, so "3"
        // and "03" would become different nodes.
        String mesTemp = "" + mesSelected;
        String diaTemp = "" + diaSelected;

        if (mesSelected < 10) {
            mesTemp = 0 + mesTemp;
        }

        if (diaSelected < 10) {
            diaTemp = 0 + diaTemp;
        }

        calendarioPacienteItem.setAno("" + anoSelected);
        calendarioPacienteItem.setMes(mesTemp);
        calendarioPacienteItem.setDia(diaTemp);

        // The default text names the user's role; it is kept for appointments and cleared for
        // notices, which get their text later.
        calendarioPacienteItem.setTexto("Atendimento de " + SavedItems.getFuncao(CalendarioPaciente.this));


        // An appointment skips the text dialog: after the time is picked, it is saved directly
        // with this default text.
        btnAtendimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarioPacienteItem.setAtendimento(true);
                createAlertInserirHora(calendarioPacienteItem);
            }
        });

        // Clearing the text means a notice starts empty in the text dialog, which prefills only
        // items that already have an id.
        btnAviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarioPacienteItem.setAtendimento(false);
                calendarioPacienteItem.setTexto("");
                createAlertInserirHora(calendarioPacienteItem);
            }
        });

        // hide() keeps the dialog object, so the same field can be hidden again later by
        // hideAllAlerts.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarioPaciente.this.alertDialog.hide();
            }
        });

        this.alertDialog.show();
    }

    /**
     * Second dialog: picks the time in 24-hour form and either saves an appointment or moves on to
     * the text dialog for a notice.
     */
    private void createAlertInserirHora(CalendarioPacienteItem calendarioPacienteItem) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);

        LayoutInflater inflater = getLayoutInflater();
        View newView = inflater.inflate(R.layout.alert_calendario_paciente_horario, null);
        alertDialog.setView(newView);

        final TimePicker pickerHora;
        Button btnSalvar;

        pickerHora = newView.findViewById(R.id.pickerCalendarioPacienteHora);
        btnSalvar = newView.findViewById(R.id.btnAlertCalendarioPacienteSalvarHorario);

        Constant.buttonEffect(btnSalvar);

        alertDialog.setMessage("ESCOLHA O HORÁRIO");


        // The 24-hour view makes hourOfDay map straight to the stored "HH:mm" text with no AM/PM
        // step.
        pickerHora.setIs24HourView(true);

        if (calendarioPacienteItem.isAtendimento()) {
            btnSalvar.setText("SALVAR MEU ATENDIMENTO");
        } else {
            btnSalvar.setText("SALVAR E IR PARA O TEXTO");
        }

        // One-element arrays let the anonymous listener change values that the save button later
        // reads; if the picker is never touched, the current hour and minute from Constant are
        // saved.
        final String[] hora = {Constant.getCurrentHour()};
        final String[] minuto = {Constant.getCurrentMinute()};

        // Each change zero-pads both parts, so hour 9 and minute 5 are stored as "09:05".
        pickerHora.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                if (hourOfDay < 10) {
                    hora[0] = "0" + hourOfDay;
                } else {
                    hora[0] = "" + hourOfDay;
                }

                if (minute < 10) {
                    minuto[0] = "0" + minute;
                } else {
                    minuto[0] = "" + minute;
                }

            }
        });

        // The time is written to the item only when save is pressed, so turning the picker and
        // then backing out leaves the item unchanged.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String horario = hora[0] + ":" + minuto[0];
                calendarioPacienteItem.setHorario(horario);

                // The type set in the first dialog decides the route: appointments save now,
                // notices open the text editor.
                if (calendarioPacienteItem.isAtendimento()) {
                    alertInserirSavePressed(calendarioPacienteItem);
                } else {
                    createAlertToWriteText(calendarioPacienteItem);
                }

            }
        });

        // Kept in alertDialog4 so hideAllAlerts can close the picker after a save or cancel.
        this.alertDialog4 = alertDialog.create();
        this.alertDialog4.show();

    }

    /**
     * Text editor used both for new notices and for editing existing items from the detail dialog;
     * saving writes through alertInserirSavePressed.
     */
    private void createAlertToWriteText(final CalendarioPacienteItem calendarioPacienteItem) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);

        LayoutInflater inflater = getLayoutInflater();
        View newView = inflater.inflate(R.layout.alert_calendario_paciente_inserir, null);
        alertDialog.setView(newView);

        final EditText edtText;
        Button btnSalvar, btnCancelar;

        edtText = newView.findViewById(R.id.edtRelatorio1TextoRelatorio);
        btnSalvar = newView.findViewById(R.id.btnAlertCalendarioPacienteSalvar);
        btnCancelar = newView.findViewById(R.id.btnAlertCalendarioPacienteCancelar);

        Constant.buttonEffect(btnSalvar);
        Constant.buttonEffect(btnCancelar);

        alertDialog.setMessage("ESCOLHA UMA OPÇÃO");


        // showSoftInput is posted so it runs after the focused field is laid out in the dialog
        // window, so the keyboard opens by itself.
        edtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edtText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        // Requesting focus fires the listener above, which opens the keyboard as the dialog
        // appears.
        edtText.requestFocus();

        // A non-null id marks an item loaded from the database, so only edits see the old text;
        // new notices start empty.
        if (calendarioPacienteItem.getId() != null) {
            edtText.setText(calendarioPacienteItem.getTexto());
        }

        // On an edit, the item keeps its id, so saveItemToDB overwrites the same node instead of
        // making a new one.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calendarioPacienteItem.setTexto(edtText.getText().toString());
                alertInserirSavePressed(calendarioPacienteItem);

            }
        });

        // Cancel closes every dialog in the chain, not just this one.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllAlerts();
            }
        });

        // Kept in alertDialog2, the only dialog field not created in onCreate; hideAllAlerts
        // checks it for null.
        this.alertDialog2 = alertDialog.create();
        this.alertDialog2.show();

    }

    /**
     * Common last step of every save path: it stamps the author and writes the item.
     */
    private void alertInserirSavePressed(CalendarioPacienteItem calendarioPacienteItem) {

        // The author name always becomes the current user, so an item edited by another permitted
        // user is saved under that user's name.
        calendarioPacienteItem.setNomeFuncionario(SavedItems.getNome(CalendarioPaciente.this));

        saveItemToDB(calendarioPacienteItem);


    }

    private void createAlertSaveItem(final CalendarioPacienteItem calendarioPacienteItem) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);
        String texto = "Aviso: \n" + calendarioPacienteItem.getTexto() + "\nData: " + diaSelected + "/" + mesSelected + "/" + anoSelected + "\nHorário: " + calendarioPacienteItem.getHorario() + "\n\nConfirma?";
        alertDialog.setMessage(texto);

        alertDialog.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideAllAlerts();
                saveItemToDB(calendarioPacienteItem);

            }
        });

        alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideAllAlerts();
            }
        });

        this.alertDialog3 = alertDialog.create();
        this.alertDialog3.show();

    }

    /**
     * Writes the item under patient, year, month, day and id with setValue, which replaces that
     * node as a whole.
     */
    private void saveItemToDB(final CalendarioPacienteItem calendarioPacienteItem) {

        String id = "";

        // Existing items keep their key, so an edit stays in place; only new items get a fresh
        // key.
        if (calendarioPacienteItem.getId() != null) {
            //JA EXISTE
            id = calendarioPacienteItem.getId();
        } else {
            //NÃO EXISTE
            Random rand = new Random();
            // New keys combine the role with a random number from 0 to 999999, for example "<role>
            // - 48213"; two identical keys on the same day would make the later write replace the
            // earlier item.
            id = SavedItems.getFuncao(CalendarioPaciente.this) + " - " + rand.nextInt(1000000);
        }

        // Only success is handled; if the write fails, no dialog is shown and the list stays as it
        // was.
        ConfiguracaoFirebase.getFirebaseReferenceCalendarioPaciente().child(getIntent().getStringExtra("nomePaciente")).child(calendarioPacienteItem.getAno()).child(calendarioPacienteItem.getMes()).child(calendarioPacienteItem.getDia()).child(id).setValue(calendarioPacienteItem).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The OK button calls hideAllAlerts, which also closes the input dialogs still on
                // screen behind this one.
                createAlertOk("Item salvo com sucesso!");
                // recarrega com os mesmos valores (com zero à esquerda) usados no caminho salvo
                setListValuesOfSelectedDay(calendarioPacienteItem.getAno(), calendarioPacienteItem.getMes(), calendarioPacienteItem.getDia());
            }
        });

    }

    //######################################## CREATE ALERTS ###########################################################################################

    private void createAlertOk(String texto) {

        // The check on the shared field stops late callbacks from showing a dialog after goBack
        // has set it to null when the screen was left.
        if (this.alertDialog != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);
            // The dialog cannot be dismissed by tapping outside, so OK, and with it hideAllAlerts,
            // is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(texto);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideAllAlerts();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }

    }

    /**
     * Sets the screen title to the Portuguese month name and the year; a month outside 1 to 12
     * matches no case and leaves the title as it was.
     */
    private void setTitleWithMonth(int month, int ano) {

        switch (month) {

            case 1:
                setTitle("JANEIRO / " + ano);
                break;

            case 2:
                setTitle("FEVEREIRO / " + ano);
                break;

            case 3:
                setTitle("MARÇO / " + ano);
                break;

            case 4:
                setTitle("ABRIL / " + ano);
                break;

            case 5:
                setTitle("MAIO / " + ano);
                break;

            case 6:
                setTitle("JUNHO / " + ano);
                break;

            case 7:
                setTitle("JULHO / " + ano);
                break;

            case 8:
                setTitle("AGOSTO / " + ano);
                break;

            case 9:
                setTitle("SETEMBRO / " + ano);
                break;

            case 10:
                setTitle("OUTUBRO / " + ano);
                break;

            case 11:
                setTitle("NOVEMBRO / " + ano);
                break;

            case 12:
                setTitle("DEZEMBRO / " + ano);
                break;

        }

    }

    /**
     * Finds the views, locks portrait orientation and starts the first load for today; it must run
     * before setupListeners, which uses btnInserir.
     */
    private void recoverItems() {

        // With portrait locked, rotating the device does not recreate the activity and reset the
        // selected day and open dialogs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = findViewById(R.id.viewListViewCalendarioPaciente);
        btnInserir = findViewById(R.id.btnCalendarioPacienteInserir);

        listItems = new ArrayList<>();

        setTitle("Carregando dados...");

        // Data is loaded only for a signed-in Firebase user; otherwise, the title shows an error
        // and the list stays empty.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            // FIREBASE
            setListValuesOfSelectedDay(Constant.getCurrentYear(), Constant.getCurrentMonth(), Constant.getCurrentDay());
        } else {
            // The "Carregando dados..." title stays in place until reorderArray replaces it with
            // the month name.
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }

    }

    /**
     * Loads one day's items once, replaces the list, and then lets reorderArray sort it, repaint
     * the title and dots and rebind the adapter.
     */
    private void setListValuesOfSelectedDay(String ano, String mes, String dia) {

        // Year and month are updated here but the day is not; callers that change the day set
        // diaSelected themselves, as onDayClick does.
        mesSelected = Integer.parseInt(mes);
        anoSelected = Integer.parseInt(ano);

        // The path keys must match how the item was saved, with padded month and day, or the read
        // finds nothing.
        ConfiguracaoFirebase.getFirebaseReferenceCalendarioPaciente().child(getIntent().getStringExtra("nomePaciente")).child(ano).child(mes).child(dia).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each answer starts its own list, so answers of two quick taps do not mix.
                listItems = new ArrayList<>();
                // A day with no node still goes through reorderArray, so the list is cleared and
                // the title and dots refresh.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot cells: dataSnapshot.getChildren()) {
                        configCellAndAddToArray(cells);
                    }
                }

                // Runs after every load, whether or not data exists.
                reorderArray();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void setListValuesOfMonth(String ano, String mes) {

        ConfiguracaoFirebase.getFirebaseReferenceCalendarioPaciente().child(getIntent().getStringExtra("nomePaciente")).child(ano).child(mes).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (DataSnapshot diaData: dataSnapshot.getChildren()) {

                        for (DataSnapshot cells: diaData.getChildren()) {
                            configCellAndAddToArray(cells);
                        }

                    }

                }

                anoSelected = Integer.parseInt(Constant.getCurrentYear());
                mesSelected = Integer.parseInt(Constant.getCurrentMonth());

                reorderArray();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Turns one stored item node into an object; the node key becomes the id that edits and
     * deletes later address.
     */
    private void configCellAndAddToArray(DataSnapshot dados) {

        final CalendarioPacienteItem calendarioPacienteItem = new CalendarioPacienteItem();
        // Each record needs all of these children: getValue() returns null for an absent child,
        // and toString() on it stops the load.
        calendarioPacienteItem.setNomeFuncionario(dados.child("nomeFuncionario").getValue().toString());
        calendarioPacienteItem.setTexto(dados.child("texto").getValue().toString());
        calendarioPacienteItem.setDia(dados.child("dia").getValue().toString());
        calendarioPacienteItem.setMes(dados.child("mes").getValue().toString());
        calendarioPacienteItem.setAno(dados.child("ano").getValue().toString());
        calendarioPacienteItem.setHorario(dados.child("horario").getValue().toString());

        // The flag is cast directly, so it must be stored as a boolean.
        calendarioPacienteItem.setAtendimento((Boolean) dados.child("atendimento").getValue());
        // The key, not a stored field, is the item's identity, so an id written inside the value
        // plays no part.
        calendarioPacienteItem.setId(dados.getKey());

        listItems.add(calendarioPacienteItem);

    }

    /**
     * Sorts the loaded items by author name, ignoring case, and not by time, then refreshes the
     * title, the month dots and the list view from the selected month.
     */
    private void reorderArray() {

        // The title follows the selected month, which also replaces the "Carregando dados..." text
        // after the first load.
        setTitleWithMonth(mesSelected, anoSelected);

        if (listItems.size() != 0) {

            // Items by the same author keep their load order, because Collections.sort is stable.
            Collections.sort(listItems, new Comparator<CalendarioPacienteItem>() {
                @Override
                public int compare(final CalendarioPacienteItem object1, final CalendarioPacienteItem object2) {
                    return (object1.getNomeFuncionario().compareToIgnoreCase(object2.getNomeFuncionario()));
                }
            });

        }

        // Pads the month as in the other path builders so setAllMonthEvents reads ".../2024/03"
        // rather than ".../2024/3".
        String mesTemp = ""+ mesSelected;

        if (Integer.parseInt(mesTemp) < 10){
            mesTemp = "0"+ mesTemp;
        }

        // Every day reload also re-reads the whole month, so dots appear right after a save on a
        // day that had none.
        setAllMonthEvents(""+ anoSelected, mesTemp);

        // A new adapter on each reload, wrapping the current listItems object, so the adapter and
        // the field point to the same list.
        myCustomAdapter = new CustomAdapter(listItems);

        listView.setAdapter(myCustomAdapter);
        myCustomAdapter.notifyDataSetChanged();

    }

    /**
     * Closes every dialog this screen keeps a field for; the null checks matter for alertDialog2,
     * which exists only after the text editor has been opened once.
     */
    private void hideAllAlerts() {
        //ESCONDER TODOS ALERTS

        if (alertDialog != null)
            alertDialog.hide();

        if (alertDialog2 != null)
            alertDialog2.hide();

        if (alertDialog3 != null)
            alertDialog3.hide();

        if (alertDialog4 != null)
            alertDialog4.hide();
    }

    //############## CUSTOM ADAPTER ######################

    public class CustomAdapter extends BaseAdapter {

        /**
         * This is the activity's listItems object, not a copy, so removing rows here changes what
         * the activity holds too.
         */
        private List<CalendarioPacienteItem> dataObjects;

        /**
         * Row click handlers hand this same list and the row position to the detail dialog.
         */
        public CustomAdapter(List<CalendarioPacienteItem> data) {
            this.dataObjects = data;
        }

        public void setDataObjects(List<CalendarioPacienteItem> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<CalendarioPacienteItem> getDataObjects() {
            return dataObjects;
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return dataObjects.get(position);
        }

        /**
         * Every row reports id 0; rows are told apart by position only.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * An override that only calls super; it is the call deleteItem makes after removing a row.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Fills each row with a type prefix, the author, the time and the text; tapping the
         * background image opens the item's detail dialog.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh item_cell view is inflated on every call and convertView is ignored.
            View view = getLayoutInflater().inflate(R.layout.item_cell, null);

            final TextView txtTexto = view.findViewById(R.id.txtItemCellText);
            final ImageView img = view.findViewById(R.id.imgItemCellBackground);

            // The stored flag chooses "Atendimento de:" for appointments and "Recado de:" for
            // notices.
            if (dataObjects.get(position).isAtendimento()) {
                //ITEM DE ATENDIMENTO
                txtTexto.setText("Atendimento de: " + dataObjects.get(position).getNomeFuncionario() + "\nHorário: " + dataObjects.get(position).getHorario() + "\n" + dataObjects.get(position).getTexto());
            } else {
                //ITEM DE RECADO
                txtTexto.setText("Recado de: " + dataObjects.get(position).getNomeFuncionario() + "\nHorário: " + dataObjects.get(position).getHorario() + "\n" + dataObjects.get(position).getTexto());
            }

            // The listener captures the position when the row is built, so it works only while the
            // list keeps that order; any reload rebuilds the adapter.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createAlertWithItem(dataObjects, position);
                }
            });

            return view;

        }

    }

    /**
     * Detail dialog for one row; editing and deleting are offered only to callers whose "from"
     * extra contains "admin" in any case, or to the item's own author.
     */
    private void createAlertWithItem(final List<CalendarioPacienteItem> dataObjects, final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);
        alertDialog.setMessage(dataObjects.get(position).getTexto() + "\nData: " + dataObjects.get(position).getDia() + "/" + dataObjects.get(position).getMes() + "/" + dataObjects.get(position).getAno() + " às " + dataObjects.get(position).getHorario() + "\n\nRecado de: " + dataObjects.get(position).getNomeFuncionario());

        // The author check compares the stored name with the name saved on this device, so the
        // match is on exact text.
        if (getIntent().getStringExtra("from").toLowerCase().contains("admin") || dataObjects.get(position).getNomeFuncionario().equals(SavedItems.getNome(this))) {
            //ADMIN OU AUTOR
            alertDialog.setPositiveButton("EDITAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The item already has an id, so the text editor opens prefilled, and saving
                    // overwrites the same database node; time and type stay the same.
                    createAlertToWriteText(dataObjects.get(position));


                }
            });

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Delete goes through a second confirmation instead of acting at once.
            alertDialog.setNeutralButton("DELETAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createAlertDeletar(dataObjects, position);
                }
            });

        } else {
            //OUTRO USUÁRIO
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        this.alertDialog = alertDialog.create();
        this.alertDialog.show();

    }

    /**
     * Asks for confirmation, showing the item's text and date, before deleteItem removes it.
     */
    private void createAlertDeletar(final List<CalendarioPacienteItem> dataObjects, final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CalendarioPaciente.this);
        alertDialog.setMessage("Tem certeza que deseja deletar o seguinte aviso:\n\n" + dataObjects.get(position).getTexto() + "\nData: " + dataObjects.get(position).getDia() + "/" + dataObjects.get(position).getMes() + "/" + dataObjects.get(position).getAno() + "\nConfirma?");

        alertDialog.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The item is read by position from the shared list at the moment of confirming.
                deleteItem(dataObjects, position, dataObjects.get(position));

            }
        });

        alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideAllAlerts();
            }
        });

        this.alertDialog = alertDialog.create();
        this.alertDialog.show();

    }

    /**
     * Removes the item's database node using the year, month, day and id stored in the item, then
     * drops the row from the visible list.
     */
    private void deleteItem(final List<CalendarioPacienteItem> dataObjects, final int position, CalendarioPacienteItem calendarioPacienteItem) {

        // Only success shows a message; the path is built from the item's own stored keys, not
        // from the selected day.
        ConfiguracaoFirebase.getFirebaseReferenceCalendarioPaciente().child(getIntent().getStringExtra("nomePaciente")).child(calendarioPacienteItem.getAno()).child(calendarioPacienteItem.getMes()).child(calendarioPacienteItem.getDia()).child(calendarioPacienteItem.getId()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                createAlertOk("Item deletado com sucesso!");
            }
        });

        // The row is removed as soon as the database call is made, without waiting for it to
        // finish; the success callback only shows the confirmation.
        dataObjects.remove(position);
        myCustomAdapter.notifyDataSetChanged();

    }

//######################################## MENU BACK, BACK BUTTON ###########################################################################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menuback menu supplies the toolbar back item handled below.
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back item and the system back button both lead to goBack.
        if (item.getItemId() == R.id.menuback) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        // super still runs after goBack has finished the activity.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Replaces the default back behaviour, so the patient list is always started again with the
     * caller's "from" extra.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Returns to the patient list and closes this screen; the role passed in as "from" travels on
     * so the next screen keeps it.
     */
    private void goBack() {
        Intent intent = new Intent(CalendarioPaciente.this, ListaPacientes.class);
        // Without forwarding the extra, the patient list and any calendar opened from it would
        // lose the admin check made in createAlertWithItem.
        intent.putExtra("from", getIntent().getStringExtra("from"));
        // Nulling the shared field makes createAlertOk skip dialogs from callbacks that arrive
        // after this screen is finished.
        alertDialog = null;
        startActivity(intent);
        finish();
    }

}
