/*
 * A single no-argument callback, so the listener receives no data.
 */
package com.ralneza.jojo.app;

public interface ITurnToMyCourseListener {

  public void onTurnToMyCourse();
}
