/*
 * Second intro page: its glowing "let's begin" text opens the social login screen and then closes
 * the hosting intro activity. It relies on being hosted by UserIntroActivity.
 */
package co.garrivio.game.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.garrivio.R;
import co.garrivio.game.view.GameLifeUtil;
import co.garrivio.login.controller.SocialLoginActivity;

public class UserIntroSecondFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_intro_second, container, false);

        TextView letsBegin = (TextView) view.findViewById(R.id.lets_begin);
        GameLifeUtil.startGlowing(letsBegin);

        letsBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be UserIntroActivity. Any other host throws
                // ClassCastException on click.
                UserIntroActivity uia = (UserIntroActivity)getActivity();
                Intent intent = new Intent(uia.getApplicationContext(), SocialLoginActivity.class);
                startActivity(intent);
                // The intro activity is finished after launching login, so back from login does
                // not return to the intro pages.
                uia.finish();
            }
        });

        return view;
    }

}
