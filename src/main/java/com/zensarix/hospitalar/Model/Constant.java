/*
 * Static helpers shared across screens: debug logging, the current date and time as formatted
 * strings, whole-day counts between d/M/yyyy dates, a copy-then-delete move of a Realtime Database
 * record, one-button alerts and brief touch-dimming effects. No state is kept between calls; the
 * date helpers read the device clock each time, while the move and the fade-back finish later in
 * callbacks rather than before the method returns.
 */
package com.zensarix.hospitalar.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Constant {

    /**
     * One day in milliseconds, 86,400,000, used to turn a UTC midnight timestamp into a whole day
     * count.
     */
    private static final long UM_DIA = 24L * 60 * 60 * 1000;

    //LOG DE DEPURACAO
    public static void print(String texto){
        Log.d("MYTAG", texto);
    }

    //DATA E HORA ATUAIS (DIA E MES COM DOIS DIGITOS, POIS SAO USADOS COMO CHAVES NO BANCO)
    private static String dataAtual(String formato){
        // A new SimpleDateFormat on every call means no instance of this non-thread-safe class is
        // shared; it formats in the device's default time zone, and since the patterns are all
        // numeric the pt-BR locale leaves the digits unchanged.
        return new SimpleDateFormat(formato, new Locale("pt", "BR")).format(new Date());
    }

    public static String getCurrentDay(){
        return dataAtual("dd");
    }

    public static String getCurrentMonth(){
        return dataAtual("MM");
    }

    public static String getCurrentYear(){
        return dataAtual("yyyy");
    }

    public static String getCurrentHour(){
        return dataAtual("HH");
    }

    public static String getCurrentMinute(){
        return dataAtual("mm");
    }

    public static String getCurrentDate(){
        return dataAtual("dd/MM/yyyy");
    }

    public static String getCurrentTime(){
        return dataAtual("HH:mm");
    }

    //NUMERO DE DIAS DA dataInicial ATE A dataFinal (dataFinal - dataInicial), DATAS NO FORMATO d/M/yyyy
    public static long dateDifference(String dataInicial, String dataFinal){
        // Example: dateDifference("28/02/2024", "01/03/2024") is 19783 - 19781 = 2 because 2024
        // has a 29 February; a final date earlier than the initial one gives a negative count.
        return diasDesde1970(dataFinal) - diasDesde1970(dataInicial);
    }

    private static long diasDesde1970(String data){
        String[] partes = data.split("/");
        // UTC plus clear() places the calendar at exact midnight with no daylight-saving shift, so
        // the millisecond value divides by UM_DIA with no remainder.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // The parts are read as day, month and year, with the month lowered by one because
        // Calendar months start at 0. The calendar is lenient, so "31/02/2024" rolls over to 2
        // March. Fewer than three parts throws ArrayIndexOutOfBoundsException; non-digits throw
        // NumberFormatException.
        calendar.set(Integer.parseInt(partes[2]), Integer.parseInt(partes[1]) - 1, Integer.parseInt(partes[0]));
        return calendar.getTimeInMillis() / UM_DIA;
    }

    //COPIA O REGISTRO DE fromPath PARA toPath E, DEPOIS DE GRAVADO, APAGA O fromPath
    public static void moveFirebaseRecord(final DatabaseReference fromPath, final DatabaseReference toPath){
        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The source is removed only inside the write's completion callback, and only when
                // it reports no error, so a failed write leaves the record at fromPath. When
                // fromPath holds nothing, getValue() is null and setting null clears toPath.
                toPath.setValue(snapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference reference) {
                        if (databaseError == null) {
                            fromPath.removeValue();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    //ALERTAS SIMPLES
    public static void createAlertOK(Context context, String mensagem){
        createAlert(context, mensagem, "OK");
    }

    public static void createAlertEntendi(Context context, String mensagem){
        createAlert(context, mensagem, "ENTENDI");
    }

    private static void createAlert(Context context, String mensagem, String textoBotao){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setPositiveButton(textoBotao, null);
        builder.create().show();
    }

    //EFEITOS VISUAIS DE TOQUE
    @SuppressLint("ClickableViewAccessibility")
    public static void buttonEffect(Button button){
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs after the dimming.
                return false;
            }
        });
    }

    public static void listaItemEffect(final ImageView imageView){
        imageView.setAlpha(0.5f);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setAlpha(1.0f);
            }
        }, 150);
    }

    public static void menuItemButtonEffect(MenuItem item){
        final Drawable icone = item.getIcon();
        if (icone == null) {
            return;
        }
        // mutate() gives this icon its own drawable state, so the alpha of 128 out of 255 (about
        // half) does not dim other views that share the drawable; full alpha returns after 150 ms.
        icone.mutate().setAlpha(128);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                icone.setAlpha(255);
            }
        }, 150);
    }
}
