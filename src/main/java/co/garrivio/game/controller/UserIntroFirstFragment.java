/*
 * First page of the user intro: it inflates its layout and passes a tap on the next button to the
 * hosting UserIntroActivity, which moves on to the second page.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.garrivio.R;

public class UserIntroFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_intro_first, container, false);

        // The cast needs the fragment to sit in a UserIntroActivity; any other host makes the tap
        // throw ClassCastException.
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserIntroActivity) getActivity()).nextToSecond();
            }
        });

        return view;
    }

}
