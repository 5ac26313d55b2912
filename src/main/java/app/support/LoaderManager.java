/*
 * Declares the abstract API for loaders keyed by an integer id, with callbacks that create a
 * loader, receive its data and react to a reset. create builds the concrete LoaderManagerImpl from
 * an owner that is both a FragmentHost and a ViewModelStoreProvider, passing in that owner's
 * ViewModelStore.
 */
package app.support;

import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManager {
    public interface LoaderCallbacks<D> {
        @MainThreadAnnotation
        @NonNull2
        Loader<D> onCreateLoader(int id, @Nullable2 Bundle args);

        @MainThreadAnnotation
        void onLoadFinished(@NonNull2 Loader<D> loader, D data);

        @MainThreadAnnotation
        void onLoaderReset(@NonNull2 Loader<D> loader);
    }

    @NonNull2
    public static <T extends FragmentHost & ViewModelStoreProvider> LoaderManager create(@NonNull2 T owner) {
        return new LoaderManagerImpl(owner, owner.getViewModelStore());
    }

    public static void setDebug(boolean debug) {
        // Writes a static flag on LoaderManagerImpl, so the setting covers every manager in the
        // process.
        LoaderManagerImpl.DEBUG = debug;
    }

    @MainThreadAnnotation
    @NonNull2
    public abstract <D> Loader<D> initLoader(int id, @Nullable2 Bundle args, @NonNull2 LoaderCallbacks<D> callback);

    @MainThreadAnnotation
    @NonNull2
    public abstract <D> Loader<D> restartLoader(int id, @Nullable2 Bundle args, @NonNull2 LoaderCallbacks<D> callback);

    @MainThreadAnnotation
    public abstract void destroyLoader(int id);

    @Nullable2
    public abstract <D> Loader<D> getLoader(int id);

    /**
     * The base class answers false; a subclass can override this to report active loaders.
     */
    public boolean hasRunningLoaders() {
        return false;
    }

    public abstract void h();

    @Deprecated
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
