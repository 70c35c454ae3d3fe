/*
 * Kinds of contact entry: user, group or camera.
 */
package com.vellerex.italk.gui.models;

public enum UIContactType {
  USER,
  GROUP,
  CAMERA
}
