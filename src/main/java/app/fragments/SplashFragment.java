/*
 * Runs the splash screen. It fades the logo in, then waits for both a two-second delay and an
 * ad-ready signal from MainActivity before showing the progress footer and starting login.
 * DelayRunnable and AdReadyHandler each record their own flag, and whichever arrives second calls
 * checkLoginReady. That method starts the login flow only when Play Services is also available.
 * The login path depends on ConfigManager's login state and reports back through LoginListener,
 * whose results call navigateHome. navigateHome defers through pendingHome when the fragment is
 * detached or not resumed, and onStart or onResume retry it.
 */
package app.fragments;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.animation.EasingInterpolator;
import app.cards.ConfigManager;
import app.cards.GameCallback;
import app.cards.LoadingProgressListener;
import app.cards.Preferences;
import app.cards.ServerTimeSync;
import app.cards.ShareUtils;
import app.cards.SoundManager;
import app.cards.ToastHelper;
import app.models.UserProfile;
import network.HttpClient;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;

public class SplashFragment extends Fragment {

    /**
     * Set true in onViewCreated and onResume, and false in onSaveInstanceState. navigateHome only
     * switches screens while it is true.
     */
    private boolean resumed;
    /**
     * Set when navigation to home cannot happen yet. onStart and onResume pick it up and try again.
     */
    boolean pendingHome;
    private View logoView;
    private LinearLayout footerLayout;
    private LinearLayout cmpInfoLayout;
    private LinearLayout loginLayout;
    private Button fbLoginButton;
    private TextView consentView;
    private Button anonymousLoginButton;
    private CheckBox tncCheckbox;
    private TextView tncLinkView;
    private View tncParentView;
    private ProgressBar progressBar;
    private TextView tipView;
    private boolean adLoaded;
    /**
     * delayElapsed and adReady are the two conditions that DelayRunnable and AdReadyHandler check
     * against each other.
     */
    private boolean delayElapsed;
    private boolean adReady;
    /**
     * Makes showLogin run at most once per fragment instance.
     */
    private boolean loginShown;
    /**
     * These listener objects are created once per fragment and handed to MainActivity, so the
     * activity calls back into this instance.
     */
    private final GameCallback loginListener = new LoginListener(SplashFragment.this);
    private final LoadingProgressListener progressListener = new ProgressListener(SplashFragment.this);
    private final SplashFragment.OnAdReadyListener adReadyListener = new SplashFragment.AdReadyHandler(SplashFragment.this);

    /**
     * Expands the footer from 0 to the footerHeight_splash dimension over 200 ms, resizing it each
     * frame through FooterHeightListener. It acts only while the footer is GONE, so repeat calls
     * do nothing.
     */
    private void showFooter() {
        if (footerLayout.getVisibility() == View.GONE) {
            footerLayout.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.footerHeight_splash));
            animator.setDuration(200L);
            animator.setInterpolator(new EasingInterpolator());
            animator.addUpdateListener(new SplashFragment.FooterHeightListener(SplashFragment.this));
            animator.start();
        }
    }

    /**
     * Switches to the home screen through ScreenNavigator only while attached and resumed.
     * Otherwise it sets pendingHome so that onStart or onResume can retry.
     */
    private void navigateHome() {
        if (getContext() != null && getActivity() != null && isAdded() && resumed) {
            ScreenNavigator.getInstance().showScreen(getActivity(), 1, true, "home", null);
        } else {
            pendingHome = true;
        }
    }

    /**
     * Hides the login buttons, consent text, terms controls and tip, and shows the progress bar
     * and the cmpInfo block.
     */
    private void showLogin() {
        if (loginShown) return;
        loginShown = true;
        showFooter();
        loginLayout.setVisibility(View.GONE);
        fbLoginButton.setVisibility(View.GONE);
        consentView.setVisibility(View.GONE);
        fbLoginButton.clearAnimation();
        anonymousLoginButton.setVisibility(View.GONE);
        tncCheckbox.setVisibility(View.GONE);
        tncParentView.setVisibility(View.GONE);
        tncLinkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        cmpInfoLayout.setVisibility(View.VISIBLE);
    }

    private void checkLoginReady() {
        // The Play Services check runs on every call, before showLogin. Login starts only when the
        // ad is ready and Play Services is available.
        boolean playServicesAvailable = ShareUtils.checkPlayServices(getActivity());
        showLogin();
        if (adReady && playServicesAvailable) {
            startLoginFlow();
        }
    }

    /**
     * Registers the progress listener, then branches on the login state. State 4 clears the
     * custom_tkn entry, validates and restores the server logins with loginListener as callback,
     * and starts server time sync on the database. Any other state goes to openNextScreen.
     */
    private void startLoginFlow() {
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).setLoadingProgressListener(progressListener);
        int currentUser = ConfigManager.getInstance().getLoginState(((MainActivity) getActivity()).getCurrentUser());
        if (currentUser == 4) {
            HttpClient.clear("custom_tkn");
            ((MainActivity) getActivity()).validateServerLogins();
            ((MainActivity) getActivity()).restoreServerLogins(loginListener);
            ServerTimeSync.getInstance().start(((MainActivity) getActivity()).getDatabaseReference().getDatabase());
        } else {
            openNextScreen();
        }
    }

    private void openTerms(View view) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).openTerms();
        }
    }

    private void onFbLogin(View view) {
        // A checked box or an earlier acceptance counts as agreement, and the agreement is saved.
        // Without it, a toast shows the non-agreement message. onAnonymousLogin uses the same
        // rule.
        if (tncCheckbox.isChecked() || Preferences.getInstance().isTncAccepted()) {
            Preferences.getInstance().setTncAccepted(true);
        } else {
            ToastHelper.getInstance().showPositionedToast(
                    getString(R.string.tNcNonAgreementMsg),
                    false
            );
        }
    }

    private void onAnonymousLogin(View view) {
        if (tncCheckbox.isChecked() || Preferences.getInstance().isTncAccepted()) {
            Preferences.getInstance().setTncAccepted(true);
        } else {
            ToastHelper.getInstance().showPositionedToast(
                    getString(R.string.tNcNonAgreementMsg),
                    false
            );
            return;
        }
    }

    /**
     * Registers loginListener as the activity's game event listener before either login call.
     * State 6 uses startLogin; any other state uses loginIfPossible.
     */
    private void openNextScreen() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setGameEventListener(loginListener);
            if (ConfigManager.getInstance().getLoginState(((MainActivity) getActivity()).getCurrentUser()) == 6) {
                ((MainActivity) getActivity()).startLogin();
            } else {
                ((MainActivity) getActivity()).loginIfPossible();
            }
        }
    }

    public void onSplashIdle() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Hands adReadyListener to the activity when the view is created. AdReadyHandler records
        // the signal even if it arrives before the delay ends.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setPendingCallback(adReadyListener);
        }
        return layoutInflater.inflate(R.layout.fragment_splash, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Retries a navigation that was deferred. resumed is set first so that navigateHome can
        // proceed.
        if (pendingHome) {
            pendingHome = false;
            navigateHome();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // After state is saved, navigateHome defers instead of switching screens.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: after onSaveInstanceState, resumed is false, so this retry sets pendingHome
        // again and onResume performs the navigation.
        if (pendingHome) {
            pendingHome = false;
            navigateHome();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getContext() == null) return;

        // Marked resumed here, before onResume, so a login result arriving between view creation
        // and onResume can still navigate.
        resumed = true;
        logoView = view.findViewById(R.id.logo_splash);
        logoView.setVisibility(View.INVISIBLE);
        progressBar = view.findViewById(R.id.loading_splash);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.newYellowBlock),
                PorterDuff.Mode.SRC_IN
        );
        footerLayout = view.findViewById(R.id.footer_splash);
        cmpInfoLayout = view.findViewById(R.id.cmpInfo_parent);
        loginLayout = view.findViewById(R.id.login);
        fbLoginButton = view.findViewById(R.id.fbLogIn_splashScreen);
        consentView = view.findViewById(R.id.fbConsent);
        anonymousLoginButton = view.findViewById(R.id.anonymousLogIn_splashScreen);
        tncCheckbox = view.findViewById(R.id.tNcCheckbox);
        tncLinkView = view.findViewById(R.id.tNcLink);
        // underline the terms link
        tncLinkView.setPaintFlags(tncLinkView.getPaintFlags() | 8);
        tncParentView = view.findViewById(R.id.tncParent_splash);
        tipView = view.findViewById(R.id.tip_splashScreen);
        tncLinkView.setOnClickListener(this::openTerms);
        fbLoginButton.setOnClickListener(this::onFbLogin);
        anonymousLoginButton.setOnClickListener(this::onAnonymousLogin);

        // A fresh start schedules the logo fade-in at 200 ms and the delay flag at 2000 ms on this
        // thread's looper. A restored view skips both, shows the logo and checks readiness at
        // once.
        if (bundle == null) {
            Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.splash_enter);
            new Handler().postDelayed(new SplashFragment.DelayRunnable(SplashFragment.this), 2000L);
            new Handler().postDelayed(new SplashFragment.FadeInRunnable(SplashFragment.this, enterAnim), 200L);
        } else {
            delayElapsed = true;
            logoView.setVisibility(View.VISIBLE);
            checkLoginReady();
        }

        // Sounds load once; later splash instances skip loading while SoundManager reports them
        // loaded.
        if (!SoundManager.getInstance().isLoaded()) {
            SoundManager.getInstance().load();
        }
    }

    static class DelayRunnable implements Runnable {

        final SplashFragment splash;

        DelayRunnable(SplashFragment splash) {
            this.splash = splash;
        }

        @Override
        public void run() {
            // The flag is set before the context check, so a later onAdReady still sees the delay
            // as elapsed. Without the ad, only the progress footer appears, and AdReadyHandler
            // finishes the check later.
            splash.delayElapsed = true;
            if (splash.getContext() == null) return;
            if (splash.adReady) {
                splash.checkLoginReady();
            } else {
                splash.showLogin();
            }
        }
    }

    static class FooterHeightListener implements ValueAnimator.AnimatorUpdateListener {

        final SplashFragment splash;

        FooterHeightListener(SplashFragment splash) {
            this.splash = splash;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The cast requires the footer's parent to be a LinearLayout. The ofInt animator
            // yields Integer pixel heights.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splash.footerLayout.getLayoutParams();
            params.height = (Integer) valueAnimator.getAnimatedValue();
            splash.footerLayout.setLayoutParams(params);
        }
    }

    class LoginListener implements GameCallback {

        final SplashFragment splash;

        LoginListener(SplashFragment splash) {
            this.splash = splash;
        }

        @Override
        public void onFailed() {
            // If the fragment is detached, navigation waits for onStart or onResume through
            // pendingHome.
            if (splash.getContext() == null || splash.getActivity() == null) {
                splash.pendingHome = true;
                return;
            }
            ((MainActivity) splash.getActivity()).dismissProgress();
            // When the login state is not 5, adLoaded is cleared before navigating home.
            int currentUser = ConfigManager.getInstance().getLoginState(((MainActivity) splash.getActivity()).getCurrentUser());
            if (currentUser != 5 && SplashFragment.this.adLoaded) {
                splash.adLoaded = false;
            }
            splash.navigateHome();
        }

        @Override
        public void onCompleted(UserProfile profile) {
            // A detached fragment defers navigation through pendingHome. Otherwise progress is
            // dismissed and navigation follows.
            if (splash.getContext() == null) {
                splash.pendingHome = true;
                return;
            }
            if (splash.getActivity() != null) {
                ((MainActivity) splash.getActivity()).dismissProgress();
            }
            ConfigManager.getInstance().getLoginState(((MainActivity) splash.getActivity()).getCurrentUser());
            splash.navigateHome();
        }
    }

    static class FadeInRunnable implements Runnable {

        final Animation animation;
        final SplashFragment splash;

        FadeInRunnable(SplashFragment splash, Animation animation) {
            this.animation = animation;
            this.splash = splash;
        }

        @Override
        public void run() {
            // The logo was set INVISIBLE in onViewCreated and becomes visible as the enter
            // animation starts.
            splash.logoView.startAnimation(animation);
            splash.logoView.setVisibility(View.VISIBLE);
        }
    }

    static class ProgressListener implements LoadingProgressListener {

        final SplashFragment splash;

        ProgressListener(SplashFragment splash) {
            this.splash = splash;
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    static class AdReadyHandler implements SplashFragment.OnAdReadyListener {

        final SplashFragment splash;

        AdReadyHandler(SplashFragment splash) {
            this.splash = splash;
        }

        @Override
        public void onAdReady() {
            // adReady is recorded even when the fragment is detached, so DelayRunnable can still
            // act on it. checkLoginReady runs here only if the delay has already elapsed.
            splash.adReady = true;
            if (splash.getContext() == null) return;
            if (splash.delayElapsed) {
                splash.checkLoginReady();
            }
        }
    }

    /**
     * The callback that MainActivity receives through setPendingCallback in onCreateView.
     */
    public interface OnAdReadyListener {
        void onAdReady();
    }
}
