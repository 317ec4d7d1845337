// Stand-in for Google's sign-in service: a signed-in account, known by its name.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount
{
    private final String email;

    GoogleSignInAccount(String email)
    {
        this.email = email;
    }

    public String getEmail()
    {
        return email;
    }
}
