/*
 * Stand-in for the platform's EGL context handle (com.google.android.gles_jni.EGLContextImpl), which EGL10
 * makes for EGL_NO_CONTEXT outside Robolectric's sandbox (see EGLImpl beside it). The platform's own makes a
 * native GL with each handle; this one's GL is not served: nothing is drawn here.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        // Throws, where the platform's returns the GL object made with the handle.
        throw new UnsupportedOperationException("not served");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
