/*
 * Stand-in for libGDX's Android backend (gdx-backend-android), whose renderer needs a device:
 * AndroidFragmentApplication with its Callbacks. It runs the game's ApplicationListener on libGDX's
 * headless backend, gives it a GL20 that accepts every call and draws nothing, and a Graphics that
 * is as large as the fragment's view.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class AndroidFragmentApplication extends Fragment {

    /** The host of the fragment hears here that the game has called Gdx.app.exit(). */
    public interface Callbacks {
        void exit();
    }

    private Callbacks callbacks;
    private HostApplication app;

    @Override
    public void onAttach(Context context) {
        if (getParentFragment() instanceof Callbacks) {
            callbacks = (Callbacks) getParentFragment();
        } else if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else {
            throw new IllegalStateException("The parent of an AndroidFragmentApplication must implement "
                    + "AndroidFragmentApplication.Callbacks");
        }
        super.onAttach(context);
    }

    /** Starts the game loop for the listener and returns the view that the game fills. */
    public View initializeForView(ApplicationListener listener) {
        View view = new View(requireContext());
        ViewGraphics graphics = new ViewGraphics(view);
        app = new HostApplication(new HostListener(listener, graphics));
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                app.postRunnable(() -> listener.resize(graphics.getWidth(), graphics.getHeight()));
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        if (app != null) {
            app.stop();
        }
        super.onDestroy();
    }

    /** The headless loop; exit() also tells the host, on its main thread, as the real backend does. */
    private final class HostApplication extends HeadlessApplication {
        private final Handler handler = new Handler(Looper.getMainLooper());

        HostApplication(ApplicationListener listener) {
            super(listener);
        }

        @Override
        public void exit() {
            super.exit();
            handler.post(() -> callbacks.exit());
        }

        void stop() {
            super.exit();
        }
    }

    /** Puts the view's Graphics and the GL in place on the loop's thread, and keeps its frame time. */
    private static final class HostListener implements ApplicationListener {
        private final ApplicationListener listener;
        private final ViewGraphics graphics;

        HostListener(ApplicationListener listener, ViewGraphics graphics) {
            this.listener = listener;
            this.graphics = graphics;
        }

        @Override
        public void create() {
            Gdx.graphics = graphics;
            Gdx.gl = Gdx.gl20 = graphics.getGL20();
            listener.create();
        }

        @Override
        public void resize(int width, int height) {
            listener.resize(width, height);
        }

        @Override
        public void render() {
            graphics.updateTime();
            graphics.incrementFrameId();
            listener.render();
        }

        @Override
        public void pause() {
            listener.pause();
        }

        @Override
        public void resume() {
            listener.resume();
        }

        @Override
        public void dispose() {
            listener.dispose();
        }
    }

    /** The size of the host view, or 1280x720 while the view is not laid out. */
    private static final class ViewGraphics extends MockGraphics {
        private final View view;
        private final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[]{GL20.class}, new StandInGL(this));

        ViewGraphics(View view) {
            this.view = view;
        }

        @Override
        public GL20 getGL20() {
            return gl;
        }

        @Override
        public int getWidth() {
            return view.getWidth() > 0 && view.getHeight() > 0 ? view.getWidth() : 1280;
        }

        @Override
        public int getHeight() {
            return view.getWidth() > 0 && view.getHeight() > 0 ? view.getHeight() : 720;
        }

        @Override
        public int getBackBufferWidth() {
            return getWidth();
        }

        @Override
        public int getBackBufferHeight() {
            return getHeight();
        }
    }

    /**
     * Accepts every GL20 call: objects get fresh ids, shaders compile and link, framebuffers are
     * complete, and queries answer the view's size and a 4096 texture limit.
     */
    private static final class StandInGL implements InvocationHandler {
        private final ViewGraphics graphics;
        private int nextId = 1;

        StandInGL(ViewGraphics graphics) {
            this.graphics = graphics;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String name = method.getName();
            switch (name) {
                case "glGetShaderiv":
                case "glGetProgramiv": {
                    int pname = (Integer) args[1];
                    boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    put((IntBuffer) args[2], ok ? GL20.GL_TRUE : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    int pname = (Integer) args[0];
                    IntBuffer out = (IntBuffer) args[1];
                    if (pname == GL20.GL_VIEWPORT) {
                        out.put(out.position(), 0).put(out.position() + 1, 0)
                                .put(out.position() + 2, graphics.getWidth()).put(out.position() + 3, graphics.getHeight());
                    } else {
                        put(out, pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    }
                    return null;
                }
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                default:
                    break;
            }
            if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    out.put(out.position() + i, nextId++);
                }
                return null;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) {
                boolean makesId = name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location");
                return makesId ? nextId++ : 0;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == String.class) {
                return "";
            }
            return null;
        }

        private static void put(IntBuffer out, int value) {
            out.put(out.position(), value);
        }
    }
}
