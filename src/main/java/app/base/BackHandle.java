/*
 * Lets a fragment register itself with its host activity as the shown one, so the host can offer
 * it the back press first.
 */
package app.base;

/**
 * The host activity of BaseFragment (also named BackHandled): it keeps the fragment currently
 * shown, whose onBackPressed() takes the back press first, and hears when one is detached.
 */
public interface BackHandle {
    void setCurrentFragment(BaseFragment baseFragment);

    /** Called from BaseFragment.onDetach; a host that keeps nothing per fragment ignores it. */
    default void onFragmentDetached(BaseFragment fragment) {
    }
}
