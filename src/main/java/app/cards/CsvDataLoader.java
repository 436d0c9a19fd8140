/*
 * Loads a '#'-separated asset file into one shared, insertion-ordered map on a background task,
 * then notifies a single listener on the main thread. Callers get the loader through getInstance,
 * may set a listener, call load, and read the live map from getData. The loading flag blocks a
 * second load until the task has finished.
 */
package app.cards;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class CsvDataLoader {

    private static CsvDataLoader instance;

    private final LinkedHashMap<String, String> csvMap = new LinkedHashMap<>();
    private LoadListener listener;
    private boolean loading;

    private CsvDataLoader() {
    }

    public static CsvDataLoader getInstance() {
        if (instance == null) {
            instance = new CsvDataLoader();
        }
        return instance;
    }

    public LinkedHashMap<String, String> getData() {
        return csvMap;
    }

    /**
     * Ignored while a load is in flight. A call after completion reads the file again into the
     * same map, replacing values for keys that already exist.
     */
    public void load(Context context) {
        if (loading) {
            return;
        }
        loading = true;
        new LoadTask(this, context).execute();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a fresh, empty loader;
     * anything still holding the old one keeps its map and listener.
     */
    public void reset() {
        instance = null;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onLoaded();
    }

    private void readCsv(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        context.getAssets().open("data.csv")
                )
        )) {

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Each line is value#key: for "a#b" the map gets key "b" with value "a". A
                    // repeated key replaces the value but keeps its first position. A line without
                    // '#' throws inside the inner try, which stops the read and keeps the entries
                    // added so far.
                    String[] parts = line.split("#");
                    csvMap.put(parts[1], parts[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* =======================
       AsyncTask
       ======================= */

    private static class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references let the loader and context be collected while the task runs; if either
         * is gone the read is skipped, but onPostExecute still runs.
         */
        private final WeakReference<CsvDataLoader> loaderRef;
        private final WeakReference<Context> contextRef;

        LoadTask(CsvDataLoader loader, android.content.Context context) {
            loaderRef = new WeakReference<>(loader);
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CsvDataLoader loader = loaderRef.get();
            Context context = contextRef.get();
            if (loader == null || context == null) return null;
            loader.readCsv(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            CsvDataLoader loader = loaderRef.get();
            if (loader == null) return;

            if (loader.listener != null) {
                loader.listener.onLoaded();
            }

            // Cleared only after the listener runs, so a load started from inside onLoaded returns
            // at once.
            loader.loading = false;
        }
    }
}
