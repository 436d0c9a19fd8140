package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.game.GameResult;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.cards.ImageLoader;

/**
 * The game-over screen ("gameOverScreen"). Its "data" argument is {"players": GameResult as a JSON
 * string, "gameMode": 0 single player or 1 online}. It shows the ranking, first place on top, with
 * the local player (myId "p1" to "p4") marked, and leads back to the home screen.
 */
public class GameOverFragment extends Fragment {

    private static final int[] ROWS = {R.id.rank1_gameOver, R.id.rank2_gameOver, R.id.rank3_gameOver, R.id.rank4_gameOver};
    private static final int[] AVATARS = {R.id.avatar1_gameOver, R.id.avatar2_gameOver, R.id.avatar3_gameOver, R.id.avatar4_gameOver};
    private static final int[] NAMES = {R.id.name1_gameOver, R.id.name2_gameOver, R.id.name3_gameOver, R.id.name4_gameOver};

    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_over, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed = true;
        GameResult result = null;
        try {
            JSONObject data = new JSONObject(requireArguments().getString("data"));
            result = new Gson().fromJson(data.getString("players"), GameResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result != null) {
            String[] avatars = {result.getAv1(), result.getAv2(), result.getAv3(), result.getAv4()};
            String[] names = {result.getN1(), result.getN2(), result.getN3(), result.getN4()};
            for (int i = 0; i < ROWS.length; i++) {
                if (names[i] == null) {
                    view.findViewById(ROWS[i]).setVisibility(View.GONE);
                    continue;
                }
                String text = (i + 1) + ". " + names[i];
                if (("p" + (i + 1)).equals(result.getMyId())) {
                    text += " (" + getString(R.string.you) + ")";
                }
                ((TextView) view.findViewById(NAMES[i])).setText(text);
                ImageLoader.loadImage(getContext(), view.findViewById(AVATARS[i]), avatars[i]);
            }
        }
        view.findViewById(R.id.home_gameOver).setOnClickListener(v ->
                ((MainActivity) requireActivity()).showInterstitialAd(true, this::handleBackPressed));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    /**
     * Back to the home screen, below which the game's screens are dropped.
     */
    public void handleBackPressed() {
        if (isAdded() && resumed) {
            getParentFragmentManager().popBackStack("home", 0);
        }
    }

    /**
     * The screen holds no dialogs of its own, so nothing is left to close before it goes.
     */
    public void leaveScreen() {
    }
}
