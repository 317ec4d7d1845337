// Stand-in for Google's sign-in service: the signed-in account lasts in the app's SharedPreferences, as Google's does.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn
{
    private static final String ACCOUNT = "account";
    private static Context s_appContext;

    private GoogleSignIn() {}

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        String name = preferences(context).getString(ACCOUNT, null);
        return name != null ? new GoogleSignInAccount(name) : null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        s_appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity);
    }

    /** Signs the account in, or out when name is null, for the app whose client was made last. */
    static void store(String name)
    {
        preferences(s_appContext).edit().putString(ACCOUNT, name).apply();
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
