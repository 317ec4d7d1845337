// Stand-in for Google Drive's API: the app folder scope that a sign-in asks for.
package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

public final class Drive
{
    public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);

    private Drive() {}
}
