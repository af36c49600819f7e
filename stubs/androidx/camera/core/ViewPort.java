// Stand-in for CameraX (androidx.camera, not served): the visible part of the camera picture that a
// PreviewView shows. The stand-in camera has no sensor; the view port is the view's own size.
package androidx.camera.core;

import android.util.Rational;

public final class ViewPort {
    private final Rational aspectRatio;

    public ViewPort(Rational aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public Rational getAspectRatio() {
        return aspectRatio;
    }
}
