/*
 * Shows the home screen's action buttons and routes their taps. Visibility and listeners are set
 * in onResume, not when the view is created, so the stored onboarding flag is read again each time
 * the fragment returns to the foreground. Every tap goes through one shared listener to
 * handleItemClick. That method either asks the hosting HomeActivity to switch fragments or starts
 * the tutorial or lobby activity.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.garrivio.R;
import co.garrivio.common.model.TinyDB;
import co.garrivio.game.model.GameSound;
import co.garrivio.onboarding.OnBoardingTournamentChallengeActivity;

public class HomeButtonFragment extends Fragment {

    private ImageView homePlayNow;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_button_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() is non-null here because onResume runs after onCreateView has returned the
        // inflated layout. These are locals looked up again on every resume.
        ImageView homePlayNow = (ImageView) getView().findViewById(R.id.home_play_now);
        ImageView homeFriendsGroup = (ImageView) getView().findViewById(R.id.home_friends_group);
        ImageView homePlayTutorial = (ImageView) getView().findViewById(R.id.home_play_tutorial);

        // While onboarding is pending only the tutorial button is shown
        if (TinyDB.getInstance(context).getBoolean("display_onboarding_match", false)){
            homePlayNow.setVisibility(View.GONE);
            homeFriendsGroup.setVisibility(View.GONE);
            homePlayTutorial.setVisibility(View.VISIBLE);
            homePlayTutorial.setOnClickListener(itemClickListener);
        }else{
            homePlayNow.setVisibility(View.VISIBLE);
            homePlayTutorial.setVisibility(View.GONE);

            homePlayNow.setOnClickListener(itemClickListener);
            homeFriendsGroup.setVisibility(View.VISIBLE);
            homeFriendsGroup.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Dispatches on the tapped view's id, and an id not listed does nothing. The play-now case
     * casts the host to HomeActivity, so this fragment must be hosted there for that tap to work.
     */
    private void handleItemClick(View view){
        switch (view.getId()){
            case R.id.home_play_now:
                ((HomeActivity)getActivity()).changeFragment(false);
                break;
            case R.id.home_play_tutorial:
                startActivity(new Intent(getActivity(),OnBoardingTournamentChallengeActivity.class));
                break;
            case R.id.home_friends_group:
                // GameSound's pause flag is set to false only on this path, before the lobby
                // activity starts.
                GameSound.getInstance().setShouldPause(false);
                startActivity(new Intent(getActivity(),LobbyNOfflineActivity.class));
                break;
        }
    }

    /**
     * One listener is shared by all three buttons. It is created by a field initializer, so it
     * already exists when onResume attaches it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleItemClick(v);
        }
    };


}
