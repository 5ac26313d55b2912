/*
 * Checks that the jni package checks refuse what they cannot verify: a hex signature string they
 * do not know, and an APK that holds a manifest but no signature. Any nonzero result counts as a
 * refusal.
 */
package com.example.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertNotEquals;

public class PluginSignatureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unknownSignatureIsRefused() {
        assertNotEquals(0, jni.checkPackage("3082010a0282010100c3a1"));
    }

    @Test
    public void unsignedApkIsRefused() throws Exception {
        File apk = folder.newFile("plugin.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // Four bytes of manifest and no signing entries make the archive an unsigned APK.
            zip.write(new byte[]{3, 0, 8, 0});
            zip.closeEntry();
        }
        assertNotEquals(0, jni.checkAPK(apk.getPath()));
    }
}
