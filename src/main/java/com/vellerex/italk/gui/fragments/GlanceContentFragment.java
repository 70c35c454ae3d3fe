/*
 * A base fragment that hands content-switching, back-stack and panel requests to its hosting
 * activity, but only when that activity implements OnGlanceContentInteractionListener. Otherwise
 * the forwarding calls do nothing and isTheFrontFragment returns false. A back press goes first to
 * the enclosing navigation graph, then to the listener, and last to the activity's own back
 * handling.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

public class GlanceContentFragment extends Fragment{
    /**
     * Set only in onAttach, and only when the context implements the listener. Nothing in this
     * class clears it, so it keeps its last value after detach.
     */
    private OnGlanceContentInteractionListener glanceListener;

    public void setContentFragment(GlanceContentFragment contentFragment, String tag, boolean toReplace){
        if(glanceListener != null){
            glanceListener.setContentFragment(contentFragment,tag,toReplace);
        }
    }
    public void setContentFragment(GlanceContentFragment contentFragment, String tag, boolean allowBack, boolean allowAnimations){
        if(glanceListener != null){
            glanceListener.setContentFragment(contentFragment,tag,allowBack,allowAnimations);
        }
    }
    public void removeFromBackStackByTag(String tag) {
        if(glanceListener != null){
            glanceListener.removeFromBackStackByTag(tag);
        }
    }
    public void togglePanel(){
        if(glanceListener != null){
            glanceListener.togglePanel();
        }
    }
    public boolean isTheFrontFragment(String tag) {
        if(glanceListener != null){
            return glanceListener.isTheFrontFragment(tag);
        }
        return false;
    }

    public boolean isAttachedToGlance() {
        return glanceListener != null;
    }

    /**
     * Order matters here. If the parent is a NavHostFragment and navigateUp succeeds, the press is
     * consumed and neither the listener nor the activity sees it. With no listener the fallback
     * uses getActivity(), so call this only while attached to an activity.
     */
    public void onBackPressed(boolean allowAnimation){
        if(getParentFragment() instanceof NavHostFragment) {
            NavController controller = ((NavHostFragment) getParentFragment()).getNavController();
            if(controller.navigateUp()){
                return;
            }
        }
        if(glanceListener != null){
            glanceListener.onGlanceBackPressed(allowAnimation);
        }
        else{
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface leaves glanceListener null, which
        // turns every forwarding method into a no-op.
        if(context instanceof OnGlanceContentInteractionListener){
            glanceListener = (OnGlanceContentInteractionListener) context;
        }
    }

    public interface OnGlanceContentInteractionListener{
        void setContentFragment(GlanceContentFragment contentFragment, String tag, boolean toReplace);
        void setContentFragment(GlanceContentFragment contentFragment, String tag, boolean shouldAddToBackStack, boolean allowAnimations);
        void onGlanceBackPressed(boolean animate);
        void removeFromBackStackByTag(String tag);
        void togglePanel();
        boolean isTheFrontFragment(String tag);
    }

    /**
     * Does nothing unless the parent fragment is a NavHostFragment; dest is passed straight to
     * NavController.navigate.
     */
    protected void navigate(int dest) {
        if(getParentFragment() instanceof NavHostFragment){
            ((NavHostFragment) getParentFragment()).getNavController().navigate(dest);
        }
    }
}
