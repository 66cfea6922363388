/*
 * Base type for every pager page; the activity calls init whenever that page becomes selected.
 */
package ie.ul.judgements.gui;

import androidx.fragment.app.Fragment;

public abstract class PagerFragment extends Fragment {

    public abstract void init();

    public PagerFragment(){

    }
}
