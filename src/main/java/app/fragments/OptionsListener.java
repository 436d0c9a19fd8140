/*
 * Handles the in-game settings menu for a GameFragment. Each toggle flips a value in Preferences,
 * then copies the newly stored value to the fragment's menu dialog, its GameData and its
 * MatchView, skipping any that are null; the speed request stores the given index instead of
 * flipping. How-to-play is the only navigation request that acts: it closes the menu and opens the
 * help dialog on its first tab.
 */
package app.fragments;

import app.cards.Preferences;

import app.dialogs.SettingsDialog;

class OptionsListener implements SettingsDialog.SettingsListener {
    final GameFragment fragment;

    OptionsListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountryRequested() {
    }

    @Override
    public void onAboutUsRequested() {
    }

    @Override
    public void onLocalRuleRequested() {
    }

    @Override
    public void onFeedbackRequested() {
    }

    @Override
    public void onFriendStatusRequested() {
    }

    @Override
    public void onVisibilityRequested() {
    }

    @Override
    public void onHowToPlayRequested() {
        if (fragment.getContext() == null) return;
        // The menu is closed before the help dialog opens so the two do not stack.
        fragment.dismissMenuDialog();
        fragment.showHowToPlayDialog(0);
    }

    @Override
    public void onMusicRequested() {
        if (fragment.getContext() != null) {
            // The value is read back from Preferences after writing, so gameState gets whatever is
            // now stored.
            Preferences.getInstance().setMusicOn(!Preferences.getInstance().isMusicOn());
            if (fragment.menuDialog != null)
                fragment.menuDialog.updateMusicToggle();
            if (fragment.gameState != null)
                fragment.gameState.isMusicOn = Preferences.getInstance().isMusicOn();
            if (fragment.matchView != null)
                fragment.matchView.updateMusicState();
        }
    }

    @Override
    public void onSoundRequested() {
        if (fragment.getContext() != null) {
            Preferences.getInstance().setSoundOn(!Preferences.getInstance().isSoundOn());
            if (fragment.menuDialog != null)
                fragment.menuDialog.updateSoundToggle();
            if (fragment.gameState != null)
                fragment.gameState.isSoundOn = Preferences.getInstance().isSoundOn();
            if (fragment.matchView != null)
                fragment.matchView.updateSoundState();
        }
    }

    @Override
    public void onSpeedRequested(int index) {
        if (fragment.getContext() != null) {
            // The index is stored as given and read back into gameState.speed.
            Preferences.getInstance().setSpeedState(index);
            if (fragment.gameState != null)
                fragment.gameState.speed = Preferences.getInstance().getSpeedState();
        }
    }

    @Override
    public void onDragRequested() {
        if (fragment.getContext() != null) {
            // Drag mode is flipped in Preferences and then mirrored to the menu toggle and
            // gameState.isDragCards; MatchView is not told.
            Preferences.getInstance().setDragCardsState(!Preferences.getInstance().isDragCardsState());
            if (fragment.menuDialog != null)
                fragment.menuDialog.updateDragToggle();
            if (fragment.gameState != null)
                fragment.gameState.isDragCards = Preferences.getInstance().isDragCardsState();
        }
    }
}
