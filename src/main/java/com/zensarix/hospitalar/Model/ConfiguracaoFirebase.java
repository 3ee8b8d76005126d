/*
 * Gathers the app's Firebase entry points: the shared FirebaseAuth instance and one
 * DatabaseReference per top-level Realtime Database node, each rebuilt from the root on every call
 * rather than cached. Callers chain child() onto these to reach individual records, so each node
 * name is written in one place only. removeSyncFromAll switches off keepSynced for every node the
 * getters name.
 */
package com.zensarix.hospitalar.Model;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ConfiguracaoFirebase {

    //REFERENCIA DA AUTENTICACAO (A MESMA INSTANCIA DE FirebaseAuth.getInstance())
    public static FirebaseAuth getFirebaseAutenticacao(){
        return FirebaseAuth.getInstance();
    }

    //REFERENCIA DA RAIZ DO BANCO DE DADOS
    public static DatabaseReference getReferenciaFirebase(){
        // FirebaseDatabase.getInstance() returns the default app's database, so every getter below
        // points into the same tree and differs only in its child key.
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * A new reference object comes back on each call, but two references to the same path read and
     * write the same data, so callers need not keep or compare them.
     */
    public static DatabaseReference getFirebaseReferenceUsersBasicData(){
        return getReferenciaFirebase().child("usersBasicData");
    }

    public static DatabaseReference getFirebaseReferenceUsuarios(){
        return getReferenciaFirebase().child("usuarios");
    }

    public static DatabaseReference getFirebaseReferenceUsuariosInativos(){
        return getReferenciaFirebase().child("usuariosInativos");
    }

    public static DatabaseReference getFirebaseReferenceUsuariosDeletadosPermanentemente(){
        return getReferenciaFirebase().child("usuariosDeletadosPermanentemente");
    }

    public static DatabaseReference getFirebaseReferencePacientes(){
        return getReferenciaFirebase().child("pacientes");
    }

    public static DatabaseReference getFirebaseReferencePacientesDeletadosPermanentemente(){
        return getReferenciaFirebase().child("pacientesDeletadosPermanentemente");
    }

    public static DatabaseReference getFirebaseReferencePatientsBasics(){
        return getReferenciaFirebase().child("patientsBasics");
    }

    public static DatabaseReference getFirebaseReferenceCalendarioPaciente(){
        return getReferenciaFirebase().child("calendarioPaciente");
    }

    public static DatabaseReference getFirebaseReferenceConvenios(){
        return getReferenciaFirebase().child("convenios");
    }

    public static DatabaseReference getFirebaseReferenceFolhaDePonto(){
        return getReferenciaFirebase().child("folhaDePonto");
    }

    public static DatabaseReference getFirebaseReferenceListaAvisos(){
        return getReferenciaFirebase().child("listaAvisos");
    }

    public static DatabaseReference getFirebaseReferencePlantao(){
        return getReferenciaFirebase().child("plantao");
    }

    //RELATORIOS E REPORTS SAO O MESMO NO
    public static DatabaseReference getFirebaseReferenceRelatorios(){
        return getReferenciaFirebase().child("reports");
    }

    /**
     * This getter and getFirebaseReferenceRelatorios build the same path, so a record written
     * through one is seen by listeners on the other.
     */
    public static DatabaseReference getFirebaseReferenceReports(){
        return getReferenciaFirebase().child("reports");
    }

    public static DatabaseReference getFirebaseReferenceReportsNotApproved(){
        return getReferenciaFirebase().child("reportsNotApproved");
    }

    //DESLIGA O keepSynced DE TODOS OS NOS
    public static void removeSyncFromAll(){
        // keepSynced is tracked per path, so calling it on a freshly built reference still clears
        // syncing turned on earlier through another reference to that node; the relatorios getter
        // needs no call of its own because it shares the reports path.
        getFirebaseReferenceUsersBasicData().keepSynced(false);
        getFirebaseReferenceUsuarios().keepSynced(false);
        getFirebaseReferenceUsuariosInativos().keepSynced(false);
        getFirebaseReferenceUsuariosDeletadosPermanentemente().keepSynced(false);
        getFirebaseReferencePacientes().keepSynced(false);
        getFirebaseReferencePacientesDeletadosPermanentemente().keepSynced(false);
        getFirebaseReferencePatientsBasics().keepSynced(false);
        getFirebaseReferenceCalendarioPaciente().keepSynced(false);
        getFirebaseReferenceConvenios().keepSynced(false);
        getFirebaseReferenceFolhaDePonto().keepSynced(false);
        getFirebaseReferenceListaAvisos().keepSynced(false);
        getFirebaseReferencePlantao().keepSynced(false);
        getFirebaseReferenceReports().keepSynced(false);
        getFirebaseReferenceReportsNotApproved().keepSynced(false);
    }
}
