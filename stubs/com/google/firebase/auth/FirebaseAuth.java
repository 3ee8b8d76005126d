// Stand-in for Firebase Authentication (not served by any registry here): accounts kept in memory
// for the life of the process; every call answers with an already completed Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instancia = new FirebaseAuth();

    private final Map<String, FirebaseUser> usuarios = new HashMap<>();
    private final Map<String, String> senhas = new HashMap<>();
    private FirebaseUser usuarioAtual;

    public static FirebaseAuth getInstance() {
        return instancia;
    }

    /** For tests: forgets every account and signs out. */
    public static void resetForTests() {
        synchronized (instancia) {
            instancia.usuarios.clear();
            instancia.senhas.clear();
            instancia.usuarioAtual = null;
        }
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // An empty e-mail or password gives a failed Task here, whereas Firebase throws
        // IllegalArgumentException as soon as it is called with either one empty.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("malformed e-mail"));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("password shorter than 6 characters"));
        }
        String chave = email.toLowerCase();
        if (usuarios.containsKey(chave)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("e-mail already registered"));
        }
        FirebaseUser usuario = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email);
        usuarios.put(chave, usuario);
        senhas.put(chave, password);
        return entrar(usuario);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String chave = email.toLowerCase();
        if (!usuarios.containsKey(chave) || !senhas.get(chave).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("unknown e-mail or wrong password"));
        }
        return entrar(usuarios.get(chave));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!usuarios.containsKey(email.toLowerCase())) {
            return Tasks.forException(new FirebaseAuthException("no account with this e-mail"));
        }
        return Tasks.forResult(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return usuarioAtual;
    }

    public synchronized String getUid() {
        return usuarioAtual == null ? null : usuarioAtual.getUid();
    }

    public synchronized void signOut() {
        usuarioAtual = null;
    }

    private Task<AuthResult> entrar(final FirebaseUser usuario) {
        usuarioAtual = usuario;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return usuario;
            }
        });
    }
}
