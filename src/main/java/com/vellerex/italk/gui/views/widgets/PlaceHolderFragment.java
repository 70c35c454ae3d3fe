/*
 * An empty fragment type whose subclass supplies the layout and view wiring.
 */
package com.vellerex.italk.gui.views.widgets;

import androidx.fragment.app.Fragment;

class PlaceHolderFragment extends Fragment {

}
