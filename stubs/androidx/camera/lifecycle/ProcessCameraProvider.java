// Stand-in for CameraX (androidx.camera, not served): the provider of the device's cameras. A camera is a
// device; here the "camera" is an image file that the run gives (system property camera.picture): a picture
// taken is that file. getInstance hands back a future that is already done, as CameraX's is once it is ready.
package androidx.camera.lifecycle;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /** The picture the camera takes: the image file the run names, or null when it names none. */
    public File takePicture() {
        String path = System.getProperty("camera.picture");
        return path == null ? null : new File(path);
    }

    public void unbindAll() {
    }
}
