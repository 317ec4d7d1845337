/*
 * Checks how the activity starts and its storage hooks. The started activity is the one
 * GetInstance() returns, and its first content child is a UnityPlayer. OBB reading is reported as
 * enabled only once a file sits in the OBB folder. The read-storage permission is requested with
 * its fixed request code, and each answer reaches PermissionManager as TRUE or FALSE.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MachingaActivityTest extends GameTest
{
    @Test
    public void startsWithTheUnityPlayerAsItsContent()
    {
        MachingaActivity activity = start();

        assertSame(activity, MachingaActivity.GetInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void obbIsReadableOnlyWithAFileInItsFolder() throws Exception
    {
        // Storage is added before the folder is looked up, because getObbDir() is null without it
        // and start() has not yet run.
        addExternalStorage();
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        assertFalse(start().ObbIsEnableRead());

        // The second start() sees this file in the same folder, so its answer turns to true.
        Files.write(new File(obbDir, "main.1.com.game.obb").toPath(), new byte[] {1, 2, 3});
        assertTrue(start().ObbIsEnableRead());
    }

    @Test
    public void readStoragePermissionIsAskedAndAnswered()
    {
        MachingaActivity activity = start();

        activity.ReadStoragePermissionRequest();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12348765, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The granted answer and then the denied one each give one message, in that order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The rationale call is expected to answer FALSE with no permission result, which gives
        // the third message.
        activity.ReadStoragePermissionRequestRationale();
        assertEquals(Arrays.asList("PermissionManager.OnReadPermission(TRUE)", "PermissionManager.OnReadPermission(FALSE)",
                "PermissionManager.OnReadPermission(FALSE)"), unity());
    }
}
