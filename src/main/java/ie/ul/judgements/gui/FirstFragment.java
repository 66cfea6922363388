/*
 * Consent page that opens the pager flow. It shows the consent text from an HTML string resource
 * and holds three checkboxes that must all be ticked before the participant may leave the page.
 * The submit button and init both read the boxes and set the pager's swipe lock through
 * LockChangeListener, which is the hosting activity; the button also moves on to the next page.
 * init reads the checkboxes assigned in onCreateView, so the view must exist before the activity
 * selects this page. An options item opens a dialog with further consent information.
 */
package ie.ul.judgements.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ie.ul.judgements.R;
import ie.ul.judgements.bdiviewpager.LockChangeListener;

public class FirstFragment extends PagerFragment {
    /**
     * The host activity, which controls the pager lock and paging; it is assigned in newInstance
     * and assigned again in onAttach.
     */
    private LockChangeListener lockChangeListener;
    CheckBox takePart, age, info;

    public FirstFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the more-info item is added to the
        // action bar.
        setHasOptionsMenu(true);
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_first_slide, container, false);
        // Newer platforms use the Html.fromHtml variant that takes a flag; older ones use the
        // single-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            ((TextView) rootView.findViewById(R.id.consentText1)).setText(Html.fromHtml(getResources().getString(R.string.consent1), Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) rootView.findViewById(R.id.consentText1)).setText(Html.fromHtml(getResources().getString(R.string.consent1)));
        }
        Button button = rootView.findViewById(R.id.submit);
        takePart = rootView.findViewById(R.id.checkBox_takepart);
        age =  rootView.findViewById(R.id.checkBox_age);
        info =  rootView.findViewById(R.id.checkBox_information);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Consent counts only when all three boxes are ticked. Unlocking both directions
                // before swipeNext lets the page change happen and also allows swiping back later.
                if(takePart.isChecked()&&age.isChecked()&&info.isChecked()){
                    lockChangeListener.setSwipeable(LockChangeListener.SWYPE_BOTH);
                    lockChangeListener.swipeNext();
                }else {
                    Toast.makeText(getActivity(), R.string.consent_ticks, Toast.LENGTH_LONG).show();
                    // Brings the layout holding the ticks into view so the participant sees which
                    // boxes are still unticked.
                    rootView.requestChildFocus(rootView.findViewById(R.id.llTicks), rootView.findViewById(R.id.llTicks));
                }
            }
        });
        return rootView;
    }

    @Override
    public void init() {
        getActivity().setTitle(getActivity().getString(R.string.consent_title));
        if(takePart.isChecked()&&age.isChecked()&&info.isChecked()){
            lockChangeListener.setSwipeable(LockChangeListener.SWYPE_BOTH);
        }else {
            lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
        }
    }

    /**
     * The hosting activity must implement LockChangeListener; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment restored by the system is made through the no-argument constructor.
        lockChangeListener = (LockChangeListener) context;
    }

    /**
     * lockChangeListener is set here, and again from the activity in onAttach.
     */
    public static FirstFragment newInstance(MessageCollectionActivity activity){
        FirstFragment fragment = new FirstFragment();
        fragment.lockChangeListener=activity;
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added in code; onOptionsItemSelected matches it by R.id.action_moreinfo.
        MenuItem menuItem = menu.add(0,R.id.action_moreinfo, 0, R.string.action_moreinfo);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Handles only the more-info item, showing consent2 as HTML in a dialog; any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_moreinfo:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(getResources().getString(R.string.consent2),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setMessage(Html.fromHtml(getResources().getString(R.string.consent2)));
                }                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The OK listener is empty because an AlertDialog button closes the dialog on
                    // its own.
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }});
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
