package com.facebook.react.bridge;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Stand-in for React Native's script bundle loader (the served react-native 0.20.1 lacks these
 * factories and its engine cannot run here): reads the script from a file or an app asset.
 */
public abstract class JSBundleLoader {

    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl,
                                                  boolean loadSynchronously) {
        return new JSBundleLoader() {
            @Override
            public byte[] loadScript() throws IOException {
                try (InputStream in = context.getAssets().open(assetUrl.replaceFirst("^assets://", ""))) {
                    return in.readAllBytes();
                }
            }

            @Override
            public String getSourceUrl() {
                return assetUrl;
            }
        };
    }

    public static JSBundleLoader createFileLoader(final String fileName) {
        return new JSBundleLoader() {
            @Override
            public byte[] loadScript() throws IOException {
                return Files.readAllBytes(new File(fileName).toPath());
            }

            @Override
            public String getSourceUrl() {
                return fileName;
            }
        };
    }

    public abstract byte[] loadScript() throws IOException;

    public abstract String getSourceUrl();
}
