/*
 * Saves and reads the signed-in user's details as strings in the private preferences file named by
 * PREFERENCIAS, one key per field, through two shared helpers. Name, id and role have both a
 * setter and a getter here, while birth date, council number, phone and user type are only
 * written.
 */
package com.zensarix.hospitalar.Model;

import android.content.Context;
import android.content.SharedPreferences;

//DADOS DO USUARIO LOGADO GUARDADOS NO CELULAR ("MyPreferences")
public class SavedItems {

    private static final String PREFERENCIAS = "MyPreferences";

    private static void salvar(String chave, String valor, Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit();
        editor.putString(chave, valor);
        // commit() writes synchronously before returning, so a read made right afterwards sees the
        // value; its boolean success result is ignored.
        editor.commit();
    }

    private static String recuperar(String chave, Context context){
        // A key that was never saved reads back as an empty string, not null.
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString(chave, "");
    }

    public static void setNome(String nome, Context context){
        salvar("nome", nome, context);
    }

    public static String getNome(Context context){
        return recuperar("nome", context);
    }

    public static void setId(String id, Context context){
        salvar("id", id, context);
    }

    public static String getId(Context context){
        return recuperar("id", context);
    }

    public static void setFuncao(String funcao, Context context){
        salvar("funcao", funcao, context);
    }

    public static String getFuncao(Context context){
        return recuperar("funcao", context);
    }

    public static void setDatanascimento(String datanascimento, Context context){
        salvar("datanascimento", datanascimento, context);
    }

    public static void setNroconselho(String nroconselho, Context context){
        salvar("nroconselho", nroconselho, context);
    }

    public static void setTelefone(String telefone, Context context){
        salvar("telefone", telefone, context);
    }

    public static void setTipousuario(String tipousuario, Context context){
        salvar("tipousuario", tipousuario, context);
    }
}
