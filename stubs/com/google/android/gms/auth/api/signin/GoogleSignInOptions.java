// Stand-in for Google's sign-in service: the options of a sign-in, which the stand-in takes and does not use.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {}

    public static final class Builder
    {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestScopes(Scope scope)
        {
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions();
        }
    }
}
