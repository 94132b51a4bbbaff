package com.dralania.showtime.mememaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a phone at the app's start (Application.onCreate, which the framework leaves
 * empty): storage under /storage/emulated/0 as a phone names it, and Google Play services with the
 * Play Store installed, signed with the first certificate that the Play services library itself
 * trusts, so that its own availability check answers SUCCESS.
 */
@Implements(Application.class)
public class PhoneApplication extends ShadowApplication {

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/0");
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);

        Field trusted = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        trusted.setAccessible(true);
        Object certificate = Array.get(trusted.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(certificate));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {signature};
            shadowOf(application.getPackageManager()).installPackage(info);
        }
    }
}
