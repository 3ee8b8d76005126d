/*
 * Builds a PDF report with iText and then shows it. openDocument must run first: it calls
 * createFile to fix pdfFile at PDF/Relatorio.pdf under external storage and opens an A4 Document
 * that writes to it. Every add method then appends paragraphs, images or PdfPTable blocks to that
 * shared document in the order they are called, building table cells from the static create*Cell
 * helpers. closeDocument finishes the file, after which viewPDF passes its path to an in-app
 * viewer or appViewPDF shares it with an external reader through a content URI.
 */
package com.zensarix.hospitalar.Model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TemplatePDF extends FileProvider {

    private Context context;
    /**
     * Set by createFile on each openDocument call; viewPDF and appViewPDF read it, so calling
     * either of them before openDocument dereferences null.
     */
    private File pdfFile;
    /**
     * Created in openDocument; every add method and closeDocument write through it, so they all
     * require openDocument to have run first.
     */
    private Document document;
    private PdfWriter pdfWriter;
    /**
     * Holds the most recently built paragraph; each text method overwrites it before adding, so it
     * carries no state between calls.
     */
    private Paragraph paragraph;
    /**
     * Optional intent a caller can supply for viewPDF; when it is left null, viewPDF creates one
     * targeting ViewPDF, keeps it here and reuses it on later calls.
     */
    public Intent intentFrom = null;
    private static Font fHighText = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD, BaseColor.GRAY);

    public TemplatePDF(Context context) {
        this.context = context;


    }

    /**
     * Failures while opening the stream or the document are only logged under MYTAG, which leaves
     * no open document for the add methods that follow.
     */
    public void openDocument(){
        createFile();
        try {
            document = new Document(PageSize.A4);
            // FileOutputStream truncates an existing file, so every report replaces the previous
            // Relatorio.pdf.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile.getAbsoluteFile()));
            document.open();

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    public void addPage(){
        this.document.newPage();
    }

    private void createFile(){

        //REFERENCIA A PASTA ONDE O DOCUMENTO SERÁ SALVO
        File folder =  new File(Environment.getExternalStorageDirectory().toString(), "PDF");

        //VALIDA SE A PASTA EXISTE, E SE NÃO EXISTIR CRIA A PASTA
        if(!folder.exists()){
            folder.mkdir();
            try {
                folder.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //O ARQUIVO SENDO CRIADO, DEVERA SER INFORMADO O LOCAL, NO CASO DEVE SER NA PASTA PDF E O NOME DO ARQUIVO.
        pdfFile = new File(folder, "Relatorio.pdf");
    }

    //METODO UTILIZADO PARA FECHAR O DOCUMENTO EM PDF.
    public void closeDocument(){
        // Must run before viewing, because it completes the PDF so that the file on disk is
        // readable.
        document.close();
    }

    //METODO UTILIZADO PARA ADICIONAR E ESPECIFICAR O METADATA DAS INFORMAÇÕES DO DOCUMENTO
    public void addMetaData(String title,String subject,String author){
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    //METODO UTILIZADO PARA ADICIONAR UMA CABEÇALHO NO DOCUMENTO.
    public void addCabecalhoDoRelatorio(String dados,int tamanho){
        // Font size comes from tamanho; the paragraph is left aligned with 20pt of spacing after
        // it, more than the other text methods use.
        paragraph = new Paragraph(dados ,new Font(Font.FontFamily.TIMES_ROMAN, tamanho));
        paragraph.setAlignment(Element.ALIGN_LEFT);
        paragraph.setSpacingAfter(20f);

        try {
            document.add(paragraph);

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    //METODO UTILIZADO PARA ADICIONAR UMA CABEÇALHO NO DOCUMENTO.
    public void addCabecalhoDoRelatorioSituacaoPaciente(String dados,int index){

        // Two columns at a 1:2 width ratio: the caller's label on the left and the five-option
        // checklist on the right.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        String texto = "( ) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                "( ) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                "( ) PARCIALMENTE DEPENDENTE\n" +
                "( ) TOTALMENTE DEPENDENTE\n" +
                "( ) INDEPENDENTE";

        // Values 1 to 5 put the X on the matching line, counting from the top; any other value,
        // such as 0, keeps the unmarked default list.
        if(index == 1){
            texto = "(X) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                    "( ) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                    "( ) PARCIALMENTE DEPENDENTE\n" +
                    "( ) TOTALMENTE DEPENDENTE\n" +
                    "( ) INDEPENDENTE";
        }
        else if(index == 2){
            texto = "( ) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                    "(X) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                    "( ) PARCIALMENTE DEPENDENTE\n" +
                    "( ) TOTALMENTE DEPENDENTE\n" +
                    "( ) INDEPENDENTE";
        }
        else if(index == 3){
            texto = "( ) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                    "( ) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                    "(X) PARCIALMENTE DEPENDENTE\n" +
                    "( ) TOTALMENTE DEPENDENTE\n" +
                    "( ) INDEPENDENTE";
        }
        else if(index == 4){
            texto = "( ) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                    "( ) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                    "( ) PARCIALMENTE DEPENDENTE\n" +
                    "(X) TOTALMENTE DEPENDENTE\n" +
                    "( ) INDEPENDENTE";
        }
        else if(index == 5){
            texto = "( ) DEPENDENTE PARA AS ATIVIDADES DIÁRIAS – EXECUÇÃO\n" +
                    "( ) DEPENDENTE NAS ATIVIDADES – OBSERVAÇÃO\n" +
                    "( ) PARCIALMENTE DEPENDENTE\n" +
                    "( ) TOTALMENTE DEPENDENTE\n" +
                    "(X) INDEPENDENTE";
        }

        try {
            table.setWidths(new int[]{1,2});
            table.addCell(createTextCellFundaffemg(dados));
            table.addCell(createTextCellFundaffemg(texto));
            table.setSpacingAfter(10f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //METODO UTILIZADO PARA ADICIONAR O TITULO NO DOCUMENTO.
    public void addTitleRelatorio(String dados,int tamanho){
        // Bold and centered with 10pt of spacing after; addTitleRelatorioFundaffemg differs only
        // in left alignment and 5pt spacing.
        paragraph = new Paragraph(dados ,new Font(Font.FontFamily.TIMES_ROMAN, tamanho, Font.BOLD));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        paragraph.setSpacingAfter(10f);

        try {
            document.add(paragraph);

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    //METODO UTILIZADO PARA ADICIONAR O TITULO NO DOCUMENTO.
    public void addTitleRelatorioFundaffemg(String dados,int tamanho){
        paragraph = new Paragraph(dados ,new Font(Font.FontFamily.TIMES_ROMAN, tamanho, Font.BOLD));
        paragraph.setAlignment(Element.ALIGN_LEFT);
        paragraph.setSpacingAfter(5f);

        try {
            document.add(paragraph);

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    //METODO UTILIZADO PARA ADICIONAR UM REGISTRO DE TEXTO NO DOCUMENTO.
    public void addParagraph(String dados,int tamanho){
        // Regular weight and default alignment; only the size varies.
        paragraph = new Paragraph(dados ,new Font(Font.FontFamily.TIMES_ROMAN ,  tamanho));

        try {
            document.add(paragraph);
            paragraph.setSpacingAfter(5f);

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    //METODO UTILIZADO PARA ADICIONAR A DATA FINAL NO DOCUMENTO, CONVERTENDO O NUMERO DO MES NO NOME.
    public void addDataFinalRelatorio(String dadosInicial,String dados,String dadosFinal){

        // dados must hold an integer; a non-numeric value throws NumberFormatException here,
        // outside the try below. Values 1 to 12 become Portuguese month names and any other number
        // is printed as given, so ("A ", "3", " B") yields "A Março B".
        if(Integer.parseInt(dados) == 1){dados = "Janeiro";}
        else if(Integer.parseInt(dados) == 2){dados = "Fevereiro";}
        else if(Integer.parseInt(dados) == 3){dados = "Março";}
        else if(Integer.parseInt(dados) == 4){dados = "Abril";}
        else if(Integer.parseInt(dados) == 5){dados = "Maio";}
        else if(Integer.parseInt(dados) == 6){dados = "Junho";}
        else if(Integer.parseInt(dados) == 7){dados = "Julho";}
        else if(Integer.parseInt(dados) == 8){dados = "Agosto";}
        else if(Integer.parseInt(dados) == 9){dados = "Setembro";}
        else if(Integer.parseInt(dados) == 10){dados = "Outubro";}
        else if(Integer.parseInt(dados) == 11){dados = "Novembro";}
        else if(Integer.parseInt(dados) == 12){dados = "Dezembro";}

        paragraph = new Paragraph(dadosInicial+dados+dadosFinal ,new Font(Font.FontFamily.TIMES_ROMAN ,  14f));
        paragraph.setAlignment(Element.ALIGN_LEFT);
        // The 50pt spacing before sets this line apart from the content above it.
        paragraph.setSpacingBefore(50f);
        try {
            document.add(paragraph);

        }catch (Exception e){
            Log.d("MYTAG", e.toString());
        }
    }

    /**
     * One row per ControleGastos in list order, with the item on the left and the value on the
     * right in equal columns; an empty list produces a table with no cells.
     */
    public void addTableGasto(List<ControleGastos> list,int tamanhoFonte) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        try {
            table.setWidths(new int[]{1,1});

            for(int index = 0; index < list.size(); index++) {
                table.addCell(createGastoTextCell(list.get(index).getItemGasto(),tamanhoFonte));
                table.addCell(createGastoTextCell(list.get(index).getValorAplicacao(),tamanhoFonte));

            }
            table.setSpacingAfter(10f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static helper used by addTableGasto: bold black text sized by fonteSize and centered in the
     * cell.
     */
    public static PdfPCell createGastoTextCell(String conteudo,int fonteSize) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell();
        Paragraph paragrafo = new Paragraph(conteudo, new Font(Font.FontFamily.TIMES_ROMAN, fonteSize,Font.BOLD, BaseColor.BLACK));
        paragrafo.setAlignment(Element.ALIGN_CENTER);
        cell.addElement(paragrafo);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;


    }

    /**
     * Builds a header row plus 31 day rows whatever the month's length. Entries are matched on day
     * only, ignoring month and year, and placed in list order, so the list should cover a single
     * month and be ordered in time for check-ins and checkouts to pair up.
     */
    public void addTableCheckin(List<Checkin> list,int tamanhoFonte) {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        int contador = 0;
        boolean passou = false;

        try {
            table.setWidths(new int[]{1,2,2,2,2});
            // The header uses createTextCell, which centers these exact labels and "-".
            table.addCell(createTextCell("-",tamanhoFonte));
            table.addCell(createTextCell("CHECKIN",tamanhoFonte));
            table.addCell(createTextCell("CHECKOUT",tamanhoFonte));
            table.addCell(createTextCell("CHECKIN",tamanhoFonte));
            table.addCell(createTextCell("CHECKOUT",tamanhoFonte));

            //ESTRUTURA DE PREENCHIMENTO DE DIA POR DIA E AS ATIVIDADES DEVEM SER FEITAS SEMPRE 1 CHECKIN E 1 CHECKOUT
            //PRIMEIRO LOOP --> PRINCIPAL PARA RECEBER OS DIAS
            //SEGUNDO LOOP --> SECUNDARIO PARA VERIFICAR SE TEM CHECKIN ETC E VALIDAR SE A ORDEM ESTA CERTA.
            for(int dia = 1; dia <= 31; dia++){
                passou = false;
                table.addCell(createTextCell("Dia: "+dia,tamanhoFonte));
                contador = 0 ;

                for(int index = 0; index < list.size(); index++){
                    // Entries whose day is the total marker are skipped; any other non-numeric day
                    // throws NumberFormatException, which these catch blocks do not handle.
                    if(!list.get(index).getDia().equals("TEMPO TOTAL")){

                        if(dia == Integer.parseInt(list.get(index).getDia())){
                            // contador counts the time cells already filled in this row, four at
                            // most. A check-in at 0 or 2 lands in a check-in column; at 1 or 3 the
                            // pending checkout column gets "-" and this check-in's time is not
                            // shown; at 4 or more nothing is added.
                            if(list.get(index).isCheckIn()){
                                if(contador == 0 || contador == 2){
                                    table.addCell(createTextCellCentered(list.get(index).getHora()+":"+list.get(index).getMinuto(),tamanhoFonte));
                                }
                                else if(contador < 4){
                                    table.addCell(createTextCellCentered("-",tamanhoFonte));
                                }
                            }else{
                                // A checkout at 1 or 3 lands in its own column; at 0 or 2 the
                                // missing check-in gets "-" first and contador advances twice. For
                                // example, a lone checkout at 17:30 gives "-", 17:30 and then two
                                // padding cells.
                                if(contador == 1 || contador == 3) {
                                    table.addCell(createTextCellCentered(list.get(index).getHora()+":"+list.get(index).getMinuto(), tamanhoFonte));
                                }
                                else if(contador == 0 || contador == 2) {
                                    table.addCell(createTextCellCentered("-",tamanhoFonte));
                                    table.addCell(createTextCellCentered(list.get(index).getHora()+":"+list.get(index).getMinuto(), tamanhoFonte));
                                    contador++;
                                }
                            }
                            // Counted even when no cell was added, so entries past the fourth only
                            // raise contador and never push the row beyond five cells.
                            contador++;
                            passou = true;
                        }
                    }

                }
                //CASO PASSE TODA A LISTA PARA VERIFICAR SE TEVE O DIA, SE NÃO TEVE PREENCHE TODA A LINHA COM "-"
                if(!passou){
                    // Keeps every row exactly five cells wide; without it, later day labels would
                    // shift into the time columns.
                    for(int index = 0; index < 4; index++){
                        table.addCell(createTextCellCentered("-",tamanhoFonte));
                    }
                }
                //CASO A LINHA NÃO TENHA SIDO PREENCHIDA POR COMPLETO, COMPLETA AS CELULAS RESTANTES COM "-".
                else if(contador < 4){
                    // For example, check-in 08:00, checkout 12:00 and check-in 13:00 leave
                    // contador at 3, so one "-" closes the row.
                    for(int index = contador; index < 4; index++){
                        table.addCell(createTextCellCentered("-",tamanhoFonte));
                    }
                }

            }
            table.setSpacingAfter(10f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same row layout as addTableCheckin, but rows walk calendar dates from the start date to the
     * end date inclusive, and entries must match day, month and year, with months counted from 1.
     * The label shows only the day number, so a range that crosses months repeats labels such as
     * "Dia: 1".
     */
    public void addTableCheckinFiltered(List<Checkin> list,int tamanhoFonte,int principalDia, int finalDia, int principalMes, int finalMes, int principalAno, int finalAno) {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        int contador = 0;
        boolean passou = false;

        try {
            table.setWidths(new int[]{1,2,2,2,2});
            table.addCell(createTextCell("-",tamanhoFonte));
            table.addCell(createTextCell("CHECKIN",tamanhoFonte));
            table.addCell(createTextCell("CHECKOUT",tamanhoFonte));
            table.addCell(createTextCell("CHECKIN",tamanhoFonte));
            table.addCell(createTextCell("CHECKOUT",tamanhoFonte));

            //ESTRUTURA DE PREENCHIMENTO DE DIA POR DIA E AS ATIVIDADES DEVEM SER FEITAS SEMPRE 1 CHECKIN E 1 CHECKOUT
            //PRIMEIRO LOOP --> PRINCIPAL PARA RECEBER OS DIAS
            //SEGUNDO LOOP --> SECUNDARIO PARA VERIFICAR SE TEM CHECKIN ETC E VALIDAR SE A ORDEM ESTA CERTA.
            while (principalDia <= finalDia || principalMes < finalMes || principalAno < finalAno){
                contador = 0;
                passou = false;
                table.addCell(createTextCell("Dia: "+principalDia,tamanhoFonte));

                //VALIDAR SE O DIA, MES E ANO SÃO OS MESMOS QUE ESTAO EM QUESTÃO.
                for(int index = 0; index < list.size(); index++){
                    if(!list.get(index).getDia().equals("TEMPO TOTAL")) {

                        // Day, month and year are all parsed, so a non-numeric month or year also
                        // throws NumberFormatException.
                        if (principalDia == Integer.parseInt(list.get(index).getDia()) && principalMes == Integer.parseInt(list.get(index).getMes()) && principalAno == Integer.parseInt(list.get(index).getAno()))  {
                            if (list.get(index).isCheckIn()) {
                                if (contador == 0 || contador == 2) {
                                    table.addCell(createTextCellCentered(list.get(index).getHora() + ":" + list.get(index).getMinuto(), tamanhoFonte));
                                } else if (contador < 4) {
                                    table.addCell(createTextCellCentered("-", tamanhoFonte));
                                }
                            } else {
                                if (contador == 1 || contador == 3) {
                                    table.addCell(createTextCellCentered(list.get(index).getHora() + ":" + list.get(index).getMinuto(), tamanhoFonte));
                                } else if (contador == 0 || contador == 2) {
                                    table.addCell(createTextCellCentered("-",tamanhoFonte));
                                    table.addCell(createTextCellCentered(list.get(index).getHora()+":"+list.get(index).getMinuto(), tamanhoFonte));
                                    contador++;
                                }
                            }
                            contador++;
                            passou = true;
                        }
                    }
                }
                //CASO PASSE TODA A LISTA PARA VERIFICAR SE TEVE O DIA, SE NÃO TEVE PREENCHE TODA A LINHA COM "-"
                if(!passou){
                    for(int index = 0; index < 4; index++){
                        table.addCell(createTextCellCentered("-",tamanhoFonte));
                    }
                }
                //CASO A LINHA NÃO TENHA SIDO PREENCHIDA POR COMPLETO, COMPLETA AS CELULAS RESTANTES COM "-".
                else if(contador < 4){
                    for(int index = contador; index < 4; index++){
                        table.addCell(createTextCellCentered("-",tamanhoFonte));
                    }
                }

                //PARA SABER SE CHEGOU A DATA FINAL.
                if(principalDia == finalDia && principalMes == finalMes && principalAno == finalAno){
                    break;
                }

                principalDia++;
                // GregorianCalendar months start at 0, hence principalMes - 1; getActualMaximum
                // returns the month's real length, such as 29 for February in a leap year.
                if(principalDia > new GregorianCalendar(principalAno, principalMes - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)){
                    // December rolls over: the month is set to 0 so that the increment below gives
                    // 1 in the next year, turning day 32 of month 12 into day 1 of month 1.
                    if(principalMes == 12){
                        principalAno++;
                        principalMes = 0;
                    }
                    principalMes++;
                    principalDia = 1;
                }

            }
            table.setSpacingAfter(10f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Image-and-text header: the image is scaled to 100x100 in the narrow column and the text is
     * 15pt gray bold in the wide one.
     */
    public void addCabecalho(Image imagem,String texto) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        try {
            table.setWidths(new int[]{1,2});
            table.addCell(createImageCell(imagem,100,100));
            table.addCell(createTextCell(texto,15));
            table.setSpacingAfter(10f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Smaller variant of addCabecalho with a 70x70 image, 12pt text and 5pt of spacing after.
     */
    public void addCabecalhoCheckin(Image imagem,String texto) {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        try {
            table.setWidths(new int[]{1,2});
            table.addCell(createImageCell(imagem,70,70));
            table.addCell(createTextCell(texto,12));
            table.setSpacingAfter(5f);
            document.add(table);

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales the caller's Image object itself, so the same Image reused elsewhere keeps this size;
     * the cell is built with fit enabled, so iText scales the image to the cell.
     */
    public static PdfPCell createImageCell(Image _img, int largura,int altura) throws DocumentException, IOException {

        _img.scaleAbsoluteHeight(altura);
        _img.scaleAbsoluteWidth(largura);
        _img.setAlignment(Element.ALIGN_CENTER);
        PdfPCell cell = new PdfPCell(_img, true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Plain 8pt left-aligned text used by the patient situation table; the newlines in texto start
     * new lines inside the cell.
     */
    public static PdfPCell createTextCellFundaffemg(String texto) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell();
        Paragraph paragrafo = new Paragraph(texto);
        paragrafo.setFont(new Font(Font.FontFamily.TIMES_ROMAN, 8));
        paragrafo.setAlignment(Element.ALIGN_LEFT);
        cell.addElement(paragrafo);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        return cell;


    }

    /**
     * Gray bold text; the header labels, "-" and any text containing "Dia", such as the day
     * labels, are centered, and everything else is left aligned.
     */
    public static PdfPCell createTextCell(String texto,int fonte) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell();
        Paragraph paragrafo = new Paragraph(texto);
        paragrafo.setFont(new Font(Font.FontFamily.TIMES_ROMAN, fonte,Font.BOLD, BaseColor.GRAY));

        if(texto.equals("CHECKIN") || texto.equals("CHECKOUT") || texto.equals("-") || texto.contains("Dia"))
        paragrafo.setAlignment(Element.ALIGN_CENTER);
        else
        paragrafo.setAlignment(Element.ALIGN_LEFT);

        cell.addElement(paragrafo);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        return cell;


    }

    /**
     * Black bold centered cell used for times and "-" placeholders; minimal padding, unit leading,
     * no ascender or descender and a fixed 5pt height keep every time row the same height.
     */
    public static PdfPCell createTextCellCentered(String texto,int fonte) throws DocumentException, IOException {
        PdfPCell cell = new PdfPCell();
        Paragraph paragrafo = new Paragraph(texto);
        paragrafo.setFont(new Font(Font.FontFamily.TIMES_ROMAN, fonte,Font.BOLD, BaseColor.BLACK));
        paragrafo.setAlignment(Element.ALIGN_CENTER);
        cell.addElement(paragrafo);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setLeading(1f, 1f);
        cell.setPadding(0.10f);
        cell.setFixedHeight(5f);
        cell.setUseAscender(false);
        cell.setUseDescender(false);
        return cell;


    }

    /**
     * Scales the given Image object in place to 100x100 and adds it left aligned at the current
     * position.
     */
    public void addImage(Image imagem){
        try
        {

            imagem.scaleAbsoluteHeight(100);
            imagem.scaleAbsoluteWidth(100);
            imagem.setAlignment(Element.ALIGN_LEFT);
            document.add(imagem);
        }
        catch (DocumentException de)
        {
            de.printStackTrace();
        }

    }

    /**
     * Like addImage, but the image is 150 wide by 75 high and right aligned.
     */
    public void addAssinaturaRelatorio(Image imagem){
        try
        {

            imagem.scaleAbsoluteHeight(75);
            imagem.scaleAbsoluteWidth(150);
            imagem.setAlignment(Element.ALIGN_RIGHT);
            document.add(imagem);
        }
        catch (DocumentException de)
        {
            de.printStackTrace();
        }

    }

    public void viewPDF(){

        if(intentFrom == null)
            intentFrom = new Intent(context, ViewPDF.class);

        // The viewer reads the path under the key "pdfPath"; FLAG_ACTIVITY_NEW_TASK is needed
        // because context need not be an Activity.
        intentFrom.putExtra("pdfPath" ,pdfFile.getAbsolutePath());
        intentFrom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentFrom);

    }

    /**
     * Only checks that pdfFile exists before sharing it. The authority must match a FileProvider
     * declared in the manifest whose paths cover the PDF folder, otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    public void appViewPDF(Activity activity) {
        if(pdfFile.exists()) {

            //ABRE O APP PADRÃO PARA LEITURA DE PDF; CASO NÃO EXISTA, ABRE A LOJA NO ADOBE READER

            // The reader gets a content URI of the app's FileProvider and a read grant for it.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try
            {
                activity.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                // When no app can view PDFs, opens a store listing through a market: URI and tells
                // the user why.
                Intent vIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.adobe.reader"));
                activity.startActivity(vIntent);
                Toast.makeText(activity.getApplicationContext(),"Não possui um APP para leitura de PDF",
                        Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(activity.getApplicationContext(),"Arquivo não encontrado",
                    Toast.LENGTH_LONG).show();
        }
    }
}
