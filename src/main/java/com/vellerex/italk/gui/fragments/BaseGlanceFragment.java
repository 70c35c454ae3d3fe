package com.vellerex.italk.gui.fragments;

/**
 * Common type of the content fragments that a glance host shows through setContentFragment. The
 * host calls themselves come from GlanceContentFragment.
 */
public abstract class BaseGlanceFragment extends GlanceContentFragment {
}
