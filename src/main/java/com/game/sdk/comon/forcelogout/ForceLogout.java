/*
 * Keeps one Firebase value listener on the signed-in account's node and logs this session out when
 * the node's token stops matching the stored session token. init must supply the activity before
 * any change arrives, since the listener posts the logout to that activity's UI thread. initFRB
 * needs a signed-in user, and each call drops the previous listener first, so at most one is
 * attached.
 */
package com.game.sdk.comon.forcelogout;

import android.app.Activity;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Watches the account's session in Firebase's realtime database ("force_logout/<account id>" holds the token of the
 * account's newest session): a session token other than this one there logs this one out.
 */
public class ForceLogout {
    private static ForceLogout instance;
    private Activity activity;
    private DatabaseReference reference;
    private ValueEventListener listener;

    public static ForceLogout getInstance() {
        if (instance == null) instance = new ForceLogout();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Firebase also delivers the node's current value once on attach, so a node still holding an
     * older session's token logs this session out at once.
     */
    public void initFRB() {
        disconnectFRB();
        reference = FirebaseDatabase.getInstance()
                .getReference("force_logout/" + GameConfigs.getInstance().getUser().getAccount().getAccountId());
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String token = snapshot.getValue(String.class);
                // A null value means the node is empty and never logs out; node "B" against stored
                // "A" does.
                if (token != null && !token.equals(AuthenConfigs.getInstance().getAccessToken())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameSdk.getInstance().logOut(activity);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        reference.addValueEventListener(listener);
    }

    public void disconnectFRB() {
        if (reference != null) reference.removeEventListener(listener);
        reference = null;
    }
}
