/*
 * Shows the locally stored active friend lobbies in a vertical RecyclerView backed by
 * ActiveLobbyAdapter, under a heading with their count. The list is read from GameDBHelper once in
 * onViewCreated, so it shows the database as it was when the view was created.
 */
package co.garrivio.game.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.garrivio.Database.GameDBHelper;
import co.garrivio.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActiveLobbyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.friend_group_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The same list instance feeds both the adapter and the count heading.
        ArrayList<JSONObject> lobbyArray = GameDBHelper.getInstance(getContext()).getActiveGameLobbies();
        ActiveLobbyAdapter adapter = new ActiveLobbyAdapter(getContext(), lobbyArray);
        recyclerView.setAdapter(adapter);

        int size = lobbyArray.size();
        TextView groupCount = (TextView) view.findViewById(R.id.friend_group_count);
        String text = "YOU HAVE " + size + " FRIEND GROUPS";
        // Only a count of exactly one uses the singular; zero and two or more use GROUPS, as in
        // "YOU HAVE 0 FRIEND GROUPS".
        if (size == 1)
            text = "YOU HAVE " + size + " FRIEND GROUP";
        groupCount.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
