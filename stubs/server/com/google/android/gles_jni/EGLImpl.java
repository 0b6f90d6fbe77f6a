/*
 * Stand-in for the device's EGL driver (the platform's com.google.android.gles_jni.EGLImpl, native on a
 * phone). javax.microedition.khronos.egl.EGLContext.getEGL() makes it, and Robolectric loads that javax
 * class outside its sandbox, so no shadow can reach it: this class comes before android-all on the test
 * class path and answers as a phone's driver does when an app asks for its GPU's limits through a
 * throwaway context: one display, one pbuffer config, a surface and a context to make current (the GPU's
 * GL_MAX_TEXTURE_SIZE is epic.mychart.android.start.DeviceGraphics'). Nothing is drawn with them; the calls
 * an app makes to draw are not served. Installed for every start by the class path; it keeps no state.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    public EGLDisplay eglGetDisplay(Object displayId) {
        return new EGLDisplay() { };
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        // Always reports EGL 1.4 and success, whatever the display, where the platform's reports
        // the driver's own version.
        version[0] = 1;
        version[1] = 4;
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // Ignores the attributes and size and always gives one config; a null array throws here,
        // though EGL accepts null to ask only for the count.
        configs[0] = new EGLConfig() { };
        count[0] = 1;
        return true;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return new EGLSurface() { };
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        // Every context gets handle 1, so all compare equal, unlike the platform's distinct native
        // contexts.
        return new EGLContextImpl(1);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public int eglGetError() {
        // Always EGL_SUCCESS, even after a call that threw, where the platform's gives the last
        // error.
        return EGL_SUCCESS;
    }

    // Not served: drawing, and the queries no app here makes.
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) {
        throw new UnsupportedOperationException("not served");
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        throw new UnsupportedOperationException("not served");
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        throw new UnsupportedOperationException("not served");
    }

    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException("not served");
    }

    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException("not served");
    }

    public EGLSurface eglGetCurrentSurface(int which) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException("not served");
    }

    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglWaitGL() {
        throw new UnsupportedOperationException("not served");
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException("not served");
    }
}
