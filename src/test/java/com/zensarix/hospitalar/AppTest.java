/*
 * Base class for the app's Robolectric tests. Its runner installs manifest content providers, and
 * before each test resetStandIns clears Firebase state and MyPreferences. Static helpers then let
 * tests build database paths, read values synchronously by draining the main looper, create a
 * signed-in account with its profile records, launch a screen with string extras and fetch the
 * screen it started.
 */
package com.zensarix.hospitalar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Usuario;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: fresh stand-ins and preferences, accounts made through the stand-in. */
@RunWith(AppTest.Host.class)
public abstract class AppTest {

    /** Robolectric as the device: it also starts the content providers that the app's manifest declares, before the app runs. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            // The flag is set through a reflective lookup by method name on the environment
            // object, and it must be set before super.beforeTest, which readies the application
            // for the test.
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @Before
    public void resetStandIns() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        prefs().edit().clear().commit();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs() {
        // This is the same file SavedItems writes, so tests can check what the app saved.
        return app().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    protected static DatabaseReference db(String path) {
        return ConfiguracaoFirebase.getReferenciaFirebase().child(path);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value stored at path (String, Long, Double, Boolean or a Map), as a single-value read sees it. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value back, because a local
        // captured by the listener must be effectively final.
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null comes back both when the path holds no data and when the callback has not run by
        // the time the looper is idle.
        return value[0];
    }

    /** Registers an account through the stand-in (left signed in, with its display name as Register sets it) with its user type and profile, as CompleteDataUser and the console leave them. */
    protected static String account(String nome, String email, String type, String funcao) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo1");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nome).build());
        // The uid is read straight after the create call, with no idle in between, so it depends
        // on the new user already being signed in at that point.
        String uid = FirebaseAuth.getInstance().getUid();
        Usuario usuario = new Usuario();
        usuario.setNome(nome);
        usuario.setFuncao(funcao);
        usuario.setTipousuario(type);
        usuario.setDatanascimento("01/01/1990");
        usuario.setTelefone("31999990000");
        usuario.setNroconselho("123");
        // The same Usuario and "user type" value are written at uid under both usuarios and
        // usersBasicData, and the idle() after the loop lets these writes settle before the uid is
        // returned.
        for (DatabaseReference node : new DatabaseReference[]{ConfiguracaoFirebase.getFirebaseReferenceUsuarios(),
                ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()}) {
            node.child(uid).child("usuario").setValue(usuario);
            node.child(uid).child("user type").setValue(type);
        }
        idle();
        return uid;
    }

    protected static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        // Extras are read as key-value pairs, and a trailing key with no value is dropped, so
        // start(S, "a", "1", "b") adds only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // idle() then runs any work those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen that activity started, or null. */
    protected static Intent next(Activity activity) {
        // Each call removes the intent it returns from the recorded list, so a second call gives
        // the next started screen, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
