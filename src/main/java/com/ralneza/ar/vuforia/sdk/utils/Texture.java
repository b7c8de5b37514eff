package com.ralneza.ar.vuforia.sdk.utils;

/**
 * An augmentation texture (BookARRenderer.setTextures); the book screen draws only the video
 * background, so none is loaded yet.
 */
public class Texture
{
}
