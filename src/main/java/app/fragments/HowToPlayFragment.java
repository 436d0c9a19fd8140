/*
 * Shows one of three help pages (about, rules or controls), chosen by an int argument set through
 * newInstance. After binding the containers and text views, showPage hides every container, loads
 * the HTML string for the chosen page into its text view and makes only that container visible.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrenex.facex.R;

public class HowToPlayFragment extends Fragment
{
    private LinearLayout aboutLayout;
    private ScrollView rulesScroll, controlsScroll;
    private TextView aboutText, rulesText, controlsText;

    /**
     * pageIndex is stored under the key "state": 0 gives about, 1 gives rules, and any other value
     * gives controls.
     */
    public static HowToPlayFragment newInstance(int pageIndex) {
        HowToPlayFragment page = new HowToPlayFragment();
        Bundle b = new Bundle();
        b.putInt("state", pageIndex);
        page.setArguments(b);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_play, container, false);
    }

    private void showPage() {
        // All three containers are hidden first, so exactly one ends up visible.
        aboutLayout.setVisibility(View.GONE);
        rulesScroll.setVisibility(View.GONE);
        controlsScroll.setVisibility(View.GONE);

        int index = 0;
        // Without arguments the page defaults to 0. For example, newInstance(5) falls through to
        // the controls page.
        if (getArguments() != null)
            index = getArguments().getInt("state", 0);

        View v;
        if (index == 0) {
            String htmlContent = getResources().getString(R.string.about1);
            // With a null image getter and tag handler, embedded images and unknown tags get no
            // custom handling.
            aboutText.setText(Html.fromHtml(htmlContent, null, null));
            v = aboutLayout;
        }
        else if (index == 1) {
            String htmlContent = getResources().getString(R.string.rule1);
            rulesText.setText(Html.fromHtml(htmlContent, null, null));
            v = rulesScroll;
        }
        else {
            String htmlContent = getResources().getString(R.string.control1);
            controlsText.setText(Html.fromHtml(htmlContent, null, null));
            v = controlsScroll;
        }

        v.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        aboutLayout = view.findViewById(R.id.about_frag);
        rulesScroll = view.findViewById(R.id.rules_frag);
        controlsScroll = view.findViewById(R.id.controls_frag);
        aboutText = view.findViewById(R.id.help);
        rulesText = view.findViewById(R.id.rules);
        controlsText = view.findViewById(R.id.controls);

        // The page is filled and selected for every new view, with or without saved state.
        showPage();
    }
}
