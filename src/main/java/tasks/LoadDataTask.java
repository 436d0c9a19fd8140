package tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalrenex.facex.MainActivity;

import app.cards.Preferences;
import util.ConfigCallback;

/**
 * First-launch data load: fetches the level config (Cnf) through the activity, then marks the
 * data as loaded, so later launches only refetch the config when it is missing or outdated.
 */
public class LoadDataTask extends AsyncTask<Void, Void, Void> implements ConfigCallback {

    private Activity activity;

    public LoadDataTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            ((MainActivity) activity).fetchConfigValues(this);
            Preferences.getInstance().setDataLoaded(true);
        }
    }

    public void release() {
        activity = null;
    }
}
