// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any registry here): a
// path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase banco;
    final List<String> caminho;

    DatabaseReference(FirebaseDatabase banco, List<String> caminho) {
        this.banco = banco;
        this.caminho = Collections.unmodifiableList(caminho);
    }

    public DatabaseReference child(String pathString) {
        List<String> novo = new ArrayList<>(caminho);
        // No key is rejected here, whereas Firebase throws DatabaseException for keys holding '.',
        // '#', '$', '[' or ']'.
        for (String chave : pathString.split("/")) {
            if (!chave.isEmpty()) novo.add(chave);
        }
        return new DatabaseReference(banco, novo);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public String getKey() {
        return caminho.isEmpty() ? null : caminho.get(caminho.size() - 1);
    }

    public DatabaseReference push() {
        return child(banco.novaChave());
    }

    public Task<Void> setValue(Object value) {
        banco.escrever(caminho, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        banco.escrever(caminho, value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    /** Writes each entry at its child, leaving the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entrada : update.entrySet()) {
            // Each entry is its own write, so a listener above here may get one snapshot per
            // entry, while Firebase applies the update atomically as one change.
            banco.escrever(child(entrada.getKey()).caminho, entrada.getValue());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Nothing to do: the tree is always at hand. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        banco.ouvir(caminho, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        banco.ouvir(caminho, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        banco.parar(caminho, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
