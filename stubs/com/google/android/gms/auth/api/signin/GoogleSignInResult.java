// Stand-in for Google's sign-in service: the result of the sign-in screen.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult
{
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account)
    {
        this.account = account;
    }

    public boolean isSuccess()
    {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount()
    {
        return account;
    }
}
