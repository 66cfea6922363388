/*
 * Generic instruction page. newInstance stores a page number and a string resource id in the
 * arguments, onCreateView reads them back to fill the text and remember the number, and init puts
 * that number into the activity title.
 */
package ie.ul.judgements.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.ul.judgements.R;

public class InstructionFragment extends PagerFragment {

    /**
     * Argument keys used by both newInstance and onCreateView, so both read and write the same
     * entries.
     */
    private static String POSITION = "position";
    private static String RESOURCE = "resourceid";
    private Bundle extras;


    /**
     * Stays -1 until onCreateView reads the arguments.
     */
    Integer position=-1;

    public InstructionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        extras= getArguments();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        TextView textviewName = rootView.findViewById(R.id.textFrag);
        setHasOptionsMenu(true);
        setUserVisibleHint(false);
        position=extras.getInt(POSITION);
        // RESOURCE holds a string resource id, so setText(int) loads that string.
        textviewName.setText(extras.getInt(RESOURCE));
        return rootView;
    }

    public static InstructionFragment newInstance(int pagePosition, int layoutID){
        InstructionFragment fragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, pagePosition);
        args.putInt(RESOURCE, layoutID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void init() {
        // The title is the instructions text, a space and the page number; for example, page 3
        // ends in " 3".
        getActivity().setTitle(getActivity().getString(R.string.instructions)+" "+position);
    }
}
