// Stand-in for Firebase Realtime Database's Transaction: a plain in-process replacement. The handler's
// result says whether its data is written back (success) or the stored value is kept (abort).
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }
}
