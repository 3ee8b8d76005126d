// Stand-in for Firebase Realtime Database's DataSnapshot (not served by any registry here): an
// unchanging copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object dados;

    DataSnapshot(DatabaseReference ref, Object dados) {
        this.ref = ref;
        this.dados = dados;
    }

    public boolean exists() {
        return dados != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference filho = ref.child(path);
        Object no = dados;
        for (String chave : filho.caminho.subList(ref.caminho.size(), filho.caminho.size())) {
            no = no instanceof Map ? ((Map<?, ?>) no).get(chave) : null;
        }
        return new DataSnapshot(filho, no);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> filhos = new ArrayList<>();
        if (dados instanceof Map) {
            for (Object chave : ((Map<?, ?>) dados).keySet()) filhos.add(child((String) chave));
        }
        return filhos;
    }

    public long getChildrenCount() {
        return dados instanceof Map ? ((Map<?, ?>) dados).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        // A node keyed 0, 1, 2 and so on still comes back as a HashMap here, while Firebase
        // returns such array-like nodes as a List.
        return FirebaseDatabase.paraJava(dados);
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
