// Stand-in for Firebase Realtime Database (not served by any registry here): one in-memory tree per
// process, loaded from firebase-database.json on the classpath when first opened. Listeners answer
// on the main looper after the registering call returns; writes change the tree at once.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String ALFABETO = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that read as 32-bit integers come first, in numeric order; the rest follow as strings. */
    private static final Comparator<String> ORDEM = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = inteiro(a), y = inteiro(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instancia;

    private Object raiz;
    private final List<Registro> registros = new ArrayList<>();
    private final Random aleatorio = new Random();
    private long ultimoPush;

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) {
            instancia = new FirebaseDatabase();
            instancia.carregarSeed();
        }
        return instancia;
    }

    /** For tests: drops every listener and puts the tree back to the seed. */
    public static synchronized void resetForTests() {
        FirebaseDatabase banco = getInstance();
        synchronized (banco) {
            banco.registros.clear();
            banco.carregarSeed();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private synchronized void carregarSeed() {
        InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-database.json");
        try {
            raiz = converter(deJson(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized void escrever(List<String> caminho, Object valor) {
        Object novo = converter(valor);
        List<Registro> afetados = new ArrayList<>();
        List<Object> antes = new ArrayList<>();
        for (Registro r : registros) {
            int n = Math.min(r.caminho.size(), caminho.size());
            if (r.continuo && r.caminho.subList(0, n).equals(caminho.subList(0, n))) {
                afetados.add(r);
                antes.add(copiar(ler(r.caminho)));
            }
        }
        raiz = gravar(raiz, caminho, 0, novo);
        for (int i = 0; i < afetados.size(); i++) {
            Object depois = copiar(ler(afetados.get(i).caminho));
            if (depois == null ? antes.get(i) != null : !depois.equals(antes.get(i))) {
                entregar(afetados.get(i), depois);
            }
        }
    }

    synchronized void ouvir(List<String> caminho, ValueEventListener ouvinte, boolean continuo) {
        Registro r = new Registro(caminho, ouvinte, continuo);
        registros.add(r);
        entregar(r, copiar(ler(caminho)));
    }

    synchronized void parar(List<String> caminho, ValueEventListener ouvinte) {
        for (Iterator<Registro> it = registros.iterator(); it.hasNext(); ) {
            Registro r = it.next();
            if (r.ouvinte == ouvinte && r.caminho.equals(caminho)) {
                r.ativo = false;
                it.remove();
            }
        }
    }

    /** A push key: 8 characters of a strictly increasing time in ms, then 12 random ones. */
    synchronized String novaChave() {
        // When two keys fall in the same millisecond, this moves the time part one ms ahead,
        // whereas Firebase keeps the time and increments the previous key's random part; either
        // way the keys sort in creation order.
        long tempo = Math.max(System.currentTimeMillis(), ultimoPush + 1);
        ultimoPush = tempo;
        char[] chave = new char[20];
        for (int i = 7; i >= 0; i--) {
            chave[i] = ALFABETO.charAt((int) (tempo % 64));
            tempo /= 64;
        }
        for (int i = 8; i < 20; i++) {
            chave[i] = ALFABETO.charAt(aleatorio.nextInt(64));
        }
        return new String(chave);
    }

    private void entregar(final Registro r, Object dados) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.caminho), dados);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!r.ativo) return;
                    if (!r.continuo) {
                        r.ativo = false;
                        registros.remove(r);
                    }
                }
                r.ouvinte.onDataChange(snapshot);
            }
        });
    }

    private Object ler(List<String> caminho) {
        Object no = raiz;
        for (String chave : caminho) {
            if (!(no instanceof Map)) return null;
            no = ((Map<?, ?>) no).get(chave);
        }
        return no;
    }

    /** Puts novo at caminho below no; returns what no becomes (null when it is left empty). */
    @SuppressWarnings("unchecked")
    private static Object gravar(Object no, List<String> caminho, int i, Object novo) {
        if (i == caminho.size()) return novo;
        TreeMap<String, Object> mapa = no instanceof TreeMap ? (TreeMap<String, Object>) no : new TreeMap<String, Object>(ORDEM);
        Object filho = gravar(mapa.get(caminho.get(i)), caminho, i + 1, novo);
        if (filho == null) mapa.remove(caminho.get(i));
        else mapa.put(caminho.get(i), filho);
        return mapa.isEmpty() ? null : mapa;
    }

    private static Object copiar(Object no) {
        if (!(no instanceof Map)) return no;
        TreeMap<String, Object> copia = new TreeMap<>(ORDEM);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) no).entrySet()) copia.put((String) e.getKey(), copiar(e.getValue()));
        return copia;
    }

    /** The stored value as the app sees it: a leaf, or a HashMap of the children. */
    static Object paraJava(Object no) {
        if (!(no instanceof Map)) return no;
        Map<String, Object> mapa = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) no).entrySet()) mapa.put((String) e.getKey(), paraJava(e.getValue()));
        return mapa;
    }

    /** Turns what the app writes into tree nodes: leaves, or sorted maps without empty children. */
    private static Object converter(Object valor) {
        if (valor == null || valor instanceof String || valor instanceof Boolean || valor instanceof Long || valor instanceof Double) return valor;
        if (valor instanceof Integer || valor instanceof Short || valor instanceof Byte) return ((Number) valor).longValue();
        if (valor instanceof Float) return ((Float) valor).doubleValue();
        TreeMap<String, Object> no = new TreeMap<>(ORDEM);
        if (valor instanceof Map) {
            // Keys go through String.valueOf here, so a map keyed by numbers or other objects is
            // stored, whereas Firebase throws DatabaseException for a map whose keys are not
            // strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) colocar(no, String.valueOf(e.getKey()), e.getValue());
        } else if (valor instanceof List) {
            List<?> lista = (List<?>) valor;
            for (int i = 0; i < lista.size(); i++) colocar(no, String.valueOf(i), lista.get(i));
        } else {
            // Only public getX and isX methods become children here; Firebase's class mapping also
            // writes public fields, honours @Exclude and @PropertyName, writes an enum as its name
            // and throws DatabaseException for an array, none of which this branch does.
            for (Method m : valor.getClass().getMethods()) {
                String nome = propriedade(m);
                if (nome == null) continue;
                try {
                    colocar(no, nome, m.invoke(valor));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return no.isEmpty() ? null : no;
    }

    private static void colocar(TreeMap<String, Object> no, String chave, Object valor) {
        Object convertido = converter(valor);
        if (convertido != null) no.put(chave, convertido);
    }

    /** getX / isX gives "x" (leading capitals lowercased); other methods give null. */
    private static String propriedade(Method m) {
        String nome = m.getName();
        int prefixo = nome.startsWith("get") ? 3 : nome.startsWith("is") ? 2 : 0;
        if (prefixo == 0 || nome.length() == prefixo || m.getParameterTypes().length > 0 || m.getReturnType() == void.class
                || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) return null;
        char[] letras = nome.substring(prefixo).toCharArray();
        for (int i = 0; i < letras.length && Character.isUpperCase(letras[i]); i++) letras[i] = Character.toLowerCase(letras[i]);
        return new String(letras);
    }

    private static Object deJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> mapa = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String chave = it.next();
                mapa.put(chave, deJson(((JSONObject) json).get(chave)));
            }
            return mapa;
        }
        if (json instanceof JSONArray) {
            List<Object> lista = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) lista.add(deJson(((JSONArray) json).get(i)));
            return lista;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static Integer inteiro(String chave) {
        if (!chave.matches("0|-?[1-9][0-9]{0,9}")) return null;
        try {
            return Integer.valueOf(chave);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Registro {
        final List<String> caminho;
        final ValueEventListener ouvinte;
        final boolean continuo;
        boolean ativo = true;

        Registro(List<String> caminho, ValueEventListener ouvinte, boolean continuo) {
            this.caminho = caminho;
            this.ouvinte = ouvinte;
            this.continuo = continuo;
        }
    }
}
