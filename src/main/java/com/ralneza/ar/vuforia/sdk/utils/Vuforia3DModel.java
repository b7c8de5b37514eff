package com.ralneza.ar.vuforia.sdk.utils;

/**
 * A 3D model to draw on a target (BookARRenderer keeps a field of this type); the book screen
 * draws no model yet.
 */
public class Vuforia3DModel
{
}
