package app.cards;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

/**
 * The sign-in and the database root of one game server's FirebaseApp.
 */
public class FirebaseSession {
    private FirebaseAuth auth;
    private DatabaseReference databaseReference;

    public FirebaseAuth getAuth() {
        return auth;
    }

    public void setAuth(FirebaseAuth auth) {
        this.auth = auth;
    }

    public void setDatabaseReference(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }
}
