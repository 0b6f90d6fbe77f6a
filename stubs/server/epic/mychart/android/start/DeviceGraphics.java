/*
 * Stand-in for the device's GPU behind OpenGL ES 1.0 (android.opengl.GLES10, native on a phone), which
 * Robolectric does not have: a Robolectric shadow that answers the GPU's limit an app asks for with
 * glGetIntegerv (GL_MAX_TEXTURE_SIZE) as a phone's does, in the context the EGL driver's stand-in
 * (com.google.android.gles_jni.EGLImpl) makes current. Nothing is drawn. Installed for every start
 * (robolectric.properties).
 */
package epic.mychart.android.start;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class DeviceGraphics {

    /** The largest texture side, in pixels, of this device's GPU. */
    private static final int MAX_TEXTURE_SIZE = 8192;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] params, int offset) {
        // Other names leave params untouched here, unlike a real GL driver, which writes each
        // queried value.
        if (name == GLES10.GL_MAX_TEXTURE_SIZE) {
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }
}
