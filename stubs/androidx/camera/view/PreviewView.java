// Stand-in for CameraX (androidx.camera, not served): the view that shows the camera picture. There is no
// camera device here, so it shows nothing; as in CameraX its view port is null until it is laid out.
package androidx.camera.view;

import android.content.Context;
import android.util.Rational;
import android.widget.FrameLayout;

import androidx.camera.core.ViewPort;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public ViewPort getViewPort() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        return new ViewPort(new Rational(getWidth(), getHeight()));
    }
}
