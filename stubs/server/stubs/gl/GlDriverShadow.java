/*
 * Stand-in for the GPU driver, not part of the app: this machine has no GPU, and Robolectric's GLSurfaceView starts
 * no GL context. When a GLSurfaceView gets its renderer, this shadow creates the surface at once on the caller's
 * thread and hands the renderer a GL10 whose strings describe this stand-in (no other GL call does anything).
 * robolectric.properties registers it for every test and the start command.
 */
package stubs.gl;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GlDriverShadow extends ShadowGLSurfaceView {
    public static final String VENDOR = "Stand-in";
    public static final String RENDERER = "Stand-in GL (no GPU)";
    public static final String VERSION = "OpenGL ES 2.0 stand-in";
    public static final String EXTENSIONS = "GL_OES_rgb8_rgba8 GL_OES_depth24";

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? string((Integer) args[0]) : null);
        // GLSurfaceView passes an EGLConfig, follows with onSurfaceChanged and onDrawFrame, and
        // throws on a second setRenderer; here the config is null, no later callback comes, and
        // nothing is checked.
        renderer.onSurfaceCreated(gl, null);
    }

    private static String string(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return VENDOR;
            case GL10.GL_RENDERER:
                return RENDERER;
            case GL10.GL_VERSION:
                return VERSION;
            case GL10.GL_EXTENSIONS:
                return EXTENSIONS;
            default:
                return null;
        }
    }
}
