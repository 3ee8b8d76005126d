package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GerarFolhaDePonto extends AppCompatActivity {

    private Button btnDataInicial, btnDataFinal, btnGerarPDF;
    private String dataInicialDia = "", dataInicialMes = "", dataInicialAno = "";
    private String dataFinalDia = "", dataFinalMes = "", dataFinalAno = "";
    private CheckBox chkAdmin, chkAutonomo, chkFuncionario;
    List<Checkin> listCheckins;
    List<List> listDaListaCheckins;
    List<String> listNomeFuncionarios, listNomePacientes, listNomeFuncionariosQuePossuemMaisDe4Checkins;
    AlertDialog alertDialog;
    private int qtdDias = 0;
    // ProgressDialog em tela
    AlertDialog.Builder alertDialogBuilderProcessing;
    AlertDialog alertDialogProcessing;
    boolean alreadyShownErrorMessage = false;
    TextView textoAlertProcessing;
    TemplatePDF templatePDF;
    int processingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerar_folha_de_ponto);
        recoverItems();
    }

    private void recoverItems() {
        // Seta a orientação como Retrato
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the users node synced locally, so the single-value read below can be answered from
        // the local cache.
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().keepSynced(true);

        listCheckins = new ArrayList<>();
        listDaListaCheckins = new ArrayList<>();
        listNomeFuncionariosQuePossuemMaisDe4Checkins = new ArrayList<>();
        listNomeFuncionarios = new ArrayList<>();
        listNomePacientes = new ArrayList<>();

        btnDataInicial = findViewById(R.id.btnGerarFolhaDePontoDataInicial);
        btnDataFinal = findViewById(R.id.btnGerarFolhaDePontoDataFinal);
        btnGerarPDF = findViewById(R.id.btnGerarFolhaDePontoGerarPDF);
        chkAdmin = findViewById(R.id.chkGerarFolhaDePontoAdmin);
        chkAutonomo = findViewById(R.id.chkGerarFolhaDePontoAutonomo);
        chkFuncionario = findViewById(R.id.chkGerarFolhaDePontoFuncionario);

        btnDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAlertDataInicial();
            }
        });

        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAlertDataFinal();
            }
        });

        chkAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                checkIfGerarShouldBeAvailable();
            }
        });
        chkAutonomo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                checkIfGerarShouldBeAvailable();
            }
        });
        chkFuncionario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                checkIfGerarShouldBeAvailable();
            }
        });

        btnGerarPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verificando se pelo menos um combo box foi selecionado
                if (!chkFuncionario.isChecked() && !chkAutonomo.isChecked() && !chkAdmin.isChecked()){
                    createAlertErro("Selecione ao menos um tipo de usuário");
                    return;
                }
                // Caso alguma data não esteja preenchida
                if (dataInicialDia.equals("") || dataInicialMes.equals("") || dataInicialAno.equals("") || dataFinalDia.equals("") || dataFinalMes.equals("") || dataFinalAno.equals("")){
                    createAlertErro("Ainda existe alguma data não preenchida");
                    return;
                }
                // Caso todas as datas estejam preenchidas
                else{
                    // This call also updates qtdDias as a side effect.
                    if (dateDifferenceIsMenorQue31Dias()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
                            }
                        });

                        // Every list and the no-data flag are reset here, so a new press does not
                        // repeat the pages and warnings of an earlier one, and shows its own message.
                        listCheckins = new ArrayList<>();
                        listDaListaCheckins = new ArrayList<>();
                        listNomeFuncionariosQuePossuemMaisDe4Checkins = new ArrayList<>();
                        listNomeFuncionarios = new ArrayList<>();
                        listNomePacientes = new ArrayList<>();
                        alreadyShownErrorMessage = false;
                        createAlertProcessing();
                        setListValuesAndRefreshScreen();
                    }
                    // Caso a diferença seja maior que 31 dias
                    else{
                        createAlertErro("As datas estão erradas. \nConfira se a diferença de dias não ultrapassa 31");
                    }
                }
            }
        });
    }

    // Método que preenche as informaçãoes nas Listas (Datas, nomes de funcionários, etc),
    // gerando as páginas do PDF e exibindo em tela.
    private void setListValuesAndRefreshScreen(){
        // A new document is opened on every press. Pages are only written once the single read of
        // all users returns.
        templatePDF = new TemplatePDF(getApplicationContext());
        templatePDF.openDocument();

        // Recuperar dados de todos os usuários

        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the users node is missing, nothing is generated and no message is shown.
                if (snapshot.exists()) {
                    // Percorrer Todos os usuários (Funcionário, autonomo, admin)
                    for (DataSnapshot dataSnapshotUser : snapshot.getChildren()) {
                        // Users with no "user type", or with the types AGUARDANDO, COMPLETAR DADOS
                        // or RECUSADO, are skipped entirely.
                        if (dataSnapshotUser.child("user type").exists() && !dataSnapshotUser.child("user type").getValue().toString().equals("AGUARDANDO") && !dataSnapshotUser.child("user type").getValue().toString().equals("COMPLETAR DADOS") && !dataSnapshotUser.child("user type").getValue().toString().equals("RECUSADO")){


                            // Percorrer Todos os pacientes dos profissionais
                            for (DataSnapshot dataSnapshotPaciente : dataSnapshotUser.child("pacientes").getChildren()) {
                                // Recebe os checkins e checkouts do usuário com este paciente
                                listCheckins = new ArrayList<>();




                                // Percorrer todos checkins que o cuidador tenha nos pacientes
                                for (DataSnapshot dataSnapshotCheckin : dataSnapshotUser.child("checkin").getChildren()) {

                                    // Aqui deve verificar se o paciente em questão é igual o paciente do checkin em questão.
                                    // Se sim, irá setar na lista de checkins,
                                    // de todos checkins, para que depois seja possivel gerar o relatorio só daquele usuario com aquele determinado paciente
                                    // por exemplo.
                                    // Caso um usuário tenha 3 pacientes, ele irá gerar 3 folhas de produtividade, uma para cada paciente.
                                    // Every month from the start date's to the end date's is taken; the exact days are
                                    // checked in configCellAndAddToArray. A missing checkIn child fails the checkIn test
                                    // and a missing nomePaciente child matches no patient.
                                    if (dataSnapshotCheckin.exists() && ((String.valueOf(dataSnapshotCheckin.child("checkIn").getValue()).equals("true") && Integer.parseInt(dataSnapshotCheckin.child("ano").getValue().toString()) * 12 + Integer.parseInt(dataSnapshotCheckin.child("mes").getValue().toString()) >= Integer.parseInt(dataInicialAno) * 12 + Integer.parseInt(dataInicialMes) && Integer.parseInt(dataSnapshotCheckin.child("ano").getValue().toString()) * 12 + Integer.parseInt(dataSnapshotCheckin.child("mes").getValue().toString()) <= Integer.parseInt(dataFinalAno) * 12 + Integer.parseInt(dataFinalMes)) ||  (Integer.parseInt(dataSnapshotCheckin.child("mes").getValue().toString()) == Integer.parseInt(dataFinalMes) && Integer.parseInt(dataSnapshotCheckin.child("ano").getValue().toString()) == Integer.parseInt(dataFinalAno))) && dataSnapshotPaciente.getKey().equals(String.valueOf(dataSnapshotCheckin.child("nomePaciente").getValue())) && (chkAdmin.isChecked() && dataSnapshotUser.child("user type").getValue().toString().equals("ADMINISTRATIVO") || chkAutonomo.isChecked() && dataSnapshotUser.child("user type").getValue().toString().equals("AUTONOMO") || chkFuncionario.isChecked() && dataSnapshotUser.child("user type").getValue().toString().equals("FUNCIONARIO"))){

                                        // Percorrer todos checkouts que o cuidador tenha nos pacientes
                                        for (DataSnapshot dataSnapshotCheckout : dataSnapshotUser.child("checkout").getChildren()) {

                                            // Mesma logica do checkin (Se o IDcheckout for igual ao IDcheckin, ele irá adionar os dois na lista
                                            if (dataSnapshotCheckout.exists() && dataSnapshotCheckout.getKey().toString().equals(dataSnapshotCheckin.getKey().toString())) {
                                                configCellAndAddToArray(dataSnapshotCheckin, dataSnapshotCheckout);
                                            }
                                        }
                                    }
                                }

                                // Somente ira adicionar a contagem caso exista pelo menos uma data de checkin/checkout daquele mês
                                if (listCheckins.size() > 0) {

                                    // Ordena do mais antigo pro mais atual e depois adiciona na tabela
                                    orderArray(listCheckins);

                                    // Guarda nome de funcionário. para que possa ser adicionado no título do PDF
                                    // e adciona nome paciente posterior para que fique na mesma posição
                                    listNomeFuncionarios.add(dataSnapshotUser.child("usuario").child("nome").getValue().toString());
                                    listNomePacientes.add(dataSnapshotPaciente.getKey());

                                    listDaListaCheckins.add(listCheckins);

                                    // Verifica se o funcionário possui mais que 4 checkins em um determinada data

                                    // Percorrer os checkins de um funcionario qualquer
                                    String nomeDataDuplicada = "";


                                    for(Checkin itemAtual : listCheckins){
                                        int contador = 0;
                                        // Percorrer todos os checkins MAIS UMA VEZ
                                        // E verificar quantos checkins na mesma data ele possui
                                        // CASO ELE POSSUA MAIS DE 4 (CHECKINS OU CHECKOUTS), ADCIONAR O NOME DELE NA LISTA.
                                        for(Checkin itemPercorrendoDenovo : listCheckins){

                                            // The count includes the item itself and compares only
                                            // day and month. The limit "> 4" means five or more
                                            // records on one date.
                                            if (itemPercorrendoDenovo.getDia().equals(itemAtual.getDia()) && itemPercorrendoDenovo.getMes().equals(itemAtual.getMes())){
                                                contador = contador + 1;
                                            }
                                        }
                                        // CASO ELE POSSUA MAIS DE 4 (CHECKINS OU CHECKOUTS), ADCIONAR O NOME DELE NA LISTA.
                                        if (contador > 4){
                                            // Guarda na string o nome e a data do checkin ou checkout para exibir que o funcionário possui mais que 4 checkins nesta data
                                            nomeDataDuplicada = dataSnapshotUser.child("usuario").child("nome").getValue().toString() + " - data: " + itemAtual.getDia() + "/" + itemAtual.getMes();

                                        }


                                    }

                                    // Caso alguma data tenha mais de 4 checkins, adiciona o nome e a data na lista.
                                    if (!nomeDataDuplicada.equals("")) {
                                        listNomeFuncionariosQuePossuemMaisDe4Checkins.add(nomeDataDuplicada + "\n");
                                    }

                                }

                            }
                        }
                    }

                    // Uma página para cada trabalhador e paciente.
                    if (listDaListaCheckins.size() > 0) {
                        // One page per employee and patient pair. A new page is added between
                        // pages but not after the last one.
                        for (int i =  0; i < listDaListaCheckins.size(); i++){
                            // Gerar folha de produtividade de cada funcionário.
                            sendPDF(listDaListaCheckins.get(i), listNomeFuncionarios.get(i), listNomePacientes.get(i));
                            // Caso não exista mais nenhum item, não irá mais dar o template.addPage()
                            if (i != listDaListaCheckins.size()-1){
                                // Adciona uma nova página para cada usuário no PDF
                                templatePDF.addPage();
                            }

                        }

                        templatePDF.closeDocument();
                        templatePDF.viewPDF();
                    }
                    else if (!alreadyShownErrorMessage){
                        alreadyShownErrorMessage = true;
                        createAlertErro("Não existe nenhum item da folha de ponto deste tipo de usuário no intervalo selecionado");
                    }
                }
            }
            // A cancelled read does nothing, so the processing dialog stays open until the user
            // presses OK.
            @Override public void onCancelled(DatabaseError error) { }
        });
    }

    // Atualiza a mensagem do alertDialogProcessing
    private void updateAlertProcessingMessage(String mensagem){
        textoAlertProcessing.setText(mensagem);
    }

    // Gera um alert de processamento.
    private void createAlertProcessing() {

        // Instância Alerdialog
        alertDialogBuilderProcessing = new AlertDialog.Builder(this);

        // Instancia LayoutInflater
        LayoutInflater inflater   = getLayoutInflater();

        // Impedir que o usuário saia do Dialog antes de apertar o botão
        alertDialogBuilderProcessing.setCancelable(false);

        // Instancia a View para o AlertDialog
        View dialogView = inflater.inflate(R.layout.alertdialog_processing, null);

        // Seta a view to alertDialogBuilder
        alertDialogBuilderProcessing.setView(dialogView);

        Button btnOk = dialogView.findViewById(R.id.btnAlertDialogProcessingBtnOK);

        // This text view is kept in a field so updateAlertProcessingMessage can change it later.
        textoAlertProcessing = dialogView.findViewById(R.id.txtAlertDialogProcessingTexto);


        // Adiciona efeito
        Constant.buttonEffect(btnOk);


        // Create and show AlertDialog
        alertDialogProcessing = alertDialogBuilderProcessing.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogProcessing.dismiss();
            }
        });

        alertDialogProcessing.show();

    }

    private void orderArray(List<Checkin> lista){
        Collections.sort(lista, new Comparator<Checkin>() {
            @Override
            public int compare(Checkin checkin1, Checkin checkin2) {
                /* Aqui ele pode retornar 1 se o o1.objeto maior, ou -1 menor, ou 0 se igual, basta confirgurar isso de acordo ao desejado */

                // Concatena a string do dia inteiro, pois nao dá pra comprarar dois inteiros juntos, pois pode ser um 1, outro 21
                // entao ficarial por exemplo o dia fica 121 (1+21).
                // Caso seja menor que 10, irá adicionar um 0 na frente para que ao invés de ficar 8/9 fique 08/09 e assim
                // fique exatamente no formato de uma data e fique um fácil de comparar
                String diaCompararCheckin1 = checkin1.getDia();
                // "TEMPO TOTAL" rows are never parsed as numbers. Their raw text goes into the key
                // instead.
                if (!checkin1.getDia().equals("TEMPO TOTAL")) {
                    if (Integer.parseInt(checkin1.getDia()) < 10) {
                        diaCompararCheckin1 = "0" + Integer.parseInt(checkin1.getDia());
                    }
                }

                String diaCompararCheckin2 = checkin2.getDia();
                if (!checkin2.getDia().equals("TEMPO TOTAL")) {
                    if (Integer.parseInt(checkin2.getDia()) < 10) {
                        diaCompararCheckin2 = "0" + Integer.parseInt(checkin2.getDia());
                    }
                }

                // Adiciona mês checkin
                String mesCompararCheckin1 = checkin1.getMes();
                if (!checkin1.getDia().equals("TEMPO TOTAL") && Integer.parseInt(checkin1.getMes()) < 10) {
                    mesCompararCheckin1 = "0" + Integer.parseInt(checkin1.getMes());
                }
                String mesCompararCheckin2 = checkin2.getMes();
                if (!checkin2.getDia().equals("TEMPO TOTAL") && Integer.parseInt(checkin2.getMes()) < 10) {
                    mesCompararCheckin2 = "0" + Integer.parseInt(checkin2.getMes());
                }

                // Adiciona ano, mês e dia checkin
                String diaHoraCheckin1Comparar = checkin1.getAno() + " " + mesCompararCheckin1 + " " + diaCompararCheckin1;
                String diaHoraCheckin2Comparar = checkin2.getAno() + " " + mesCompararCheckin2 + " " + diaCompararCheckin2;

                // Adiciona hora checkin
                String horaSendoComparadaCheckin1 = checkin1.getHora();
                if (!checkin1.getDia().equals("TEMPO TOTAL")) {
                    if (Integer.parseInt(checkin1.getHora()) < 10) {
                        horaSendoComparadaCheckin1 = "0" + Integer.parseInt(checkin1.getHora());
                    }
                }
                String horaSendoComparadaCheckin2 = checkin2.getHora();
                if (!checkin2.getDia().equals("TEMPO TOTAL")) {
                    if (Integer.parseInt(checkin2.getHora()) < 10) {
                        horaSendoComparadaCheckin2 = "0" + Integer.parseInt(checkin2.getHora());
                    }
                }
                diaHoraCheckin1Comparar += " " + horaSendoComparadaCheckin1;
                diaHoraCheckin2Comparar += " " + horaSendoComparadaCheckin2;

                // Adiciona minuto checkin
                String minutoCheckin1 = checkin1.getMinuto();
                if (!checkin1.getDia().equals("TEMPO TOTAL") && Integer.parseInt(checkin1.getMinuto()) < 10) {
                    minutoCheckin1 = "0" + Integer.parseInt(checkin1.getMinuto());
                }
                String minutoCheckin2 = checkin2.getMinuto();
                if (!checkin2.getDia().equals("TEMPO TOTAL") && Integer.parseInt(checkin2.getMinuto()) < 10) {
                    minutoCheckin2 = "0" + Integer.parseInt(checkin2.getMinuto());
                }
                diaHoraCheckin1Comparar += " " + minutoCheckin1;
                diaHoraCheckin2Comparar += " " + minutoCheckin2;

                // The key is "yyyy MM dd hh mm", every part but the year zero-padded from its
                // number. Year 2025, month 2, day 8, hour 9, minute 5 gives "2025 02 08 09 05", so
                // a range crossing months orders by date and time.
                return diaHoraCheckin1Comparar.compareToIgnoreCase(diaHoraCheckin2Comparar);
            }
        });
    }

    // Função irá adicionar nossos checkins e checkouts na lista
    private void configCellAndAddToArray(DataSnapshot checkinSelected, DataSnapshot checkoutSelected){
        // Adiciona checkin
        Checkin checkin = new Checkin();
        checkin.setLongitude(checkinSelected.child("longitude").getValue().toString());
        checkin.setLatitude(checkinSelected.child("latitude").getValue().toString());
        checkin.setDia(checkinSelected.child("dia").getValue().toString());
        checkin.setMes(checkinSelected.child("mes").getValue().toString());
        checkin.setAno(checkinSelected.child("ano").getValue().toString());
        checkin.setHora(checkinSelected.child("hora").getValue().toString());
        checkin.setMinuto(checkinSelected.child("minuto").getValue().toString());
        checkin.setNomePaciente(checkinSelected.child("nomePaciente").getValue().toString());
        checkin.setId(checkinSelected.getKey().toString());

        // Any value other than "true", ignoring case, counts as false. A missing child would fail
        // on getValue.
        if (!checkinSelected.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true")){
            checkin.setCheckoutCorrect(false);
        }else{
            checkin.setCheckoutCorrect(true);
        }
        // A missing checkIn child is treated as false.
        if (checkinSelected.child("checkIn").exists()) {
            if (checkinSelected.child("checkIn").getValue().toString().toLowerCase().equals("true")) {
                checkin.setCheckIn(true);
            } else {
                checkin.setCheckIn(false);
            }
        }else{
            checkin.setCheckIn(false);
        }

        // Garantir que checkin é do intervalo selecionado
        String inicio = dataInicialDia + "/" + dataInicialMes + "/" + dataInicialAno;
        String fim = dataFinalDia + "/" + dataFinalMes + "/" + dataFinalAno;
        String data = checkin.getDia() + "/" + checkin.getMes()+ "/" + checkin.getAno();

        // Both date bounds are inclusive. The check-in and its checkout are filtered
        // independently, so one of them can be kept while the other is dropped.
        if (Constant.dateDifference(inicio, data) >= 0 && Constant.dateDifference(fim, data) <= 0){
            listCheckins.add(checkin);
        }

        // Adiciona checkout
        Checkin checkout = new Checkin();
        checkout.setLongitude(checkoutSelected.child("longitude").getValue().toString());
        checkout.setLatitude(checkoutSelected.child("latitude").getValue().toString());
        checkout.setDia(checkoutSelected.child("dia").getValue().toString());
        checkout.setMes(checkoutSelected.child("mes").getValue().toString());
        checkout.setAno(checkoutSelected.child("ano").getValue().toString());
        checkout.setHora(checkoutSelected.child("hora").getValue().toString());
        // The checkout takes its patient name from the check-in, not from its own node.
        checkout.setNomePaciente(checkinSelected.child("nomePaciente").getValue().toString());
        checkout.setMinuto(checkoutSelected.child("minuto").getValue().toString());
        checkout.setId(checkoutSelected.getKey().toString());

        // Marca se o checkout está correto
        if (!checkoutSelected.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true")){
            checkout.setCheckoutCorrect(false);
        }else{
            checkout.setCheckoutCorrect(true);
        }
        // Garantir que checkout é do intervalo selecionado
        data = checkout.getDia() + "/" + checkout.getMes() + "/" + checkout.getAno();

        if (Constant.dateDifference(inicio, data) >= 0  && Constant.dateDifference(fim, data) <= 0) {
            listCheckins.add(checkout);
        }
    }

    private void requestPermission() {
        // This relies on alertDialog having been set by createAlertErro first.
        alertDialog.hide();

        //If the app does not has permission then the user will be prompted to grant permissions
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    private void sendPDF(List<Checkin> listCheckins, String nomeFuncionario, String nomePaciente){

        // The logo is encoded as PNG at quality 100 so iText can build an Image from the bytes.
        Bitmap bitmap = ((BitmapDrawable)this.getResources().getDrawable(R.mipmap.imghospitalarlogohomecare)).getBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        try {
            Image image = Image.getInstance(byteArray);
            templatePDF.addCabecalhoCheckin(image, "Clínica Modelo S.A.\nAv. Principal, 100 - Setor Norte\nCidade Modelo/UF - CEP 00.000-000\nTel: (00) 0000-0000");
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        templatePDF.addTitleRelatorio("FOLHA DE PRODUTIVIDADE", 15);

        templatePDF.addCabecalhoDoRelatorio("Nome funcionário: " + nomeFuncionario + "\nNome paciente: " + nomePaciente + "\nData inicial da folha de ponto: " + dataInicialDia + "/" + dataInicialMes + "/" + dataInicialAno + "\nData final da folha de ponto: " + dataFinalDia + "/" + dataFinalMes + "/" + dataFinalAno, 12);
        // All six date parts are parsed as integers here. This relies on the earlier check that
        // every date part is filled.
        templatePDF.addTableCheckinFiltered(listCheckins, 8, Integer.parseInt(dataInicialDia), Integer.parseInt(dataFinalDia), Integer.parseInt(dataInicialMes), Integer.parseInt(dataFinalMes), Integer.parseInt(dataInicialAno), Integer.parseInt(dataFinalAno));


        Intent intent = new Intent(this, ViewPDF.class);
        String usuariosQuePossuemMaisDe4Checkins = "";

        // The warning text joins the entries gathered for all pairs so far, not just this one.
        for (String nome : listNomeFuncionariosQuePossuemMaisDe4Checkins){
            usuariosQuePossuemMaisDe4Checkins += nome;
        }

        intent.putExtra("maisDe4Checkins", usuariosQuePossuemMaisDe4Checkins);
        // The caller's "from" extra is passed on unchanged to the PDF viewer.
        intent.putExtra("from", getIntent().getStringExtra("from"));

        // This is overwritten on each call, so the intent built for the last page is the one left
        // on the template.
        templatePDF.intentFrom = intent;


    }

    /**
     * The button only changes colour here; it stays clickable. The click handler repeats these
     * checks and shows an error instead.
     */
    private void checkIfGerarShouldBeAvailable(){

        // Caso todas as datas tenham sido preenchidas
        if (!dataInicialDia.equals("") && !dataInicialMes.equals("") && !dataInicialAno.equals("") && !dataFinalDia.equals("") && !dataFinalMes.equals("") && !dataFinalAno.equals("")) {

            // Caso a diferença das datas seja menor que 31 dias,
            if (dateDifferenceIsMenorQue31Dias()){

                // E nenhum tipo de usuário tenha sido selecionado,
                if (!chkFuncionario.isChecked() && !chkAutonomo.isChecked() && !chkAdmin.isChecked()){
                    // Deverá mostrar na cor cinza.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
                        }
                    });
                }
                // Caso algum tipo de usuário tenha sido seleconado,
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGerarPDF.setBackgroundResource(R.drawable.buttonshapecallattention);
                        }
                    });
                }
            }
            // Caso a diferença de dias for maior que 31
            else{
                // Deverá mostrar na cor cinza
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });
            }

        }
        // Caso alguma data não esteja preenchida,
        else{
            // Mostrar na cor cinza o botão para gerar pdf
            btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
        }
    }
    // Caso for maior que 31 retornará falso, se não retornará true e deixará gerar o PDF
    private boolean dateDifferenceIsMenorQue31Dias(){
        // If either date fails to parse, the catch only logs, and qtdDias keeps the value from the
        // previous call or its initial 0.
        try {

            String inicio = dataInicialDia + "/" + dataInicialMes + "/" + dataInicialAno;
            String fim = dataFinalDia + "/" + dataFinalMes + "/" + dataFinalAno;

            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = myFormat.parse(inicio);
            Date date2 = myFormat.parse(fim);

            long diff = date2.getTime() - date1.getTime();

            // The difference in whole days, truncated. Day 1 to day 31 of the same month gives 30.
            // An end date before the start gives a negative value, which is rejected.
            qtdDias = Integer.parseInt(Long.toString(diff / (24 * 60 * 60 * 1000)));

        } catch (Exception exception){
            Constant.print("ERRO: " + exception);
        }

        // Diferença deve estar entre 0 e 31 dias
        return qtdDias >= 0 && qtdDias <= 31;
    }
    private void createAlertErro(String mensagem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(mensagem);

        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();

        // Only show the AlertDialog when it's not null
        if (alertDialog != null){
            alertDialog.show();
        }

    }

    // Método utilizado para criar o alertDialog da data inicial
    private void createAlertDataInicial() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Instancia LayoutInflater
        LayoutInflater inflater   = this.getLayoutInflater();

        // Instancia a View para o AlertDialog
        View dialogView = inflater.inflate(R.layout.alert_with_calendar, null);

        // Seta a view to alertDialogBuilder
        alertDialogBuilder.setView(dialogView);

        CalendarView calendarView = dialogView.findViewById(R.id.alertCalendarView);

        // Set a message to be displayed in AlertDialog
        alertDialogBuilder.setMessage("ESCOLHA UMA DATA PARA EXPIRAÇÃO DO AVISO");

        // Create and show AlertDialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                // The parts are stored without zero padding, for example "5" and not "05". The
                // "dd/MM/yyyy" parse in dateDifferenceIsMenorQue31Dias still accepts this form.
                dataInicialDia = "" + dayOfMonth;
                // CalendarView months are zero-based, so 1 is added to get the calendar month.
                dataInicialMes = "" + (month+1);
                dataInicialAno = "" + year;

                // The button state is refreshed before the label changes, using the newly stored
                // parts.
                checkIfGerarShouldBeAvailable();

                btnDataInicial.setText(dataInicialDia + "/" + dataInicialMes + "/" + dataInicialAno);

                alertDialog.hide();
            }
        });

        alertDialog.show();
    }

    // Método utilizado para criar o alertDialog da data final
    private void createAlertDataFinal() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Instancia LayoutInflater
        LayoutInflater inflater   = this.getLayoutInflater();

        // Instancia a View para o AlertDialog
        View dialogView = inflater.inflate(R.layout.alert_with_calendar, null);

        // Seta a view to alertDialogBuilder
        alertDialogBuilder.setView(dialogView);

        CalendarView calendarView = dialogView.findViewById(R.id.alertCalendarView);

        // Set a message to be displayed in AlertDialog
        alertDialogBuilder.setMessage("ESCOLHA UMA DATA PARA EXPIRAÇÃO DO AVISO");

        // Create and show AlertDialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                // The same rules as the start date apply: the month is zero-based, plus 1, and the
                // parts are not padded.
                dataFinalDia = "" + dayOfMonth;
                dataFinalMes = "" + (month+1);
                dataFinalAno = "" + year;

                checkIfGerarShouldBeAvailable();

                btnDataFinal.setText(dataFinalDia + "/" + dataFinalMes + "/" + dataFinalAno);

                alertDialog.hide();
            }
        });

        alertDialog.show();
    }


    /////////////////////////////// MENU Barra Superior ////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    // Ação Seleção opção
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This handles the back item and then still passes it to the default handler.
        if (item.getItemId() == R.id.menuback) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        return super.onOptionsItemSelected(item);
    }
    /////////////////////////////// MENU Barra Superior ////////////////////////////////////


    @Override
    public void onBackPressed() {
        goBack();
    }

    // Volta para a tela do administrador
    private void goBack() {
        // This always returns to the admin screen and finishes this activity, whatever screen
        // opened it.
        startActivity(new Intent(this, UserAdminActivity.class));
        finish();
    }
}
