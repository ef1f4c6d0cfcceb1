package com.ixlanix.ispy;

/**
 * Native GL entry points. init must run before render.
 */
public class OpenGLESDisplay
{
    public static native void init(int color, int width, int height);
    public static native void render(int color);
}
