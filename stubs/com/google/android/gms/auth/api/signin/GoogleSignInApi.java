// Stand-in for Google's sign-in service: reads the answer of the sign-in screen, which is the host's. An answer
// that names an account (AccountManager.KEY_ACCOUNT_NAME) signs that account in; any other is no success.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public final class GoogleSignInApi
{
    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (name == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.store(name);
        return new GoogleSignInResult(new GoogleSignInAccount(name));
    }
}
